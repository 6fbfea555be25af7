/*
 * Drives keyframe animations of a LuaWidget's layout and style properties through Android's
 * ObjectAnimator. prepareKeyframes copies the widget's current values and attribute table entries,
 * and reads duration, delay, fill mode, direction and iteration count from the Lua definition. It
 * turns each property's percent-keyed Dimension map into a PropertyValuesHolder, then builds the
 * animator and may start it. On each frame the inner WidgetEvaluator interpolates two Dimension
 * keyframes and writes the result onto the widget through the enclosing instance's apply helpers,
 * which use the copied fields for unset endpoints. cleanAnimations calls applyFinalState, which
 * applies keyframes or restores the copies depending on fill mode, then cancels the animator.
 */
package app.media;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.util.SparseArray;
import android.view.animation.LinearInterpolator;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WidgetStyler;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/* 
** Provides support for Layout specific Animations
*/
public final class WidgetAnimation extends FlexAnimator {
	/**
	 * Copies of the widget's flex layout values, read with the -1L format in prepareKeyframes and
	 * written back with the same format by applyFinalState when the fill mode is 1 or 3.
	 */
	private Object flexWidthValue;
	private Object flexHeightValue;
	private Object flexTopValue;
	private Object flexBottomValue;
	private Object flexLeftValue;
	private Object flexRightValue;	
	private Object flexMaxHeightValue;
	private Object flexMinHeightValue;	
	private Object flexMaxWidthValue;
	private Object flexMinWidthValue;	
	private Object flexCenterXValue;
	private Object flexCenterYValue;
	/**
	 * Also the fallback that applyOpacity uses when the start keyframe's opacity is NaN, or when
	 * the start is defined and the end is NaN.
	 */
	private float opacityValue;
	/**
	 * Also the fallback that applyZIndex uses when a keyframe's zIndex is NaN or -1.
	 */
	private float zIndexValue;
	/**
	 * applyTransform casts this to WidgetTransform to mark it pending, so it must hold a
	 * WidgetTransform whenever a pending transform keyframe is animated.
	 */
	private Object transformValue;
	private Object anchorPointValue;
	/**
	 * The style copies start as LuaNil.nil. applyFinalState restores one only when it holds a
	 * value or its property kind is animated. prepareKeyframes leaves the background and border
	 * color at nil when the widget has none.
	 */
	private Object backgroundColorValue = LuaNil.nil;
	private Object borderWidthValue = LuaNil.nil;
	private Object gradientBorderValue = LuaNil.nil;
	private Object borderColorValue  = LuaNil.nil;
	private Object cornerRadiusValue    = LuaNil.nil;
	/*
	** Variables required to keep track of the Attributes of the Objects
	*/	
	private Object widthAttr;
	/**
	 * Raw attribute table entries read with getTable in prepareKeyframes. applyFinalState writes
	 * them back with setTable only for fill mode 1.
	 */
	private Object heightAttr;
	private Object topAttr;
	private Object bottomAttr;
	private Object leftAttr;
	private Object rightAttr;	
	private Object maxHeightAttr;
	private Object minHeightAttr;	
	private Object maxWidthAttr;
	private Object minWidthAttr;	
	private Object centerXAttr;
	private Object centerYAttr;
	private Object opacityAttr;
	private Object zIndexAttr;
	private Object transformAttr;
	private Object backgroundColorAttr;
	private Object anchorPointAttr;
	private Object gradientBorderAttr;
	private Object borderWidthAttr;
	private Object borderColorAttr;
	private Object cornerRadiusAttr;
	
    /**
     * Null until prepareKeyframes builds one, and null again after cleanAnimations cancels it.
     * getBy hands it out.
     */
    public ValueAnimator animator = null; // Specifies the Android ValueAnimator
     
    boolean cleanupFlag = false; // This flag indicates if a clean up has been requested
    private boolean enabled = true;

    /* State variables for working with ObjectAnimator */
	private float startAngle = 0, endAngle = 0;
	/**
	 * The transform start and end parts are copied from the keyframe WidgetTransforms in
	 * applyTransform. A keyframe without a transform resets only scale to 1 and translation and
	 * angle to 0. The skew, depth and spin pairs then keep whatever an earlier frame stored.
	 */
	private float startScaleX = 1, startScaleY = 1;
	private float endScaleX = 1, endScaleY = 1;
	private float startTranslateX = 0, startTranslateY = 0;
	private float endTranslateX = 0, endTranslateY = 0;
    private float  startSkewX = 0, endSkewX = 0;
    private float startSkewY = 0, endSkewY = 0;
    private float  startDepth = 0, endDepth = 0;
    private float startSpin, endSpin; // State variables for working with ObjectAnimator
    
    /**
     * Created on the first applyTransform call and reused by every later frame, so the same
     * WidgetTransform instance is passed to setTransform each time.
     */
    private WidgetTransform transformState = null;     // Effective transform when applied                

	/* Instantiates the Animation Class */
	public WidgetAnimation(LuaWidget item) {
		// Only the widget is stored here. The view, keyframes, pivots and timing fields are filled
		// in later by prepareKeyframes.
		widget = item;
	}

	/*
	 * When parent is flex based layout Provides the flex properties if they have
	 * not been set
	 */
	private void fillFlexDefault(Dimension dim) {
        // Replaces the value only when it is NaN and the parent is flex based, using
        // getComputedValue with weight 0 and the Dimension's kind. In any other case the Dimension
        // is left as it is. This gives a generated 0% keyframe a real starting number when the
        // widget's flex property is unset.
        if (widget.isParentTypeFlex() && Float.isNaN(dim.value))
                dim.value = getComputedValue (0, dim.kind); // current computed value
	}

