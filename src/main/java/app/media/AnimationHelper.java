/*
 * Turns Lua animation definitions into keyframe maps, one per attribute, and loads XML animation
 * resources from the app's own package. parseAnimation skips a nil table and passes any other to
 * parseSteps. parseSteps merges the table's array and hash parts into one step-name map, files
 * each attribute of each step as a Dimension in a TreeMap sorted by step, and groups these maps in
 * a SparseArray under fixed attribute indexes. The two resource loaders look a name up as an
 * "anim" or "animator" resource and return null when it is not found. startAll and cancelAll start
 * or cancel the ObjectAnimator behind each FlexAnimator.
 */
package app.media;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.SparseArray;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class acts as a helper class for the animation feature.
 */
public final class AnimationHelper {
    /**
     * Keys that parseSteps reads from each step: the step-level config table that carries the
     * timing function, and the names for visibility and transform, which are matched against these
     * strings rather than against widget attribute constants.
     */
    private static String stepConfigKey = "stepConfig";
    private static String visibilityKey = "visibility";
    private static String timingFunctionKey = "timingFunction";
    private static String transformKey = "transform";

    /**
     * This loads the android xml animation with the supplied name
     *
     * @param animName name of android xml animation
     * @return the animation, or null if there is no such resource
     */
    public static Animation loadAnimation(String animName) {
        Animation anim = null;
        int resID = 0;
        // getIdentifier returns 0 when the app's package has no "anim" resource with this name, so
        // the check below leaves anim null in that case.
        resID = KonyMain.getAppContext().getResources().getIdentifier(animName, "anim", KonyMain.getAppContext().getPackageName());
        if (resID > 0) anim = AnimationUtils.loadAnimation(KonyMain.getAppContext(), resID);
        return anim;
    }

    /**
     * Looks animName up among the app's "animator" resources and inflates it, returning null when
     * the name is unknown. The cast requires the XML's root to be a set; a resource whose root is
     * a single animator fails the cast with a ClassCastException.
     */
    public static AnimatorSet loadAnimator(String animName) {
        AnimatorSet animatorSet = null;
        int resID = KonyMain.getAppContext().getResources().
                getIdentifier(animName, "animator", KonyMain.getAppContext().getPackageName());

        if (resID > 0) {
            animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(KonyMain.getAppContext(), resID);
        }
        return animatorSet;
    }

