/*
 * Stand-in for Sceneform's Material (com.google.ar.sceneform:core; see ArSceneView): the named
 * textures a model's material samples.
 */
package com.google.ar.sceneform.rendering;

import java.util.HashMap;
import java.util.Map;

public class Material {
    private final Map<String, ExternalTexture> externalTextures = new HashMap<>();

    public void setExternalTexture(String name, ExternalTexture texture) {
        externalTextures.put(name, texture);
    }

    public ExternalTexture getExternalTexture(String name) {
        return externalTextures.get(name);
    }
}
