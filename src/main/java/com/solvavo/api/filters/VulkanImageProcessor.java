/*
 * Holds an opaque native handle and passes it to each native call. The calls go in order: the
 * constructor, configureInputAndOutput, any number of blur calls, and finally cleanup. Width and
 * height are remembered at configure time so that blur can size its output bitmap.
 */
package com.solvavo.api.filters;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

/**
 * The Java side of the GPU image filters of the native library vulkan_wrapper (loaded by
 * VulkanFilterWrapper): one input bitmap, a ring of output frames, and a blur pass on a Vulkan
 * device. Without the library or a Vulkan device the constructor throws, which leaves
 * VulkanFilterWrapper unavailable.
 */
final class VulkanImageProcessor {
    /**
     * Zero means there is no native state: either creation failed or cleanup has run.
     */
    private long handle;
    private int width;
    private int height;

    VulkanImageProcessor(Context context) {
        try {
            handle = nativeCreate(context.getAssets());
        } catch (UnsatisfiedLinkError e) {
            throw new IllegalStateException("vulkan_wrapper is not loaded", e);
        }
        if (handle == 0) {
            throw new IllegalStateException("no Vulkan device");
        }
    }

    /** Uploads the input bitmap and allocates frameCount output frames of its size. */
    final void configureInputAndOutput(Bitmap input, int frameCount) {
        width = input.getWidth();
        height = input.getHeight();
        nativeConfigure(handle, input, frameCount);
    }

    /** Blurs the input with the radius into the given output frame and returns it as a bitmap. */
    final Bitmap blur(float radius, int frameIndex) {
        // configureInputAndOutput must come first: before it, width and height are 0, and
        // createBitmap refuses a zero size.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        nativeBlur(handle, radius, frameIndex, output);
        return output;
    }

    /** Frees the device resources; the processor cannot be used afterwards. */
    final void cleanup() {
        if (handle != 0) {
            nativeDestroy(handle);
            // Zeroing the handle makes any later cleanup call do nothing.
            handle = 0;
        }
    }

    private static native long nativeCreate(AssetManager assets);

    private static native void nativeConfigure(long handle, Bitmap input, int frameCount);

    private static native void nativeBlur(long handle, float radius, int frameIndex, Bitmap output);

    private static native void nativeDestroy(long handle);
}