    /**
     * This parses the steps table returned by Lua into one map of keyframes per attribute,
     * each sorted on the basis of the step.
     *
     * @param luaSteps table of steps, keyed by the step as a string
     * @return the keyframe maps, stored under the index of their attribute
     */
    public static SparseArray<TreeMap<Float, SparseArray<Dimension>>> parseSteps(LuaTable luaSteps) {

        // The result holds one TreeMap per attribute under that attribute's index. Each TreeMap
        // maps a step, as a float, to a one-entry SparseArray that holds that step's Dimension
        // under the same index. TreeMap keeps the keys in ascending step order whatever order the
        // steps are read in.
        SparseArray<TreeMap<Float, SparseArray<Dimension>>> steps = new SparseArray<TreeMap<Float, SparseArray<Dimension>>>();

        // Each map gets entries only for the steps that set its attribute, so an attribute that no
        // step sets ends up as an empty map rather than a missing one.
        TreeMap<Float, SparseArray<Dimension>> heightTimingFuncMap = new TreeMap<Float, SparseArray<Dimension>>();
        TreeMap<Float, SparseArray<Dimension>> widthTimingFuncMap = new TreeMap<Float, SparseArray<Dimension>>();
        TreeMap<Float, SparseArray<Dimension>> MarginTimingFuncMap = new TreeMap<Float, SparseArray<Dimension>>();

        TreeMap<Float, SparseArray<Dimension>> topTimingFuncMap = new TreeMap<Float, SparseArray<Dimension>>();
        TreeMap<Float, SparseArray<Dimension>> leftTimingFuncMap = new TreeMap<Float, SparseArray<Dimension>>();
        TreeMap<Float, SparseArray<Dimension>> rightTimingFuncMap = new TreeMap<Float, SparseArray<Dimension>>();
        TreeMap<Float, SparseArray<Dimension>> bottomTimingFuncMap = new TreeMap<Float, SparseArray<Dimension>>();

        TreeMap<Float, SparseArray<Dimension>> TranformTimingFuncMap = new TreeMap<Float, SparseArray<Dimension>>();

        TreeMap<Float, SparseArray<Dimension>> VisibilityTimingFuncMap = new TreeMap<Float, SparseArray<Dimension>>();
        TreeMap<Float, SparseArray<Dimension>> CenterXTimingFuncMap = new TreeMap<Float, SparseArray<Dimension>>();
        TreeMap<Float, SparseArray<Dimension>> CenterYTimingFuncMap = new TreeMap<Float, SparseArray<Dimension>>();
        TreeMap<Float, SparseArray<Dimension>> minWidthTimingFuncMap = new TreeMap<Float, SparseArray<Dimension>>();
        TreeMap<Float, SparseArray<Dimension>> maxWidthTimingFuncMap = new TreeMap<Float, SparseArray<Dimension>>();
        TreeMap<Float, SparseArray<Dimension>> minHeightTimingFuncMap = new TreeMap<Float, SparseArray<Dimension>>();
        TreeMap<Float, SparseArray<Dimension>> maxHeightTimingFuncMap = new TreeMap<Float, SparseArray<Dimension>>();
        TreeMap<Float, SparseArray<Dimension>> opacityTimingFuncMap = new TreeMap<Float, SparseArray<Dimension>>();
        TreeMap<Float, SparseArray<Dimension>> zindexTimingFuncMap = new TreeMap<Float, SparseArray<Dimension>>();
        TreeMap<Float, SparseArray<Dimension>> backgroundColorTimingFuncMap = new TreeMap<Float, SparseArray<Dimension>>();
        TreeMap<Float, SparseArray<Dimension>> anchorPointTimingFuncMap = new TreeMap<Float, SparseArray<Dimension>>();
        TreeMap<Float, SparseArray<Dimension>> gradBorderTimingFuncMap = new TreeMap<Float, SparseArray<Dimension>>();
        TreeMap<Float, SparseArray<Dimension>> borderWidthTimingFuncMap = new TreeMap<Float, SparseArray<Dimension>>();
        TreeMap<Float, SparseArray<Dimension>> borderColorTimingFuncMap = new TreeMap<Float, SparseArray<Dimension>>();
        TreeMap<Float, SparseArray<Dimension>> cornerRadiusTimingFuncMap = new TreeMap<Float, SparseArray<Dimension>>();

        // Steps are named by numbers ("0", "50", "100"), which reach the table as its array part
        // (step 0) and as numeric keys; all of them are taken here under their names.
        Hashtable stepTable = new Hashtable();
        for (int i = 0; i < luaSteps.list.size(); i++) {
            stepTable.put(String.valueOf(i), luaSteps.list.get(i));
        }
        // Hash entries are added after the array part, so if both produce the same step name, the
        // hash value replaces the array value.
        for (Object key : luaSteps.map.keySet()) {
            stepTable.put(String.valueOf(key), luaSteps.map.get(key));
        }
        // The flag is checked only after the loop, so a table without step 100 is rejected only
        // after every step has been parsed.
        boolean state_100 = false;
        for (Object step : stepTable.keySet()) {
            // Every step name must parse as a float, or parseFloat throws NumberFormatException.
            // The test truncates, so "100.5" also counts as step 100, because (int) 100.5f is 100,
            // while "99.9" does not.
            float stepFloat = Float.parseFloat((String) step);
            if ((int) stepFloat == 100) state_100 = true;
            // Each step's value must be a table, or this cast throws.
            LuaTable stepAttrVals = (LuaTable) stepTable.get(step);

            //timing function from this step's stepConfig, if any
            Object stepConfig = stepAttrVals.map.get(stepConfigKey);
            Object timingFunction;
            // The assignment inside the condition keeps the value that was looked up unless it is
            // nil, which becomes Java null. Every attribute of this step then shares that one
            // timing function. A stepConfig that is not a table fails the cast.
            if (stepConfig == null || (timingFunction = ((LuaTable) stepConfig).getTable(timingFunctionKey)) == LuaNil.nil) {
                timingFunction = null;
            }

            if (stepAttrVals != null) {
                Set<String> keys = stepAttrVals.map.keySet();
                for (String key : keys) {
                    Integer index = 0;
                    // stepConfig carries settings, not an animated attribute, so it is skipped.
                    if (key.compareTo(stepConfigKey) == 0) continue;
                    // A new one-entry array is made for each attribute of each step, keyed by the
                    // same index the attribute's map gets in steps. For example, height at step 50
                    // becomes heightTimingFuncMap[50.0] = {0: Dimension(0, value, timingFunction,
                    // 50.0)}.
                    SparseArray<Dimension> temp = new SparseArray<Dimension>();
                    Object valTable = null;
                    valTable = stepAttrVals.getTable(key);

                    // A key that matches no branch falls through and is dropped without an error.
                    // Two step names that parse to the same float, such as "50" and "50.0", share
                    // a map key, and the one read later replaces the other.
                    if (key.equals(LuaWidget.ATTR_WIDGET_HEIGHT)) {
                        temp.put(0, new Dimension(0, valTable, timingFunction, stepFloat));
                        heightTimingFuncMap.put(stepFloat, temp);
                    } else if (key.equals(LuaWidget.ATTR_WIDGET_WIDTH)) {
                        temp.put(1, new Dimension(1, valTable, timingFunction, stepFloat));
                        widthTimingFuncMap.put(stepFloat, temp);
                    } else if (key.equals(LuaWidget.ATTR_WIDGET_TOP)) {
                        temp.put(3, new Dimension(3, valTable, timingFunction, stepFloat));
                        topTimingFuncMap.put(stepFloat, temp);
                    } else if (key.equals(LuaWidget.ATTR_WIDGET_LEFT)) {
                        temp.put(4, new Dimension(4, valTable, timingFunction, stepFloat));
                        leftTimingFuncMap.put(stepFloat, temp);
                    } else if (key.equals(LuaWidget.ATTR_WIDGET_RIGHT)) {
                        temp.put(6, new Dimension(6, valTable, timingFunction, stepFloat));
                        rightTimingFuncMap.put(stepFloat, temp);
                    } else if (key.equals(LuaWidget.ATTR_WIDGET_BOTTOM)) {
                        temp.put(5, new Dimension(5, valTable, timingFunction, stepFloat));
                        bottomTimingFuncMap.put(stepFloat, temp);
                    } else if (key.equals(visibilityKey)) {
                        // Visibility is read straight from the map instead of through getTable and
                        // must be a Boolean: true is stored as 1 and false as 0. A value of any
                        // other type fails the cast.
                        Boolean boolTemp = ((Boolean) (stepAttrVals.map.get(key)));
                        Integer x = (boolTemp) ? 1 : 0;
                        temp.put(20, new Dimension(20, x, timingFunction, stepFloat));
                        VisibilityTimingFuncMap.put(stepFloat, temp);
                    } else if (key.equals(LuaWidget.ATTR_WIDGET_CENTERX)) {
                        temp.put(25, new Dimension(25, valTable, timingFunction, stepFloat));
                        CenterXTimingFuncMap.put(stepFloat, temp);
                    } else if (key.equals(LuaWidget.ATTR_WIDGET_CENTERY)) {
                        temp.put(26, new Dimension(26, valTable, timingFunction, stepFloat));
                        CenterYTimingFuncMap.put(stepFloat, temp);
                    } else if (key.equals(LuaWidget.ATTR_WIDGET_MIN_WIDTH)) {
                        temp.put(21, new Dimension(21, valTable, timingFunction, stepFloat));
                        minWidthTimingFuncMap.put(stepFloat, temp);
                    } else if (key.equals(LuaWidget.ATTR_WIDGET_MAX_WIDTH)) {
                        temp.put(22, new Dimension(22, valTable, timingFunction, stepFloat));
                        maxWidthTimingFuncMap.put(stepFloat, temp);
                    } else if (key.equals(LuaWidget.ATTR_WIDGET_MIN_HEIGHT)) {
                        temp.put(23, new Dimension(23, valTable, timingFunction, stepFloat));
                        minHeightTimingFuncMap.put(stepFloat, temp);
                    } else if (key.equals(LuaWidget.ATTR_WIDGET_MAX_HEIGHT)) {
                        temp.put(24, new Dimension(24, valTable, timingFunction, stepFloat));
                        maxHeightTimingFuncMap.put(stepFloat, temp);
                    } else if (key.equals(LuaWidget.ATTR_WIDGET_OPACITY)) {
                        temp.put(27, new Dimension(27, valTable, timingFunction, stepFloat));
                        opacityTimingFuncMap.put(stepFloat, temp);
                    } else if (key.equals(LuaWidget.ATTR_WIDGET_ZINDEX)) {
                        temp.put(28, new Dimension(28, valTable, timingFunction, stepFloat));
                        zindexTimingFuncMap.put(stepFloat, temp);
                    } else if (key.equals(transformKey)) {
                        temp.put(7, new Dimension(7, valTable, timingFunction, stepFloat));
                        TranformTimingFuncMap.put(stepFloat, temp);
                    } else if (key.equals(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR)) {
                        // Background colour, anchor point, gradient border and border colour use
                        // the Dimension constructor with a trailing byte 0; every other attribute
                        // uses the four-argument form.
                        temp.put(29, new Dimension(29, valTable, timingFunction, stepFloat, (byte) 0));
                        backgroundColorTimingFuncMap.put(stepFloat, temp);
                    } else if (key.equals(LuaWidget.ATTR_WIDGET_ANCHOR_POINT)) {
                        temp.put(30, new Dimension(30, valTable, timingFunction, stepFloat, (byte) 0));
                        anchorPointTimingFuncMap.put(stepFloat, temp);
                    } else if (key.equals(LuaWidget.ATTR_WIDGET_GRADIENT_BORDER)) {
                        temp.put(31, new Dimension(31, valTable, timingFunction, stepFloat, (byte) 0));
                        gradBorderTimingFuncMap.put(stepFloat, temp);
                    } else if (key.equals(LuaWidget.ATTR_WIDGET_BORDER_WIDTH)) {
                        temp.put(32, new Dimension(32, valTable, timingFunction, stepFloat));
                        borderWidthTimingFuncMap.put(stepFloat, temp);
                    } else if (key.equals(LuaWidget.ATTR_WIDGET_BORDER_COLOR)) {
                        temp.put(33, new Dimension(33, valTable, timingFunction, stepFloat, (byte) 0));
                        borderColorTimingFuncMap.put(stepFloat, temp);
                    } else if (key.equals(LuaWidget.ATTR_WIDGET_CORNER_RADIUS)) {

                        temp.put(34, new Dimension(34, valTable, timingFunction, stepFloat));
                        cornerRadiusTimingFuncMap.put(stepFloat, temp);
                    }
                }
            }
        }

        // Any step whose integer part is 100 satisfies this check; without one, the whole table is
        // rejected even when its other steps are valid.
        if (!state_100) {
            throw new LuaError(101, "Error", "Animation step 100 has not been set");
        }


        //each attribute's keyframes are stored under the same index as its entries
        steps.put(0, heightTimingFuncMap);
        steps.put(1, widthTimingFuncMap);
        steps.put(2, MarginTimingFuncMap);
        steps.put(3, topTimingFuncMap);
        steps.put(4, leftTimingFuncMap);
        steps.put(6, rightTimingFuncMap);
        steps.put(5, bottomTimingFuncMap);
        steps.put(7, TranformTimingFuncMap);
        steps.put(20, VisibilityTimingFuncMap);
        steps.put(24, maxHeightTimingFuncMap);
        steps.put(23, minHeightTimingFuncMap);
        steps.put(22, maxWidthTimingFuncMap);
        steps.put(21, minWidthTimingFuncMap);
        steps.put(25, CenterXTimingFuncMap);
        steps.put(26, CenterYTimingFuncMap);
        steps.put(27, opacityTimingFuncMap);
        steps.put(28, zindexTimingFuncMap);
        steps.put(29, backgroundColorTimingFuncMap);
        steps.put(30, anchorPointTimingFuncMap);
        steps.put(31, gradBorderTimingFuncMap);
        steps.put(32, borderWidthTimingFuncMap);
        steps.put(33, borderColorTimingFuncMap);
        steps.put(34, cornerRadiusTimingFuncMap);

        // Callers look up an attribute's keyframes by its index, for example steps.get(27) for
        // opacity. Every index put above maps to a TreeMap, possibly empty, never to null.
        return steps;
    }

