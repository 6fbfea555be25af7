/*
 * Stand-in for Sceneform's TransformationSystem (com.google.ar.sceneform:sceneform-ux; see
 * ArFragment): where the gestures that move, turn and scale transformable nodes would be read.
 */
package com.google.ar.sceneform.ux;

/**
 * Holds no gesture handling, unlike Sceneform's class of this name.
 */
public class TransformationSystem {
}
