/*
 * Registers the script-facing API libraries by name without building them. getLibraries fills a
 * shared Hashtable with one LazyLibrary proxy per name and records how many names there are. A
 * proxy holds only its interned name until createInstance, configureInstance or execute first
 * calls getDelegate, which builds the real library chosen by that name and keeps it for every
 * later call. The metadata getters read the delegate that has already been built. Names are
 * compared by reference, which works because both the constants and the stored name are interned.
 */
package com.solvavo.android;

import com.solvavo.api.filters.FilterFactoryLib;
import com.solvavo.api.filters.FilterLib;
import com.solvavo.api.net.DOMDocumentLibrary;
import com.solvavo.api.net.DOMParserLibrary;
import com.solvavo.api.net.EventTargetLibrary;
import com.solvavo.js.api.ARRendererLibrary;
import com.solvavo.js.api.AccelerometerLib;
import com.solvavo.js.api.ApmMetricsJSLib;
import com.solvavo.js.api.ApmServiceLib;
import com.solvavo.api.ApiHost;
import com.solvavo.js.api.AutomationLibrary;
import com.solvavo.js.api.BottomSheetLibrary;
import com.solvavo.js.api.BrowserSettingsLib;
import com.solvavo.js.api.CalendarLib;
import com.solvavo.js.api.CameraLib;
import com.solvavo.js.api.CanvasLib;
import com.solvavo.js.api.ContactLib;
import com.solvavo.js.api.CordovaWebWidgetLib;
import com.solvavo.js.api.CryptoLib;
import com.solvavo.js.api.DataGridLib;
import com.solvavo.js.api.DatabaseLib;
import com.solvavo.js.api.DsLib;
import com.solvavo.js.api.FileJSLib;
import com.solvavo.js.api.FileListLib;
import com.solvavo.js.api.FileSystemJSLib;
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;
import com.solvavo.js.api.CameraWidgetLib;
import com.solvavo.js.api.GlobalLib;
import com.solvavo.js.api.HttpRequestLib;
import com.solvavo.js.api.HybridLib;
import com.solvavo.js.api.I18nLib;
import com.solvavo.js.api.ImageClassifierLib;
import com.solvavo.js.api.ImageOverlayLib;
import com.solvavo.js.api.IoUnzipLib;
import com.solvavo.js.api.KeyChainLib;
import com.solvavo.js.api.KonyLib;
import com.solvavo.js.api.LanguageLib;
import com.solvavo.js.api.LocalAuthenticationLib;
import com.solvavo.js.api.LocationLib;
import com.solvavo.js.api.ModulesLib;
import com.solvavo.js.api.NetHeaderMapJSLib;
import com.solvavo.js.api.PaymentNamespaceLib;
import com.solvavo.js.api.LocalNotificationLib;
import com.solvavo.js.api.LocalStorageLib;
import com.solvavo.js.api.MLCameraLib;
import com.solvavo.js.api.MvcLib;
import com.solvavo.js.api.MapViewLib;
import com.solvavo.js.api.MapServiceLib;
import com.solvavo.js.api.NfcLib;
import com.solvavo.js.api.JsNfcTagLib;
import com.solvavo.js.api.NativeContainerLib;
import com.solvavo.js.api.PhoneInfoLib;
import com.solvavo.js.api.NotificationSettingsLib;
import com.solvavo.js.api.OsNamespaceLib;
import com.solvavo.js.api.ResultSink;
import com.solvavo.js.api.PickerViewLib;
import com.solvavo.js.api.PushLib;
import com.solvavo.js.api.RawBytesLib;
import com.solvavo.js.api.ReactNativeLib;
import com.solvavo.js.api.SafetyNetLib;
import com.solvavo.js.api.SegmentedUI2Lib;
import com.solvavo.js.api.SegmentedUILib;
import com.solvavo.js.api.TabPaneLib;
import com.solvavo.js.api.TextBox2Lib;
import com.solvavo.js.api.ThemeLib;
import com.solvavo.js.api.ScriptCache;
import com.solvavo.js.api.ToastLib;
import com.solvavo.js.api.TransformLib;
import com.solvavo.js.api.UiLib;
import com.solvavo.js.api.WearableLibrary;
import com.solvavo.js.api.BrowserWidgetLibrary;
import com.solvavo.js.api.WidgetLib;
import com.solvavo.js.api.WorkerLib;
import com.solvavo.js.api.CollectionViewLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import app.media.ForceTouchLib;
import app.media.GmsLibrary;
import app.media.ImageFactoryLib;
import app.media.ImageLib;
import app.media.MediaFactoryLib;
import app.media.MediaLib;
import app.media.RecordLib;

