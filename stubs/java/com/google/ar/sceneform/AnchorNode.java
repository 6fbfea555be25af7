/*
 * Stand-in for Sceneform's AnchorNode (com.google.ar.sceneform:core; see ArSceneView): a node
 * held at an ARCore anchor.
 */
package com.google.ar.sceneform;

import com.google.ar.core.Anchor;

public class AnchorNode extends Node {
    private Anchor anchor;

    public AnchorNode() {
    }

    public AnchorNode(Anchor anchor) {
        this.anchor = anchor;
    }

    /**
     * Only kept here; Sceneform's AnchorNode follows the anchor's pose.
     */
    public void setAnchor(Anchor anchor) {
        this.anchor = anchor;
    }

    public Anchor getAnchor() {
        return anchor;
    }
}
