package app.media;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.android.KonyMain;

/**
 *
 * An animation that rotates the view on the X, Y or Z axis between two specified
 * angles. The rotation is performed around the center of the view, or of the
 * screen when no view is given.
 */
public final class Rotate3DAnimation extends Animation implements AnimationExtras {
	/**
	 * axisX is left at its default of 0, so the axes are X=0, Y=1 and Z=2.
	 */
	public static int axisY = 1;
	private static int axisZ = 2;
	public static int axisX;
	private int fromDegrees;
	private int toDegrees;
	private int centerX;
	private int centerY;
	/**
	 * -1 in both pivots means rotating about centerX and centerY; every constructor keeps them at
	 * -1.
	 */
	private int pivotX = -1;
	private int pivotY = -1;
	private int axis = axisY;
	private Interpolator interpolator;
	private Interpolator mappedInterpolator;
	/**
	 * Creates a new 3D rotation on the Y axis. The rotation is defined by its
	 * start angle and its end angle. Both angles are in degrees. The rotation
	 * is performed around the center of the screen.
	 * 
	 * @param fromDegrees the start angle of the 3D rotation
	 * @param toDegrees the end angle of the 3D rotation
	 */
	public Rotate3DAnimation(int fromDegrees, int toDegrees) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		KonyMain x = KonyMain.getActContext();
		if (x != null) {
			// The centre is half of the two values from the activity context; with no activity
			// context the centre stays at 0,0.
			this.centerX = x.getScreenWidth() / 2;
			this.centerY = x.getScreenHeight() / 2;
		}
	}

	/**
	 * Creates a new 3D rotation on the Y axis. The rotation is defined by its
	 * start angle and its end angle. Both angles are in degrees. The rotation
	 * is performed around the center of the given view.
	 *
	 * @param view the view that will be rotated during the animation
	 * @param fromDegrees the start angle of the 3D rotation
	 * @param toDegrees the end angle of the 3D rotation
	 */
	public Rotate3DAnimation(View view, int fromDegrees, int toDegrees) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		if (view != null) {
			// The division is on ints, so the 0.5 never rounds; for a width of 101 the centre is
			// 50.
			this.centerX = (int) ((view.getMeasuredWidth() / 2) + 0.5F);
			this.centerY = (int) ((view.getMeasuredHeight() / 2) + 0.5F);
		}
	}

	/**
	 * Creates a new 3D rotation on the given axis. The rotation is defined by its
	 * start angle and its end angle. Both angles are in degrees. The rotation
	 * is performed around the center of the given view.
	 *
	 * axisStr is axisX (0), axisY (1) or axisZ (2).
	 * pivotX and pivotY are ignored.
	 *
	 * @param view the view that will be rotated during the animation
	 * @param fromDegrees the start angle of the 3D rotation
	 * @param toDegrees the end angle of the 3D rotation
	 * @param pivotX pivotX
	 * @param pivotY pivotY
	 * @param axisStr axisStr
	 */
	public Rotate3DAnimation(View view, int fromDegrees, int toDegrees, int pivotX, int pivotY, int axisStr) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		if (view != null) {
			this.centerX = (int) ((view.getMeasuredWidth() / 2) + 0.5F);
			this.centerY = (int) ((view.getMeasuredHeight() / 2) + 0.5F);
		}
		// An axis value outside 0, 1 and 2 applies no rotation, leaving only the translations.
		axis = axisStr;
		this.pivotX = -1;
		this.pivotY = -1;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final float fromDegrees = this.fromDegrees;
		float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
		// A fresh Camera on each frame keeps frames independent of one another.
		final Camera camera = new Camera();
		final Matrix matrix = t.getMatrix();
		camera.save();
		if (axis == axisY) {
			camera.rotateY(degrees);
		} else if (axis == 0) {
			camera.rotateX(degrees);
		} else if (axis == axisZ) {
			camera.rotateZ(degrees);
		}
		camera.getMatrix(matrix);
		camera.restore();
		if (pivotX == -1 && pivotY == -1) {
			// Moves the pivot to the origin before rotating and back afterwards, so the view turns
			// about its centre rather than its top left corner.
			matrix.preTranslate(-this.centerX, -this.centerY);
			matrix.postTranslate(this.centerX, this.centerY);
		} else {
			matrix.preTranslate(-pivotX, -pivotY);
			matrix.postTranslate(pivotX, pivotY);
		}
	}

	@Override
	public Interpolator getBaseInterpolator() {
		return interpolator;
	}

	@Override
	public Interpolator getMappedInterpolator() {
		return mappedInterpolator;
	}

	/**
	 * Keeps the given interpolator and picks a mapped counterpart: linear and
	 * AnimationInterpolator swap, accelerate and decelerate swap, and anything else maps to
	 * AnimationInterpolator.
	 */
	public void setInterpolatorCompat(Interpolator interpolator) {
		this.interpolator = interpolator;
		if(interpolator instanceof LinearInterpolator) {
			this.mappedInterpolator = new AnimationInterpolator();
		} else if (interpolator instanceof AccelerateInterpolator) {
			this.mappedInterpolator = new DecelerateInterpolator();
		} else if (interpolator instanceof DecelerateInterpolator) {
			this.mappedInterpolator = new AccelerateInterpolator();
		} else if (interpolator instanceof AnimationInterpolator) {
			this.mappedInterpolator = new LinearInterpolator();
		} else if (interpolator instanceof AccelerateDecelerateInterpolator) {
			this.mappedInterpolator = new AccelDecelCurveInterpolator();
		} else {
			this.mappedInterpolator = new AnimationInterpolator();
		}
	}

	@Override
	public long getStartDelay() {
		return getStartOffset();
	}

	@Override
	public void resetStartDelay(final long startDelay) {
		// The argument is ignored; the offset is always reset to 0.
		setStartOffset(0);
	}

	@Override
	public Animation asAnimation() {
		return this;
	}
}
