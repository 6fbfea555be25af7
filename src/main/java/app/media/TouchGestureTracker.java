/*
 * Turns a stream of touch events into pull-gesture states reported to a ScrollHandler, which is
 * the CollectionView passed in. For orientation 2 the pulls are at the top and bottom, for
 * orientation 1 at the left and right; on either axis the start-side pull drives horizontalState
 * and the end-side pull drives verticalState. onActionDown must run first to record the origin and
 * reset both states; handleTouchEvent then advances the origin on each move and fires release
 * callbacks on ACTION_UP when a snap point was passed.
 */
package app.media;

import android.view.MotionEvent;

/**
 * Helper class to track touch move/up events and derive pull gesture states
 */
public final class TouchGestureTracker {
	/**
	 * Pull distances beyond which a pull counts as past the snap point: the primary pair for
	 * orientation 2 (top, bottom) and the secondary pair for orientation 1 (left, right). They
	 * default to 0 and are public so the owner can set them.
	 */
	public int primarySnapPoint = 0;
	public int secondarySnapPoint = 0;
	
	public int primarySnapPointEnd = 0;
	public int secondarySnapPointEnd = 0;
	
	private float currentX; 
	private float currentY;
	private int deltaX;
	private int deltaY;
	private int orientation;
	private ScrollHandler scrollHandler;
	// horizontalState: 0 idle, 1 pulling, 2 past snap point, 3 released past snap point;
	// verticalState uses 4 to 7 in the same way
	private int horizontalState = 0;
	private int verticalState = 4;
	private int lastAction = 4;
	/**
	 * Set while a pull is in progress; isDragging reports either flag.
	 */
	private Boolean horizontalScrolling = Boolean.FALSE;
	private Boolean verticalScrolling = Boolean.FALSE;
	
	private float startX = 0;
	private float startY = 0;
	
	public TouchGestureTracker(final CollectionView collectionView, final int orientation) {
		scrollHandler = collectionView;
		this.orientation = orientation;
	}
	
	/**
	 * Only state 0 triggers a callback, onHorizontalIdle; for other states callers send
	 * onHorizontalStateChanged themselves.
	 */
	public final void setHorizontalState(final int newState) {
		horizontalState = newState;
		if (horizontalState == 0) {
			scrollHandler.onHorizontalIdle();
		}
	}
	
	public final int getHorizontalState() {
		return horizontalState;
	}
	
	public final void setVerticalState(final int newState) {
		verticalState = newState;
		if (verticalState == 4) {
			scrollHandler.onVerticalIdle();
		}
	}
	
	/**
	 * Only ACTION_DOWN records the origin and resets both states, firing both idle callbacks;
	 * other actions only update lastAction.
	 */
	public final void onActionDown(final MotionEvent event) {
		lastAction = event.getAction();
		if (lastAction == MotionEvent.ACTION_DOWN) {
			startY = event.getY();
			startX = event.getX();
			horizontalState = 0;
			verticalState = 4;
			scrollHandler.onHorizontalIdle();
			scrollHandler.onVerticalIdle();
		}
	}
	
