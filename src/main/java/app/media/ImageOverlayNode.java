/*
 * Shows a still image over a recognised augmented image. The constructor only starts building a
 * ViewRenderable around a new ImageView. When that build completes, the callback loads the
 * picture, anchors this node at the image's centre pose and adds a child node carrying the
 * renderable, sized from the image extents and the config scale. Until then the node has no anchor
 * and no visible content.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.google.ar.core.AugmentedImage;
import com.google.ar.core.Pose;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.ViewRenderable;
import com.solvavo.android.AppEnvironment;
import com.solvavo.android.KonyMain;

final class ImageOverlayNode extends AnchorNode {
    private ImageView imageView;
    /**
     * Static, so it holds the renderable of whichever instance finished building last.
     */
    private static ViewRenderable overlayRenderable;
    ImageOverlayNode( FragmentActivity activity,
                      AugmentedImage image,
                      ARNodeConfig config)
    {
        final Context ctx = activity;
        ImageView view = new ImageView(activity);
        ViewRenderable.builder()
                .setView(activity, view)
                .setVerticalAlignment(ViewRenderable.VerticalAlignment.CENTER)
                .build()
                .thenAccept(
                        (renderable) -> {
                            imageView = (ImageView) renderable.getView();
                            // When the app type is not 3 the label names a raw resource; otherwise
                            // it is a file name under the app directory, decoded into a bitmap.
                            if (KonyMain.getAppType() != 3) {
                               int id = ctx.getResources().getIdentifier(config.getLabel(), "raw", ctx.getPackageName());
                               imageView.setImageResource(id);
                            }
                            else {
                                String path = AppEnvironment.getInstance().getAppDirectory();
                                String imageFilePath = path +"/"  + config.getLabel();
                                Bitmap imageBitmap = BitmapFactory.decodeFile(imageFilePath);
                                imageView.setImageBitmap(imageBitmap);
                            }

                            overlayRenderable = renderable;

                            //Setup Overlay node
                            double scale = config.getScale();
                            // The anchor is created only here, inside the callback, after the view
                            // is ready.
                            setAnchor(image.createAnchor(image.getCenterPose()));

                            Node node = new Node();
                            // A zero translation, so the child sits at the anchor's origin.
                            Pose pose = Pose.makeTranslation(0.0f, 0.0f, 0.0f);
                            node.setParent(this);
                            float s = (float)scale;
                            Quaternion q = Quaternion.axisAngle(new Vector3(1.0f, 0, 0), 270f);
                            float density = ctx.getResources().getDisplayMetrics().density;
                            // Pixel size is ceil(extent × 250 × scale × density + 0.5); for
                            // example, extentZ 0.2, scale 1 and density 2 give ceil(100.5) = 101
                            // px of height, and width follows the same rule from extentX.
                            int imageViewHeight = (int)Math.ceil(image.getExtentZ()*250*s*density +0.5f);
                            int imageViewWidth = (int)Math.ceil(image.getExtentX()*250*s*density +0.5f);
                            // The renderable view's own layout params are changed in place and
                            // then set back on the view below.
                            ViewGroup.LayoutParams viewParams = imageView.getLayoutParams();
                            viewParams.height = imageViewHeight;
                            viewParams.width = imageViewWidth;

                            node.setLocalPosition(new Vector3(pose.tx(), pose.ty(), pose.tz()));
                            node.setLocalRotation(q);
                            imageView.setLayoutParams(viewParams);
                            node.setRenderable(overlayRenderable);
                        }
                );

    }

}
