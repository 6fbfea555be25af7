/*
 * Stand-in for androidx.renderscript.Script (see RenderScript.java): what every script has.
 */
package androidx.renderscript;

public class Script {
    Script() {
    }

    /**
     * This is empty here, while the library frees the script's native object.
     */
    public void destroy() {
    }
}
