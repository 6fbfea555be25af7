/*
 * Stand-in for androidx.renderscript.ScriptC (see RenderScript.java): the base of a script made
 * from a kernel source; here its subclasses compute in Java.
 */
package androidx.renderscript;

public class ScriptC extends Script {
    protected ScriptC(RenderScript rs) {
    }
}
