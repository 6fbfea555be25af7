/*
 * Empties the fragment's image-to-node map while holding its lock, detaching each image or video
 * overlay node from the scene and releasing a video node's player before detaching it.
 */
package app.media;

import com.google.ar.core.AugmentedImage;
import com.google.ar.sceneform.AnchorNode;

import java.util.Map;

final class AnchorClearTask implements Runnable {
    private ARRenderer owner;
    AnchorClearTask(ARRenderer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        synchronized (owner.arFragment.anchorNodes) {
            for (Map.Entry<AugmentedImage, AnchorNode> entry : owner.arFragment.anchorNodes.entrySet()) {
                if (entry.getValue() instanceof VideoOverlayNode) {
                    ((VideoOverlayNode)entry.getValue()).releaseVideo();
                    ((VideoOverlayNode)entry.getValue()).setParent(null);
                }
                else if(entry.getValue() instanceof ImageOverlayNode) {
                    ((ImageOverlayNode)entry.getValue()).setParent(null);
                }
            }
            // Entries whose node is neither overlay type are only dropped from the map, not
            // detached from the scene.
            owner.arFragment.anchorNodes.clear();
        }
    }
}
