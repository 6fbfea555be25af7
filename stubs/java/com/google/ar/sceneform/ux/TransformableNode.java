/*
 * Stand-in for Sceneform's TransformableNode (com.google.ar.sceneform:sceneform-ux; see
 * ArFragment): a node the user could move with gestures.
 */
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.Node;

public class TransformableNode extends Node {
    private final TransformationSystem transformationSystem;

    /**
     * No gesture moves it here, unlike in Sceneform.
     */
    public TransformableNode(TransformationSystem transformationSystem) {
        this.transformationSystem = transformationSystem;
    }

    public TransformationSystem getTransformationSystem() {
        return transformationSystem;
    }
}