	/*
	 * Applies the keyframes selected by the animation direction and fill mode.
	 */
	void applyFlexAt(SparseArray<TreeMap<Float, SparseArray<Dimension>>> keyframesByPropertyArg, int keyIndexArg) {
		// durationMs holds the value read from the direction attribute, and targetState holds the
		// fill mode. Directions 0 and 2 apply keyframe group 1 and directions 1 and 3 apply group
		// 0, only for fill modes 1 and 2. For example, direction 3 with fill mode 2 calls
		// applyKeyframes with group 0, and fill mode 0 or 3 applies nothing.
		if (durationMs == 0 || durationMs == 2) {
			if (targetState == 2 || targetState == 1)
				applyKeyframes(keyframesByPropertyArg, 1, keyIndexArg);
		} else if (durationMs == 1 || durationMs == 3) {
			if (targetState == 2 || targetState == 1)
				applyKeyframes(keyframesByPropertyArg, 0, keyIndexArg);
		}
	}

	
	/* Applies the final state of the Animation attributes */
	final void applyFinalState(SparseArray<TreeMap<Float, SparseArray<Dimension>>> keyframesByPropertyArg) {
		/* Fill modes 0 and 2 apply the keyframes, fill modes 1 and 3 restore the saved values */
		if (targetState == 0 || targetState == 2) {
			// Fill modes 0 and 2 pick the group from the direction. The reversing directions 2 and
			// 3 also use the parity of the iteration count held in easingType. For example,
			// direction 2 with 3 iterations gives 3 % 2 != 0 and applies group 0, while 4
			// iterations applies group 1. A count of 0, meaning endless repeat, takes the even
			// branch.
			if (durationMs == 0)
				applyKeyframes(keyframesByPropertyArg, 0, stateSkip);
			else if (durationMs == 1)
				applyKeyframes(keyframesByPropertyArg, 1, stateSkip);
			else if (durationMs == 2) {
				if ((easingType % 2) != 0)
					applyKeyframes(keyframesByPropertyArg, 0, stateSkip);
				else
					applyKeyframes(keyframesByPropertyArg, 1, stateSkip);
			} else if (durationMs == 3) {
				if ((easingType % 2) == 0)
					applyKeyframes(keyframesByPropertyArg, 0, stateSkip);
				else
					applyKeyframes(keyframesByPropertyArg, 1, stateSkip);
			}
		} else if (targetState == 3 || targetState == 1) {
			/* Apply the saved properties */
			widget.setFlexWidth(flexWidthValue, -1L);
			// The flex copies are written back with the same -1L format they were read with, so
			// the widget gets back the exact values it had before prepareKeyframes.
			widget.setFlexHeight(flexHeightValue, -1L);
			widget.setFlexLeft(flexLeftValue, -1L);
			widget.setFlexRight(flexRightValue, -1L);
			widget.setFlexTop(flexTopValue, -1L);
			widget.setFlexBottom(flexBottomValue, -1L);
			widget.setFlexMinHeight(flexMinHeightValue, -1L);
			widget.setFlexMaxHeight(flexMaxHeightValue, -1L);
			widget.setFlexMinWidth(flexMinWidthValue, -1L);
			widget.setFlexMaxWidth(flexMaxWidthValue, -1L);
			widget.setFlexCenterY(flexCenterYValue, -1L);
			widget.setFlexCenterX(flexCenterXValue, -1L);
			widget.setOpacity(opacityValue);
			widget.setZIndex(zIndexValue);
			widget.setTransform(transformValue);
			widget.setAnchorPointValues(anchorPointValue);
            // Kinds 29 to 34 match the style keyframe kinds built in prepareKeyframes. A LuaTable
            // background goes to the gradient setter split into colors, angle and stops. Any other
            // value goes to setBackgroundColor, and a color string was already parsed to an int
            // when it was copied.
            if (widget.isAnimated(29) || backgroundColorValue != LuaNil.nil)
            {
               if (backgroundColorValue instanceof LuaTable )
                   widget.setGradientBackground( LuaWidget.getGradientBackgroundColors(backgroundColorValue), LuaWidget.getGradientBackgroundAngle(backgroundColorValue), LuaWidget.getGradientBackgroundColorStops(backgroundColorValue));
               else
                   widget.setBackgroundColor(backgroundColorValue);
            }
            if(widget.isAnimated(32) || borderWidthValue != LuaNil.nil )
            {
                widget.setBorderWidth(borderWidthValue);
            }
            if(widget.isAnimated(31) || gradientBorderValue != LuaNil.nil )
            {
                // The gradient border table is split with the same three getters used for gradient
                // backgrounds.
                widget.setGradientBorder( LuaWidget.getGradientBackgroundColors(gradientBorderValue),  LuaWidget.getGradientBackgroundAngle(gradientBorderValue),  LuaWidget.getGradientBackgroundColorStops(gradientBorderValue));
            }
            if(widget.isAnimated(33) || borderColorValue != LuaNil.nil )
                {
                    widget.setBorderColor(borderColorValue);
                }
            if(widget.isAnimated(34) || cornerRadiusValue!= LuaNil.nil )
                {
                    widget.setCornerRadius(cornerRadiusValue);
                }				
		}
		/* Reset the Animation Attributes */
		if (targetState == 1) {
			// Only fill mode 1 also restores the raw attribute table entries. Fill mode 3 resets
			// the visible values above but leaves the attribute table as it is.
			widget.setTable(LuaWidget.ATTR_WIDGET_WIDTH, widthAttr);
			widget.setTable(LuaWidget.ATTR_WIDGET_HEIGHT, heightAttr);
			widget.setTable(LuaWidget.ATTR_WIDGET_TOP, topAttr);
			widget.setTable(LuaWidget.ATTR_WIDGET_BOTTOM, bottomAttr);
			widget.setTable(LuaWidget.ATTR_WIDGET_LEFT, leftAttr);
			widget.setTable(LuaWidget.ATTR_WIDGET_RIGHT, rightAttr);
			widget.setTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT, maxHeightAttr);
			widget.setTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT, minHeightAttr);
			widget.setTable(LuaWidget.ATTR_WIDGET_MAX_WIDTH, maxWidthAttr);
			widget.setTable(LuaWidget.ATTR_WIDGET_MIN_WIDTH, minWidthAttr);
			widget.setTable(LuaWidget.ATTR_WIDGET_CENTERX, centerXAttr);
			widget.setTable(LuaWidget.ATTR_WIDGET_CENTERY, centerYAttr);
			widget.setTable(LuaWidget.ATTR_WIDGET_OPACITY, opacityAttr);
			widget.setTable(LuaWidget.ATTR_WIDGET_ZINDEX, zIndexAttr);
			widget.setTable(LuaWidget.ATTR_WIDGET_TRANSFORM, transformAttr);
			widget.setTable(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR, backgroundColorAttr);
			widget.setTable(LuaWidget.ATTR_WIDGET_ANCHOR_POINT, anchorPointAttr);
            widget.setTable(LuaWidget.ATTR_WIDGET_GRADIENT_BORDER, gradientBorderAttr);
            widget.setTable(LuaWidget.ATTR_WIDGET_BORDER_WIDTH, borderWidthAttr);
            widget.setTable(LuaWidget.ATTR_WIDGET_BORDER_COLOR, borderColorAttr);
            widget.setTable(LuaWidget.ATTR_WIDGET_CORNER_RADIUS, cornerRadiusAttr);
		}

	}

    /* Method resets the animation back to the initial state */
    final void resetAnimation() {
		/* We have to reset to initial style */
		applyFlexAt(keyframesByProperty, stateDefault);
		// applyFlexAt with stateDefault applies the keyframe group for the current direction and
		// fill mode. A start handler, when present, is then passed to postWidgetMessage with the
		// delay; null and LuaNil.nil both mean there is none.
		if (startValue !=null && startValue != LuaNil.nil)
			postWidgetMessage(startValue, delayMs);
    }

	/**
	 * Builds the animator in four stages: copy widget values and attribute entries, read timing
	 * options and event handlers, turn each property's percent map into a PropertyValuesHolder,
	 * then set repeat, duration, interpolator and listeners. Each TreeMap is keyed by percent, so
	 * keyframes are visited in ascending percent. A null map starts an empty animator just for its
	 * start listener. An empty map does nothing and leaves all state unchanged.
	 */
	@Override
	public final void prepareKeyframes(SparseArray<TreeMap<Float, SparseArray<Dimension>>> keyframesByPropertyArg, boolean playArg, Object animationDefinition, Object eventTable) {
		// Tag given to every generated 0% Dimension. For directions 0 and 2 WidgetEvaluator passes
		// the start keyframe's tag to createInterpolator, so this tag picks the easing of the
		// first segment.
		Integer defaultTag = 0; // Tag of the generated starting keyframes
	
		// Without keyframes an empty animator is started on the view
		if (keyframesByPropertyArg ==null)
		{
			view = widget.getWidget();
			// The animator has no property holders, so it only runs its listener. The listener is
			// added before start because ValueAnimator.start notifies start listeners right away.
			animator = ObjectAnimator.ofPropertyValuesHolder (view) ; //Define VAnimator
			animator.addListener(new AnimationStartListener(this));
			animator.start();
			return;
		}

		//Save the Properties
		if (keyframesByPropertyArg.size() > 0) {
			// Both branches store the view and take the parent's measured height and width as
			// pivotY and pivotX. Measured sizes stay 0 until the parent has been through a measure
			// pass.
			if (widget.isParentTypeFlex()) {
				view = widget.getWidget();
				if (view != null && widget.getParent() != null && widget.getParent().getWidget() != null) {
					pivotY = widget.getParent().getWidget().getMeasuredHeight();
					pivotX = widget.getParent().getWidget().getMeasuredWidth();
				}
			} else {
				view = widget.getWidget();
				if (view != null && widget.getParent() != null && widget.getParent().getWidget() != null) {
					pivotY = widget.getParent().getWidget().getMeasuredHeight();
					pivotX = widget.getParent().getWidget().getMeasuredWidth();
				}
			}				
			// Kept so that cleanAnimations and resetAnimation can apply these keyframes again
			// later without the caller passing them.
			this.keyframesByProperty = keyframesByPropertyArg;					

			// Copies of current values that applyFinalState restores for fill modes 1 and 3.
			// applyOpacity and applyZIndex also use them as fallbacks.
			flexWidthValue = widget.getFlexWidth(-1L);
			flexHeightValue = widget.getFlexHeight(-1L);
			flexTopValue = widget.getFlexTop(-1L);
			flexBottomValue = widget.getFlexBottom(-1L);
			flexLeftValue = widget.getFlexLeft(-1L);
			flexRightValue = widget.getFlexRight(-1L);
			flexMaxHeightValue = widget.getFlexMaxHeight(-1L);
			flexMinHeightValue = widget.getFlexMinHeight(-1L);
			flexMaxWidthValue = widget.getFlexMaxWidth(-1L);
			flexMinWidthValue = widget.getFlexMinWidth(-1L);
			flexCenterXValue = widget.getFlexCenterX(-1L);
			flexCenterYValue = widget.getFlexCenterY(-1L);
			opacityValue = widget.getOpacity();
			zIndexValue = widget.getZIndex();
			anchorPointValue = widget.getAnchorPointValues();
            borderWidthValue = widget.getBorderWidth();
            gradientBorderValue = widget.getGradientBorder();
			transformValue = widget.getTransform();
			
			//Set background color values
			if(widget.getBackgroundColor() != LuaNil.nil)
			{
			        // A gradient table is kept as is, while a color string is parsed to an int.
			        // backgroundColorValue therefore ends up a LuaTable, a boxed int, or still
			        // LuaNil.nil for any other type.
			        if(widget.getBackgroundColor() instanceof LuaTable)
					backgroundColorValue = widget.getBackgroundColor();
			        else if (widget.getBackgroundColor() instanceof String)
				backgroundColorValue = WidgetStyler.parseColor(widget.getBackgroundColor());
			}
			
			//Set border color values
			if (widget.getBorderColor() != LuaNil.nil)                
				borderColorValue = WidgetStyler.parseColor(widget.getBorderColor());
			
		        //Set CornerRadius values                                    
                            cornerRadiusValue = widget.getCornerRadius();
		
			//We have got to preserve the attributes that we are going to change
			widthAttr = widget.getTable(LuaWidget.ATTR_WIDGET_WIDTH);
			heightAttr = widget.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);
			topAttr = widget.getTable(LuaWidget.ATTR_WIDGET_TOP);
			bottomAttr = widget.getTable(LuaWidget.ATTR_WIDGET_BOTTOM);
			leftAttr = widget.getTable(LuaWidget.ATTR_WIDGET_LEFT);
			rightAttr = widget.getTable(LuaWidget.ATTR_WIDGET_RIGHT);
			maxHeightAttr = widget.getTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT);
			minHeightAttr = widget.getTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT);
			maxWidthAttr = widget.getTable(LuaWidget.ATTR_WIDGET_MAX_WIDTH);
			minWidthAttr = widget.getTable(LuaWidget.ATTR_WIDGET_MIN_WIDTH);
			centerXAttr = widget.getTable(LuaWidget.ATTR_WIDGET_CENTERX);
			centerYAttr = widget.getTable(LuaWidget.ATTR_WIDGET_CENTERY);
			opacityAttr = widget.getTable(LuaWidget.ATTR_WIDGET_OPACITY);
			zIndexAttr = widget.getTable(LuaWidget.ATTR_WIDGET_ZINDEX);
			transformAttr = widget.getTable(LuaWidget.ATTR_WIDGET_TRANSFORM);
			anchorPointAttr = widget.getTable(LuaWidget.ATTR_WIDGET_ANCHOR_POINT);
            borderWidthAttr = widget.getTable(LuaWidget.ATTR_WIDGET_BORDER_WIDTH);
            gradientBorderAttr = widget.getTable(LuaWidget.ATTR_WIDGET_GRADIENT_BORDER);
            borderColorAttr = widget.getTable(LuaWidget.ATTR_WIDGET_BORDER_COLOR);
            cornerRadiusAttr = widget.getTable(LuaWidget.ATTR_WIDGET_CORNER_RADIUS);
			backgroundColorAttr = widget.getTable(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR);
			

			if (view != null) {
                // defaultWidth and defaultHeight keep the view's measured size at prepare time,
                // which is 0 if the view has not been measured yet.
                defaultWidth = view.getMeasuredWidth();
                defaultHeight = view.getMeasuredHeight();
			}

            // Defaults for keys the definition omits. animationType receives the duration in
            // milliseconds (0), durationMs the direction (0), and easingType the iteration count
            // (-1, so no repeat count is set). targetState receives the fill mode (3).
            animationType = 0;
            easingType = -1;
            durationMs = 0;
            delayMs = 0;
            targetState = 3;// Dummy value

            // Handlers are cleared so that preparing again without an event table keeps none of
            // the earlier handlers.
            startValue = null;
            endValue = null;
            currentValue = null;
            // Check animation definition properties if available and fill it

            if (animationDefinition != LuaNil.nil) {
                    // A non-nil definition must be a LuaTable, or this cast throws
                    // ClassCastException.
                    LuaTable animDef = (LuaTable) animationDefinition;
                    // read animation duration
                    Object durationObj = animDef
                                    .getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DURATION);
                    if (durationObj != LuaNil.nil) {
                            // The converted value is cast to Double and seconds become
                            // milliseconds: 0.25 gives (int)(0.25f * 1000) = 250. A negative
                            // result is clamped to 0, and a null conversion keeps the default.
                            durationObj = CommonUtil.convertToType(durationObj, 1);
                            if (durationObj != null)
                                    animationType = (int) (((Double) durationObj)
                                                    .floatValue() * 1000);
                            if (animationType < 0)
                                    animationType = 0;
                    }

                    // read animation delay
                    Object delayObj = animDef
                                    .getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DELAY);
                    if (delayObj != LuaNil.nil) {
                            // Same conversion as the duration: a delay of 1.5 gives 1500 ms, and
                            // negatives clamp to 0.
                            delayObj = CommonUtil.convertToType(delayObj, 1);
                            if (delayObj != null)
                                    delayMs = (int) (((Double) delayObj).floatValue() * 1000);
                            if (delayMs < 0)
                                    delayMs = 0;
                    }

                    // read animation fill mode
                    Object fillmodeObj = animDef
                                    .getTable(LuaWidget.ATTR_WIDGET_ANIMATION_FILL_MODE);
                    if (fillmodeObj != LuaNil.nil) {
                            // Truncated to int, so 1.9 becomes fill mode 1. The value is not
                            // checked against a range here; modes outside 0 to 3 match no branch
                            // in applyFinalState or applyFlexAt.
                            fillmodeObj = CommonUtil.convertToType(fillmodeObj, 1);
                            if (fillmodeObj != null)
                                    targetState = (int) ((Double) fillmodeObj).floatValue();
                    }

                    // read animation direction
                    Object directionObj = animDef
                                    .getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DIRECTION);
                    if (directionObj != LuaNil.nil) {
                            // The direction lands in durationMs. 2 and 3 later set REVERSE repeat
                            // mode, and 1 and 3 select AnimationInterpolator.
                            directionObj = CommonUtil.convertToType(directionObj, 1);
                            if (directionObj != null)								
                                durationMs = (int) ((Double) directionObj).floatValue();
                    }

                    // read animation iteration count
                    Object iterationObj = animDef
                                    .getTable(LuaWidget.ATTR_WIDGET_ANIMATION_ITERATION_COUNT);

                    if (iterationObj != LuaNil.nil) {
                            // A count below 0 becomes 1. A null conversion leaves -1, which this
                            // check also turns into 1. A count of 0 is kept and later means
                            // endless repeat.
                            iterationObj = CommonUtil.convertToType(iterationObj, 1);
                            if (iterationObj != null)
                                    easingType = (int) ((Double) iterationObj).floatValue();
                            if (easingType < 0)
                                    easingType = 1;

                    }
            }

            // Check animation event table properties if available and fill it
            if (eventTable != null && eventTable != LuaNil.nil) {
                    // The same local is reused for all three reads: the end handler goes to
                    // endValue, the start handler to startValue, and the iteration-end handler to
                    // currentValue.
                    LuaTable evnTab = (LuaTable) eventTable;
                    // read events on end
                    Object endObj = evnTab
                                    .getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_END);

                    endValue = endObj;

                    // read events on start
                    endObj = evnTab
                                    .getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_START);
                    startValue = endObj;

                    // read events on iteration end
                    endObj = evnTab
                                    .getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END);
                    currentValue = endObj;
            }

			// Holders whose entry set isFlex go to keyframeSetsList, and only that list builds the
			// animator. The others go to keyframeSetsListClean, which is just cleared at the end.
			ArrayList<PropertyValuesHolder> keyframeSetsList = new ArrayList<PropertyValuesHolder>();
			ArrayList<PropertyValuesHolder> keyframeSetsListClean = new ArrayList<PropertyValuesHolder>();				

            // One pass per outer entry. The per-property keyframe map, flexAnimation, isFlex,
            // propertyName and animationTag all start fresh for each entry.
            for (int index = 0; index < keyframesByPropertyArg.size(); index++) {
                final TreeMap<Float, SparseArray<Dimension>> dimensionSparsedArray = keyframesByPropertyArg.get(keyframesByPropertyArg.keyAt(index));
                HashMap<String, ArrayList<Keyframe>> keyframeSetsByPropertyMap = new HashMap<String, ArrayList<Keyframe>>();
                boolean flexAnimation = false; // Indicates whether the keyframes hold plain float values (weight)
				boolean isFlex = false; // Indicates whether the property is driven by the animator

                String propertyName = null;
                Object animationTag = null ;

                // Go through all the keyframes and put keyframes together in frame sets
                for  (Float percent:  dimensionSparsedArray.keySet())
                    {
            				// Dimensions under the same percent are taken in SparseArray key
            				// order.
            				SparseArray<Dimension> dimensionArray = dimensionSparsedArray.get(percent);

				// Process the array of dimension objects
				for (int j = 0; j < dimensionArray.size(); j++) {
			    	 Dimension newDim = dimensionArray.get(dimensionArray.keyAt(j));      
			    	 float value = newDim.value;
			    	 int kind = newDim.kind;
			    	 Object valueObject;

                    // The first keyframe is not at 0%: add a starting keyframe from the current widget value
                    if (percent != 0.0F && keyframeSetsByPropertyMap.size() == 0) {
                        // A synthetic 0% keyframe is added only while the entry's keyframe map is
                        // still empty, which means only before the first Dimension of an entry
                        // whose first percent is not 0. Its value comes from the widget's current
                        // state, so an entry whose first keyframe is at 50% animates from the
                        // present value to that keyframe.
                        Dimension startDim = null;
                        Float weight = null;
                        Keyframe keyFrame = null;
                        valueObject = null;  
                        
                        switch (kind)
                        {
                        case 0:    
                            // Flex getters called with Dimension.UNIT_PX must return a Double for
                            // this cast to succeed. fillFlexDefault then replaces a NaN in flex
                            // parents.
                            startDim = new Dimension(0, (Double) widget.getFlexHeight(Dimension.UNIT_PX), defaultTag);
                            startDim.unit = Dimension.UNIT_PX;
                            fillFlexDefault(startDim);
                            propertyName = "flexHeight";
                            break;
                        case 1:                                                    
                            startDim = new Dimension(1, (Double) widget.getFlexWidth(Dimension.UNIT_PX), defaultTag);
                            startDim.unit = Dimension.UNIT_PX;
                            fillFlexDefault(startDim);
                            propertyName = "flexWidth";                                        
                            break;
                        case 3:    
                            startDim = new Dimension(3, (Double) widget.getFlexTop(Dimension.UNIT_PX), defaultTag);
                            startDim.unit = Dimension.UNIT_PX;
                            fillFlexDefault(startDim);
                            propertyName = "flexTop";
                            break;
                        case 4:    
                            startDim = new Dimension(4, (Double) widget.getFlexLeft(Dimension.UNIT_PX), defaultTag);
                            startDim.unit = Dimension.UNIT_PX;
                            fillFlexDefault(startDim);
                            propertyName = "flexLeft";
                            break;
                        case 2:
                            // Weight is the only kind that sets flexAnimation. Its keyframes are
                            // then plain floats built with ofFloat, and the entry's holders get no
                            // WidgetEvaluator.
                            weight = widget.getWeight();
                            valueObject = weight;
                            propertyName = "weight";                                        
                            flexAnimation = true;
                            break;
                        case 6:    
                            startDim = new Dimension(6, (Double) widget.getFlexRight(Dimension.UNIT_PX), defaultTag);
                            startDim.unit = Dimension.UNIT_PX;
                            fillFlexDefault(startDim);
                            propertyName = "flexRight";
                            break;
                        case 5:  
                            startDim = new Dimension(5, (Double) widget.getFlexBottom(Dimension.UNIT_PX), defaultTag);
                            startDim.unit = Dimension.UNIT_PX;
                            fillFlexDefault(startDim);
                            propertyName = "flexBottom";
                            break;
                        case 24: 
                            startDim = new Dimension(24, (Double) widget.getFlexMaxHeight(Dimension.UNIT_PX), defaultTag);
                            startDim.unit = Dimension.UNIT_PX;
                            fillFlexDefault(startDim);
                            propertyName = "flexMaxHeight";
                            break;
                        case 23:  
                            startDim = new Dimension(23, (Double) widget.getFlexMinHeight(Dimension.UNIT_PX), defaultTag);
                            startDim.unit = Dimension.UNIT_PX;
                            fillFlexDefault(startDim);
                            propertyName = "flexMinHeight";
                            break;
                        case 22:    
                            startDim = new Dimension(22, (Double) widget.getFlexMaxWidth(Dimension.UNIT_PX), defaultTag);
                            startDim.unit = Dimension.UNIT_PX;
                            fillFlexDefault(startDim);
                            propertyName = "flexMaxWidth";
                            break;
                        case 21: 
                            startDim = new Dimension(21, (Double) widget.getFlexMinWidth(Dimension.UNIT_PX), defaultTag);
                            startDim.unit = Dimension.UNIT_PX;
                            fillFlexDefault(startDim);
                            propertyName = "flexMinWidth";
                            break;
                        case 25:   
                            startDim = new Dimension(25, (Double) widget.getFlexCenterX(Dimension.UNIT_PX), defaultTag);
                            startDim.unit = Dimension.UNIT_PX;
                            fillFlexDefault(startDim);
                            propertyName = "flexCenterX";
                            break;
                        case 26:                                                  
                            startDim = new Dimension(26, (Double) widget.getFlexCenterY(Dimension.UNIT_PX), defaultTag);
                            startDim.unit = Dimension.UNIT_PX;
                            fillFlexDefault(startDim);
                            propertyName = "flexCenterY";
                            break;
                        case 27:
                            // For opacity and zIndex the start is taken from the widget's live
                            // value rather than the copies made above.
                            startDim = new Dimension(27, Float.valueOf(widget.getOpacity()), defaultTag);
                            propertyName = "opacity";
                            break;                                                            
                        case 28:                                                            
                            startDim = new Dimension(28, Float.valueOf(widget.getZIndex()), defaultTag);
                            propertyName = "zIndex";
                            break; 											
                        case 7:     
                            // The start transform is a new WidgetTransform(true), not the widget's
                            // current transform.
                            startDim = new Dimension(7, new WidgetTransform(true), defaultTag);           
                            propertyName = "transform";
                            break;                        
                        case 29:
                            // For the style kinds the start comes from widget defaults or the skin
                            // rather than the copied fields.
                            startDim = new Dimension(29, widget.getDefaultBackgroundColor(), defaultTag, false);
                            propertyName = "backgroundColor";
                            break;                        
                        case 30:                                 
                            startDim = new Dimension(30, widget.getAnchorPointValues(), defaultTag, false);
                            propertyName = "anchorPoint";
                            break;
                        case 31:
                            startDim = new Dimension(31, widget.getDefaultGradientBorderColor(), defaultTag, false);
                            propertyName = "borderColorGradient";
                            break;
                        case 32:
                            startDim = new Dimension(32, Integer.valueOf(widget.widgetSkin.getBorderWidth()), defaultTag);
                            propertyName = "borderWidth";
                            break;
                        case 33:
                            startDim = new Dimension(33, Integer.valueOf(widget.widgetSkin.getBorderColor()), defaultTag, false);
                            propertyName = "borderColor";
                            break;
                        case 34:
                            startDim = new Dimension(34, Integer.valueOf(widget.widgetSkin.getCornerRadius()), defaultTag);
                            propertyName = "cornerRadius";
                            break;
                        default:
                            break;
                        }

                        if (!flexAnimation)
                            keyFrame = Keyframe.ofObject(0.0F, startDim);
                        else
                            keyFrame = Keyframe.ofFloat (0.0F, weight.floatValue());
                        keyFrame.setInterpolator(createInterpolator(animationTag));

                        // Now insert the keyframe
                        ArrayList<Keyframe> keyframeSet = keyframeSetsByPropertyMap.get(propertyName);
                        // Keyframes for the same property name collect in one list in ascending
                        // percent, and the synthetic 0% frame comes first.
                        if (keyframeSet == null)
                                keyframeSet = new ArrayList<Keyframe>();
                        keyframeSet.add(keyFrame);
                        keyframeSetsByPropertyMap.put(propertyName, keyframeSet);
                    }
                    else 
                    {
                        valueObject = null;
                    }

					// Initialize the keyframe
					Keyframe keyFrame = null;

					// animationTag ends up with the tag of the last Dimension processed.
					// WidgetEvaluator reads tags from the Dimensions themselves.
					animationTag = newDim.tag ;										
					
					// valueObject and propertyName are chosen by kind, and every kind listed in
					// these chains sets isFlex. That sends the entry's holders to
					// keyframeSetsList. Kind 2 has no branch here, so it keeps the name set above.
					if (kind == 0) {
						valueObject = value;							
						propertyName = "flexHeight";
						isFlex = true;
					} else if (kind == 1) {
						valueObject = value;
						propertyName = "flexWidth";
						isFlex = true;
					} else if (kind == 3) {
						valueObject = value + 0;
						propertyName = "flexTop";
						isFlex = true;
					} else if (kind == 4) {
						valueObject = value + 0;
						propertyName = "flexLeft";
						isFlex = true;							
					} else if (kind == 5) {
						valueObject = value + 0;
						propertyName = "flexBottom";
						isFlex = true;							
					} else if (kind == 6) {
						valueObject = value + 0;
						propertyName = "flexRight";
						isFlex = true;							
					}
					if (kind == 24) {
						valueObject = value;
						propertyName = "flexMaxHeight";							
						isFlex = true;
					} else if (kind == 23) {
						valueObject = value;
						propertyName = "flexMinHeight";							
						isFlex = true;
					} else if (kind == 22) {
						valueObject = value;
						propertyName = "flexMaxWidth";							
						isFlex = true;
					} else if (kind == 21) {
                    	valueObject = value;
						propertyName = "flexMinWidth";
						isFlex = true;
                    }
					else if (kind == 25) {
                        valueObject = value;
                        propertyName = "flexCenterX";
                        isFlex = true;
                    }
					else if (kind == 26) {
                        valueObject = value;
                        propertyName = "flexCenterY";
                        isFlex = true;
                    }
					else if (kind == 27) {
					     valueObject = value;
					     propertyName = "opacity";
					     isFlex = true;
					}
					else if (kind == 28) {
						 valueObject = value;
						 propertyName = "zIndex";
						 isFlex = true;
					}
					else if (kind == 7) {
						 valueObject = value;
						 // getMatrix(widget) is called on the keyframe's transform when
						 // ViewTransforms.isPresent accepts it, before the Dimension is stored as
						 // a keyframe.
						 if (ViewTransforms.isPresent(newDim.rawValue)) 
							         ((WidgetTransform) newDim.rawValue).getMatrix(widget);
						 propertyName = "transform";							
						 isFlex = true;
					}
					else if (kind == 29) {
                    	 valueObject = newDim.rawValue;
	                     propertyName = "backgroundColor";
	                     isFlex = true;
					}
					else if (kind == 30) {
                    	 valueObject = newDim.rawValue;
	                     propertyName = "anchorPoint";
	                     isFlex = true;
					}
					else if (kind == 31) {
                    	 valueObject = newDim.rawValue;
	                     propertyName = "borderColorGradient";
	                     isFlex = true;
                    }
					else if (kind == 32) {
                    	 valueObject = newDim.value;
	                     propertyName = "borderWidth";
	                     isFlex = true;
                    }
					else if (kind == 33) {
                         valueObject = newDim.rawValue;
                         propertyName = "borderColor";
                         isFlex = true;
                    }
					else if (kind == 34) {
                         valueObject = newDim.value;
                         propertyName = "cornerRadius";
                         isFlex = true;
                    }
					// Percent becomes an animator fraction: 25 becomes 0.25f. Non-weight keyframes
					// carry the whole Dimension so that WidgetEvaluator receives kind, tag, unit
					// and raw value.
					if (!flexAnimation)
                        keyFrame = Keyframe.ofObject(percent / 100.0f, newDim);
                    else
                        keyFrame = Keyframe.ofFloat (percent / 100.0f, (Float) valueObject);
					
					// Now insert the keyframe
			    	ArrayList<Keyframe> keyframeSet = keyframeSetsByPropertyMap.get(propertyName);
			        if (keyframeSet == null) 
			            keyframeSet = new ArrayList<Keyframe>();
			        keyframeSet.add(keyFrame);                 		
			        keyframeSetsByPropertyMap.put(propertyName, keyframeSet);		        
			    }
			    }

				// The map's key order is not defined, so the order of holders within one entry can
				// vary.
				if (keyframeSetsByPropertyMap.size() > 0) {
					Object[] propNames = keyframeSetsByPropertyMap.keySet().toArray();
					PropertyValuesHolder keyframeSets = null;
					for (int h = 0; h < propNames.length; h++) {
						String item = (String)propNames[h];
						ArrayList<Keyframe> frameSet = keyframeSetsByPropertyMap.get(item);
						// When the last keyframe is not at 1.0, a copy of its value is appended at
						// 1.0 so the property holds its last value to the end. For example, frames
						// at 0 and 0.5 gain a third at 1.0 with the 0.5 value.
						if (frameSet.size() > 0 && frameSet.get(frameSet.size() -1).getFraction() != 1.0F )
					    	frameSet.add(Keyframe.ofObject(1.0F, frameSet.get(frameSet.size() -1).getValue()));  //Add a last entry
						//Convert array list to an array
						final Keyframe[] keyframeArray = new Keyframe[frameSet.size()];
						frameSet.toArray(keyframeArray);
						// Set Keyframesets holder
						keyframeSets =  PropertyValuesHolder.ofKeyframe(item, keyframeArray);

						//Setup evaluator for Dimension types
						if (!flexAnimation)
							keyframeSets.setEvaluator(new WidgetEvaluator(widget));
						// flexAnimation and isFlex are per outer entry, so all holders built from
						// one entry share the same evaluator choice and the same target list.
						if (isFlex)
							keyframeSetsList.add( keyframeSets);
						else
							keyframeSetsListClean.add(keyframeSets);							
					}
				}
			}
			
			// If no holder reached keyframeSetsList, animator stays null and the method returns
			// before any duration, listener or start is set.
			final int keyframeSetsSize = keyframeSetsList.size(); 

			PropertyValuesHolder[] keyframeSetsArray = new PropertyValuesHolder[keyframeSetsSize];
			keyframeSetsList.toArray(keyframeSetsArray);						
			animator = null;			

			//Create animators
			if (keyframeSetsSize > 0) {
				// An iteration count of 0 repeats forever, and a count n gives n - 1 repeats: 3
				// iterations become repeat count 2. The default -1 sets no repeat count.
				// Directions 2 and 3 play every second run backwards.
				animator = ObjectAnimator.ofPropertyValuesHolder ( widget, keyframeSetsArray);
				if (easingType == 0)
					animator.setRepeatCount(-1);
				else if (easingType > 0)
					animator.setRepeatCount(easingType -1);
				if (durationMs == 2 || durationMs == 3)
					animator.setRepeatMode(ValueAnimator.REVERSE);
				animator.setStartDelay(delayMs);
			} 
			
			if ( animator == null  ) {
				return;
			}
			// Duration in milliseconds taken from the definition, 0 when none is given.
			animator.setDuration(animationType);

			// Directions 1 and 3 use AnimationInterpolator for the animator's overall timing, and
			// the others run linear. WidgetEvaluator still applies per-keyframe easing from the
			// tags.
			if (durationMs == 1 || durationMs == 3)
				animator.setInterpolator(new AnimationInterpolator());
			else
				animator.setInterpolator(new LinearInterpolator ());

			// CanvasAnimationListener gets every frame, and AnimationEndListener gets the keyframe
			// map for the end handling.
			animator.addUpdateListener(new CanvasAnimationListener(this));
			animator.addListener(new AnimationEndListener(this,keyframesByPropertyArg));

			// Apply delay mutations here
			if ( delayMs > 0 ) {
				// With a delay, the keyframes for stateDefault are applied at once so the widget
				// shows them while it waits. AnimationRunnable is posted to the view after the
				// same delay, and only when a view exists.
				applyFlexAt(keyframesByPropertyArg, stateDefault);
				if (view != null)
					view.postDelayed(new AnimationRunnable(this), delayMs);
			}
				

			// If the animations are to start then we start them
			if (playArg ) 
				animator.start();
				
			// The lists are local scratch space, and clearing them does not affect the holders
			// already copied into the animator.
			keyframeSetsList.clear();
			keyframeSetsListClean.clear();						
		}
	}

	

	/*
	 * Cleans up animation and resets mutations 
	 */
	@Override
	public final void cleanAnimations(boolean cleanup) {
		// First we must make sure the mutations are removed

		if (delayMs > 0 && animator != null && animator.isStarted())
			resetAnimation();
		// Next we must apply final style
		if (cleanup) 
		{
			// The final state is applied before cancel, and only when keyframes were stored. With
			// cleanup false the widget keeps whatever values the last frame set.
			cleanupFlag = cleanup;
			if (keyframesByProperty != null && keyframesByProperty.size() > 0)
				applyFinalState(keyframesByProperty);
		}

		// We must stop any animators
		if (animator != null) {
			// The animator is dropped after cancel, so getBy returns null until prepareKeyframes
			// runs again.
			animator.cancel();
			animator = null;
		}
	}
	
    /**
     * Helper to the WidgetEvaluator class. Applies a linear evaluation of two color values.
     * 
     * @param startValue The color that should be used to represent the start of the range.
     * @param endValue The color that should represent the end of the range.
     * @param fraction The current step in the animation, between 0 and 1.
     * @param property 29 sets the background color, any other value the border color.
     */
	private void applyColorProperty(final Dimension startValue, final Dimension endValue, final float fraction, final int property) 
	{
		// If only one side has a rawValue, that side's color is applied without blending, and if
		// neither has one nothing changes. Any exception, such as an unparsable color string, is
		// swallowed and the frame leaves the color as it was.
		try 
		{
			if (startValue.rawValue == null && endValue.rawValue == null)
		    	  return ;
		    if (startValue.rawValue == null && endValue.rawValue != null) 
		    {
		      int endColor = WidgetStyler.parseColor(endValue.rawValue);
		      if(property == 29)
		      widget.setBackgroundColor(endColor);
                      else
                      widget.setBorderColor(endColor);
		    }
		    else if (startValue.rawValue != null && endValue.rawValue == null)
		    {
		      int startColor = WidgetStyler.parseColor(startValue.rawValue);
		      if(property == 29)
		      widget.setBackgroundColor(startColor);
		      else
              widget.setBorderColor(startColor);
		    }
		    else 
		    {
		       // Both sides are parsed to ARGB ints and blended per channel by blendColors with
		       // the eased fraction.
		       int startColor = WidgetStyler.parseColor(startValue.rawValue);
		       int endColor = WidgetStyler.parseColor(endValue.rawValue);
		       int blendColor = WidgetAnimation.blendColors(startColor, endColor, fraction);
		       if(property == 29)
		       widget.setBackgroundColor(blendColor);
			   else
		       widget.setBorderColor(blendColor);
		    }
	    }
	    catch (Exception e) 
	    {
	      // Invalid colors are ignored
	    }
	  }

	/**
	 * Helper to the WidgetEvaluator class. Applies a linear evaluation of two gradient
	 * tables (colors, angle and color stops).
	 * 
	 * @param startValue The gradient at the start of the range.
	 * @param endValue The gradient at the end of the range.
	 * @param fraction The current step in the animation, between 0 and 1.
	 * @param property 29 sets the gradient background, 31 the gradient border.
	 * @throws LuaError if a gradient has colors without color stops or color stops without colors.
	 */
	private void applyGradientProperty(final Dimension startValue, final Dimension endValue, final float fraction,final int property) 
	{
		// These casts sit outside the try block, so a non-null rawValue that is not a LuaTable
		// throws ClassCastException to the evaluator.
		LuaTable startRValue = (LuaTable) startValue.rawValue;
		LuaTable endRValue = (LuaTable) endValue.rawValue;
		
		if (startRValue == null && endRValue == null){
		    return ; 
		}
		
		try{
		    // With one side missing, the other side's gradient is applied unchanged, for
		    // background (29) or border (31).
		    if(endRValue == null){ 
		      
		        if(property == 29){
		        widget.setGradientBackground(
		            LuaWidget.getGradientBackgroundColors(startRValue),
		            LuaWidget.getGradientBackgroundAngle(startRValue),
		            LuaWidget.getGradientBackgroundColorStops(startRValue) 
		        );
		        }
		        else if(property == 31){
		        widget.setGradientBorder(
		            LuaWidget.getGradientBackgroundColors(startRValue),
		            LuaWidget.getGradientBackgroundAngle(startRValue),
		            LuaWidget.getGradientBackgroundColorStops(startRValue) 
		        );
		        }
		        
		        return;
		    }   
		    
		    if(startRValue == null){ 
	            if(property == 29){
		        widget.setGradientBackground(
		            LuaWidget.getGradientBackgroundColors(endRValue),
		            LuaWidget.getGradientBackgroundAngle(endRValue),
		            LuaWidget.getGradientBackgroundColorStops(endRValue) 
		        );
	            }
	            else if(property == 31){
			        widget.setGradientBorder(
			            LuaWidget.getGradientBackgroundColors(endRValue),
			            LuaWidget.getGradientBackgroundAngle(endRValue),
			            LuaWidget.getGradientBackgroundColorStops(endRValue) 
			        );
			       }
		        return;
		    }   
		    
		    //retrieve all the information associated with the start and end values
		    int[] startColors = LuaWidget.getGradientBackgroundColors(startRValue);
		    int startAngle = LuaWidget.getGradientBackgroundAngle(startRValue);

		    float[] startStops = LuaWidget.getGradientBackgroundColorStops(startRValue);
		    
		    //end data
		    int[] endColors = LuaWidget.getGradientBackgroundColors(endRValue);
            int endAngle = LuaWidget.getGradientBackgroundAngle(endRValue);
            float[] endStops = LuaWidget.getGradientBackgroundColorStops(endRValue);

		    // Each side must give both colors and stops or neither. A mismatch raises LuaError
		    // 605, and the LuaError catch below throws it again.
		    if(startColors!=null && startStops==null || endColors!=null && endStops==null || startColors==null && startStops!=null || endColors==null && endStops!=null){
	        	  //colors and stops must be given together
	        	  throw new LuaError(605, "Invalid Arguments", "Number of colors must be same as part of animation");
	          }
		    //missing values fall back to the skin or to the start values
		    if(startColors ==null){
		    	  // Fallbacks: missing start colors or stops come from the skin, and missing end
		    	  // ones copy the start.
		    	  startColors = widget.widgetSkin.getGradientColors();
		    }
		    
		    if(endColors ==null){
		        endColors = startColors;
		    }
		    
		    if(startStops ==null){
		        startStops = widget.widgetSkin.getGradientColorStops();
		    }
		    
		    if(endStops ==null){
		        endStops = startStops;
		    }
		    
		    // An angle of -1 means unset. The start falls back to the skin's angle, and the end
		    // falls back to the start angle.
		    if(startAngle == -1){
                startAngle= widget.widgetSkin.getGradientAngle();
            }
		    
		    if(endAngle == -1){
		        endAngle= startAngle;
		    }
		    
		    // The output length follows startColors, and endColors and both stop arrays are
		    // indexed with the same h. If one of them is shorter, the index exception is swallowed
		    // by the generic catch and this frame is skipped.
		    int[] impl = new int[startColors.length];
		    float[] chalk = new float[startColors.length];
		    
		    int bar = impl.length;
		    
		    for(int h = 0; h < bar; ++h){
		        int currentStartColor = startColors[h];
		        int currentEndColor = endColors[h];
		        
		        float opacityValue = fraction;
		        
                float currentStartChalk = startStops[h];
                float currentEndChalk = endStops[h];
                
                impl[h] = blendColors(currentStartColor, currentEndColor, opacityValue);
                // Stops move linearly: a start of 0.2 and an end of 0.6 at fraction 0.5 give 0.4.
                chalk[h] = currentStartChalk + (opacityValue * (currentEndChalk - currentStartChalk));    
		    }
	
		    // The angle is truncated to int: 0 to 90 gives 45 at fraction 0.5, and at 0.33 gives
		    // (int) 29.7 = 29.
		    int currentAngle = (int) (startAngle + (fraction * (endAngle - startAngle)));
		    
		    if(property == 29)
	        widget.setGradientBackground(impl,currentAngle,chalk);
		    else if(property == 31)
            widget.setGradientBorder(impl,currentAngle,chalk);

		}
		catch(LuaError e){
		    //rethrow argument errors
		    throw new LuaError(e.getErrorCode(), e.getMessage(), e.getErrorMessage());
		}
		catch(Exception e){
		    //other errors are ignored
		}
	}
	
	/*
	** This method returns the Animator instance
	*/
	@Override
	public final Object getBy() {
		// Null before prepareKeyframes has built an animator, when no holder was animated, and
		// after cleanAnimations.
		return animator;
	}
	
	 /* Used to apply the opacity value*/
    private void applyOpacity(Dimension startValue, Dimension endValue, float fraction)
    {
            // Go through the opacity values and apply them
            float startOpacity = startValue.value;
            // A NaN start takes the copied opacity. Only when the start is defined is a NaN end
            // replaced. For example, with a NaN start, a copy of 1.0 and an end of 0.0, fraction
            // 0.25 gives 0.75.
            float endOpacity = endValue.value;

            if (Float.isNaN(startOpacity))
                    startOpacity = opacityValue;
            else if (Float.isNaN(endOpacity))
                    endOpacity = opacityValue;
            float opacity = startOpacity + (endOpacity - startOpacity) * fraction;
            widget.setOpacity(opacity);
    }
    
    /* Used to apply the zIndex value*/
    private void applyZIndex(Dimension startValue, Dimension endValue, float fraction)
    {
            // Go through the zIndex values and apply them
            float startZIndex = startValue.value;
            float endZIndex = endValue.value;
            // Both NaN and -1 count as unset. An unset start takes the copied zIndex, and
            // otherwise an unset end does.
            boolean defaultStartCondition = Float.isNaN(startZIndex) || startZIndex == -1.0F;
            boolean defaultEndCondition = Float.isNaN(endZIndex) || endZIndex == -1.0F;

            if (defaultStartCondition)
                    startZIndex = zIndexValue;
            else if (defaultEndCondition)
                endZIndex = zIndexValue;

            // Equal ends are applied directly with no interpolation.
            if (startZIndex == endZIndex) 
            {
            	widget.setZIndex(startZIndex);
                return;
            }
            else if (startZIndex == -1.0F && endZIndex == -1.0F){
            	endZIndex = -1.0F;
            	startZIndex = -1.0F;
            }
            else if (startZIndex == -1.0F && endZIndex != -1.0F)
                    startZIndex = endZIndex;
            else if (endZIndex == -1.0F && startZIndex != -1.0F)
                    endZIndex = startZIndex;
            

            // Now just update the zIndex
			float zIndex = startZIndex + (endZIndex - startZIndex) * fraction;
			// Plain linear step: from 2 to 10 at fraction 0.5 gives 6.
			widget.setZIndex(zIndex);
    }

	/**
	 * Interpolates the transform specified
	 * 
	 * @param startValue
	 *            Dimension for a beginning transform
	 * @param endValue
	 *            Dimension for a ending transform
	 * @param fraction
	 *            Interpolation fraction between two transforms
	 */
