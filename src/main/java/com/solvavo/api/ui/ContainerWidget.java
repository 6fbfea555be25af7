/*
 * Base for widgets that hold child widgets. It keeps the gesture recognisers a script registers,
 * the child list, the swipe targets and a lock state, and it walks the child tree to check
 * animations and clear tables. A script's setGestureRecognizer reaches addGesture, which stores a
 * handler-and-detector binding under its finger count and a slot index and returns a
 * "fingers-index-type" id. removeGestureState takes that id apart to find and drop the binding.
 * Detectors are bound to or unbound from the view through the abstract hooks only while
 * widgetState is KONY_WIDGET_RESTORE. Detaching a child clears its parent attribute at once and
 * finishes the view work later on the main thread.
 */
package com.solvavo.api.ui;

import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.GestureHandler;
import com.solvavo.api.util.ScaleGestureHandler;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import app.media.FlexLayout;

public abstract class ContainerWidget extends LuaWidget {
    /**
     * Gesture codes are compared by value with script-supplied codes in addGesture and
     * removeGestureState; the swipe, pan, pinch and multi-touch codes are assigned in the static
     * block.
     */
    public static final Integer TAP_TYPE = Integer.valueOf(1);
    private static Integer SWIPE_TYPE;
    private static Integer PAN_TYPE;
    private static Integer PINCH_TYPE;
    private static Integer MULTI_TOUCH_TYPE;
    /**
     * isActive accepts 100 or 101 and isLocked only 101; setState stores any value without
     * checking its range.
     */
    protected int state;
    public ArrayList<LuaWidget> subWidgets = new ArrayList();
    private boolean mDefaultSize = false;
    public boolean enabled = true;
    public boolean touchLocked = false;
    /**
     * Keyed first by finger count, then by slot index. Each slot holds the single GestureBinding
     * made by one addGesture call, and a finger-count entry is removed once its last slot is gone.
     */
    public SparseArray<SparseArray<GestureBinding>> gestureStates = new SparseArray();
    public TemplateTouchListener templateTouchListener;
    /** True while this container is a component's template rather than a copy in use. */
    public boolean isTemplate;
    /** The user-widget wrapper of a component whose root container this is. */
    public UserWidget componentReference;
    /**
     * Same layout as gestureStates, but holds the scale-detector bindings made for multi-touch
     * gestures.
     */
    public SparseArray<SparseArray<ScaleGestureBinding>> multiTouchStates = new SparseArray();
    public ArrayList<LuaWidget> children = new ArrayList();
    private String tag = "";
    /**
     * Holds widget ids without duplicates; resetSwipeTargets resets the swipe movement of each one
     * and then empties the list.
     */
    private Vector<String> swipeTargetIds = new Vector();

