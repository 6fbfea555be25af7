/*
 * Stand-in for Sceneform's HitTestResult (com.google.ar.sceneform:core; see ArSceneView): the node
 * under a touch, if any.
 */
package com.google.ar.sceneform;

public class HitTestResult {
    private final Node node;

    HitTestResult(Node node) {
        this.node = node;
    }

    public Node getNode() {
        return node;
    }
}