	public final void handleTouchEvent(final MotionEvent event) {
		
		lastAction = event.getAction();
		switch (lastAction) {
			case MotionEvent.ACTION_MOVE:
			{
				currentX = event.getX();
				currentY = event.getY();
				
				// The delta is per event, not from the gesture start, because the origin advances by
				// each whole-pixel delta below. For example, 100 then 112 gives +12, and 112 then 105
				// gives -7.
				if (currentX > startX) {
					deltaX = ((int)(currentX - startX));
				} else {
					deltaX = -((int)(startX - currentX));
				}
				
				if (currentY > startY) {
					deltaY = ((int)(currentY - startY));
				} else {
					deltaY = -((int)(startY - currentY));
				}
				
				// Only the whole-pixel part is added, so a fractional remainder carries into later
				// deltas: origin 100.0 and touch 112.6 give delta 12 and origin 112.0, then touch
				// 113.2 gives delta 1.
				startX += deltaX;
				startY += deltaY;
				
				if(orientation == 2){
					// The start-side pull takes priority; when it is not possible, its state is
					// reset to 0 directly, without the idle callback, and the end-side pull is
					// tried instead.
					if(scrollHandler.canPullTop()){
						scrollHandler.pullTop(deltaY);
						final int scrollPosition = scrollHandler.getTopPullDistance();
						// A pull begins only on a move with positive delta; after that each move
						// makes at most one transition, comparing the handler's distance with the
						// snap point. With snap 80, distance 90 moves state 1 to 2 and a later 70
						// moves 2 back to 1.
						if((horizontalState == 0) && (deltaY > 0)){
							setHorizontalState(1);
							horizontalScrolling = Boolean.TRUE;
							scrollHandler.onHorizontalStateChanged(1);
						}else if ((horizontalState == 1) && (scrollPosition > primarySnapPoint)){
							setHorizontalState(2);
							scrollHandler.onHorizontalStateChanged(2);
						}else if ((horizontalState == 2) && (scrollPosition < primarySnapPoint)){
							setHorizontalState(1);
							scrollHandler.onHorizontalStateChanged(1);
						}
					}else{
						horizontalState = 0;
						horizontalScrolling = Boolean.FALSE;
						if(scrollHandler.canPullBottom()){
							// The delta is negated so that moving away from the end edge gives the
							// pull a positive amount; unlike the start side, state 5 is entered on
							// the first move in either direction.
							scrollHandler.pullBottom(-deltaY);
							final int scrollPosition = scrollHandler.getBottomPullDistance();
							if (verticalState == 4) {
								setVerticalState(5);
								verticalScrolling = Boolean.TRUE;
								scrollHandler.onVerticalStateChanged(5);
							} else if ((verticalState == 5) && (scrollPosition > primarySnapPointEnd)) {
								setVerticalState(6);
								scrollHandler.onVerticalStateChanged(6);
							} else if ((verticalState == 6) && (scrollPosition < primarySnapPointEnd)) {
								setVerticalState(5);
								scrollHandler.onVerticalStateChanged(5);
							}
						}else{
							verticalState = 4;
							verticalScrolling = Boolean.FALSE;
						}
					}
				}else if(orientation == 1){
					if(scrollHandler.canPullLeft()){
						scrollHandler.pullLeft(deltaX);
						final int scrollPosition = scrollHandler.getLeftPullDistance();
						if ((horizontalState == 0) && (deltaX > 0)){
							horizontalScrolling = Boolean.TRUE;
							setHorizontalState(1);
							scrollHandler.onHorizontalStateChanged(1);
						}else if ((horizontalState == 1) && (scrollPosition > secondarySnapPoint)){
							setHorizontalState(2);
							scrollHandler.onHorizontalStateChanged(2);
						}else if((horizontalState == 2) && (scrollPosition < secondarySnapPoint)){
							setHorizontalState(1);
							scrollHandler.onHorizontalStateChanged(1);
						}
					}else{
						horizontalState = 0;
						horizontalScrolling = Boolean.FALSE;
						if(scrollHandler.canPullRight()){
							scrollHandler.pullRight(-deltaX);
							final int scrollPosition = scrollHandler.getRightPullDistance();
							if (verticalState == 4) {
								verticalScrolling = Boolean.TRUE;
								setVerticalState(5);
								scrollHandler.onVerticalStateChanged(5);
							} else if ((verticalState == 5) && (scrollPosition > secondarySnapPointEnd)){
								setVerticalState(6);
								scrollHandler.onVerticalStateChanged(6);
							} else if ((verticalState == 6) && (scrollPosition < secondarySnapPointEnd)) {
								setVerticalState(5);
								scrollHandler.onVerticalStateChanged(5);
							}
						}else{
							verticalState = 4;
							verticalScrolling = Boolean.FALSE;
						}
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				// The start side is checked first: state 2 goes to 3 with release and idle
				// callbacks, state 1 only reports idle, and the end side is handled only when the
				// start side is in neither state. State values 1, 3, 5 and 7 are left as they are
				// until the next ACTION_DOWN or a move that resets them.
				if (horizontalState == 2) {
					setHorizontalState(3);
					scrollHandler.onHorizontalStateChanged(3);
					scrollHandler.onHorizontalRelease();
					scrollHandler.onHorizontalIdle();
				} else if(horizontalState == 1){
					scrollHandler.onHorizontalIdle();
				} else if (verticalState == 6) {
					setVerticalState(7);
					scrollHandler.onVerticalStateChanged(7);
					scrollHandler.onVerticalRelease();
					scrollHandler.onVerticalIdle();
				} else if(verticalState == 5) {
					scrollHandler.onVerticalIdle();
				} else {
					if (horizontalState != 0) {
						horizontalState = 0;
						scrollHandler.onHorizontalIdle();
					}
					
					if (verticalState != 4) {
						verticalState = 4;
						scrollHandler.onVerticalIdle();
					}
					
				}
				horizontalScrolling = Boolean.FALSE;
				verticalScrolling = Boolean.FALSE;
				// The origin is zeroed, so the next gesture relies on onActionDown to set it
				// again.
				startX = 0;
				startY = 0;
				break;
			}
		}
	}
	
	/**
	 * Each flag is cleared on ACTION_UP and also during a move once its pull is no longer
	 * possible.
	 */
	public final boolean isDragging() {
		return verticalScrolling || horizontalScrolling;
	}
}
