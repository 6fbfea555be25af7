/*
 * Stand-in for Sceneform's NodeParent (com.google.ar.sceneform:core), which draws with the GPU
 * through ARCore and is not served here (see ArSceneView): a scene or node that keeps the nodes
 * put under it.
 */
package com.google.ar.sceneform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class NodeParent {
    final List<Node> children = new ArrayList<>();

    public final List<Node> getChildren() {
        return Collections.unmodifiableList(new ArrayList<>(children));
    }

    public final void addChild(Node child) {
        // Nothing here stops adding a node under itself or its own descendant; Sceneform refuses
        // that.
        child.setParent(this);
    }

    public final void removeChild(Node child) {
        if (children.contains(child)) {
            child.setParent(null);
        }
    }
}