private void applyTransform(Dimension startValue, Dimension endValue, float fraction) {

	// No transform is applied while the widget has no view.
	if (view != null) {
	    if (durationMs != 1) {
        }
	    else {
	    }
	
		/* We can be required to Rotate , Scale or Regular Translation */
		if (ViewTransforms.isPresent(startValue.rawValue)) {
                    ((WidgetTransform) startValue.rawValue).getMatrix(widget);
                    // getMatrix(widget) runs on the keyframe's transform first, and then its
                    // fields are read as the start parts.
                    startScaleX = ((WidgetTransform) startValue.rawValue).scaleX;
                    startScaleY = ((WidgetTransform) startValue.rawValue).scaleY;
                    startTranslateX = ((WidgetTransform) startValue.rawValue).translateX;
                    startTranslateY = ((WidgetTransform) startValue.rawValue).translateY;
                    startAngle = ((WidgetTransform) startValue.rawValue).rotation;
                    startSkewX = ((WidgetTransform) startValue.rawValue).negatedRotationX;
                    startSkewY = ((WidgetTransform) startValue.rawValue).negatedRotationY;
                    startDepth = ((WidgetTransform) startValue.rawValue).negatedRotation;
                    startSpin = ((WidgetTransform) startValue.rawValue).cameraDistance;
		}
		else {
                    startScaleX = 1;
                    startScaleY = 1;
                    startTranslateX = 0;
                    startTranslateY = 0;
                    startAngle = 0;
		}
		
		if (ViewTransforms.isPresent(endValue.rawValue)) {
                    ((WidgetTransform) endValue.rawValue).getMatrix(widget);
                    endScaleX = ((WidgetTransform) endValue.rawValue).scaleX;
                    endScaleY = ((WidgetTransform) endValue.rawValue).scaleY;
                    endTranslateX = ((WidgetTransform) endValue.rawValue).translateX;
                    endTranslateY = ((WidgetTransform) endValue.rawValue).translateY;
                    endAngle = ((WidgetTransform) endValue.rawValue).rotation;
                    endSkewX = ((WidgetTransform) endValue.rawValue).negatedRotationX;
                    endSkewY = ((WidgetTransform) endValue.rawValue).negatedRotationY;
                    endDepth = ((WidgetTransform) endValue.rawValue).negatedRotation;
                    endSpin = ((WidgetTransform) endValue.rawValue).cameraDistance;
		}
		else {
		    endScaleX = 1;
		    endScaleY = 1;
		    endTranslateX = 0;
		    endTranslateY = 0;
		    endAngle = 0;
		}				
		
		// The pending flag is checked only when transformState is first created. It is then copied
		// onto both transformState and the copied transformValue.
		if (transformState == null) {
			transformState = new WidgetTransform();
			if ((ViewTransforms.isPresent(startValue.rawValue) && ((WidgetTransform) startValue.rawValue).pending) ||
				(ViewTransforms.isPresent(endValue.rawValue) && ((WidgetTransform) endValue.rawValue).pending)) {
				transformState.pending = true;
				((WidgetTransform) transformValue).pending = true;
			}
		}
		if (transformState != null) {
		transformState.scaleX = startScaleX + (endScaleX -startScaleX) * fraction;
		transformState.scaleY = startScaleY + (endScaleY -startScaleY) * fraction;
		transformState.translateX = startTranslateX + (endTranslateX -startTranslateX) * fraction;
		transformState.translateY = startTranslateY + (endTranslateY -startTranslateY) * fraction;
                // Rotation takes the shorter way round: from 10 to 350 the difference 340 becomes
                // -20, so fraction 0.5 gives 10 + (-20 * 0.5) = 0.
                float angle = endAngle - startAngle ;
		if (angle > 180)
		    angle = - (360 - angle);
		else if ( angle < -180)
		    angle = angle + 360; 
		
		transformState.rotation = startAngle + (angle) * fraction;
		transformState.negatedRotationX = startSkewX + (endSkewX -startSkewX) * fraction;
		transformState.negatedRotationY = startSkewY + (endSkewY -startSkewY) * fraction;
		transformState.negatedRotation = startDepth + (endDepth -startDepth) * fraction;
	    transformState.cameraDistance = startSpin + (endSpin -startSpin) * fraction;
		widget.setTransform(transformState); // Set transform and do the mutations for android
		}
	}
}
    /*
     * Choose to apply gradient or color depending on the types of the start and end values.
     */
    private void applyBackground(Dimension startValue, Dimension endValue, float fraction)
    {
         // Two tables blend as gradients and two strings blend as colors. Any other pairing,
         // including a null on either side, throws LuaError 605.
         if( (startValue.rawValue instanceof LuaTable) && (endValue.rawValue instanceof LuaTable) ) {
             applyGradientProperty(startValue, endValue, fraction, 29);
         }
         else if( !(startValue.rawValue instanceof String) || !(endValue.rawValue instanceof String) ) {
             throw new LuaError(605, "Invalid Arguments", "Animations must be either on background color or on gradient throughout");
         }else {
             applyColorProperty(startValue, endValue, fraction, 29);
         }
    }
    
    /*
     * Apply anchor point based on start and end position.
     */
    private void applyAnchorPoint(Dimension startValue, Dimension endValue, float fraction)
    {
        // Both raw values must be LuaTables or null, or these casts throw.
        LuaTable  startAnchorTable = (LuaTable)startValue.rawValue;
        LuaTable endAnchorTable = (LuaTable)endValue.rawValue;
        
        if (startAnchorTable == null && endAnchorTable == null) 
            return;
        else if (endAnchorTable == null) {
            widget.setAnchorPointValues(startAnchorTable);
            return;
        }
        else if (startAnchorTable == null) {
            widget.setAnchorPointValues(endAnchorTable);
            return;
        }
        // The x and y values are converted through CommonUtil.convertToType and unboxed into Double
        // arithmetic. For example, x from 0.0 to 1.0 at 0.25 gives 0.25, which is stored back as a
        // string.
        Double startX = (Double)CommonUtil.convertToType(startAnchorTable.getTable("x"), 1);
        Double startY = (Double)CommonUtil.convertToType(startAnchorTable.getTable("y"), 1);
        Double endX = (Double)CommonUtil.convertToType(endAnchorTable.getTable("x"), 1);
        Double endY = (Double)CommonUtil.convertToType(endAnchorTable.getTable("y"), 1);
        Double currentX = startX + (endX - startX) * fraction;
        Double currentY = startY + (endY - startY) * fraction;
        
        // Create an anchor tag to set the value accordingly
        LuaTable animatedAnchor = new LuaTable();

        animatedAnchor.setTable("x", String.valueOf(currentX));
        animatedAnchor.setTable("y", String.valueOf(currentY));
        // A new table is built for every frame, so the keyframe tables themselves are never
        // changed.
        widget.setAnchorPointValues(animatedAnchor);
    }
    
    /*
     * Animate border width.
     * 
     */
    private void applyBorderWidth(Dimension startValue, Dimension endValue, float fraction)
    {
        // Endpoint values are truncated to int before interpolation, so 2.7 becomes 2. The result
        // is truncated again: 0 to 5 at fraction 0.5 gives 2.5, which is applied as 2.
        int startBorder = (int)startValue.value;
        int endBorder = (int)endValue.value;
        
        if (Float.isNaN(startBorder) && Float.isNaN(endBorder) ) 
            return;
        else if (Float.isNaN(startBorder)) {
            widget.setBorderWidth((double) endBorder);
            return;
        }
        else if (Float.isNaN(endBorder)) {
            widget.setBorderWidth((double) startBorder);
            return;
        }
        
        float currentBorder = startBorder + (endBorder - startBorder) * fraction;
  
        widget.setBorderWidth((double) (int)currentBorder);
    }
    
    /*
     * Animate corner radius.
     * 
     */
    private void applyCornerRadius(Dimension startValue, Dimension endValue, float fraction)
    {
        // Works like border width: 4 to 10 at fraction 0.3 gives 4 + 1.8 = 5.8, which is applied
        // as 5.
        int startRadius = (int)startValue.value;
        int endRadius = (int)endValue.value;
        
        if (Float.isNaN(startRadius) && Float.isNaN(endRadius) ) 
            return;
        else if (Float.isNaN(startRadius)) {
            widget.setCornerRadius((double) endRadius);
            return;
        }
        else if (Float.isNaN(endRadius)) {
            widget.setCornerRadius((double) startRadius);
            return;
        }
        
        float currentRadius = startRadius + (endRadius - startRadius) * fraction;
  
        widget.setCornerRadius((double) (int)currentRadius);
    }


   
     /***
     * Provides a color at the relative step to the beginning of the linear interpolation between the color defined by start and the color defined by end.
     * <p>
     * Calculates the color at the relative step in between two colors. This is used by interpolators to calculate an intermediate color 
     * at different stages of the interpolation.
     * 
     * @param start Beginning color of the linear interpolation.
     * @param end Ending color of the linear interpolation.
     * @param fraction Value between 0 and 1 that denotes the step of the interpolation between the colors specified by start and end. 
     * If the value is 0, then start is returned. If the value is 1, then end is returned.
     * @return The color that is at the linear interpolation between the two specified colors.
     */
    private static int blendColors(int start, int end, float fraction) {
       
       // Each channel is taken out by shifting and masking with 0xff. The blended channel is
       // truncated toward zero and shifted back into place. For example, red going from 0 to 255
       // at 0.5 gives 0 + (int) 127.5 = 127.
       int startA = (start >> 24) & 0xff;
       int startR = (start >> 16) & 0xff;
       int startG = (start >> 8) & 0xff;
       int startB = start & 0xff;

       int endA = (end >> 24) & 0xff;
       int endR = (end >> 16) & 0xff;
       int endG = (end >> 8) & 0xff;
       int endB = end & 0xff;

       return (int)((startA + (int)(fraction * (endA - startA))) << 24) |
              (int)((startR + (int)(fraction * (endR - startR))) << 16) |
              (int)((startG + (int)(fraction * (endG - startG))) << 8) |
              (int)(startB + (int)(fraction * (endB - startB)));
   }

