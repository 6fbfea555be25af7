/*
 * Stand-in for the RenderScript support library (androidx.renderscript), which no registry serves
 * and whose native runtime does not run here. Its classes in this folder keep the calls that the
 * image filters make and do the work on the CPU: an Allocation holds its cells in memory and the
 * scripts compute over them in Java.
 */
package androidx.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * This does nothing here, while the library's destroy frees its native context.
     */
    public void destroy() {
    }
}
