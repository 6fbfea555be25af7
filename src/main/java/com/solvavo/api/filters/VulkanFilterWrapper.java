/*
 * Gates GPU blurring on whether a native library and an image processor could be set up. The
 * static block tries to load the library once per class load, and the constructor creates the
 * processor. blurAsync starts a new thread running BlurTask for each request, and that task shares
 * the processor, frame counters and static available flag.
 */
package com.solvavo.api.filters;

import android.content.Context;
import android.graphics.Bitmap;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.BlurOverlay;

public final class VulkanFilterWrapper {

    private static boolean nativeLoaded = false;
    /**
     * Static, so every instance shares it: each constructor sets it from its own processor setup,
     * and a finished BlurTask sets it false.
     */
    public static boolean available;
    VulkanImageProcessor processor;
    /**
     * Advanced by BlurTask modulo frameCount.
     */
    int frameIndex = 0;
    int frameCount = 2;

    public VulkanFilterWrapper(Context context) {
        try {
            processor = new VulkanImageProcessor(context);
            available = true;
        } catch (Exception e) {
            available = false;
            KonyApplication.getLogger().log(2, "VulkanFactoryWrapper", "unable to intialize  vulkan Context");
        }
    }

    /**
     * synchronized covers only the flag check and the thread start; the blur itself runs unlocked
     * on the new thread.
     */
    public final synchronized void blurAsync(Bitmap input, float radius, BlurOverlay.BlurView callback) {
        if (!available)
            return;
        new Thread(new BlurTask(this, input, radius, callback)).start();
    }

    static {
        String[] filterNames = new String[]{
                "blur",
                "brightness",
                "colourClamp"
        };
        try {
            // System.loadLibrary reports failure with an Error, not an Exception, so this catch
            // also covers UnsatisfiedLinkError.
            System.loadLibrary("vulkan_wrapper");
            nativeLoaded = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            KonyApplication.getLogger().log(2, "VulkanFactoryWrapper", "unable load vulkan_wrapper library");
        }
    }

    public interface ResultListener {
        void onResult(Bitmap bitmap);
    }
}
