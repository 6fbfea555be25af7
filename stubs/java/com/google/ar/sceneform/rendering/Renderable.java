/*
 * Stand-in for Sceneform's Renderable (com.google.ar.sceneform:core; see ArSceneView): something
 * a node would draw.
 */
package com.google.ar.sceneform.rendering;

public abstract class Renderable {
}