// Evaluates keyframes between two Dimension values and applies the result to the widget
final class WidgetEvaluator implements TypeEvaluator {
	private int spare;
	/**
	 * Set from the constructor argument and used for the flex setters. Everything else goes
	 * through owner.widget, and prepareKeyframes passes in that same widget.
	 */
	private LuaWidget widget;
	/**
	 * The enclosing WidgetAnimation, giving access to its timing fields, resolveValue,
	 * getComputedValue and the apply helpers.
	 */
	private  WidgetAnimation owner = WidgetAnimation.this;


	/**
	 * Called by the animator with each pair of neighbouring keyframes. It writes the interpolated
	 * value onto the widget as a side effect and always returns endValue, so the animator never
	 * holds an in-between Dimension.
	 */
	@Override
	public final Object evaluate(float fraction, Object startValueObj, Object endValueObj) { // Interpolates between two dimension objects
		Dimension startValue = (Dimension) startValueObj;
		Dimension endValue = (Dimension) endValueObj;
		float newFraction = fraction;
		TimeInterpolator interpolator;

		// Introduced interpolator here for computing new values
		if (owner.durationMs != 0 && owner.durationMs != 2)
			interpolator = owner.createInterpolator(endValue.tag);
		else
			interpolator = owner.createInterpolator(startValue.tag);
		// The end keyframe's tag picks the easing for directions 1 and 3, and the start keyframe's
		// tag for the others. The eased fraction then drives every branch below.
		newFraction = interpolator.getInterpolation(fraction);
		/* Linear interpolation between 2 float values or 2 position values */
		Number value = 0;
		long format = -1L; // No unit information by default
		float startPoint = 0;
		float endPoint = 0;

                
		boolean startUndefined = false;
		boolean endUndefined = false;
		// Each defined side is converted with resolveValue, and NaN marks a side as unset.
		if (Float.isNaN(startValue.value)) 
		{
		    startUndefined = true;
		}
		else
			startPoint = owner.resolveValue(startValue.value, startValue);
		if (Float.isNaN(endValue.value)) 
		{
		    endUndefined = true;
		}
		else
			endPoint =  owner.resolveValue(endValue.value, endValue);
		// In a flex parent an unset side is replaced by getComputedValue from that side's weight
		// and kind, and only two unset sides give NaN. Outside one, an unset start interpolates
		// from 0 (an end of 100 at 0.3 gives 30), while an unset end gives NaN.
		if (owner.widget.isParentTypeFlex()) 
		{
			if (startUndefined && endUndefined) 
			{
				value = Double.NaN;
			} 
			else
			{
				if (startUndefined) {
					startPoint = owner.getComputedValue(startValue.weight,startValue.kind);
				} else if (endUndefined) {
					endPoint = owner.getComputedValue(endValue.weight,endValue.kind);
				}
				value = startPoint + (endPoint - startPoint) * newFraction;
				// Every computed value is tagged with the same format constant, and NaN results
				// keep the -1L format.
				format = 805306368L;
			}
		}
		else
		{
			if (startUndefined && endUndefined) 
			{
				value = Double.NaN;
			}
			else if (startUndefined)
			{
				value = endPoint * newFraction;
				format = 805306368L;
			}
			else if (endUndefined) 
			{
				value = Double.NaN;
			} 
			else
			{
				value = startPoint + (endPoint - startPoint) * newFraction;
				format = 805306368L;
			}
		}

		// The flex kinds apply value and format directly. Kinds 7 and 27 to 34 ignore them and
		// interpolate from the Dimensions in their own helpers with the eased fraction.
		if (startValue.kind == 0) 
		{
		    widget.setFlexHeight(value, format);
		}
		else if (startValue.kind == 1) 
		{
		    widget.setFlexWidth(value, format);
		}
		else if (startValue.kind == 3) 
		{
		    widget.setFlexTop(value, format);
		}
		else if (startValue.kind == 4) 
		{
		    widget.setFlexLeft(value, format);
		}
		else if (startValue.kind == 5)
                {
                    widget.setFlexBottom(value, format);
                }
		else if (startValue.kind == 6)
                {
                    widget.setFlexRight(value, format);
                }
		else if (startValue.kind == 24)
                {
                    widget.setFlexMaxHeight(value, format);
                }
		else if (startValue.kind == 23)
                {
                    widget.setFlexMinHeight(value, format);
                }
		else if (startValue.kind == 22)
                {
                    widget.setFlexMaxWidth(value, format);
                }
		else if (startValue.kind == 21)
                {
                    widget.setFlexMinWidth(value, format);
                }
		else if (startValue.kind == 25)
                {
                    widget.setFlexCenterX(value, format);
                }
		else if (startValue.kind == 26)
                {
                    widget.setFlexCenterY(value, format);
                }         
	    else if (startValue.kind == 27) 
	    {
                owner.applyOpacity(startValue, endValue, newFraction);                
            }
	    else if (startValue.kind == 28) 
        {
            owner.applyZIndex(startValue, endValue, newFraction);                
        }
	    else if (startValue.kind == 7) 
	    {
            owner.applyTransform(startValue, endValue, newFraction);                
        }
	    else if (startValue.kind == 29) 
	    {
	        owner.applyBackground(startValue, endValue, newFraction);
	    }
        else if (startValue.kind == 30) 
        {
           owner.applyAnchorPoint(startValue, endValue, newFraction);
        }
        else if (startValue.kind == 31) 
        {   
            owner.applyGradientProperty(startValue, endValue, newFraction, 31);
        }
        else if (startValue.kind == 32) 
        {
            owner.applyBorderWidth(startValue, endValue, newFraction);
        }
        else if (startValue.kind == 33) 
        {
            owner.applyColorProperty(startValue, endValue, newFraction, 33);
        }
        else if (startValue.kind == 34) 
        {
            owner.applyCornerRadius(startValue, endValue, newFraction);
        }

		/* A CollectionView parent is told to refresh the animated item */
		if (owner.widget.getParent() != null && owner.widget.getParent().getType().intern() == "CollectionView")
		{
			((CollectionView2) owner.widget.getParent()).onWidgetUpdated(owner.widget);
		}
		// The result is not used to change the widget, since the branches above already applied
		// the frame.
		return endValue;
	}

	/**
	 * Stores the widget that the flex setters in evaluate write to.
	 */
	public WidgetEvaluator(LuaWidget luaWidget) {
		super();	widget = luaWidget;
	}

}
}
