/*
 * Hosts an ARCore/Sceneform scene inside a layout widget and manages the 3D models that script
 * callers place in it. addModel turns a script table into a ModelConfig and a ModelEntry and
 * registers the entry in models. It then posts a UI-thread runnable that loads the renderable.
 * When the renderable is built, placeModel hit-tests the current frame, creates a local, hosted or
 * resolved cloud anchor and attaches a node. Results go back to script callbacks as status tables
 * sent through the app message handler. Placement and image tracking only work once showArFragment
 * has attached the fragment and its session exists.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.ar.core.Anchor;
import com.google.ar.core.AugmentedImageDatabase;
import com.google.ar.core.Config;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.Point;
import com.google.ar.core.Session;
import com.google.ar.core.Trackable;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.rendering.Renderable;
import com.google.ar.sceneform.ux.TransformableNode;
import com.solvavo.android.AppEnvironment;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.CellView;
import com.solvavo.api.ui.GestureBinding;
import com.solvavo.api.ui.SkinnableWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.LayoutDefaults;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

public final class ARRenderer extends RelativeLayout implements SkinnableWidget, DataGridHost {
    /**
     * Values for modelLocationType. They are compared with Double.equals, so a converted value
     * must be exactly 0.0 (app resource) or 1.0 (file path); any other value makes addModel report
     * it as unsupported.
     */
    private static final Double LOCATION_RESOURCE = 0d;
    private static final Double LOCATION_FILE = 1d;
    public static final Integer STATUS_ERROR = 0;
    public static final Integer STATUS_SUCCESS = 1;
    /**
     * Status codes used by configureImageTracking; they hold the same values as STATUS_ERROR and
     * STATUS_SUCCESS.
     */
    private static Integer errorStatus = STATUS_ERROR;
    private static Integer successStatus = STATUS_SUCCESS;
    private Context context;

    /**
     * Must be true before addModel accepts mode 1 (host) or mode 2 (resolve); otherwise those
     * calls fail with an error status.
     */
    public boolean cloudAnchorsEnabled;
    /**
     * Null until showArFragment attaches or finds the fragment, and null again after
     * removeArFragment. Placement, node attachment and image tracking all reach the scene and
     * session through it.
     */
    ArOverlayFragment arFragment;
    /**
     * tagSuffix is a timestamp that showArFragment appends once to fragmentTag; clearing it lets
     * the next show append a new suffix.
     */
    String tagSuffix = null;
    String fragmentTag = null;
    /**
     * View id of this layout, set by setFragmentTag; the fragment transaction adds the AR fragment
     * into the view that carries this id.
     */
    int containerId = 0;
    /**
     * Registered models keyed by script id, in insertion order. Every access in this class locks
     * the map itself. Entries are added before loading starts and removed when loading or
     * placement fails.
     */
    public LinkedHashMap<String, ModelEntry> models = new LinkedHashMap<String, ModelEntry>();
    // 4: any trackable, 0: any plane, 1: horizontal plane, 2: vertical plane, 3: point
    int hitType = 4;
    /**
     * Placeholder text view that fills this layout, added in the constructor.
     */
    public final CellView label;

    /**
     * Static bridges that let the helper runnables and tasks reach the private status and
     * placement methods.
     */
    static void postStatus(ARRenderer renderer, Function callback, Integer status, String message) {
        sendStatus(callback, status, message);
    }

    static void placeLoadedModel(ARRenderer renderer, ModelEntry entry) {
        renderer.placeModel(entry);
    }

    /**
     * Gives HideViewTask a way to drop every model, each as removeModel does.
     */
    static void clearModels(ARRenderer renderer) {
        // Keys are copied under the lock first, because removeModel removes from the map and takes
        // the same lock for each id; iterating the live key set while removing would throw
        // ConcurrentModificationException.
        ArrayList<String> modelIds;
        synchronized (renderer.models) {
            modelIds = new ArrayList<String>(renderer.models.keySet());
        }
        for (String modelId : modelIds) {
            renderer.removeModel(modelId);
        }
    }

    public ARRenderer(KonyMain konyMain) {
        super(konyMain);
        this.context = konyMain;
        this.label = new CellView(konyMain);
        this.label.setText("ARRenderer");
        this.label.setGravity(17);
        this.label.refreshSkin();
        LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(13, RelativeLayout.TRUE);
        this.label.setLayoutParams(lp);
        addView(this.label);
    }

    /**
     * Removes the AR fragment found under the current fragmentTag. Nothing happens without an
     * activity, and on unsupported devices only a log line is written. tagSuffix is cleared even
     * when no fragment was found.
     */
    final void removeArFragment() {
        if ((KonyMain.getActContext() != null)) {
            if (!(ARWidget.isSupported())) {
                KonyApplication.getLogger().log(0, "KonyAr", "This device does not support ARRenderer");
            } else {
                FragmentManager fragmentManager = KonyMain.getActContext().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                arFragment = (ArOverlayFragment) fragmentManager.findFragmentByTag(fragmentTag);
                if (arFragment != null) {
                    // commitAllowingStateLoss lets the removal go through even after the activity
                    // has saved its state.
                    transaction.remove(arFragment).commitAllowingStateLoss();
                    arFragment = null;
                }
                tagSuffix = null;
            }
        }
    }

    /**
     * Derives the container view id from the tag, either from the stable view-id table when that
     * is enabled or from the absolute hash code of the tag. It then assigns the id to this view so
     * that showArFragment can add the fragment into it. In the hash branch a null tag throws
     * NullPointerException.
     */
    public final void setFragmentTag(String fragmentTag) {
        this.fragmentTag = fragmentTag;
        if ((KonyMain.stableViewIds)) {
            this.containerId = KonyMain.getViewId(fragmentTag);
        } else {
            this.containerId = Math.abs(fragmentTag.hashCode());
        }
        setId(containerId);
    }

    @Override
    public final String getLabel() {
        return "KonyAR";
    }

    @Override
    public final long getDefaultWidth() {
        return LayoutDefaults.getDefaultLength("ARRendererWidth");
    }

    @Override
    public final long getDefaultHeight() {
        return LayoutDefaults.getDefaultLength("ARRendererHeight");
    }

    /**
     * Validates a script table and starts loading a model. Mode 0 places a plain anchor, 1 hosts
     * it as a cloud anchor and 2 resolves an existing cloud anchor id. The id and name keys are
     * required. modelConfig is optional and carries the callback, location type, screen position
     * and scale. Every validation failure reports an error through the callback, if there is one,
     * and returns without registering anything.
     */
    public final void addModel(LuaTable arTable, int mode) {
        // Returns silently when there is no activity; no callback is told.
        if (KonyMain.getActContext() == null) {
            return;
        }

        ModelConfig config = new ModelConfig();
        Double fileLocationType = LOCATION_RESOURCE;
        String fileName;
        LuaTable table = null;
        // The callback is read first so that later errors, including a missing id, can be reported
        // through it.
        Object modelConfig = arTable.getTable("modelConfig");
        if ((modelConfig instanceof LuaTable)) {
            table = (LuaTable) modelConfig;
            Object callback = table.getTable("callback");
            if ((callback instanceof Function)) {
                config.callback = ((Function) callback);
            }
        }
        Object modelId = arTable.getTable("id");
        if ((modelId instanceof String)) {
            config.id = ((String) modelId);
            Object fileNameObj = arTable.getTable("name");
            if ((fileNameObj instanceof String)) {
                fileName = ((String) fileNameObj);
                // Duplicate ids are rejected before any parsing, so an id stays taken while its
                // model loads or is being placed.
                synchronized (this.models) {
                    if (this.models.containsKey(config.id)) {
                        String message = "Ambiguous ID,model with id " + config.id + " is already exists";
                        sendStatus(config.callback, STATUS_ERROR, message);
                        return;
                    }
                }
                if ((table != null)) {
                    // modelLocationType falls back to resource when it is absent or cannot be
                    // converted.
                    fileLocationType = (Double) CommonUtil.convertToType(table.getTable("modelLocationType"), 1, LOCATION_RESOURCE);
                    // The widget's hitType is copied only when it is 0 to 3; any other value
                    // becomes 4, which matches any trackable.
                    if ((this.hitType <= 3 && this.hitType >= 0)) {
                        config.hitType = this.hitType;
                    } else {
                        config.hitType = 4;
                    }
                    // Mode 2 skips position parsing; placeModel resolves such entries without a
                    // hit test, so the position would go unused.
                    if ((mode != 2)) {
                        LuaTable position = null;
                        Object posLocal = table.getTable("position");
                        if ((posLocal instanceof LuaTable)) {
                            position = (LuaTable) posLocal;
                        }
                        Object value = null;
                        // Position values must be strings. A value that converts to a number gets
                        // a percent sign appended, so x = "30" becomes "30%" and is parsed against
                        // the measured width. An empty string, a missing key or a missing position
                        // all mean "50%". A non-string throws ClassCastException and is reported
                        // as invalid. Before layout the measured width is 0, so percentages then
                        // resolve to 0.
                        if ((position != null) && ((value = position.getTable("x")) != LuaNil.nil) && (value != null)) {
                            try {
                                if(CommonUtil.convertToType((String) value,1) != null){
                                    value = value + "%";
                                }
                                if ((CommonUtil.hasUnit((String) value, CommonUtil.POINT_UNITS))) {
                                    config.posX = CommonUtil.parseDimension((String) value, getMeasuredWidth());
                                } else if(((String) value).isEmpty()){
                                    config.posX = CommonUtil.parseDimension("50%", getMeasuredWidth());
                                } else {
                                    String message = "Invalid parameter value x in position";
                                    sendStatus(config.callback, STATUS_ERROR, message);
                                    return;
                                }
                            } catch (Exception exception) {
                                String message = "Invalid parameter value x in position";
                                sendStatus(config.callback, STATUS_ERROR, message);
                                return;
                            }
                        } else {
                            config.posX = CommonUtil.parseDimension("50%", getMeasuredWidth());
                        }
                        // y follows the same rules as x, measured against the height; value is
                        // reused from the x step.
                        if ((position != null) && (value = position.getTable("y")) != LuaNil.nil && (value != null)) {
                            try {
                                if(CommonUtil.convertToType((String) value,1) != null){
                                    value = value + "%";
                                }
                                if ((CommonUtil.hasUnit((String) value, CommonUtil.POINT_UNITS))) {
                                    config.posY = CommonUtil.parseDimension((String) value, getMeasuredHeight());
                                } else if(((String) value).isEmpty()){
                                    config.posY = CommonUtil.parseDimension("50%", getMeasuredHeight());
                                } else {
                                    String message = "Invalid parameter value y in position";
                                    sendStatus(config.callback, STATUS_ERROR, message);
                                    return;
                                }
                            } catch (Exception exception) {
                                String message = "Invalid parameter value y in position";
                                sendStatus(config.callback, STATUS_ERROR, message);
                                return;
                            }
                        } else {
                            config.posY = CommonUtil.parseDimension("50%", getMeasuredHeight());
                        }
                    }
                    LuaTable scale = null;
                    Object scaleLocal = table.getTable("scale");
                    if ((scaleLocal instanceof LuaTable)) {
                        scale = (LuaTable) scaleLocal;
                    }
                    Double posVal = null;
                    // Each of sx, sy and sz is optional and keeps its default of 1 when absent. A
                    // present value that does not convert to a number aborts with an error. posVal
                    // only holds the converted scale.
                    if ((scale != null) && (scaleLocal = scale.getTable("sx")) != LuaNil.nil && (scaleLocal != null)) {
                        posVal = (Double) CommonUtil.convertToType(scaleLocal, 1);
                        if ((posVal == null)) {
                            String message = "Invalid parameter value sx in scale";
                            sendStatus(config.callback, STATUS_ERROR, message);
                            return;
                        }
                        config.scaleX = posVal;
                    }
                    if ((scale != null) && (scaleLocal = scale.getTable("sy")) != LuaNil.nil && (scaleLocal != null)) {
                        posVal = (Double) CommonUtil.convertToType(scaleLocal, 1);
                        if ((posVal == null)) {
                            String message = "Invalid parameter value sy in scale";
                            sendStatus(config.callback, STATUS_ERROR, message);
                            return;
                        }
                        config.scaleY = posVal;
                    }
                    if ((scale != null) && (scaleLocal = scale.getTable("sz")) != LuaNil.nil && (scaleLocal != null)) {
                        posVal = (Double) CommonUtil.convertToType(scaleLocal, 1);
                        if ((posVal == null)) {
                            String message = "Invalid parameter value sz in scale";
                            sendStatus(config.callback, STATUS_ERROR, message);
                            return;
                        }
                        config.scaleZ = posVal;
                    }
                }
            } else {
                String message = "Missing argument/Invalid argument name";
                sendStatus(config.callback, STATUS_ERROR, message);
                return;
            }
        } else {
            String message = "Missing argument/Invalid argument id";
            sendStatus(config.callback, STATUS_ERROR, message);
            return;
        }
        // Cloud options are checked after the shared config, so errors here arrive only after
        // position and scale have passed.
        ModelEntry entry = new ModelEntry();
        if ((mode == 1)) {
            if(!cloudAnchorsEnabled){
                String message = "enableCloudAnchors is not set on ARRenderer";
                sendStatus(config.callback, STATUS_ERROR, message);
                return;
            }
            // Hosting requires a callable object under onHostedCallback; anything else, including
            // a missing key, is rejected.
            Object hostCallback = arTable.getTable("onHostedCallback");
            if (!(hostCallback instanceof Function)) {
                String message = "Invalid parameter for onHostedCallback";
                sendStatus(config.callback, STATUS_ERROR, message);
                return;
            }
            entry.onHostedCallback = ((Function) hostCallback);
            // addModelAfterHosting is false when absent or not convertible to a boolean; when it
            // is true, placeModel hosts the anchor but attaches no node.
            Object postModel = CommonUtil.toBoolean(arTable.getTable("addModelAfterHosting"));
            entry.addAfterHosting = postModel == null?false:(Boolean)postModel;
        } else if ((mode == 2)) {
            if(!cloudAnchorsEnabled){
                String message = "enableCloudAnchors is not set on ARRenderer";
                sendStatus(config.callback, STATUS_ERROR, message);
                return;
            }
            Object resolveCallback = arTable.getTable("onResolvedCallback");
            if (!(resolveCallback instanceof Function)) {
                String message = "Invalid parameter for onResolvedCallback";
                sendStatus(config.callback, STATUS_ERROR, message);
                return;
            }
            entry.onResolvedCallback = ((Function) resolveCallback);
            // cloudAnchorID is required only for resolving, and it must be a string.
            Object cloudAnchorId = arTable.getTable("cloudAnchorID");
            if (!(cloudAnchorId instanceof String)) {
                String message = "Invalid parameter for cloudAnchorID";
                sendStatus(config.callback, STATUS_ERROR, message);
                return;
            }
            entry.cloudAnchorId = ((String) cloudAnchorId);
        }
        entry.mode = mode;

        entry.config = config;

        // Outside app type 3, resource models come from raw resources and the name is cut at the
        // first dot, so "chair.sfb" looks up raw resource "chair". App type 3 reads from the app
        // directory instead and adds .sfb when the name has no dot.
        if ((fileLocationType.equals(LOCATION_RESOURCE))) {
            String message = null;
            String extension;
            if (KonyMain.getAppType() != 3) {
                if (fileName.indexOf(".") != -1) {
                    fileName = fileName.substring(0, fileName.indexOf("."));
                }
                int resId = getResources().getIdentifier(fileName, "raw", KonyMain.getAppContext().getPackageName());
                // getIdentifier returns 0 when no resource matches, so the model is not
                // registered.
                if ((resId <= 0)) {
                    message = "resource with name " + fileName + " not found";
                    sendStatus(config.callback, STATUS_ERROR, message);
                } else {
                    // Registered before the load is posted, so placeModel's membership check finds
                    // it, and removeModel can drop it before it is placed.
                    synchronized (this.models) {
                        this.models.put(entry.config.id, entry);
                    }
                    KonyMain.postToUiThread(new ResourceModelLoader(this, resId, entry));
                }
            } else {
                extension = fileName.indexOf(".") == -1 ? fileName + ".sfb" : fileName;
                loadFromFile(config, entry, AppEnvironment.getInstance().getAppDirectory() + "/" + extension);
            }
        } else if ((fileLocationType.equals(LOCATION_FILE))) {
            // A file location uses the name as the path itself, adding .sfb when it has no dot,
            // e.g. "/sdcard/m" becomes "/sdcard/m.sfb".
            String extension = fileName.indexOf(".") == -1 ? fileName + ".sfb" : fileName;
            loadFromFile(config, entry, extension);
        } else {
            String message = "modelLocationType " + fileLocationType + " is not supported";
            sendStatus(config.callback, STATUS_ERROR, message);
        }
    }

    /**
     * Registers the entry and posts a UI-thread runnable that reads the file; when the file is
     * missing, the error is reported and nothing is registered.
     */
    private void loadFromFile(ModelConfig config, ModelEntry entry, String path) {
        if (!(new File(path)).exists()) {
            String message = "file not found in following location " + path;
            sendStatus(config.callback, STATUS_ERROR, message);
        } else {
            synchronized (this.models) {
                this.models.put(entry.config.id, entry);
            }
            KonyMain.postToUiThread(new ModelLoadRunnable(this, path, entry, config));
        }
    }

    /**
     * Runs once the renderable is built and returns quietly if the entry was removed in the
     * meantime. It needs the fragment, scene view and session; if any of them is missing, the
     * entry is removed and an error is reported.
     */
    private void placeModel(ModelEntry entry) {
        synchronized (this.models) {
            if ((!this.models.containsValue(entry))) {
                return;
            }
        }
        ModelConfig config = entry.config;
        if ((this.arFragment != null)) {
            if ((this.arFragment.getArSceneView() != null)) {
                Session session = this.arFragment.getArSceneView().getSession();
                if ((session != null)) {
                    // Resolving needs no hit test: the anchor comes from the cloud anchor id, no
                    // node is attached here, and the entry is left in state RESOLVING.
                    if ((entry.mode == 2)) {
                        entry.state = AnchorState.RESOLVING;
                        entry.setAnchor(session.resolveCloudAnchor(entry.cloudAnchorId));
                        synchronized (this.models) {
                            this.models.put(config.id, entry);
                        }
                        return;
                    }
                    HitResult nearest = null;
                    float x = config.posX;
                    float y = config.posY;
                    int hitType = config.hitType;

                    if ((this.arFragment.getArSceneView() != null)) {
                        // Hit-tests the current frame at the pixel position parsed by addModel.
                        List<HitResult> hitResults = this.arFragment.getArSceneView().getArFrame().hitTest(x, y);
                        int nResults = hitResults.size();
                        // -1000 is a sentinel meaning that no accepted hit has been seen yet.
                        float nearestDistance = -1000F;

                        for (int i = 0; i < nResults; i++) {
                            HitResult thisHit = hitResults.get(i);
                            Trackable thisTrackable = thisHit.getTrackable();

                            // Filters hits by type: 4 keeps every hit, 0 any plane, 3 feature
                            // points, 2 vertical planes, and 1 horizontal planes facing up or
                            // down.
                            if (!(hitType == 4
                                    || hitType == 0 && thisTrackable instanceof Plane
                                    || hitType == 3 && thisTrackable instanceof Point
                                    || hitType == 2 && thisTrackable instanceof Plane
                                    && ((Plane) thisTrackable).getType() == Plane.Type.VERTICAL
                                    || hitType == 1 && thisTrackable instanceof Plane
                                    && ((Plane) thisTrackable).getType() == Plane.Type.HORIZONTAL_DOWNWARD_FACING
                                    || hitType == 1 && thisTrackable instanceof Plane
                                    && ((Plane) thisTrackable).getType() == Plane.Type.HORIZONTAL_UPWARD_FACING)) {
                                continue;
                            }

                            // Keeps the closest accepted hit. For distances 2.1 and then 0.8, the
                            // first replaces the sentinel and the second wins because 0.8 < 2.1.
                            float thisDistance = thisHit.getDistance();
                            if (((thisDistance < nearestDistance) || (nearestDistance == -1000F))) {
                                nearestDistance = thisDistance;
                                nearest = thisHit;
                            }
                        }
                    }
                    // With no accepted hit the entry is dropped, which frees the id for another
                    // addModel.
                    if (nearest == null) {
                        String message = "Couldn't find Trackable for given x:" + config.posX + ",y:" + config.posY;
                        sendStatus(config.callback, STATUS_ERROR, message);
                        synchronized (this.models) {
                            this.models.remove(entry.config.id);
                        }
                        return;
                    }
                    // Mode 1 replaces the local anchor with the anchor returned by
                    // hostCloudAnchor, and that anchor is the one stored and attached.
                    Anchor anchor = session.createAnchor(nearest.getHitPose());
                    if ((entry.mode == 1)) {
                        anchor = session.hostCloudAnchor(anchor);
                        entry.state = AnchorState.HOSTING;
                    }
                    entry.setAnchor(anchor);
                    synchronized (this.models) {
                        this.models.put(config.id, entry);
                    }
                    // With addAfterHosting set, no node is attached here.
                    if(!entry.addAfterHosting){
                        attachAnchorNode(entry, anchor);
                    }
                    return;
                }
            }
        }
        // Reached when the fragment, scene view or session is missing.
        synchronized (this.models) {
            this.models.remove(entry.config.id);
        }
        String message = "Please make sure ARRenderer is added";
        sendStatus(config.callback, STATUS_ERROR, message);
    }

    /**
     * Wraps the anchor in an AnchorNode scaled by the config's scale and parents it to the scene.
     * It then puts a TransformableNode carrying the renderable under it, so the fragment's
     * transformation system can move it by gesture. arFragment and its scene view must be
     * non-null. Reports success through the model callback.
     */
    public final void attachAnchorNode(ModelEntry entry, Anchor anchor) {
        ModelConfig config = entry.config;
        AnchorNode anchorNode = new AnchorNode(anchor);
        entry.anchorNode = anchorNode;
        anchorNode.setLocalScale(new Vector3(config.scaleX.floatValue(), config.scaleY.floatValue(), config.scaleZ.floatValue()));
        anchorNode.setParent(arFragment.getArSceneView().getScene());

        TransformableNode node = new TransformableNode(arFragment.getTransformationSystem());
        node.setRenderable(entry.renderable);
        node.setParent(anchorNode);
        sendStatus(config.callback, STATUS_SUCCESS, "Model Added Successfully");
    }

    /**
     * Packs status and message into a table and posts it to the app message handler, with the
     * callback as obj, the table under key0 and what set to 7. Does nothing when the callback is
     * null or not callable. Delivery goes through the handler's queue, so the callback runs later.
     */
    private static void sendStatus(Function callback, Integer status, String message) {
        if ((callback != null) && (callback.isCallable())) {
            Message handlerMessage = Message.obtain();
            handlerMessage.what = 7;
            handlerMessage.obj = callback;
            Bundle data = new Bundle();
            LuaTable statusTable = new LuaTable();
            statusTable.setTable("status", status);
            statusTable.setTable("message", message);
            data.putSerializable("key0", statusTable);
            handlerMessage.setData(data);
            KonyMain.getMessageHandler().sendMessage(handlerMessage);
        }
    }

    /**
     * Same as sendStatus, with cloudAnchorID and the model id added to the table.
     */
    public static void sendCloudStatus(Function callback, Integer status, String message, String cloudAnchorId, String id) {
        if ((callback != null) && (callback.isCallable())) {
            Message handlerMessage = Message.obtain();
            handlerMessage.what = 7;
            handlerMessage.obj = callback;
            Bundle data = new Bundle();
            LuaTable statusTable = new LuaTable();
            statusTable.setTable("status", status);
            statusTable.setTable("message", message);
            statusTable.setTable("cloudAnchorID", cloudAnchorId);
            statusTable.setTable("id", id);
            data.putSerializable("key0", statusTable);
            handlerMessage.setData(data);
            KonyMain.getMessageHandler().sendMessage(handlerMessage);
        }
    }

    /**
     * Same as sendStatus, with the model id added.
     */
    public static void sendStatusWithId(Function callback, Integer status, String message, String id) {
        if ((callback != null) && (callback.isCallable())) {
            Message handlerMessage = Message.obtain();
            handlerMessage.what = 7;
            handlerMessage.obj = callback;
            Bundle data = new Bundle();
            LuaTable statusTable = new LuaTable();
            statusTable.setTable("status", status);
            statusTable.setTable("message", message);
            statusTable.setTable("id", id);
            data.putSerializable("key0", statusTable);
            handlerMessage.setData(data);
            KonyMain.getMessageHandler().sendMessage(handlerMessage);
        }
    }

    /**
     * Detaches the anchor so ARCore stops tracking it, unparents the node so it leaves the scene,
     * then removes the id. An unknown id is ignored. The lock is not held while detaching.
     */
    public final void removeModel(String modelId) {
        ModelEntry model;
        synchronized (models) {
            model = models.get(modelId);
        }
        if ((model == null))
            return;

        if (model.anchor != null) {
            model.anchor.detach();
        }

        if (model.anchorNode != null) {
            model.anchorNode.setParent(null);
            model.anchorNode = null;
        }
        synchronized (models) {
            models.remove(modelId);
        }
    }

    /**
     * Posts HideViewTask to the UI thread instead of hiding the view directly.
     */
    public final void stopRendering() {
        KonyMain.postToUiThread(new HideViewTask(this));
    }

    /**
     * Gesture bindings held in a two-level SparseArray, set by setTouchViews and read by
     * forwardTouchEvent.
     */
    private SparseArray<SparseArray<GestureBinding>> touchViews;

    /**
     * Passes the same event to every detector at both levels of touchViews, in index order; it
     * does nothing when none are set.
     */
    public final void forwardTouchEvent(MotionEvent MotionEvent) {
        if (this.touchViews != null) {
            int size = this.touchViews.size();
            for (int index = 0; index < size; ++index) {
                SparseArray<GestureBinding> gestureDetectorWrapperSA = this.touchViews.valueAt(index);
                for (int ti = 0; ti < gestureDetectorWrapperSA.size(); ++ti) {
                    GestureBinding widget = gestureDetectorWrapperSA.valueAt(ti);
                    widget.detector.onTouchEvent(MotionEvent);
                }
            }
        }
    }

    public final void setTouchViews(final SparseArray<SparseArray<GestureBinding>> tViews) {
        this.touchViews = tViews;
    }

    /**
     * Cloud anchor progress of a ModelEntry; placeModel sets HOSTING and RESOLVING.
     */
    enum AnchorState {
        NONE,
        HOSTING,
        HOSTED,
        RESOLVING,
        RESOLVED
    }

    /**
     * Success path of loadModel's future: stores the renderable, then places it.
     */
    private void onModelBuilt(ModelEntry entry, ModelRenderable modelRenderable) {
        entry.renderable = modelRenderable;
        placeModel(entry);
    }

    /**
     * Failure path of loadModel's future: reports a generic error and drops the entry. Returning
     * null satisfies the Void result that exceptionally expects.
     */
    private Void onModelBuildFailed(ModelConfig config, ModelEntry entry, Throwable throwable) {
        String message = "Loading of Model Failed";
        sendStatus(config.callback, STATUS_ERROR, message);
        synchronized (models) {
            models.remove(entry.config.id);
        }
        return null;
    }

    /**
     * Replaces the tracked-image set. Each element of images must be a table with a referenceImage
     * name and an overlay table with src and a type of image or video; scale defaults to 1.0.
     * Validation clears imageDefinitions and runs under its lock, stopping with an error status at
     * the first bad element. The valid names are then decoded to bitmaps and added to a new
     * AugmentedImageDatabase, and the session is reconfigured with it.
     */
    public final void configureImageTracking(Vector images, Function callback) {
        ArOverlayFragment fragment = this.arFragment;
        if (fragment != null && fragment.getArSceneView() != null) {
            Session session = this.arFragment.getArSceneView().getSession();
            if (session != null) {
                ArrayList<String> imageNames = new ArrayList<String>();
                synchronized (this.arFragment.imageDefinitions) {
                    this.arFragment.imageDefinitions.clear();
                    int size = images.size();
                    for (int i = 0; i < size; i++) {
                        LuaTable imageTable = (LuaTable) images.get(i);
                        Object referenceImage = imageTable.getTable("referenceImage");
                        if (!(referenceImage instanceof String)) {
                            sendStatus(callback, errorStatus, "referenceImage not found");
                            return;
                        }
                        String imageName = (String) referenceImage;
                        // Outside app type 3, names are cut at the first dot to match raw resource
                        // names, as addModel does.
                        if (KonyMain.getAppType() != 3 && imageName.indexOf(".") != -1) {
                            imageName = imageName.substring(0, imageName.indexOf("."));
                        }
                        if (!resourceExists(imageName)) {
                            String message = "resource with name " + imageName + " not found";
                            sendStatus(callback, errorStatus, message);
                            return;
                        }
                        Object overlayObj = imageTable.getTable("overlay");
                        if (!(overlayObj instanceof LuaTable)) {
                            String message = "overlay config not found for " + imageName;
                            sendStatus(callback, errorStatus, message);
                            return;
                        }
                        LuaTable overlayTable = (LuaTable) overlayObj;
                        ARNodeConfig overlay = new ARNodeConfig();
                        Object srcObj = overlayTable.getTable("src");
                        if (!(srcObj instanceof String)) {
                            String message = "overlay src not found for " + imageName;
                            sendStatus(callback, errorStatus, message);
                            return;
                        }
                        String source = (String) srcObj;
                        if (KonyMain.getAppType() != 3 && source.indexOf(".") != -1) {
                            source = source.substring(0, source.indexOf("."));
                        }
                        Object typeObj = overlayTable.getTable("type");
                        String type;
                        if (typeObj instanceof String) {
                            type = (String) typeObj;
                        } else {
                            type = null;
                        }
                        if (type == null || !(type.equals("image") || type.equals("video"))) {
                            String message = "overlay type is not valid for " + imageName;
                            sendStatus(callback, errorStatus, message);
                            return;
                        }
                        if (!resourceExists(source)) {
                            String message = "resource with name " + source + " not found";
                            sendStatus(callback, errorStatus, message);
                            return;
                        }
                        // scale is read from the image table, not from the overlay table.
                        overlay.setScale((Double) CommonUtil.convertToType(imageTable.getTable("scale"), 1, 1.0));
                        overlay.setLabel(source);
                        overlay.setDescription(type);
                        imageNames.add(imageName);
                        this.arFragment.imageDefinitions.put(imageName, overlay);
                    }
                }
                // Bitmaps are decoded outside the lock. Any exception, for example an image that
                // ARCore rejects, is reported with its class name, and its stack trace is logged.
                try {
                    AugmentedImageDatabase database = new AugmentedImageDatabase(session);
                    for (String imageName : imageNames) {
                        Bitmap bitmap;
                        if (KonyMain.getAppType() != 3) {
                            int resId = getResources().getIdentifier(imageName, "raw", KonyMain.getAppContext().getPackageName());
                            bitmap = BitmapFactory.decodeStream(getResources().openRawResource(resId));
                        } else {
                            bitmap = BitmapFactory.decodeFile(AppEnvironment.getInstance().getAppDirectory() + "/" + imageName);
                        }
                        database.addImage(imageName, bitmap);
                    }
                    Config sessionConfig = session.getConfig();
                    sessionConfig.setAugmentedImageDatabase(database);
                    session.configure(sessionConfig);
                    sendStatus(callback, successStatus, "Configured Successfully");
                    return;
                } catch (Exception exception) {
                    sendStatus(callback, errorStatus,
                            "Configuration failed Please check the logs for further information\n"
                            + exception.getClass().getName());
                    KonyApplication.getLogger().log(0, "KonyAr", Log.getStackTraceString(exception));
                    return;
                }
            }
        }
        // Reached when the fragment, scene view or session is not ready.
        sendStatus(callback, errorStatus, "Please make sure ARRenderer is added and startRendering is called");
    }

    /**
     * Clears the overlay definitions, posts AnchorClearTask to the UI thread, then configures the
     * session with an empty image database. Does nothing when the session is not ready.
     */
    public final void clearImageTracking() {
        ArOverlayFragment fragment = this.arFragment;
        if (fragment != null && fragment.getArSceneView() != null) {
            Session session = this.arFragment.getArSceneView().getSession();
            if (session != null) {
                synchronized (this.arFragment.imageDefinitions) {
                    this.arFragment.imageDefinitions.clear();
                }
                KonyMain.postToUiThread(new AnchorClearTask(this));
                AugmentedImageDatabase database = new AugmentedImageDatabase(session);
                Config sessionConfig = session.getConfig();
                sessionConfig.setAugmentedImageDatabase(database);
                session.configure(sessionConfig);
            }
        }
    }

    /**
     * Outside app type 3 this checks for a raw resource id; otherwise it checks for a file in the
     * app directory.
     */
    private boolean resourceExists(String name) {
        if (KonyMain.getAppType() != 3) {
            return getResources().getIdentifier(name, "raw", KonyMain.getAppContext().getPackageName()) > 0;
        }
        String path = AppEnvironment.getInstance().getAppDirectory() + "/" + name;
        if (new File(path).exists()) {
            return true;
        }
        return false;
    }

    /**
     * Unlike clearModels, this clears the map directly instead of calling removeModel for each id.
     */
    public final void cleanup() {
        removeArFragment();
        synchronized (models) {
            models.clear();
        }
    }

    /**
     * Builds the renderable asynchronously from a stream opener for the path; success goes to
     * onModelBuilt and failure to onModelBuildFailed.
     */
    static void loadModel(ARRenderer renderer, String path, ModelEntry entry, ModelConfig config) {
        FileStreamOpener source = new FileStreamOpener(renderer, path);
        ModelRenderable.builder().setSource(KonyMain.getActContext(), source).build()
                .thenAccept(renderable -> renderer.onModelBuilt(entry, renderable))
                .exceptionally(throwable -> renderer.onModelBuildFailed(config, entry, throwable));
    }

    /**
     * Attaches or finds the AR fragment. When tagSuffix is null, a timestamp is appended to
     * fragmentTag, so a fragment shown again after removal gets a new tag. A fragment found under
     * the tag is reused; otherwise a new one is added into containerId. Either way it gets this
     * renderer as its overlay manager.
     */
    static void showArFragment(ARRenderer renderer) {
        if (!ARWidget.isSupported()) {
            KonyApplication.getLogger().log(0, "KonyAr", "This device does not support ARRenderer");
            return;
        }
        if (KonyMain.getActContext() != null) {
            FragmentManager fragmentManager = KonyMain.getActContext().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (renderer.tagSuffix == null) {
                renderer.tagSuffix = "" + System.currentTimeMillis();
                renderer.fragmentTag = renderer.fragmentTag + renderer.tagSuffix;
            }
            // The assignment inside the condition stores the lookup result in arFragment before it
            // is tested.
            if ((renderer.arFragment = (ArOverlayFragment) fragmentManager.findFragmentByTag(renderer.fragmentTag)) == null) {
                ArOverlayFragment fragment = renderer.arFragment = new ArOverlayFragment();
                transaction.add(renderer.containerId, fragment, renderer.fragmentTag);
                transaction.commitAllowingStateLoss();
            }
            renderer.arFragment.setOverlayManager(renderer);
        }
    }

    /**
     * Per-model settings parsed by addModel; scale defaults to 1 on each axis and hitType to 4.
     */
    public final class ModelConfig {
        Function callback;
        String id;
        float posX;
        float posY;
        Double scaleX = 1d;
        Double scaleY = 1d;
        Double scaleZ = 1d;
        int hitType = 4;
        private ARRenderer owner;

        public ModelConfig() {
            super();
            owner = ARRenderer.this;
        }
    }

    /**
     * State of one registered model: the renderable once loaded, the anchor and node once placed,
     * and the cloud callbacks and mode from addModel.
     */
    public final class ModelEntry {
        Renderable renderable;
        private Anchor anchor;
        public String cloudAnchorId;
        public AnchorNode anchorNode;
        public Function onHostedCallback;
        public Function onResolvedCallback;
        public boolean addAfterHosting;
        public ModelConfig config;
        /**
         * 0 for a local anchor, 1 to host and 2 to resolve, as passed to addModel.
         */
        public int mode = 0;
        public AnchorState state = AnchorState.NONE;
        private ARRenderer owner;

        public ModelEntry() {
            super();
            owner = ARRenderer.this;
        }
        public final Anchor getAnchor(){
            return anchor;
        }

        public final void setAnchor(Anchor anchor){
            this.anchor = anchor;
        }
    }
}
