/*
 * Declares one method that builds a Shader for a shape of the given width and height.
 */
package com.solvavo.api.util;

import android.graphics.Shader;

/**
 * Makes the shader (a gradient) that paints a shape of the given size.
 */
public interface ShaderProvider {
	Shader createShader(int width, int height);
}