/**
 * Each instance stands for one library name and forwards the Library and JSLibrary calls to a
 * delegate that it creates at most once, under its own monitor.
 */
public final class LazyLibrary extends JSLibrary {

	/**
	 * The names in this declaration are string literals and so are already interned, which lets
	 * getDelegate compare them with == against the interned libraryName. Each one is used twice,
	 * as a Hashtable key in getLibraries and as a selector in getDelegate.
	 */
	private static String konyName = "kony", 
		applicationName = "application", 
		formName = "Form",
		locationName = "location", 
		i18nName = "i18n", 
		storeName = "store", 
		netName = "net", 
		themeName = "theme",
		widgetName = "Widget",
		globalName = "global",
		cryptoName = "crypto",
		dbName = "db",
		osName = "os",
		phoneName = "phone",
		animationTransformName = "AnimationTransform",

		langName = "lang",
		servicesName = "Services",
		metricsServiceName = "MetricsService",
		notificationSettingsName = "notificationsettings",
		localNotificationsName = "localnotifications",

		textBox2Name = "TextBox2", imageName = "image",
		imageClassName = "Image", filterName = "filter", filterClassName = "Filter", mapName = "map";

	private static String nativeContainerName = "NativeContainer";

	private static String localAuthenticationName = "localAuthentication";

	private static String ioName = "io";

	private static String cordovaBrowserName = "CordovaBrowser";

	private static String domParserName = "DOMParser";
	private static String domDocumentName = "DOMDocument";
	private static String uploadName = "Upload";
	private static String mvcName = "mvc";

	private static String toastName = "Toast", mediaName = "media",
			mediaClassName = "Media", recordName = "Record",
			collectionViewName = "CollectionView",
			forceTouchName = "forcetouch";

	private static String pushName = "push";
	private static String timerName = "timer";
	
	/**
	 * Case matters for these keys. Camera and camera are separate entries: the capitalised one
	 * builds CameraWidgetLib and the lower-case one builds CameraLib. The same holds for Browser,
	 * Calendar and TabPane next to lower-case names such as ui.
	 */
	private static String 
		browserName = "Browser", 
		mapClassName = "Map", 
		segmentedUi2Name = "SegmentedUI2",
		calendarName = "Calendar",
		segmentedUiName = "SegmentedUI",
		uiName = "ui",
		accelerometerName = "accelerometer",
		cameraName = "camera", 
		pickerViewName = "PickerView", 
		tabPaneName = "TabPane",
		hybridName = "hybrid",
		dataGridName = "DataGrid",
		contactName = "contact",
		dsName = "ds",
		httpRequestName = "HttpRequest",
		formDataName = "FormData",
		cameraClassName = "Camera",
		fileSystemName = "FileSystem",
		fileName = "File",
		fileListName = "FileList",
		rawBytesName = "RawBytes",
    modulesName = "modules",
    workerName = "worker",
    flexContainerName = "FlexContainer";
	
    
	private static String pickerViewKey = "pickerview"
				,sliderName = "slider"
				,switchName = "switch"
				,dataGridKey = "datagrid"
				,calendarKey = "calendar"
				,tabPaneKey = "tabpane"
				,buttonName = "button"
				,textBoxName = "textbox"
				,textAreaName = "textarea"
				,flexContainerKey = "flexcontainer"
				,flexScrollContainerName = "flexscrollcontainer"
				,gestureName = "gesture"
				,browserKey = "browser"
				,mapKey = "map"
				,richTextName = "richtext"
				,boxName = "box"
				,playbackName = "playback"
				,cameraKey = "camera"
				,webSocketName = "webSocket"
				,pageObjectModelName = "pageObjectModel";
	
