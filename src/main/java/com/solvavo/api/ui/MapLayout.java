/*
 * Abstract base of a map widget, built on LinearLayout, that holds the state every concrete map
 * shares: the kept layout params, the annotation, polygon and polyline lists, the Lua source table
 * or raw source string, and one slot per listener. Shared steps run here in a fixed order.
 * Map-specific work such as annotations, the camera, overlays and lifecycle is left to abstract
 * methods. The size setters edit the kept params and post a runnable that applies them later on
 * the UI thread.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.media.DataGridHost;
import media.OverlayManager;

import com.google.android.gms.maps.model.Marker;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.LayoutDefaults;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class MapLayout extends LinearLayout implements KonyWebHost, BackgroundAware, DataGridHost {
	/**
	 * Kept across calls so that the size, padding and full-screen setters can each change part of
	 * it and reapply the same object. It starts as wrap_content in both directions, and
	 * setFullScreen(true) replaces it with a new object.
	 */
	protected LayoutParams layoutParams;
	protected OverlayManager overlayManager;
	/**
	 * After setSource returns, exactly one of sourceTable and rawSource is non-null. Before the
	 * first call, both are null.
	 */
	protected LuaTable sourceTable;
	protected String rawSource;
	protected InfoClickListener infoClickListener;
	Context context;
	DataSource mapListener = null;
	private int defaultZoom = 15;
	protected int mapType = 1;
	protected boolean clickable = true;
	protected String mapId = null;
	protected int viewId = 0;
	/**
	 * Never null: the list starts empty, and setAnnotations turns a null argument into a new empty
	 * list. insertAnnotation reads its size to find the last index.
	 */
	protected ArrayList<Annotation> annotations = new ArrayList<Annotation>();
	ArrayList<Annotation> polygonList = new ArrayList<Annotation>();
	ArrayList<Annotation> polylineList = new ArrayList<Annotation>();
	protected InfoWindowAdapter infoWindowAdapter;
	protected TableListener tableListener;
	protected ActionListener actionListener;
	protected CameraListener cameraListener;
	protected MapLoadedListener mapLoadedListener;
	protected RenderListener renderListener;
	protected MarkerClickListener markerClickListener;
	protected String defaultColor = "FF0000FF";
	protected String defaultLineWidth = "3";
	/**
	 * Source type codes. setSource and applySourceTable write 0.0, matching SOURCE_TYPE_DEFAULT,
	 * into a sourced table that has no sourceType.
	 */
	public static int SOURCE_TYPE_DEFAULT = 0, SOURCE_TYPE_URL = 1, SOURCE_TYPE_RESOURCE = 2, SOURCE_TYPE_CUSTOM = 3;
	/**
	 * Anchor codes, stored in Lua tables as doubles. ANCHOR_BOTTOM, which is 6, is the anchor
	 * written into a sourced table that has none.
	 */
	public static int ANCHOR_NONE = 0, ANCHOR_TOP_LEFT = 1, ANCHOR_BOTTOM_RIGHT = 2, ANCHOR_CENTER = 3, ANCHOR_TOP = 4, ANCHOR_LEFT = 5, ANCHOR_BOTTOM = 6, ANCHOR_RIGHT = 7, ANCHOR_TOP_RIGHT = 8;
	public static String ANCHOR_KEY = "anchor";
	public static String SOURCE_KEY = "source";
	public static String SOURCE_TYPE_KEY = "sourceType";
	public static String CIRCLE_CONFIG_KEY = "circleConfig";
	public static String FILL_COLOR_KEY = "fillColor";
	public static String LOCATIONS_KEY = "locations";
	public static String POLYLINE_CONFIG_KEY = "polylineConfig";
	public static String LINE_COLOR_KEY = "lineColor";
	public static String LINE_WIDTH_KEY = "lineWidth";
	public static String RADIUS_KEY = "radius";
	public static String POLYGON_CONFIG_KEY = "polygonConfig";
	public static String INNER_POLYGONS_KEY = "innerPolygons";
	public static String CENTER_LOCATION_KEY = "centerLocation";
	public static String NAVIGATE_AND_ZOOM_KEY = "navigateAndZoom";
	public static String ID_KEY = "id";
	Hashtable<String, LuaTable> locationCache = new Hashtable<String, LuaTable>();
	public Boolean updating = Boolean.FALSE;
	private String normalMapTypeName = "Normal";
	private String satelliteMapTypeName = "Satellite";
	private String streetMapTypeName = "Street";
	private String trafficMapTypeName = "Traffic";

	public MapLayout(Context context) {
		super(context);
		this.context = context;
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	public final void applyLayoutParams() {
		setLayoutParams(this.layoutParams);
	}

	@Override
	protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
		super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
	}

	/**
	 * Runs prepareMap first, then clearAnnotations while the field still refers to the old list,
	 * and only then swaps in the new list and sets clustering. The boolean that prepareMap returns
	 * is not checked.
	 */
	public final void setAnnotations(ArrayList<Annotation> annotations, Boolean clusteringEnabled) {
		prepareMap();
		clearAnnotations();
		if (annotations == null)
			this.annotations = new ArrayList<MapLayout.Annotation>();
		else
			this.annotations = annotations;
		setClusteringEnabled(clusteringEnabled);
	}

	/**
	 * The height is written at once but applied later: post queues the runnable on the view's UI
	 * message queue, so several size calls made before it runs are all applied together with their
	 * latest values.
	 */
	public final void setHeight(int height) {
		this.layoutParams.height = height;
		this.post(new HeightLayoutRunnable(this));
	}

	/**
	 * Same deferred apply as setHeight, for the width.
	 */
	public final void setWidth(int width) {
		this.layoutParams.width = width;
		this.post(new WidthLayoutRunnable(this));
	}

	public final void setWrapContent(boolean wrapContent) {
		this.layoutParams.width = LayoutParams.WRAP_CONTENT;
	}

	@Override
	public final long getDefaultWidth() {
		return LayoutDefaults.getDefaultLength("MapWidth");
	}

	@Override
	public final long getDefaultHeight() {
		return LayoutDefaults.getDefaultLength("MapHeight");
	}

	/**
	 * A Lua table that has a "source" key gets defaults filled in place: a missing "sourceType"
	 * becomes 0.0 and a missing "anchor" becomes 6.0. For example, {source="pin.png"} ends as
	 * {source="pin.png", sourceType=0.0, anchor=6.0}. The argument must not be null, because any
	 * value that is not a table reaches toString.
	 */
	public final void setSource(Object source) {
		if (source instanceof LuaTable) {
			sourceTable = (LuaTable) source;
			rawSource = null;
			if (sourceTable != null && sourceTable.map.containsKey("source")) {
				if (!sourceTable.map.containsKey("sourceType")) {
					sourceTable.setTable("sourceType", 0.0);
				}
				if (!sourceTable.map.containsKey("anchor")) {
					sourceTable.setTable("anchor", (double) MapLayout.ANCHOR_BOTTOM);
				}
			}
		} else {
			sourceTable = null;
			rawSource = source.toString();
		}
	}

	public final void setInfoClickListener(InfoClickListener listener) {
		infoClickListener = listener;
	}

	/**
	 * These compare string contents, so any string equal to a name field matches. Any other
	 * string, and the "Street" name, passes -1 to setMapTypeId.
	 */
	public final void setMapType(String kv) {
		// The local mapType shadows the field, so only setMapTypeId receives the code: Normal
		// gives 1, Satellite 2 and Traffic 6. A null name also gives -1, because equals on a name
		// field returns false for null.
		int mapType = -1;
		if (normalMapTypeName.equals(kv)) {
			mapType = 1;
		} else if (satelliteMapTypeName.equals(kv)) {
			mapType = 2;
		} else if (trafficMapTypeName.equals(kv)) {
			mapType = 6;
		}
		setMapTypeId(mapType);
	}

	private boolean fullScreen = false;

	/**
	 * True installs a new match_parent object. False keeps the current object and sets only its
	 * height to three quarters of the screen height, using integer division, for example 1920 * 3
	 * / 4 = 1440. Neither branch calls setLayoutParams, so the view sees the change only when the
	 * params are next applied.
	 */
	public final void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
		if (fullScreen) {
			this.layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		} else {
			this.layoutParams.height = KonyMain.getActContext().getScreenHeight() * 3 / 4;
		}
	}

	/**
	 * A null source first resets the map to an empty annotation list with clustering on, on the
	 * calling thread. Every call, a null one included, then starts a new loader thread that gets
	 * this layout and the source.
	 */
	public final void loadAsync(String source) {
		if (source == null) {
			setAnnotations(null, true);
		}
		Thread t = new Thread(new AsyncLoadRunnable(this, source));
		t.start();
	}

	private Rect padding = null;

	/**
	 * Expects at least four values, in left, top, right, bottom order. The params are set right
	 * away rather than posted.
	 */
	public final void setPadding(int[] paddings) {
		padding = new Rect();
		padding.left = paddings[0];
		padding.top = paddings[1];
		padding.right = paddings[2];
		padding.bottom = paddings[3];
		LayoutUtil.applyPadding(paddings, this, this.layoutParams);
		setLayoutParams(this.layoutParams);
	}

	/**
	 * With stableViewIds on, the id comes from getViewId. Otherwise it is the absolute hashCode of
	 * mapId, which needs a non-null mapId. Math.abs leaves Integer.MIN_VALUE unchanged, so that
	 * one hash gives a negative id.
	 */
	public final void setMapId(String mapId) {
		this.mapId = mapId;
		if (KonyMain.stableViewIds) {
			this.viewId = KonyMain.getViewId(this.mapId);
		} else {
			this.viewId = Math.abs(mapId.hashCode());
		}
		this.setId(this.viewId);
	}

	public final void setActionListener(ActionListener listener) {
		actionListener = listener;
	}

	public final void setMarkerClickListener(MarkerClickListener listener) {
		markerClickListener = listener;
	}

	public final void setOverlayManager(OverlayManager overlayManager) {
		this.overlayManager = overlayManager;
	}

	public final void setInfoWindowAdapter(InfoWindowAdapter infoWindowAdapter) {
		this.infoWindowAdapter = infoWindowAdapter;

	}

	public final void setTableListener(TableListener tableListener) {
		this.tableListener = tableListener;
	}

	public final void setCameraListener(CameraListener cameraListener) {
		this.cameraListener = cameraListener;
	}

	public final void setMapLoadedListener(MapLoadedListener mapLoadedListener) {
		this.mapLoadedListener = mapLoadedListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the view is disabled, touches are reported as consumed without reaching the
		// children, so the map gets no gestures. Key events below follow the same rule.
		if (this.isEnabled()) {
			return super.dispatchTouchEvent(ev);
		} else {
			return true;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
		if (this.isEnabled()) {
			return super.dispatchKeyEvent(ev);
		} else {
			return true;
		}
	}

	@Override
	public final void setDataSource(DataSource listener) {
		this.mapListener = listener;
	}

	public final void setRenderListener(RenderListener renderListener) {
		this.renderListener = renderListener;
	}

	public abstract boolean isInitialized();

	public void applyTable(LuaTable klv, boolean preserveView) {
	}

	public void updateOverlayTable(LuaTable klv, boolean preserveView) {
	}

	/**
	 * With navigation or preserveZoom, the annotation goes through updateAnnotation, and then
	 * moveAnnotation gets annotations.size() - 1, the last index: 3 for a list of four, and -1 for
	 * an empty list. Otherwise the annotation is only added. A null annotation does nothing.
	 */
	public final void insertAnnotation(Annotation annotation, boolean preserveZoom, boolean shouldNavigate) {
		if (annotation != null) {
			if (shouldNavigate || preserveZoom) {
				this.updateAnnotation(annotation);
				moveAnnotation(annotations.size() - 1, preserveZoom);
			} else {
				addAnnotation(annotation);

			}
		}
	}

	public abstract void setZoomEnabled(boolean zoomEnabled);

	public void setCompassEnabled(Boolean status) {
	}

	public abstract void setScrollEnabled(boolean trueOrFalse);

	public void setInfoTitle(String header) {
	}

	public void setInfoSnippet(String snippet) {
	}

	public abstract void setMapTypeId(int style);

	public abstract void setTrafficEnabled(boolean trueOrFalse);

	public abstract void setCenter(String location);

	public abstract void updateAnnotation(Annotation annotation);

	public abstract void addAnnotation(Annotation annotation);

	public abstract void removeAnnotation(Annotation annotation);

	public abstract void setTiltEnabled(boolean trueOrFalse);

	public abstract void setMapAlpha(float opacity);

	public abstract void setRotateEnabled(boolean trueOrFalse);

	public abstract void selectAnnotation(Annotation annotation);

	public abstract void clearAnnotations();

	public abstract void moveAnnotation(int annotationIndex, boolean preserveZoom);

	public abstract void setClusteringEnabled(Boolean trueOrFalse);

	public abstract void showInfoWindow(Annotation annotation);

	public abstract void hideInfoWindow(Annotation annotation);

	public abstract void bringToFront(Annotation annotation);

	public abstract void setAnnotationVisible(Annotation annotation);

	public abstract void setOverlayProperty(Object overlay, Object overlayImpl);

	public abstract void clear();

	public interface ActionListener {
		public void onAction(LuaTable klv);
	}

	public interface TableListener {
		public void onTableUpdated(LuaTable klv);
	}

	/**
	 * May return null. AnnotationViewRunnable then sets the annotation's visible attribute to
	 * false and resets it instead of showing a window.
	 */
	public interface InfoWindowAdapter {
		public View getInfoContents(Hashtable data);
	}

	public interface InfoClickListener {
		public void onInfoClick(Annotation annotation);
	}

	public interface CameraListener {
		public void onCameraChanged(LuaTable klv);
	}

	public interface MapLoadedListener {
		public void onReady();
	}

	public interface MarkerClickListener {
		public void onMarkerClick(Annotation annotation);
	}

	public interface RenderListener {
		public void onRendered();
	}

	public abstract void setCameraConfig(LuaTable cameraConfig);

	public abstract void setOverlayTable(LuaTable circleTable1, boolean isCircleOverlay) ;

	public abstract View getMapView();
	
	@Override
	public String getLabel(){
		return "KonyMap";
	}

	public abstract void onResume();
	
	public abstract void onPause();

	public abstract void setMapStyle(String mapStyle);
	
	public abstract void setWeight(float weight);
	public abstract void setRegion(LuaTable region);
	
	public abstract void cleanup();
	
	public abstract LuaTable getLocations();

	public abstract void setMapLabel(boolean enabled, String label);
	
	public abstract void onDestroy();

	public abstract void onLowMemory();
	
	public abstract boolean prepareMap();

	protected abstract void initMap();

	/**
	 * Class to represent an annotation on a map view
	 * 
	 */
	public final class Annotation {
		public String annotationId;
		/**
		 * Stored as float. Near 52 degrees the gap between adjacent float values is 2^-18, about
		 * 3.8e-6 degrees, or roughly 0.4 m of latitude.
		 */
		public float latitude;
		public float longitude;
		public String iconSource;
		public String iconSourceType;
		public boolean infoEnabled;
		public boolean visible;
		public View view;
		/**
		 * Content and snippet each hold either a table or text, never both: setContent and
		 * setSnippet clear the other field of the pair.
		 */
		public String contentText = null;
		public LuaTable contentTable = null;
		public String snippetText = null;
		public LuaTable snippetTable = null;
		private Object marker;
		private View markerView;
		private boolean viewReady;
		private String infoText = null;
		private LuaTable userData;
		private boolean infoVisible = false;
		private MapLayout owner = MapLayout.this;
		public Hashtable infoData;
		public boolean anchored;
		public boolean touchable;
		public Double zIndex;

		/**
		 * New annotations start visible, unanchored and with their info hidden. The public view
		 * field cleared here is separate from markerView, which getView and setView use.
		 */
		public Annotation(String id, float lat, float lon, String iconSource, String sourceType, boolean infoEnabled, Hashtable data, boolean touchable,
				Double zIndex) {
			this.annotationId = id;
			this.latitude = lat;
			this.longitude = lon;
			this.iconSource = iconSource;
			this.iconSourceType = sourceType;
			this.infoEnabled = infoEnabled;
			this.visible = true;
			this.view = null;
			this.infoData = data;
			this.anchored = false;
			this.touchable = touchable;
			this.zIndex = zIndex;
		}

		/**
		 * Nil or null leaves the current content untouched. contentTable is assigned before
		 * applySourceTable runs, so that method's identity check can tell which field holds the
		 * table. Text that is blank after trimming, such as "  ", is stored as null, which leaves
		 * both fields null.
		 */
		public final void setContent(Object content) {
			if (content == LuaNil.nil || content == null)
				return;
			if (content instanceof LuaTable) {
				contentTable = (LuaTable) content;
				applySourceTable(contentTable);
				contentText = null;
			} else {
				contentTable = null;
				contentText = content.toString();
				if (contentText.trim().equals(""))
					contentText = null;
			}
		}

		/**
		 * Adds the same sourceType and anchor defaults as setSource. A table without a "source"
		 * key clears the field that holds it: contentTable, or else snippetTable.
		 */
		private void applySourceTable(LuaTable content) {
			if (content != null && content.map.containsKey("source")) {
				if (!content.map.containsKey("sourceType")) {
					int sourceType = MapLayout.SOURCE_TYPE_DEFAULT;
					content.setTable("sourceType", 0.0);
				}
				if (!content.map.containsKey("anchor")) {
					content.setTable("anchor", (double) MapLayout.ANCHOR_BOTTOM);
				}
			} else if (content == contentTable)
				contentTable = null;
			else
				snippetTable = null;
		}

		/**
		 * Mirrors setContent for the snippet pair; nil or null keeps the current snippet.
		 */
		public final void setSnippet(Object snippet) {
			if (snippet == LuaNil.nil || snippet == null)
				return;
			if (snippet instanceof LuaTable) {
				snippetTable = (LuaTable) snippet;
				applySourceTable(snippetTable);
				snippetText = null;
			} else {
				snippetTable = null;
				snippetText = snippet.toString();
				if (snippetText.trim().equals(""))
					snippetText = null;
			}
		}

		public final Object getMarker() {
			return marker;
		}

		public final void setMarker(Marker marker2) {
			this.marker = marker2;
		}

		public final View getView() {
			return markerView;
		}

		public final void setView(View markerView) {
			this.markerView = markerView;
		}

		public final boolean isViewReady() {
			return viewReady;
		}

		/**
		 * AnnotationViewRunnable sets this to true once the adapter returns a view; nothing in
		 * this class sets it back.
		 */
		public final void setViewReady(boolean viewReady) {
			this.viewReady = viewReady;
		}

		public final String getInfoText() {
			return infoText;
		}

		public final void setInfoText(String infoText) {
			this.infoText = infoText;
		}

		public final LuaTable getUserData() {
			return userData;
		}

		/**
		 * AnnotationViewRunnable writes into this table when the adapter returns no view, so the
		 * table must be set before that path runs.
		 */
		public final void setUserData(LuaTable data) {
			this.userData = data;
		}

		public final boolean isInfoVisible() {
			return infoVisible;
		}

		/**
		 * Starts false. AnnotationViewRunnable shows the info view only when both this flag and
		 * infoEnabled are true.
		 */
		public final void setInfoVisible(boolean infoVisible) {
			this.infoVisible = infoVisible;
		}
	}
}
