package app.media;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that rotates the view on the Y axis between two specified
 * angles. This animation also adds a translation on the Z axis (depth) to
 * improve the effect.
 */
public final class FlipAnimation extends Animation {
    /**
     * Always 0, so the flip runs from 0 to toDegrees whatever the constructor receives.
     */
    private int fromDegrees = 0;
    private int toDegrees;
    private int centerX;
    private int centerY;
    private float depth;
    private Camera camera;

    /**
     * Creates a new flip animation.
     * The rotation is performed around the center of the given
     * view and always starts at 0 degrees.
     *
     * @param view        The view that will be rotated during the animation.
     * @param fromDegrees Ignored.
     * @param toDegrees   The end angle of the 3D rotation.
     */
    public FlipAnimation(View view, int fromDegrees, int toDegrees) {
        this.toDegrees = toDegrees;
        if (view != null) {
            // Uses the laid-out size, so a view that has not been laid out yet gives a centre of
            // 0,0. With a null view the depth also stays 0.
            this.centerX = (int) (view.getWidth() / 2 + 0.5f);
            this.centerY = (int) (view.getHeight() / 2 + 0.5f);
            this.depth = 310;
        }
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // initialize runs before the first frame, so the Camera exists before applyTransformation
        // uses it.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);

        final float centerX = this.centerX;
        final float centerY = this.centerY;
        // Depth grows with progress; for example halfway through it is 155.
        final float depth = this.depth * interpolatedTime;
        final Matrix matrix = t.getMatrix();
        camera.save();
        camera.translate(0.0f, 0.0f, depth);
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
