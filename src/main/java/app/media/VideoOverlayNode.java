/*
 * Plays a looping video over a recognised augmented image. The constructor opens a MediaPlayer on
 * the configured clip, routes it into an ExternalTexture and builds the chroma_key_video model
 * asynchronously. Once the model is built, its videoTexture parameter is bound to that texture,
 * this node is anchored at the image centre and a scaled, rotated child node is added. The
 * fragment's tracking updates and cleanup tasks call pauseVideo, resumeVideo and releaseVideo;
 * after release, pause and resume do nothing.
 */
package app.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.ar.core.AugmentedImage;
import com.google.ar.core.Pose;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.ExternalTexture;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.solvavo.android.AppEnvironment;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.io.File;

final class VideoOverlayNode extends AnchorNode {

    /**
     * Null after releaseVideo.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set only by releaseVideo and never cleared.
     */
    private boolean released;
    private ExternalTexture videoTexture;
    /**
     * Static, so all instances share it and each successful build overwrites it.
     */
    private static ModelRenderable videoRenderable;

    VideoOverlayNode( FragmentActivity activity,
                      AugmentedImage image,
                      ARNodeConfig config)
    {
        final Context ctx = activity;
        videoTexture = new ExternalTexture();
        // An app type other than 3 reads the clip and the model from raw resources; app type 3
        // reads both from files under the app directory.
        if (KonyMain.getAppType() != 3)
            mediaPlayer =  MediaPlayer.create(activity, activity.getResources().getIdentifier(config.getLabel(), "raw", activity.getPackageName()));
        else {
            String path = AppEnvironment.getInstance().getAppDirectory();
            String file = path +"/"  + config.getLabel();
            mediaPlayer =  MediaPlayer.create(activity, Uri.fromFile(new File(file)));
        }

        // The player draws into the texture's surface, which the model's material then samples.
        mediaPlayer.setSurface(videoTexture.getSurface());
        mediaPlayer.setLooping(true);
        int id = KonyMain.getAppContext().getResources().getIdentifier("chroma_key_video","raw", KonyMain.getAppContext().getPackageName());

        ModelRenderable.Builder builder;
        if (KonyMain.getAppType() != 3)
            builder = ModelRenderable.builder().setSource(activity, id);
        else {
            String path = AppEnvironment.getInstance().getAppDirectory();
            String file = path +"/" + "chroma_key_video.sfb";
            // The builder reads the model file through the stream this opener returns.
            VideoFileOpener opener = new VideoFileOpener(this, file);
            builder = ModelRenderable.builder().setSource(activity, opener);
        }

        builder.build()
               .thenAccept(
                   (renderable) -> {
                       videoRenderable = renderable;
                       // Binds the player's texture to the model's videoTexture parameter.
                       renderable.getMaterial().setExternalTexture("videoTexture", videoTexture);

                       double scale = config.getScale();
                       float width = image.getExtentZ();
                       float s =(float)scale;
                       setAnchor(image.createAnchor(image.getCenterPose()));

                       Node node = new Node();
                       Pose pose = Pose.makeTranslation(0.0f, 0.0f, 0.0f);
                       node.setLocalRotation(Quaternion.axisAngle(new Vector3(1.0f, 0, 0), 270f));
                       // The child is shifted along local z by half the image depth times scale,
                       // so extentZ 0.3 with scale 1 gives 0.15.
                       node.setLocalPosition(new Vector3(pose.tx(), pose.ty(), pose.tz() + image.getExtentZ() * 0.5f * s));
                       node.setParent(this);
                       float videoWidth = mediaPlayer.getVideoWidth();
                       float videoHeight = mediaPlayer.getVideoHeight();
                       // Scale keeps the video's aspect ratio: height is extentZ × scale and width
                       // multiplies that by videoWidth / videoHeight, so extentZ 0.3, a 1920×1080
                       // clip and scale 1 give 0.533 by 0.3.
                       node.setLocalScale(new Vector3(width * (videoWidth / videoHeight) * s ,width*s, 1f));

                       // If playback is already running the renderable is attached at once;
                       // otherwise playback starts here and attachment waits for the first frame.
                       if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                            //Wait to set the renderable until the first frame of the  video becomes available
                            videoTexture.getSurfaceTexture()
                                .setOnFrameAvailableListener((surfaceTexture -> {
                                    // The listener clears itself after the first frame, so
                                    // setRenderable runs only once; a failure is logged, not
                                    // rethrown.
                                    try {
                                        node.setRenderable(renderable);
                                        videoTexture.getSurfaceTexture().setOnFrameAvailableListener(null);
                                    } catch (Exception e) {
                                        KonyApplication.getLogger().log(0, "KonyARAugmentedVideoOverlayNode", Log.getStackTraceString(e));
                                    }
                                }));
                        } else {
                            node.setRenderable(renderable);
                        }
                    })
                .exceptionally(
                    (throwable) -> {
                        // A failed build leaves the node without an anchor or child and reports
                        // the error in a long toast centred on screen.
                        Toast toast = Toast
                                 .makeText(ctx, throwable.getLocalizedMessage() + "\n" + "Unable to load video renderable" + " in AugmentedVideoOverlay ", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return null;
                    });
    }

    final void pauseVideo() {
        // Both pause and resume check released and the player's current state, so repeated calls
        // do nothing extra.
        if (!released && mediaPlayer != null && this.mediaPlayer.isPlaying())
            this.mediaPlayer.pause();
    }

    final void resumeVideo() {
        if (!released && mediaPlayer != null && !this.mediaPlayer.isPlaying())
            this.mediaPlayer.start();
    }

    final void releaseVideo() {
        // Stops and releases the player. After that, pause and resume are no-ops.
        if (mediaPlayer != null) {
            // A second call does nothing because the player reference has already been nulled.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            released = true;
        }
    }

}
