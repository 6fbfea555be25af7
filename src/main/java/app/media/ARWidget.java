/*
 * Exposes an AR view to Lua scripts: properties live in the widget's table, and getWidget builds a
 * native ARRenderer from them lazily, moving the widget from the backup state to the restore
 * state. While restored, setTable forwards changes and updateWidgetProperty applies them to the
 * renderer; cleanup drops the renderer and returns to backup, so the next getWidget rebuilds it.
 * Session calls first check the cached OpenGL ES 3.0 test and then act on the renderer only when
 * restored, with start and stop posted to the UI thread. Touch registrations live in nested sparse
 * arrays keyed by finger count and slot, and they survive rebuilds.
 */
package app.media;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.DrawableStyle;
import com.solvavo.api.ui.GestureBinding;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.GestureHandler;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

final public class ARWidget extends LuaWidget{
	/**
	 * Keys are string literals, so updateWidgetProperty can match them with == after interning the
	 * incoming key.
	 */
	static private String sceneConfigKey = "sceneConfig";
	static private String anchorTypeKey = "anchorType";
	static private String placeholderTextKey = "placeholderText";
	static private String placeholderSkinKey = "placeholderSkin";
	static private String enableCloudAnchorsKey = "enableCloudAnchors";
	/**
	 * Shared by every instance: null until isSupported first completes, then the cached result.
	 */
	static private Boolean supported = null;

	public ARWidget(LuaTable metaTable){
		super();
		initFromTables(metaTable, null, null);
	}

	public ARWidget(LuaTable metaTable, LuaTable scrollViewTable,
		LuaTable flowViewTable) {
		// The capacity hint is the combined entry count of the three tables, with a null table
		// counting as zero.
		super(0, (metaTable != null ? (metaTable.map.size()) : 0)
			+ (scrollViewTable != null ? (scrollViewTable.map.size()) : 0)
			+ (flowViewTable != null ? (flowViewTable.map.size()) : 0), 1f, true);
		initFromTables(metaTable, scrollViewTable, flowViewTable);
	}