	/**
	 * Null until the first getLibraries call builds it; every later call returns this same table.
	 */
	private static Hashtable<String, Object> libraryInstances;

	private static String wearableName = "wearable";

	private static String bottomSheetName = "BottomSheet";

	private static String paymentName = "payment";

	private static String keychainName = "keychain";

	private static String automationInJsContextName ="AutomationInJSContext";

	private static String browserSettingsName ="BrowserSettings";

	private static String image2Name = "Image2";

	private static String reactNativeName = "reactNative";

	private static String canvasName = "Canvas";

	private static String imageClassifierName = "ImageClassifier";

	private static String mlCameraName = "MLCamera";

	private static String arRendererName = "ARRenderer";

	private static String safetyNetName = "safetynet";

	private static String gmsName = "gms";

  private static String nfcName = "nfc";

  private static String jsNfcTagName = "JSNFCTag";

	private static String automationName = "automation";
	
	private static String globalClassName = "Global";

	private static String deviceName = "device";

	private static String widgetKeyName = "widget";

	private static String segmentedUiKeyName = "segmentedui";
	private static String alertName = "alert";

	private static String appMenuName = "appmenu";

	private static String checkBoxGroupName = "checkboxgroup";

	private static String radioButtonGroupName = "radiobuttongroup";

	private static String listBoxName = "listbox";

	/**
	 * The constructor is private, so only getLibraries creates proxies. Interning gives the stored
	 * name the same reference as the matching constant, so the == checks in getDelegate still
	 * succeed when the caller passes a string built at run time instead of the constant itself.
	 */
	private LazyLibrary(final String libraryName) {
		this.libraryName = libraryName.intern();
	}

	/**
	 * Set once in the constructor and never changed. It alone decides which delegate getDelegate
	 * builds.
	 */
	private String libraryName;

	/**
	 * Null until getDelegate builds it. For a name that getDelegate does not recognise it stays
	 * null, so each later call runs the branch chain again and logs again.
	 */
	private Library delegate;

	@Override
	public final  String[] getMethods() {
		// Reads the delegate field directly instead of going through getDelegate. It therefore has
		// a value only after createInstance, configureInstance or execute has built the delegate.
		return delegate.getMethods();
	}

	@Override
	public final  String[] getProperties() {
		// Needs the delegate to be built already, as getMethods does. The cast also requires the
		// delegate to be a JSLibrary; otherwise a ClassCastException is thrown.
		return ((JSLibrary) delegate).getProperties();
	}

	@Override
	public final  String getNameSpace() {
		// Also reads the delegate field directly, so it depends on the delegate having been built
		// earlier.
		return delegate.getNameSpace();
	}

	@Override
	public final  Library[] getClasses() {
		// Returns the delegate's own array unchanged; the classes it lists are not wrapped in
		// proxies.
		return ((JSLibrary) delegate).getClasses();
	}

	@Override
	public final  Object createInstance(final Object[] args) {
		// Goes through getDelegate, so this call can trigger the first creation of the real
		// library.
		return ((JSLibrary) getDelegate()).createInstance(args);
	}

	@Override
	public final Object createInstance(final Object[] args, final long context) {
	    // Behaves like the one-argument form and passes the context value through untouched.
	    return ((JSLibrary) getDelegate()).createInstance(args, context);
	}

	@Override
	public final void configureInstance(final Object obj) {
		((JSLibrary) getDelegate()).configureInstance(obj);
	}

