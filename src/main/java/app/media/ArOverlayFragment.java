/*
 * Extends the Sceneform ArFragment to place overlays on recognised augmented images and to follow
 * cloud anchors for the models held by an ARRenderer. Each frame, onUpdate first walks the updated
 * AugmentedImage trackables. An image with a config in imageDefinitions gets an ImageOverlayNode
 * or VideoOverlayNode on its first full tracking, its video pauses and resumes with the tracking
 * method, and its node is dropped when tracking stops. It then polls the cloud state of each
 * hosting or resolving model and reports the outcome through ARRenderer's static senders. Most
 * accesses to anchorNodes, imageDefinitions and the manager's models synchronize on those map
 * objects themselves.
 */
package app.media;

import android.util.Log;
import android.view.WindowManager;

import com.google.ar.core.Anchor;
import com.google.ar.core.AugmentedImage;
import com.google.ar.core.Config;
import com.google.ar.core.Session;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.ux.ArFragment;
import com.solvavo.android.KonyApplication;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class ArOverlayFragment extends ArFragment {
    /*
     * AugmentedImage's which are mapped to Anchors */
    public LinkedHashMap<AugmentedImage, AnchorNode> anchorNodes = new LinkedHashMap<AugmentedImage, AnchorNode>();
    /**
     * Configs keyed by the augmented image name, since onUpdate looks them up with getName();
     * while this map is empty the whole image pass is skipped.
     */
    public LinkedHashMap<String, ARNodeConfig> imageDefinitions = new LinkedHashMap<String, ARNodeConfig>();
    private boolean initialized = false;
    /**
     * Must be set through setOverlayManager before the session is configured and before frames or
     * touches arrive; getSessionConfiguration, onUpdate and the peek listener dereference it
     * without a null check.
     */
    ARRenderer overlayManager = null;
    /**
     * Created once per fragment and registered with the scene again on every onResume.
     */
    private Scene.OnPeekTouchListener peekTouchListener = new ScenePeekTouchListener(this);

    public final void setOverlayManager(ARRenderer overlayManager) {
        this.overlayManager = overlayManager;
    }

    @Override
    protected final Config getSessionConfiguration(Session session) {
        // Starts from the base class's config and only switches cloud anchor mode on; when
        // cloudAnchorsEnabled is false the mode stays as the base config set it.
        Config cfg = super.getSessionConfiguration(session);
        if (this.overlayManager.cloudAnchorsEnabled) {
            cfg.setCloudAnchorMode(Config.CloudAnchorMode.ENABLED);
        }
        return cfg;
    }

    /**
     * Keeps the screen on once the window gains focus; losing focus does not clear the flag, only
     * onDestroy does.
     */
    protected final void onWindowFocusChanged(boolean v) {
        if (v && getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Each video node's player is released before the map is dropped; any exception is logged
        // and swallowed so destruction still completes.
        try {
            for (Map.Entry<AugmentedImage, AnchorNode> entry : anchorNodes.entrySet()) {
                if (entry.getValue() instanceof VideoOverlayNode)
                    ((VideoOverlayNode) entry.getValue()).releaseVideo();
            }
            anchorNodes.clear();
        } catch (Exception e) {
            KonyApplication.getLogger().log(0, "KonyArFragment", Log.getStackTraceString(e));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Touches that hit no node reach the overlay manager through this listener.
        getArSceneView().getScene().addOnPeekTouchListener(peekTouchListener);
    }

    @Override
    public final void onUpdate(FrameTime frameTime) {
        super.onUpdate(frameTime);
        boolean hasDefinitions;
        // Only the size is read under the lock, which is released before the trackable loop, so
        // the loop never holds imageDefinitions while it works.
        synchronized(imageDefinitions) {
            hasDefinitions = imageDefinitions.size() != 0;
        }
        if (hasDefinitions) {
            // Only trackables updated in this frame are returned, so an image is handled only on
            // frames where its tracking changed or was refreshed.
            Collection<AugmentedImage> updatedAugmentedImages = getArSceneView().getArFrame().getUpdatedTrackables(AugmentedImage.class);
            for (AugmentedImage augmentedImage : updatedAugmentedImages) {
                switch (augmentedImage.getTrackingState()) {
                    // A paused image keeps its node and video exactly as they were.
                    case PAUSED:
                        break;

                        // It started tracking the image.
                    case TRACKING:
                        AnchorNode node;
                        // The lookup takes the lock only briefly; node stays null until the image
                        // has been fully tracked with a usable config.
                        synchronized(anchorNodes) {  node = anchorNodes.get(augmentedImage); }
                        /*
                         * Tracked only from its last known pose: pause the video.
                         */
                        if (augmentedImage.getTrackingMethod() == AugmentedImage.TrackingMethod.LAST_KNOWN_POSE) {
                            if ( node instanceof VideoOverlayNode)
                                ((VideoOverlayNode)node).pauseVideo();
                        }/*
                         * Fully tracked: create the overlay node on first sight, otherwise resume the video.
                         */
                        else if (augmentedImage.getTrackingMethod() == AugmentedImage.TrackingMethod.FULL_TRACKING) {

                            // On first full tracking a node is created only when a config exists
                            // for the image name and its description is exactly "image" or
                            // "video". A missing config or any other description leaves node null,
                            // so the lookup repeats on each later fully tracked update.
                            if (node == null) {
                                ARNodeConfig config;
                                synchronized(imageDefinitions) {
                                    config = imageDefinitions.get(augmentedImage.getName());
                                }
                                if (config != null) {
                                    if(config.getDescription().equals("image")) {
                                        ImageOverlayNode imageOverlayNode = new ImageOverlayNode(getActivity(), augmentedImage, config);
                                        synchronized(anchorNodes) {
                                            // Stored under the AugmentedImage key, so later
                                            // TRACKING and STOPPED updates for the same image find
                                            // this node.
                                            anchorNodes.put(augmentedImage, imageOverlayNode);
                                        }
                                        getArSceneView().getScene().addChild(imageOverlayNode);
                                    }
                                    else if(config.getDescription().equals("video")) {
                                        VideoOverlayNode videoOverlayNode = new VideoOverlayNode(getActivity(), augmentedImage, config);
                                        synchronized(anchorNodes) {
                                            anchorNodes.put(augmentedImage, videoOverlayNode);
                                        }
                                        getArSceneView().getScene().addChild(videoOverlayNode);
                                     }
                                 }
                            } else {
                                if ( node instanceof VideoOverlayNode)
                                    ((VideoOverlayNode)node).resumeVideo();
                            }
                        }
                        break;

                        // Tracking has stopped: drop the node kept for this image.
                    case STOPPED:
                        AnchorNode stoppedNode;
                        // Removal under the lock means the node is no longer reachable from the
                        // map; the video is released before the node leaves the scene, and an
                        // image that never got a node yields null, so nothing else happens.
                        synchronized(anchorNodes) { stoppedNode = anchorNodes.remove(augmentedImage); }
                        if (stoppedNode instanceof VideoOverlayNode)
                            ((VideoOverlayNode) stoppedNode).releaseVideo();
                        if (stoppedNode != null)
                            getArSceneView().getScene().removeChild(stoppedNode);
                        break;
                }
            }
        }

        /*
         * Only node modes 1 and 2 are hosted or resolved as cloud anchors.
         */

        Set<String> modelIds;
        // Keys are copied under the lock so that models removed during the loop, here or
        // elsewhere, do not disturb the iteration.
        synchronized (overlayManager.models) {
            modelIds = new LinkedHashSet<String>(overlayManager.models.keySet());
        }
        for (String modelId : modelIds) {
            ARRenderer.ModelEntry entry;
            synchronized (overlayManager.models) {
                // Each entry is re-read under the lock by its id from the snapshot.
                entry = overlayManager.models.get(modelId);
            }
            if ((entry.mode == 1) || (entry.mode == 2)) {
                /*
                 * follow the hosting or resolving of the cloud anchor
                 */
                ARRenderer.AnchorState state = entry.state;
                // Only entries that have an anchor and are HOSTING or RESOLVING are polled; a
                // local copy of the state is changed per outcome and written back at the end.
                Anchor anchor = entry.getAnchor();
                if (anchor != null) {
                    if ((state == ARRenderer.AnchorState.HOSTING) || (state == ARRenderer.AnchorState.RESOLVING)) {
                        // Any cloud state other than an error or SUCCESS leaves state unchanged,
                        // so the entry is polled again on the next frame.
                        Anchor.CloudAnchorState cloudState = anchor.getCloudAnchorState();
                        if (state == ARRenderer.AnchorState.HOSTING) {
                            if (cloudState.isError()) {
                                // On error the entry moves to NONE, the hosted callback gets
                                // STATUS_ERROR with the cloud state name appended, and the model
                                // is removed while the models lock is held.
                                state = ARRenderer.AnchorState.NONE;
                                ARRenderer.sendCloudStatus(entry.onHostedCallback, ARRenderer.STATUS_ERROR, "Error in hosting cloud anchor\n" + cloudState.name(), null, entry.config.id);
                                synchronized (overlayManager.models) {
                                    /*
                                     * remove the model from the manager list on failure in hosting
                                     */
                                    overlayManager.removeModel(entry.config.id);
                                }
                            } else if (cloudState == Anchor.CloudAnchorState.SUCCESS) {
                                // Success passes the cloud anchor id to the hosted callback; the
                                // anchor node is attached now only if addAfterHosting is set.
                                state = ARRenderer.AnchorState.HOSTED;
                                ARRenderer.sendCloudStatus(entry.onHostedCallback, ARRenderer.STATUS_SUCCESS, "Hosted successfully", anchor.getCloudAnchorId(), entry.config.id);
                                if (entry.addAfterHosting) {
                                    overlayManager.attachAnchorNode(entry, anchor);
                                }
                            }
                        } else if (state == ARRenderer.AnchorState.RESOLVING) {
                            if (cloudState.isError()) {
                                state = ARRenderer.AnchorState.NONE;
                                ARRenderer.sendStatusWithId(entry.onResolvedCallback, ARRenderer.STATUS_ERROR, "Error in resolving cloud anchor\n" + cloudState.name(), entry.config.id);
                                synchronized (overlayManager.models) {
                                    /*
                                     * remove the model from the manager list on failure in resolving
                                     */
                                    overlayManager.removeModel(entry.config.id);

                                }
                            } else if (cloudState == Anchor.CloudAnchorState.SUCCESS) {
                                // Unlike hosting, a successful resolve always attaches the anchor
                                // node.
                                state = ARRenderer.AnchorState.RESOLVED;
                                ARRenderer.sendStatusWithId(entry.onResolvedCallback, ARRenderer.STATUS_SUCCESS, "Resolved successfully", entry.config.id);
                                overlayManager.attachAnchorNode(entry, anchor);
                            }
                        }
                        // Storing the new state takes the entry out of HOSTING or RESOLVING once
                        // an error or success arrives, which ends its polling.
                        entry.state = state;
                    }
                }
            }
        }

        }
    }
