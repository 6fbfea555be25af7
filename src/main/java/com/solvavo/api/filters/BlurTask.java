/*
 * Runs one blur on a worker thread: it feeds the bitmap to the owner's processor, hands the result
 * to the callback, advances the owner's frame counter and then tears the processor down.
 */
package com.solvavo.api.filters;

import android.graphics.Bitmap;

final class BlurTask implements Runnable {
    private VulkanFilterWrapper owner;
    private Bitmap bitmap;
    private float strength;
    private VulkanFilterWrapper.ResultListener callback;
    BlurTask(VulkanFilterWrapper owner, Bitmap bitmap, float strength, VulkanFilterWrapper.ResultListener callback){
        this.owner = owner;
        this.bitmap = bitmap;
        this.strength = strength;
        this.callback = callback;
    }
    @Override
    public final void run() {
        owner.processor.configureInputAndOutput(bitmap, 2);
        Bitmap result = owner.processor.blur(strength, 0);
        // The listener is called on this worker thread, not on the thread that queued the task.
        callback.onResult(result);
        // With frameCount 2 the index alternates 0, 1, 0.
        owner.frameIndex = (owner.frameIndex + 1)  % owner.frameCount;
        // release the processor; later blur requests are ignored
        owner.processor.cleanup();
        VulkanFilterWrapper.available = false;
    }
}