	@Override
	public final Object[] execute(final String methodName, final Object[] params) {
		// Interns the method name so that equal text always reaches the delegate as one and the
		// same String reference. This matches the reference-equality style used for library names.
		// A name not seen before is added to the intern pool.
		return getDelegate().execute(methodName.intern(), params);
	}

	/**
	 * Builds the delegate at most once per proxy by double-checked locking. The check outside the
	 * lock skips synchronisation once the delegate exists. The second check inside
	 * synchronized(this) stops two threads that both saw null from each building a delegate.
	 * Returns null when the name matches no branch.
	 */
	private Library getDelegate() {
		if (delegate == null) {
			synchronized (this) {
				// Double checked locking
	            if (delegate == null) {
	            	String libName = libraryName;
	            	// Every branch compares references, not contents, and depends on the interning
	            	// done in the constructor. For example, an execute call on the proxy stored
	            	// under "kony" arrives with libName identical to konyName, so the first branch
	            	// builds a KonyLib.
	            	if (libName == konyName) {
	            		delegate = new KonyLib();
	            	} else if (libName == applicationName) {
	            		delegate = new ApiHost();
	            	} else if (libName == formName) {
	            		delegate = new FormJSLib();
	            	} else if (libName == locationName) {
	            		delegate = new LocationLib();
	            	} else if (libName == i18nName) {
	            		// Only the i18n, net, contact and ds libraries receive the application
	            		// context from KonyMain; every other delegate is built with no constructor
	            		// argument.
	            		delegate = new I18nLib(KonyMain.getAppContext());
	            	} else if (libName == storeName) {
	            		delegate = new LocalStorageLib();
					} else if (libName == netName) {
	            		// The key does not have to match the class it builds: net builds
	            		// PhoneInfoLib, phone builds ResultSink, timer builds ScriptCache and
	            		// FormData builds NetHeaderMapJSLib.
	            		delegate = new PhoneInfoLib(KonyMain.getAppContext());
					} else if (libName == themeName) {
	            		delegate = new ThemeLib();
					} else if (libName == widgetName) {
	            		delegate = new WidgetLib();
					} else if (libName == globalName) {
	            		delegate = new GlobalLib();
					} else if (libName == cryptoName) {
	            		delegate = new CryptoLib();
					} else if (libName == dbName) {
	            		delegate = new DatabaseLib();
					} else if (libName == osName) {
	            		delegate = new OsNamespaceLib();
					} else if (libName == phoneName) {
	            		delegate = new ResultSink();
					} else if (libName == pushName) {
            			delegate = new PushLib();
          			} else if (libName == timerName) {
            			delegate = new ScriptCache();
          			} else if (libName == browserName) {
            			delegate = new BrowserWidgetLibrary();
          			} else if (libName == mapClassName) {
            			delegate = new MapViewLib();
					} else if (libName == segmentedUi2Name) {
            			delegate = new SegmentedUI2Lib();
          			} else if (libName == calendarName) {
            			delegate = new CalendarLib();
          			} else if (libName == segmentedUiName) {
            			delegate = new SegmentedUILib();
          			} else if (libName == uiName) {
            			delegate = new UiLib();
          			} else if (libName == accelerometerName) {
            			delegate = new AccelerometerLib();
          			} else if (libName == cameraName) {
            			delegate = new CameraLib();
          			} else if (libName == pickerViewName) {
            			delegate = new PickerViewLib();
          			} else if (libName == tabPaneName) {
            			delegate = new TabPaneLib();
          			} else if (libName == hybridName) {
            			delegate = new HybridLib();
          			} else if (libName == dataGridName) {
            			delegate = new DataGridLib();
          			} else if (libName == contactName) {
            			delegate = new ContactLib(KonyMain.getAppContext());
          			} else if (libName == dsName) {
            			delegate = new DsLib(KonyMain.getAppContext());
          			} else if (libName == httpRequestName) {
            			delegate = new HttpRequestLib();
          			} else if (libName == formDataName) {
            			delegate = new NetHeaderMapJSLib();
          			} else if (libName == cameraClassName) {
            			delegate = new CameraWidgetLib();
          			} else if (libName == fileSystemName) {
            			delegate = new FileSystemJSLib();
          			} else if (libName == fileName) {
            			delegate = new FileJSLib();
          			} else if (libName == fileListName) {
            			delegate = new FileListLib();
          			} else if (libName == rawBytesName) {
            			delegate = new RawBytesLib();
                    } else if (libName == modulesName) {
                        delegate = new ModulesLib();
					} else if (libName == workerName) {
						delegate = new WorkerLib();
                    } else if (libName == flexContainerName) {
                        delegate = new FlexContainerJSLib();
                    } else if (libName == animationTransformName) {
						delegate = new TransformLib();
					} else if (libName == langName) {
            			delegate = new LanguageLib();
          			} else if (libName == servicesName) {
            			delegate = new ApmServiceLib();
          			} else if (libName == metricsServiceName) {
            			delegate = new ApmMetricsJSLib();
          			} else if (libName == notificationSettingsName) {
            			delegate = new NotificationSettingsLib();
          			} else if (libName == localNotificationsName) {
            			delegate = new LocalNotificationLib();
          			} else if (libName == textBox2Name) {
      					delegate = new TextBox2Lib();
      				} else if (libName == imageName) {
      					// A lower-case key and its capitalised twin pick different classes. image
      					// and Image build ImageFactoryLib and ImageLib, filter and Filter build
      					// FilterFactoryLib and FilterLib, map and Map build MapServiceLib and
      					// MapViewLib, and media and Media build MediaFactoryLib and MediaLib.
      					delegate = new ImageFactoryLib();
      				} else if (libName == imageClassName) {
      					delegate = new ImageLib();
      				} else if (libName == filterName) {
      					delegate = new FilterFactoryLib();
      				} else if (libName == filterClassName) {
      					delegate = new FilterLib();
      				} else if (libName == mapName) {
      					delegate = new MapServiceLib();
      				} else if (libName == nativeContainerName) {
      					delegate = new NativeContainerLib();
      				} else if (libName == localAuthenticationName) {
      					delegate = new LocalAuthenticationLib();
      				} else if (libName == ioName) {
      					delegate = new IoUnzipLib();
      				} else if (libName == cordovaBrowserName) {
      					delegate = new CordovaWebWidgetLib();
      				} else if (libName == domParserName) {
            			delegate = new DOMParserLibrary();
          			} else if (libName == domDocumentName) {
            			delegate = new DOMDocumentLibrary();
          			} else if (libName == uploadName) {
            			delegate = new EventTargetLibrary();
          			} else if (libName == mvcName) {
            			delegate = new MvcLib();
          			} else if (libName == toastName) {
            			delegate = new ToastLib();
          			} else if (libName == mediaName) {
            			delegate = new MediaFactoryLib();
          			} else if (libName == mediaClassName) {
            			delegate = new MediaLib();
          			} else if (libName == recordName) {
            			delegate = new RecordLib();
          			} else if (libName == collectionViewName) {
            			delegate = new CollectionViewLib();
					} else if (libName == forceTouchName) {
			            delegate = new ForceTouchLib();
          			} else if (libName == wearableName) {
			            delegate = new WearableLibrary();
					} else if (libName == bottomSheetName) {
						delegate = new BottomSheetLibrary();
					} else if (libName == paymentName) {
						delegate = new PaymentNamespaceLib();
					} else if (libName == keychainName) {
						delegate = new KeyChainLib();
					} else if (libName == automationInJsContextName) {
						delegate = new AutomationLibrary();
					} else if (libName == browserSettingsName) {
						delegate = new BrowserSettingsLib();
					} else if (libName == image2Name) {
						delegate = new ImageOverlayLib();
					} else if (libName == reactNativeName) {
						delegate = new ReactNativeLib();
					} else if (libName == canvasName) {
						delegate = new CanvasLib();
					} else if (libName == imageClassifierName) {
						delegate = new ImageClassifierLib();
					} else if (libName == mlCameraName) {
						delegate = new MLCameraLib();
					} else if (libName == arRendererName) {
						delegate = new ARRendererLibrary();
					} else if (libName == safetyNetName) {
						delegate = new SafetyNetLib();
					} else if (libName == gmsName) {
						delegate = new GmsLibrary();
					} else if (libName.equals(nfcName)){
            delegate = new NfcLib();
          } else if (libName.equals(jsNfcTagName)) {
            delegate = new JsNfcTagLib();
          } else {
            // An unknown name is logged at level 1 and the delegate stays null, so the caller gets
            // null back and the next call tries the whole chain again.
            KonyApplication.getInstance().log(1, "KonyAPILibrary", "Initializing " + libraryName + " library failed");
          }
	            }
			}
		}

		// After a successful build, every later call on this proxy returns this same delegate.
		return delegate;
	}