    /**
     * Registers a gesture handler and returns its id in the form
     * "fingers-index-type", which removeGestureState accepts.
     */
    public String addGesture(int gestureType, Object gestureInfo, Object handler) {
        String id = null;
        int fingers;
        Object obj;
        // Multi-touch gets a scale-gesture binding kept in multiTouchStates, apart from the other
        // gesture types.
        if (gestureType == MULTI_TOUCH_TYPE.intValue()) {
            fingers = 1;
            // A "fingers" entry is a script number (Double) and is truncated, so 2.7 gives 2; a
            // nil info table or a missing entry keeps 1.
            if (gestureInfo != LuaNil.nil) {
                obj = ((LuaTable) gestureInfo).getTable("fingers");
                if (obj != LuaNil.nil) {
                    fingers = ((Double) obj).intValue();
                }
            }
            ScaleGestureHandler multiTouchState = new ScaleGestureHandler(fingers);
            multiTouchState.setWidget(this);
            ScaleGestureBinding multiTouchArray = new ScaleGestureBinding(fingers, multiTouchState);
            int conIndex;
            SparseArray<ScaleGestureBinding> multiTouchList;
            // The slot index is one past the highest slot in use, so the first binding for a
            // finger count gets slot 0.
            if (this.multiTouchStates.indexOfKey(fingers) < 0) {
                conIndex = 0;
                multiTouchList = new SparseArray();
            } else {
                multiTouchList = this.multiTouchStates.get(fingers);
                // SparseArray keys are sorted, so keyAt(size - 1) is the highest slot in use. With
                // slots 0 and 2 taken, the new slot is 3, and slots freed lower down are not
                // reused.
                conIndex = multiTouchList.keyAt(multiTouchList.size() - 1) + 1;
            }
            multiTouchList.put(conIndex, multiTouchArray);
            this.multiTouchStates.put(fingers, multiTouchList);
            // When the widget is not in the KONY_WIDGET_RESTORE state, the binding is only stored
            // here and its detector is not attached.
            if (this.widgetState == KONY_WIDGET_RESTORE) {
                bindScaleDetector(multiTouchArray.scaleDetector, multiTouchArray.fingerCount);
            }
            ScaleGestureHandler multiTouch = multiTouchArray.handler;
            multiTouch.handlers.put(gestureType, handler);
            multiTouch.infos.put(gestureType, gestureInfo);
            // The third part of the id must parse as a number, because removeGestureState reads it
            // with Double.parseDouble and compares it with MULTI_TOUCH_TYPE.
            return fingers + "-" + conIndex + "-" + ScaleGestureHandler.MULTI_TOUCH.toString();
        }
        // For every other type, the binding is created and stored before the type is examined, so
        // its slot exists even when the method ends with a null id.
        fingers = 1;
        if (!(gestureInfo == LuaNil.nil || (obj = ((LuaTable) gestureInfo).getTable("fingers")) == LuaNil.nil)) {
            fingers = ((Double) obj).intValue();
        }
        SparseArray<GestureBinding> sfarray;
        GestureHandler sf = new GestureHandler(fingers);
        sf.setWidget(this);
        GestureBinding sa = new GestureBinding(fingers, sf);
        int index;
        if (this.gestureStates.indexOfKey(fingers) < 0) {
            index = 0;
            sfarray = new SparseArray();
        } else {
            sfarray = this.gestureStates.get(fingers);
            index = sfarray.keyAt(sfarray.size() - 1) + 1;
        }
        sfarray.put(index, sa);
        this.gestureStates.put(fingers, sfarray);
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            bindGestureDetector(sa.detector, sa.fingerCount);
        }
        GestureHandler sg = sa.handler;
        if (gestureType == TAP_TYPE.intValue()) {
            int taps = 1;
            if (!(gestureInfo == LuaNil.nil || (obj = ((LuaTable) gestureInfo).getTable("taps")) == LuaNil.nil)) {
                taps = ((Double) obj).intValue();
            }
            // A single-tap handler is stored under key 0 (gestureType minus one), so it does not
            // share a key with multi-tap handlers. With "taps" set to 2, the handler stays under
            // key 1 and the TAP id is returned.
            if (taps == 1) {
                gestureType--;
                sg.handlers.put(new Integer(gestureType), handler);
                sg.infos.put(new Integer(gestureType), gestureInfo);
                return fingers + "-" + index + "-" + GestureHandler.SINGLE_TAP.toString();
            }
            sg.handlers.put(gestureType, handler);
            sg.infos.put(gestureType, gestureInfo);
            return fingers + "-" + index + "-" + GestureHandler.TAP.toString();
        } else if (gestureType == SWIPE_TYPE.intValue()) {
            // "swipedistance" and "swipevelocity" are truncated to int before the handler gets
            // them; if either is missing, the handler keeps its own setting.
            if (gestureInfo != LuaNil.nil) {
                LuaTable gestureTable = (LuaTable) gestureInfo;
                obj = gestureTable.getTable("swipedistance");
                if (obj != LuaNil.nil) {
                    sg.setSwipeDistance(((Double) obj).intValue());
                }
                obj = gestureTable.getTable("swipevelocity");
                if (obj != LuaNil.nil) {
                    sg.setSwipeVelocity(((Double) obj).intValue());
                }
            }
            sg.handlers.put(gestureType, handler);
            sg.infos.put(gestureType, gestureInfo);
            return fingers + "-" + index + "-" + GestureHandler.SWIPE.toString();
        } else if (gestureType == PAN_TYPE.intValue()) {
            sg.handlers.put(gestureType, handler);
            sg.infos.put(gestureType, gestureInfo);
            return fingers + "-" + index + "-" + GestureHandler.PAN.toString();
        } else if (gestureType != PINCH_TYPE.intValue()) {
            return id;
        } else {
            sg.handlers.put(gestureType, handler);
            sg.infos.put(gestureType, gestureInfo);
            return fingers + "-" + index + "-" + GestureHandler.PINCH.toString();
        }
    }

    /**
     * The script's setGestureRecognizer(type, config, callback): registers the recogniser for a
     * tap (1), swipe (2), pan (3), pinch (4) or multi-touch (6) gesture; the callback runs on the
     * VM thread with this widget and the gesture info. Returns the id removeGestureRecognizer
     * takes, or null for an unknown type.
     */
    public String setGestureRecognizer(Object gestureType, Object gestureConfig, Object callback) {
        // The type comes in as a script value, so it is parsed from its string form and truncated:
        // "2.0" becomes 2.
        return addGesture((int) Double.parseDouble(gestureType.toString()), gestureConfig, callback);
    }

    /** The script's addGestureRecognizer: the same registration as setGestureRecognizer. */
    public String addGestureRecognizer(Object gestureType, Object gestureConfig, Object callback) {
        return setGestureRecognizer(gestureType, gestureConfig, callback);
    }

    /** The script's removeGestureRecognizer(id), with an id that setGestureRecognizer returned. */
    public void removeGestureRecognizer(Object gestureId) {
        removeGestureState(gestureId);
    }

    /**
     * Records the given widgets (and, for containers that propagate them, their children) as
     * descendants of this container and of its flex ancestors; skipOwnAttach leaves this
     * container's own record unchanged.
     */
    public abstract void registerChildWidgets(Object[] widgets, boolean skipOwnAttach);

    /**
     * Called by addGesture with a binding's detector and its finger count, only while widgetState
     * is KONY_WIDGET_RESTORE.
     */
    public abstract void bindGestureDetector(GestureDetector gestureDetector, int i);

    /**
     * Scale-detector counterpart of bindGestureDetector, called by addGesture for multi-touch
     * bindings.
     */
    public abstract void bindScaleDetector(ScaleGestureDetector scaleGestureDetector, int i);

    /**
     * A copy of this container, children copied too, whose parent is the given widget (row
     * templates are cloned this way); the flag asks copies to update model data and clone the
     * controller.
     */
    public abstract LuaWidget attachWidget(LuaWidget widget, boolean z);

    public int getGestureType() {
        return 0;
    }

    /** attachWidget(parent, false). */
    public abstract LuaWidget getWrappedWidget(LuaWidget luaWidget);

    public void onAttachLayout(LinearLayout linearLayout) {
    }

    /** Removes the child from this container; true if it was a direct child. */
    protected abstract boolean isValidParent(Object obj);

    /**
     * Called by removeGestureState once a binding has no handlers left, only while widgetState is
     * KONY_WIDGET_RESTORE.
     */
    public abstract void unbindGestureDetector(GestureDetector gestureDetector, int i);

    /**
     * Scale-detector counterpart of unbindGestureDetector, used when a multi-touch binding is
     * emptied.
     */
    public abstract void unbindScaleDetector(ScaleGestureDetector scaleGestureDetector, int i);

    /** On the UI thread, after detachChild: takes the removed child's view out of this container's view. */
    protected abstract void restoreState(Object obj, Object obj2);

    static {
        SWIPE_TYPE = Integer.valueOf(2);
        PAN_TYPE = Integer.valueOf(3);
        PINCH_TYPE = Integer.valueOf(4);
        Integer.valueOf(5);
        MULTI_TOUCH_TYPE = Integer.valueOf(6);
    }

    public static boolean isGestureSupported() {
        return false;
    }

    public ContainerWidget() {
    }

    /**
     * Only mode is taken from the arguments: the superclass always gets type 0, weight 1.0f and
     * flag true.
     */
    public ContainerWidget(int type, int mode, float weight, boolean flag) {
        super(0, mode, 1.0f, true);
    }

    public ContainerWidget(LuaTable table, Hashtable hashTable) {
        super(table, hashTable);
    }

    /**
     * Depth first, sets the given widget's entry keyed by each descendant's id to null, so no
     * entry for any widget below this container is left there.
     */
    public final void removeChildTables(LuaWidget luaWidget) {
        if (this.children == null) {
            return;
        }
        int size = this.children.size();
        int i = 0;
        while (i < size) {
            LuaWidget luaWidget2 = this.children.get(i);
            luaWidget.setTable(luaWidget2.getID(), null);
            if (luaWidget2 instanceof ContainerWidget) {
                ((ContainerWidget) luaWidget2).removeChildTables(luaWidget);
            }
            i++;
        }
    }

    /**
     * The widget is treated as a child only when it is a non-nil LuaWidget and isValidParent
     * returns true; null and anything else are ignored.
     */
    public final synchronized void detachChild(Object luaWidget, Object obj) {
        if (luaWidget != null) {
            if (luaWidget != LuaNil.nil && (luaWidget instanceof LuaWidget) && isValidParent(luaWidget)) {
                ((LuaTable) luaWidget).setTable(LuaWidget.ATTR_WIDGET_PARENT, LuaNil.nil);
                if (this.widgetState == KONY_WIDGET_RESTORE) {
                    // Removing the child's view must happen on the main thread, and RestoreTask
                    // checks the state again when it runs.
                    KonyMain.runOnMainThread(new RestoreTask(this, luaWidget, obj));
                }
            }
        }
    }

    public final void setState(int state) {
        this.state = state;
    }

    /**
     * Both active states, 100 and 101, count here; isLocked separates out 101.
     */
    public final boolean isActive() {
        return this.state == 101 || this.state == 100;
    }

    public final boolean isLocked() {
        return this.state == 101;
    }

    /**
     * Maps the "defaultUnitSize" string, matched without regard to case, onto the flex unit
     * constants for "%", "dp" and "px"; any other string falls back to DEFAULT_UNIT.
     */
    public final long getUnitSize() {
        long presentationUnit = FlexLayout.FlexMath.DEFAULT_UNIT;
        Object convertToType = CommonUtil.convertToType(super.getTable("defaultUnitSize"), 2);
        // Both nil and null fall through to the default unit.
        if (convertToType != LuaNil.nil && convertToType != null) {
            String str = (String) convertToType;
            if (str.equalsIgnoreCase("%")) {
                return 536870912;
            }
            if (str.equalsIgnoreCase("dp")) {
                return 268435456L;
            }
            if (str.equalsIgnoreCase("px")) {
                return 805306368L;
            }
        }
        return presentationUnit;
    }

    /**
     * Removes the gesture registered under an id returned by addGesture.
     */
    public final void removeGestureState(Object handler) {
        // The id is the "fingers-index-type" string from addGesture. For example, "2-0-…"
        // addresses finger count 2, slot 0.
        String[] split = handler.toString().split("-");
        // An id that does not split into exactly three parts is ignored without any change.
        if (split.length != 3) {
            return;
        }
        // Non-numeric parts make Integer.parseInt or Double.parseDouble throw
        // NumberFormatException before any state is touched.
        int fingers = Integer.parseInt(split[0]);
        int index = Integer.parseInt(split[1]);
        int gestureType = (int) Double.parseDouble(split[2].toString());
        if (gestureType == MULTI_TOUCH_TYPE.intValue()) {
            SparseArray<ScaleGestureBinding> sparseArray = this.multiTouchStates.get(fingers);
            if (sparseArray != null) {
                ScaleGestureBinding multiTouchArray = sparseArray.get(index);
                if (multiTouchArray != null) {
                    ScaleGestureHandler multiTouchState = multiTouchArray.handler;
                    if (multiTouchState != null) {
                        if (multiTouchState.handlers.get(gestureType) != null) {
                            multiTouchState.handlers.remove(Integer.valueOf(gestureType));
                            multiTouchState.infos.remove(Integer.valueOf(gestureType));
                        }
                        // Once the binding's handler map is empty, its detector is unbound and the
                        // binding is taken out of its slot. A finger count with no slots left is
                        // dropped from the map.
                        if (multiTouchState.handlers.isEmpty()) {
                            if (this.widgetState == KONY_WIDGET_RESTORE) {
                                unbindScaleDetector(multiTouchArray.scaleDetector, fingers);
                            }
                            multiTouchArray.scaleDetector = null;
                            multiTouchArray.handler = null;
                            if (this.multiTouchStates.indexOfKey(fingers) >= 0) {
                                this.multiTouchStates.get(fingers).remove(index);
                                if (this.multiTouchStates.get(fingers).size() == 0) {
                                    this.multiTouchStates.remove(fingers);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            SparseArray<GestureBinding> sparseArray2 = this.gestureStates.get(fingers);
            if (sparseArray2 != null) {
                GestureBinding gestureArray = sparseArray2.get(index);
                if (gestureArray != null) {
                    GestureHandler gestureInfo = gestureArray.handler;
                    if (gestureInfo != null) {
                        if (handler instanceof Double && gestureType == 1) {
                            HashMap<Integer, Object> handlers = gestureInfo.handlers;
                            int singleTapType = gestureType - 1;
                            if (handlers.get(singleTapType) != null) {
                                gestureInfo.handlers.remove(Integer.valueOf(singleTapType));
                                gestureInfo.infos.remove(Integer.valueOf(singleTapType));
                            }
                        }
                        // For pinch, the handler's velocity tracker is recycled and set to null
                        // before the pinch handler is removed.
                        if (gestureType == PINCH_TYPE.intValue() && gestureInfo.velocityTracker != null) {
                            gestureInfo.velocityTracker.recycle();
                            gestureInfo.velocityTracker = null;
                        }
                        // The handler registered under the parsed type is removed together with
                        // its info entry; a type with no handler leaves both maps unchanged.
                        if (gestureInfo.handlers.get(gestureType) != null) {
                            gestureInfo.handlers.remove(Integer.valueOf(gestureType));
                            gestureInfo.infos.remove(Integer.valueOf(gestureType));
                        }
                        // Each addGesture call makes its own binding with one handler entry, so
                        // removing that entry normally empties it and frees the slot.
                        if (gestureInfo.handlers.isEmpty()) {
                            if (this.widgetState == KONY_WIDGET_RESTORE) {
                                unbindGestureDetector(gestureArray.detector, fingers);
                            }
                            gestureArray.detector = null;
                            gestureArray.handler = null;
                            if (this.gestureStates.indexOfKey(fingers) >= 0) {
                                this.gestureStates.get(fingers).remove(index);
                                if (this.gestureStates.get(fingers).size() == 0) {
                                    this.gestureStates.remove(fingers);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public final void setTag(String str) {
        this.tag = str;
    }

    public final String getTag() {
        return this.tag;
    }

    /**
     * A null widget or an id already in the list is skipped, so each id appears at most once.
     */
    public final void addSwipeTarget(LuaWidget luaWidget) {
        if (luaWidget != null && !this.swipeTargetIds.contains(luaWidget.getID())) {
            this.swipeTargetIds.add(luaWidget.getID());
        }
    }

    public final void removeSwipeTarget(LuaWidget luaWidget) {
        if (this.swipeTargetIds.contains(luaWidget.getID())) {
            this.swipeTargetIds.remove(luaWidget.getID());
        }
    }

    /**
     * Each stored id is first looked up among the children. If no child matches and the id equals
     * this container's own "id" (ignoring case), the container resets itself. Ids that match
     * nothing are skipped.
     */
    public final void resetSwipeTargets() {
        if (this.swipeTargetIds.size() != 0) {
            Iterator<String> it = this.swipeTargetIds.iterator();
            while (it.hasNext()) {
                String str = it.next();
                LuaWidget childWidget = getChildWidget(str);
                if (childWidget != null) {
                    childWidget.resetSwipeMove();
                } else if (getTable("id").toString().equalsIgnoreCase(str)) {
                    resetSwipeMove();
                }
            }
            // The list is emptied after every id has been handled, so each target is reset once
            // per registration.
            this.swipeTargetIds.clear();
        }
    }

    /**
     * Children are cleaned first, recursively for nested containers, and this container's own
     * animations last.
     */
    @Override
    public void cleanAnimations(boolean reset) {
        ContainerWidget containerWidget = this;
        int size = containerWidget.children.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                LuaWidget luaWidget = containerWidget.children.get(i);
                if (luaWidget instanceof ContainerWidget) {
                    ((ContainerWidget) luaWidget).cleanAnimations(reset);
                } else {
                    luaWidget.cleanAnimations(reset);
                }
            }
        }
        super.cleanAnimations(reset);
    }

    /**
     * Follows one path down the tree. At each level the container's own animation object is
     * checked first, then the children are scanned in order until an animated non-container child
     * is found (true) or a nested container is met. When there are no animated children and no
     * nested containers, the result is false.
     */
    public final boolean hasAnimation() {
        ContainerWidget containerWidget = this;
        outer:
        while (containerWidget.getAnimationObject() == null) {
            int size = containerWidget.children.size();
            for (int i = 0; i < size; i++) {
                LuaWidget luaWidget = containerWidget.children.get(i);
                if (luaWidget instanceof ContainerWidget) {
                    // descend into the first nested container
                    containerWidget = (ContainerWidget) luaWidget;
                    continue outer;
                }
                if (luaWidget.getAnimationObject() != null) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