    /**
     * Returns null for a nil table and otherwise the SparseArray built by parseSteps, typed as
     * Object. A LuaError about step 100, or a cast or parse failure inside parseSteps, reaches the
     * caller.
     */
    public static Object parseAnimation(LuaTable lparam) {
        Object params = null;
        if ((Object) lparam != LuaNil.nil) {
            LuaTable paramstable = (LuaTable) lparam;
            params = parseSteps(paramstable);
        }
        return params;
    }

    /**
     * Starts the ObjectAnimator returned by getBy for each FlexAnimator, in argument order. Null
     * entries, null getBy results and animators of other types are skipped. The same varargs array
     * is returned.
     */
    public static Object startAll(FlexAnimator... animators) {
        AnimatorSet anset = new AnimatorSet();
        for (FlexAnimator an : animators) {
            if (an != null && an.getBy() != null) {
                if (an.getBy() instanceof ObjectAnimator) {
                    ((ObjectAnimator) an.getBy()).start();
                }
            }
        }
        return animators;
    }

    /**
     * Cancels the ObjectAnimator behind each FlexAnimator, skipping the same cases as startAll.
     */
    public static void cancelAll(FlexAnimator... animators) {
        for (FlexAnimator an : animators) {
            if (an != null && an.getBy() != null) {
                if (an.getBy() instanceof ObjectAnimator) {
                    ((ObjectAnimator) an.getBy()).cancel();
                }
            }
        }
    }
}