	/**
	 * metaTable must not be null because it is read without a check. The id is stored before
	 * super.init runs; the visibility, sceneConfig, placeholder text and cloud-anchor entries are
	 * copied only when present, so a missing key leaves whatever init stored.
	 */
	private void initFromTables(LuaTable metaTable, LuaTable scrollViewTable, LuaTable flowViewTable) {
			Object idObj = metaTable.getTable(ATTR_WIDGET_ID);
			super.setTable(ATTR_WIDGET_ID, idObj);
			super.init(metaTable, scrollViewTable, flowViewTable);
			Object vis = metaTable.getTable(ATTR_WIDGET_ISVISIBLE);
			if (vis != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_ISVISIBLE, vis);
			}
			Object sceneConfig = metaTable.getTable(sceneConfigKey);
			if (sceneConfig != LuaNil.nil) {
				super.setTable(sceneConfigKey, sceneConfig);
			}
			Object placeholderText = metaTable.getTable(placeholderTextKey);
			if (placeholderText != LuaNil.nil) {
				super.setTable(placeholderTextKey, placeholderText);
			}
			Object enableCloudAnchors = metaTable.getTable(enableCloudAnchorsKey);
			if (enableCloudAnchors != LuaNil.nil) {
				super.setTable(enableCloudAnchorsKey, enableCloudAnchors);
			}
	}
	/**
	 * Set only while restored: getWidget creates it in the backup state and cleanup clears it, so
	 * calls that dereference it check for the restore state first.
	 */
	ARRenderer renderer = null;
	public String getType(){
		return "LuaAR";
	}
	/**
	 * Finger count maps to slot index, which maps to a binding; cleanup leaves this intact, so
	 * handlers added before or between builds reach each new renderer.
	 */
	private SparseArray<SparseArray<GestureBinding>> touchHandlers = new SparseArray<SparseArray<GestureBinding>>();
	/**
	 * Same shape as touchHandlers, but addTouch fills it only while restored.
	 */
	private SparseArray<SparseArray<GestureDetector>> gestureDetectors = new SparseArray<SparseArray<GestureDetector>>();
	private View widget = null;
	/**
	 * Set by resume and cleared by pause; lets getWidget reopen the AR fragment when it rebuilds
	 * the view for a running session.
	 */
	private boolean running = false;
	public View getWidget(){
		// Returns the cached view if one exists; otherwise a widget in the backup state builds its
		// renderer from the stored table.
		if (null != widget) {
			return widget;
		}

		if (KONY_WIDGET_BACKUP == widgetState){
			renderer = new ARRenderer(KonyMain.getActContext());
			// The touch map is attached first, so handlers registered while no renderer existed
			// take effect.
			renderer.setTouchViews(touchHandlers);
			Object idObj = super.getTable(ATTR_WIDGET_ID);
			if (idObj != LuaNil.nil){
				// A present id must be a String for this cast.
				renderer.setFragmentTag((String)idObj);
			}
			Object visibleObj = super.getTable(ATTR_WIDGET_ISVISIBLE);
			if (visibleObj != LuaNil.nil){
				// False maps to GONE rather than INVISIBLE, so a hidden view takes no layout
				// space.
				if((Boolean)visibleObj){
					renderer.setVisibility(View.VISIBLE);
				}else{
					renderer.setVisibility(View.GONE);
				}
			}

			Object placeHolderText = super.getTable(placeholderTextKey);
			if (placeHolderText != LuaNil.nil) {
				// A non-string placeholder, such as a number, clears and hides the label instead
				// of showing it.
				if (placeHolderText instanceof String) {
					renderer.label.setVisible(View.VISIBLE);
					renderer.label.setText((String) placeHolderText);
				} else {
					renderer.label.setText("");
					renderer.label.setVisible(View.GONE);
				}
			}

			Object placeHolderSkin = super.getTable(placeholderSkinKey);
			if (placeHolderSkin != LuaNil.nil) {
				DrawableStyle skin = ThemeManager.resolveThemeStyle(placeHolderSkin);
				renderer.label.setNormalSkin(skin);
				renderer.label.refreshSkin();
			}

			Object enableCloudAnchors = CommonUtil.toBoolean(super.getTable(enableCloudAnchorsKey));
			// A null result from toBoolean disables cloud anchors.
			renderer.cloudAnchorsEnabled = (enableCloudAnchors == null ? false : (Boolean) enableCloudAnchors);
			// hitType is -1 when there is no sceneConfig table; otherwise it is the table's
			// anchorType or 4.
			renderer.hitType = getAnchorType();
			// From here on, setTable forwards changes and updateWidgetProperty applies them to the
			// live renderer.
			widgetState = KONY_WIDGET_RESTORE;
			if (KonyMain.idForAutomationEnabled) {
				setWidgetID(renderer);
			}
		}

		if (null == this.widget) {
			this.widget =  renderer;
		}

		// Runs only while the view is being built, so a session resumed before cleanup shows its
		// fragment again after a rebuild.
		if (running && isSupported()) {
			ARRenderer.showArFragment(renderer);
		}
		return this.widget;
	}

	public LuaWidget getParent(){
		return parentWidget;
	}

	/**
	 * Returns a new empty table on each call; stored values are read through getProperty.
	 */
	public Hashtable getProperties(){
		return new Hashtable();
	}

	public Object getProperty(String propertyName){
		return super.getTable(propertyName);
	}

	public String getID(){
		return super.getTable(ATTR_WIDGET_ID).toString();
	}

	public void setEnabled(boolean isEnabled){
	}

	/**
	 * The value is stored in every state but applied to the renderer only when restored; a later
	 * build reads the stored value.
	 */
	public void setVisibility(boolean isVisible){
		super.setTable(ATTR_WIDGET_ISVISIBLE, (isVisible ? Boolean.TRUE
								: Boolean.FALSE));
		if (widgetState == KONY_WIDGET_RESTORE) {
			renderer.setVisibility((isVisible ? View.VISIBLE : View.GONE));
		}
	}

	public LuaWidget getChildWidget(String childID){
		return null;
	}

	public ArrayList<LuaWidget> getChildWidgets(){
		return null;
	}

	public String toString(){
		return "LuaCanvas: " + getTable(ATTR_WIDGET_ID);
	}
	/**
	 * The renderer's cleanup runs before the child views are removed. The state returns to backup
	 * so the next getWidget call rebuilds the renderer from the stored table.
	 */
	public void cleanup(){
		if (renderer != null) {
			renderer.cleanup();
			widget = null;
			renderer.removeAllViews();
		}

		renderer = null;
		// touchHandlers and gestureDetectors are left as they are, so registrations outlive the
		// renderer.
		widgetState = KONY_WIDGET_BACKUP;
	}

	public int getWidth(){
		return 0;
	}

	/**
	 * The value is always stored; the change is forwarded only in the restore state, so edits made
	 * while backed up apply on the next build.
	 */
	public void setTable(Object key, Object value){
		super.setTable(key, value);
		if (widgetState == KONY_WIDGET_RESTORE) {
			onPropertyChanged(key, value);
		}
	}

	protected void updateWidgetProperty(Object key, Object value){
		// Nothing to update while backed up, because no renderer exists yet.
		if (KONY_WIDGET_BACKUP == widgetState){
			return;
		}
		// key must be a String; interning makes the == comparisons with the literal keys below
		// valid.
		String internedKey = ((String)key).intern();
		if (ATTR_WIDGET_ISVISIBLE == internedKey){
			Object isVisible = CommonUtil.convertToType(value, 0);
			// A null from convertToType leaves the visibility unchanged.
			if(null != isVisible){
				renderer.setVisibility(((Boolean)isVisible == true ? View.VISIBLE : View.GONE));
			}
		}else if (internedKey == sceneConfigKey) {
			// getAnchorType reads sceneConfig back from the table, which setTable has already
			// updated before forwarding.
			if (renderer != null) {
				renderer.hitType = getAnchorType();
			}
		} else if (internedKey == placeholderTextKey) {
			if (value instanceof String) {
				renderer.label.setVisible(View.VISIBLE);
				renderer.label.setText((String) value);
			} else {
				renderer.label.setText("");
				renderer.label.setVisible(View.GONE);
			}
		} else if (internedKey == placeholderSkinKey) {
			DrawableStyle skin = ThemeManager.resolveThemeStyle(value);
			renderer.label.setNormalSkin(skin);
			renderer.label.refreshSkin();
		} else {
			// Other keys go to the parent with the interned key.
			super.updateWidgetProperty(internedKey, value);
		}
	}

	public LuaWidget createClone(){
		// The widget itself is passed as the metadata table, so the clone's constructor copies the
		// id, visibility and other entries from this widget's table.
		LuaWidget anNewWidget = new ARWidget(this);
		anNewWidget.copyProperties(this);
		anNewWidget.setSegUIWidgetType();
		Object isVisible = super.getTable(ATTR_WIDGET_ISVISIBLE);
		Object visible = CommonUtil.convertToType(isVisible, 0);
		// Visibility is applied only when the stored value converts to non-null.
		if(null != visible){
			anNewWidget.setVisibility(((Boolean)visible == true ? true
						: false));
		}
		// Left and right flex properties are swapped only if this layout has not already been
		// swapped and right-to-left mirroring is required.
		if (!isLayoutSwaped) {
			if (isMirroringFlexPropertiesRequiredForRTL()) {
				anNewWidget.swapLeftAndRightProperties();
			}
		}
		return anNewWidget;
	}

	public void handleOrientationChange(int deg){
	}

	public void setWidth(int width){
	}

	public void setHeight(int widthpercent){
	}

	public void setWeight(){
	}

	public void setFocus(){
	}

	public void setFontColor(Object colors[]){
	}

	public void startDetection(LuaTable config) {
		if (!isSupported()) {
			KonyApplication.getInstance().log(0, "LuaAR", "This device does not support ARRenderer");
			return;
		}
		// In the backup state the request is dropped, not queued, since no renderer exists.
		if (widgetState == KONY_WIDGET_RESTORE) {
			renderer.addModel(config, 0);
		}
	}

	public void startSession(LuaTable config) {
		if (!isSupported()) {
			KonyApplication.getInstance().log(0, "LuaAR", "This device does not support ARRenderer");
			return;
		}
		// Unlike the other session calls, this does not check the widget state; the start task
		// runs later on the UI thread.
		KonyMain.postToUiThread(new ARStartTask(this, config));
	}

	public synchronized void resume() {
		if (!isSupported()) {
			KonyApplication.getInstance().log(0, "LuaAR", "This device does not support ARRenderer");
			return;
		}
		// running is set even while backed up, so the next getWidget shows the fragment.
		running = true;
		if (widgetState == KONY_WIDGET_RESTORE) {
			ARRenderer.showArFragment(renderer);
		}
	}

	// AR rendering requires OpenGL ES 3.0 or newer; the result is cached
	public static boolean isSupported() {
		if (supported != null) {
			return supported;
		}

		ActivityManager am = (ActivityManager) KonyMain.getAppContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo config = am.getDeviceConfigurationInfo();
		// getGlEsVersion gives a string such as "3.2", which is parsed as a number: 3.2 passes and
		// 2.0 fails. A parse error throws before caching, leaving supported null.
		if (Double.parseDouble(config.getGlEsVersion()) >= 3.0) {
			supported = true;
		} else {
			supported = false;
		}

		return supported;
	}

	public synchronized void pause() {
		if (!isSupported()) {
			// On an unsupported device, running stays as it was.
			KonyApplication.getInstance().log(0, "LuaAR", "This device does not support ARRenderer");
		} else {
			running =  false;
			if (widgetState == KONY_WIDGET_RESTORE) {
				// models is cleared under its own lock on this thread before the stop task is
				// posted to the UI thread.
				synchronized (renderer.models) {
					renderer.models.clear();
				}
				KonyMain.postToUiThread(new ARStopTask(renderer));
			}
		}
	}

	public synchronized void addAnchors(LuaTable config) {
		// Anchor edits go through the renderer's addModel with mode 1; startDetection uses 0 and
		// removeAnchors uses 2 on the same call.
		if (!isSupported()) {
			KonyApplication.getInstance().log(0, "LuaAR", "This device does not support ARRenderer");
			return;
		}
		if (widgetState == KONY_WIDGET_RESTORE) {
			renderer.addModel(config, 1);
		}
	}

	public synchronized void removeAnchors(LuaTable config) {
		if (!isSupported()) {
			KonyApplication.getInstance().log(0, "LuaAR", "This device does not support ARRenderer");
			return;
		}
		if (widgetState == KONY_WIDGET_RESTORE) {
			renderer.addModel(config, 2);
		}
	}

	public synchronized void setListener(Vector arNodeGenerators, Function parameterConversionFunc) {
		if (!isSupported()) {
			KonyApplication.getInstance().log(0, "LuaAR", "This device does not support ARRenderer");
			return;
		}
		if (widgetState == KONY_WIDGET_RESTORE) {
			// Clearing first replaces the previous generators rather than adding to them.
			renderer.clearImageTracking();
			renderer.configureImageTracking(arNodeGenerators, parameterConversionFunc);
		}
	}

	public synchronized void reset() {
		if (!isSupported()) {
			KonyApplication.getInstance().log(0, "LuaAR", "This device does not support ARRenderer");
			return;
		}
		if (widgetState == KONY_WIDGET_RESTORE) {
			// Only image tracking is reset here; running and the touch registrations are
			// untouched.
			renderer.clearImageTracking();
		}
	}

	/**
	 * Registers a touch handler and returns a key of the form "fingers-slot-suffix" that
	 * removeTouch splits on '-'. For example, two fingers on an empty slot list with one tap gives
	 * "2-0-" followed by GestureHandler.SINGLE_TAP. Only the event type equal to
	 * ContainerWidget.TAP_TYPE produces a key; any other event type returns null.
	 */
	public String addTouch(int eventType,Object parameterTable,Object touchHandler) {
		// Defaults to one finger. A present fingers value must be a Double, and its fraction is
		// truncated, so 2.7 gives 2.
		int numOfFingers = 1;
		if(LuaNil.nil != parameterTable){
			final LuaTable table = (LuaTable) parameterTable;
			Object obj = table.getTable("fingers");
			if (LuaNil.nil != obj){
				numOfFingers = ((Double)obj).intValue();
			} 
		}
		GestureHandler touchHandlerObj = new GestureHandler(numOfFingers);
		touchHandlerObj.setWidget(this);
		GestureBinding touchHandlerEntry = new GestureBinding(numOfFingers, touchHandlerObj);
		SparseArray<GestureBinding> touchHandlerArray;
		// An unseen finger count gets a fresh slot array, which the put below stores.
		if (touchHandlers.indexOfKey(numOfFingers) < 0) {
			touchHandlerArray = new SparseArray<GestureBinding>();
		} else {
			touchHandlerArray = touchHandlers.get(numOfFingers);
		}
		// The slot index is one past the highest index in use for this finger count, so a later
		// add never reuses an index that is still occupied.
		int currentSize = touchHandlerArray.size() == 0 ? 0
				: touchHandlerArray.keyAt(touchHandlerArray.size() - 1) + 1;
		// Example: with slots 0 and 2 in use, the next slot is 3, and slot 1 is not refilled.
		touchHandlerArray.put(currentSize, touchHandlerEntry);
		touchHandlers.put(numOfFingers, touchHandlerArray);
		// The detector stored below is the one held by the entry in touchHandlers, so removeTouch
		// can find it by identity.
		GestureBinding gestureDetectorEntry = touchHandlerEntry;

		// Detectors are mirrored only while restored. Their slot is computed separately and can
		// differ from currentSize, so removeTouch finds the detector by identity instead.
		if (widgetState == KONY_WIDGET_RESTORE) {
			GestureDetector detector = gestureDetectorEntry.detector;
			int key = gestureDetectorEntry.fingerCount;
			SparseArray<GestureDetector> detectorArray;
			if (gestureDetectors.indexOfKey(key) < 0) {
				detectorArray = new SparseArray<GestureDetector>();
			} else {
				detectorArray = gestureDetectors.get(key);
			}
			int slot = detectorArray.size() == 0 ? 0 : detectorArray.keyAt(detectorArray.size() - 1) + 1;
			detectorArray.put(slot, detector);
			gestureDetectors.put(key, detectorArray);
		}

		GestureHandler handler = gestureDetectorEntry.handler;
		String outKey = null;
		// For other event types, the binding and slot are still stored even though no key is
		// returned.
		if(eventType == ContainerWidget.TAP_TYPE.intValue()){
			int numberOfTaps = 1;
			if(LuaNil.nil != parameterTable){
				final LuaTable table = (LuaTable) parameterTable;
				Object obj = table.getTable("taps");
				if (LuaNil.nil != obj){
					numberOfTaps = ((Double)obj).intValue();
				} 
			}

			// A single tap is stored under eventType - 1 and any other tap count under eventType,
			// with the key suffix marking which. Two fingers and two taps in slot 0 give "2-0-"
			// followed by TAP's string.
			if(1 == numberOfTaps){
				handler.handlers.put(Integer.valueOf(eventType-1), touchHandler);
				handler.infos.put(Integer.valueOf(eventType-1), parameterTable);
				outKey = numOfFingers+"-"+currentSize+"-"+GestureHandler.SINGLE_TAP.toString();
			} else {
				handler.handlers.put(eventType, touchHandler);
				handler.infos.put(eventType, parameterTable);
				outKey = numOfFingers+"-"+currentSize+"-"+GestureHandler.TAP.toString();
			}
		} 
		return outKey;
	}
	public void removeTouch(Object key){
		// A key that does not split into exactly three parts is ignored.
		final String keyAsString = key.toString();
		final String[] keyArray = keyAsString.split("-");
		if (keyArray.length != 3){
			return;
		}
		int numOfFingers = Integer.parseInt(keyArray[0]);
		int keyIdx = Integer.parseInt(keyArray[1]);
		// The suffix is parsed as a double and truncated to an int, then used as the handler map
		// key.
		int numOfTaps = (int)Double.parseDouble(keyArray[2].toString()); 

		SparseArray<GestureBinding> sparseArray = touchHandlers.get(numOfFingers);
		if(null == sparseArray){
			return;
		}
		GestureBinding entry = sparseArray.get(keyIdx);
		if(null == entry)
			return;
		GestureHandler hndlr = entry.handler;
		if(null == hndlr)
			return;
		if( (key instanceof Double) && (numOfTaps ==1)){
			if(null != hndlr.handlers.get((int)(numOfTaps-1))){
				hndlr.handlers.remove((int)(numOfTaps-1));
				hndlr.infos.remove((int)(numOfTaps-1));
			}
		}
		// Removes the handler and its parameter table stored under the suffix value.
		if(null != hndlr.handlers.get((int)(numOfTaps))){
			hndlr.handlers.remove((int)(numOfTaps));
			hndlr.infos.remove((int)(numOfTaps));
		}
		// The binding is torn down only once its handler has no entries left.
		if(hndlr.handlers.isEmpty()){
			if (widgetState == KONY_WIDGET_RESTORE) {
				GestureDetector detector = entry.detector;
				SparseArray<GestureDetector> detectorArray = gestureDetectors.get(numOfFingers);
				// The detector is found by identity because its slot can differ from the touch
				// slot; the finger-count bucket is dropped when it empties.
				int index = detectorArray != null ? detectorArray.indexOfValue(detector) : -1;
				if (index >= 0) {
					int index1 = detectorArray.keyAt(index);
					detectorArray.remove(index1);
					if (detectorArray.size() == 0) {
						gestureDetectors.remove(numOfFingers);
					}
				}
			}
			entry.detector = null;
			entry.handler = null;
			// Removing the slot lets later adds compute their index from the highest remaining
			// slot; an empty bucket is removed.
			if(touchHandlers.indexOfKey(numOfFingers) >= 0){
				touchHandlers.get(numOfFingers).remove(keyIdx);
				if(touchHandlers.get(numOfFingers).size() == 0){
					touchHandlers.remove(numOfFingers);
				}
			}
		}
	}
	private int getAnchorType() {
		// Returns -1 when sceneConfig is not a table; otherwise it returns the anchorType entry
		// converted with 4.0 as the default argument, so {anchorType = 2} gives 2.
		int anchorType = 4;
		Object sceneConfigValue = super.getTable(sceneConfigKey);
		if(sceneConfigValue != null && sceneConfigValue != LuaNil.nil&& (sceneConfigValue instanceof LuaTable)) {
			LuaTable sceneConfig = (LuaTable) sceneConfigValue;
			Object value = CommonUtil.convertToType(sceneConfig.getTable(anchorTypeKey), 1, (double)anchorType);
			anchorType = ((Double) value).intValue();
		}
		else {
			anchorType = -1;
		}
		
		return anchorType;
	}
}
