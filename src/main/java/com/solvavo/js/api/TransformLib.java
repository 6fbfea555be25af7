/*
 * Exposes JavaScript transform methods that edit a WidgetTransform in place. createInstance wraps
 * the native handle of each new JS object in a fresh WidgetTransform, and execute receives that
 * transform back as its first argument on every later call. Each call then applies a rotation,
 * scale, translation, perspective or 3D rotation to it. Every call returns null, so the script
 * sees no result.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import app.media.WidgetTransform;

/**
 * Binds the JS class voltmx.ui.AnimationTransform (which UiLib's makeAffineTransform constructs)
 * to WidgetTransform instances; each call mutates the transform passed as the first argument.
 */
public final class TransformLib
extends JSLibrary {
    /**
     * Shared array returned as-is by getMethods; execute dispatches on the name string, so the
     * order set in the static block is not relied on there.
     */
    private static final String[] methodNames;

    @Override
    public final String getNameSpace() {
        return "voltmx.ui.AnimationTransform";
    }

    @Override
    public final Object[] execute(String methodName, Object[] args) {
        // A missing or null first argument makes the call a silent no-op that returns null rather
        // than an error.
        WidgetTransform transform = (WidgetTransform) (args.length > 0 ? args[0] : null);
        if (transform == null) {
            return null;
        }
        // method names are compared by identity against the interned literals
        String name = methodName.intern();
        if (name == "rotate") {
            KonyApplication.getInstance().log(1, "JSTransformLib", "ENTER kony.ui.makeAffineTransform rotate");
            transform.addRotate(args[1]);
            KonyApplication.getInstance().log(1, "JSTransformLib", "EXIT kony.ui.makeAffineTransform rotate");
            return null;
        }
        if (name == "scale") {
            KonyApplication.getInstance().log(1, "JSTransformLib", "ENTER kony.ui.makeAffineTransform scale");
            transform.addScale(args[1], args[2]);
            KonyApplication.getInstance().log(1, "JSTransformLib", "EXIT kony.ui.makeAffineTransform scale");
            return null;
        }
        if (name == "translate") {
            KonyApplication.getInstance().log(1, "JSTransformLib", "ENTER kony.ui.makeAffineTransform translate");
            transform.addTranslate(args[1], args[2]);
            KonyApplication.getInstance().log(1, "JSTransformLib", "EXIT kony.ui.makeAffineTransform translate");
            return null;
        }
        if (name == "setPerspective") {
            KonyApplication.getInstance().log(1, "JSTransformLib", "ENTER kony.ui.makeAffineTransform setperspective");
            // Perspective is stored as a float camera distance; convertToType with type 1 yields a
            // Double here, so a value such as 800 is stored as 800.0f.
            transform.cameraDistance = ((Double)CommonUtil.convertToType(args[1], 1)).floatValue();
            KonyApplication.getInstance().log(1, "JSTransformLib", "EXIT kony.ui.makeAffineTransform setperspective");
            return null;
        }
        if (name == "rotate3D") {
            KonyApplication.getInstance().log(1, "JSTransformLib", "ENTER kony.ui.makeAffineTransform rotate3D");
            Object angle = args[1];
            Object xAxis = args[2];
            Object yAxis = args[3];
            Object zAxis = args[4];
            // The transform is marked pending before the axis checks, so it is set even when no
            // axis qualifies.
            transform.pending = true;
            float xValue = ((Double)CommonUtil.convertToType(xAxis, 1)).floatValue();
            float yValue = ((Double)CommonUtil.convertToType(yAxis, 1)).floatValue();
            float zValue = ((Double)CommonUtil.convertToType(zAxis, 1)).floatValue();
            float degrees = ((Double)CommonUtil.convertToType(angle, 1)).floatValue();
            // Each axis component of 1.0 or more selects that axis, and smaller values such as 0.5
            // are ignored. The same angle goes to every selected axis: rotate3D(t, 45, 1, 0, 1)
            // sets negatedRotationX and negatedRotation to 45 and leaves the Y rotation untouched.
            if (xValue >= 1.0) {
                transform.negatedRotationX = degrees;
            }
            if (yValue >= 1.0) {
                transform.negatedRotationY = degrees;
            }
            if (zValue >= 1.0) {
                transform.negatedRotation = degrees;
            }
            KonyApplication.getInstance().log(1, "JSTransformLib", "EXIT kony.ui.makeAffineTransform rotate3D");
        }
        // Unknown method names fall through to here and return null.
        return null;
    }

    @Override
    public final Object createInstance(Object[] args, long handle) {
        return new WidgetTransform(handle);
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    static {
        String[] arrstring = new String[5];
        arrstring[0] = "rotate";
        arrstring[1] = "scale";
        arrstring[2] = "translate";
        arrstring[3] = "rotate3D";
        arrstring[4] = "setPerspective";
        methodNames = arrstring;
    }
}