	/**
	 * Builds the name-to-proxy table on the first call and returns that same table on later calls.
	 */
	public static Hashtable<String, Object> getLibraries() {
		if (libraryInstances == null) {
			ArrayList<String> libraryNames = new ArrayList<>();
			// Every name in this list needs a matching branch in getDelegate; otherwise its proxy
			// exists, but any call through it finds a null delegate. The reverse also holds: a
			// branch whose name is missing here is never reached, because proxies are created only
			// in this method. The names must also stay distinct.
			libraryNames.addAll(Arrays.asList(new String[] {
					konyName,
					applicationName,
					formName,
					locationName,
					i18nName,
					storeName,
					netName,
					themeName,
					widgetName,
					globalName,
					cryptoName,
					dbName,
					osName,
					phoneName,
					pushName,
					timerName,
					browserName,
					mapClassName,
					segmentedUi2Name,
					calendarName,
					segmentedUiName,
					uiName,
					accelerometerName,
					cameraName,
					pickerViewName,
					tabPaneName,
					hybridName,
					dataGridName,
					contactName,
					dsName,
					httpRequestName,
					formDataName,
					cameraClassName,
					fileSystemName,
					fileName,
					fileListName,
					rawBytesName,
                    modulesName,
					workerName,
                    flexContainerName,
					animationTransformName,
					langName,
					servicesName,
					metricsServiceName,
					notificationSettingsName,
					localNotificationsName,
					textBox2Name,
					imageName,
					imageClassName,
					filterName,
					filterClassName,
					mapName,
					nativeContainerName,
					localAuthenticationName,
					ioName,
					cordovaBrowserName,
					domParserName,
					domDocumentName,
					uploadName,
					mvcName,
					toastName,
					mediaName,
					mediaClassName,
					recordName,
					collectionViewName,
					forceTouchName,
					wearableName,
					bottomSheetName,
					paymentName,
					keychainName,
					automationInJsContextName,
					browserSettingsName,
					image2Name,
					reactNativeName,
					canvasName,
					imageClassifierName,
					mlCameraName,
					arRendererName,
					safetyNetName,
					gmsName,
          nfcName,
          jsNfcTagName
			}));

			// The table is filled in this local variable and assigned to libraryInstances only
			// after every entry is in place, so this method never returns a partly filled table.
			Hashtable<String, Object> libs = new Hashtable<>();

			// Taken from the list size, not the table size. The two agree only while the names are
			// distinct, because a repeated name would overwrite its earlier Hashtable entry but
			// would still be counted here.
			KonyJavaScriptVM.librariesLength = libraryNames.size();

			for (int i = 0; i < libraryNames.size(); i++) {
				// Each key gets its own proxy, and no library is built at this point. Filling the
				// table therefore stays cheap however many names are listed.
				libs.put(libraryNames.get(i), new LazyLibrary(libraryNames.get(i)));
			}
			libraryInstances = libs;
		}

		return libraryInstances;
	}
}
