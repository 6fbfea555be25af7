// Touches each of the runtime's 82 libraries once, by a call or a constructor, and writes each
// result to the log as "touched NAME: RESULT" (a library that throws gives its error code). The
// libraries that need a device or a service that is not here answer through their stand-ins;
// their callbacks write "NAME answered: ..." when they come.
var touched = [];

function show(value) {
    if (value === undefined || value === null || typeof value != "object") {
        return String(value);
    }
    try {
        var text = JSON.stringify(value);
        return text.length > 80 ? text.substring(0, 77) + "..." : text;
    } catch (e) {
        return "[object]";
    }
}

function touch(name, call) {
    var result;
    try {
        result = show(call());
    } catch (e) {
        result = "error " + e.code + " " + e.message;
    }
    touched.push(name);
    voltmx.print("touched " + name + ": " + result);
}

function answered(name) {
    return function () {
        voltmx.print(name + " answered: " + show(Array.prototype.slice.call(arguments)));
    };
}

var box = {left: "0dp", top: "0dp", width: "200dp", height: "100dp"};
function props(extra) {
    var all = {};
    for (var key in box) all[key] = box[key];
    for (var key in extra) all[key] = extra[key];
    return all;
}

// The app, its forms and widgets
touch("kony", function () { return voltmx.print("voltmx.print writes to the log"); });
touch("application", function () { return voltmx.application.dismissLoadingScreen(); });
var frm = new voltmx.ui.Form2({id: "frmAll", skin: "slForm"}, {}, {});
var flex = new voltmx.ui.FlexContainer(props({id: "flxAll", layoutType: 1}), {}, {});
var lbl = new voltmx.ui.Label(props({id: "lblAll", text: "All"}), {}, {});
touch("FlexContainer", function () { flex.add(lbl); return flex.widgets().length; });
touch("Form", function () { frm.add(flex); return frm.id; });
touch("Widget", function () { return voltmx.Widget.setVisibility(true); });
touch("ui", function () { return typeof voltmx.ui.createAnimation({"0": {opacity: 0}, "100": {opacity: 1}}); });
touch("AnimationTransform", function () { return typeof voltmx.ui.makeAffineTransform().rotate(45); });
touch("Toast", function () { return new voltmx.ui.Toast({text: "Hello", duration: 1}).show(); });
touch("mvc", function () { return _kony.mvc.destroyForm(frm); });
touch("lang", function () { return voltmx.lang.getUncaughtExceptionHandler(); });
touch("global", function () { voltmx.global.set("answer", 42); return voltmx.global.get("answer"); });
touch("timer", function () { return voltmx.timer.schedule("once", answered("timer"), 0, false); });
touch("i18n", function () { return voltmx.i18n.getCurrentLocale(); });
touch("theme", function () { return voltmx.theme.getCurrentTheme(); });
touch("modules", function () { voltmx.modules.load("greetings"); return typeof greetIn; });
touch("worker", function () { return typeof new voltmx.worker.WorkerThread("workers/square.js"); });
touch("AutomationInJSContext", function () { return voltmx.automation.getIPAddress(); });
touch("os", function () { return voltmx.os.deviceInfo().name; });
touch("net", function () { return voltmx.net.isNetworkAvailable(3); });

// Input, lists and containers
touch("TextBox2", function () { return typeof new voltmx.ui.TextBox2(props({id: "tbAll", text: "abc"}), {}, {}).getSelection; });
touch("Calendar", function () { return new voltmx.ui.Calendar(props({id: "calAll", dateComponents: [1, 1, 2030]}), {}, {}).clear(); });
touch("PickerView", function () {
    return new voltmx.ui.PickerView(props({id: "pvAll", masterData: [[["k1", "One"], ["k2", "Two"], 100]]}), {}, {}).setSelectedKey("k2", 0);
});
touch("TabPane", function () {
    return new voltmx.ui.TabPane(props({id: "tabAll"}), {}, {}).addTab("t1", "One", null,
        new voltmx.ui.FlexContainer(props({id: "flxTab"}), {}, {}));
});
touch("DataGrid", function () { return new voltmx.ui.DataGrid(props({id: "dgAll"}), {}, {}).removeAll(); });
touch("SegmentedUI2", function () { return new voltmx.ui.SegmentedUI2(props({id: "segAll", widgetDataMap: {lblAll: "text"}}), {}, {}).setData([]); });
touch("SegmentedUI", function () { return new voltmx.ui.SegmentedUI(props({id: "oldSegAll", widgetDataMap: {lblAll: "text"}}), {}, {}).setData([]); });
touch("CollectionView", function () { return new voltmx.ui.CollectionView(props({id: "cvAll"}), {}, {}).removeAll(); });
touch("NativeContainer", function () { return typeof new voltmx.ui.NativeContainer(props({id: "ncAll"}), {}, {}).getContainerView(); });
touch("BottomSheet", function () { return new voltmx.ui.BottomSheet({contentWidget: new voltmx.ui.FlexContainer(props({id: "flxSheet"}), {}, {})}).dismiss(); });
touch("Canvas", function () { return new voltmx.ui.Canvas(props({id: "cnvAll"}), {}, {}).clear(); });
touch("Image2", function () { return new voltmx.ui.Image2(props({id: "imgAll", src: "placeholder.png"}), {}, {}).addOverlayWidgets([]); });
touch("Map", function () { return new voltmx.ui.Map(props({id: "mapAll"}), {}, {}).clear(); });
touch("map", function () { return voltmx.map.decode("_p~iF~ps|U_ulLnnqC_mqNvxq`@").length; });

// Web
touch("Browser", function () { return new voltmx.ui.Browser(props({id: "brwAll", htmlString: "<p>Hi</p>"}), {}, {}).canGoBack(); });
touch("CordovaBrowser", function () { return new voltmx.ui.CordovaBrowser(props({id: "cdvAll"}), {}, {}).canGoBack(); });
touch("BrowserSettings", function () { return voltmx.ui.BrowserSettings.getSafeBrowsingPrivacyPolicyUrl(); });
touch("hybrid", function () { return voltmx.hybrid.registerHandler("ping", answered("hybrid")); });
touch("reactNative", function () { return voltmx.reactNative.setCallback(answered("reactNative")); });

// Storage and files
touch("store", function () { voltmx.store.setItem("seen", true); return voltmx.store.getItem("seen"); });
touch("ds", function () { voltmx.ds.write("seen", "yes"); return voltmx.ds.read("seen"); });
touch("db", function () { return typeof voltmx.db.openDatabase("all", "1.0", "All", 1024); });
touch("crypto", function () { return voltmx.crypto.createHash("sha256", "hello"); });
touch("keychain", function () { return keychain.retrieve({identifier: "none"}); });
var dataDir = voltmx.io.FileSystem.getDataDirectoryPath();
touch("FileSystem", function () { return typeof dataDir; });
var note = new voltmx.io.File(dataDir + "/note.txt");
touch("File", function () { note.createFile(); note.write("a note"); return note.exists(); });
touch("FileList", function () { return new voltmx.io.File(dataDir).getFilesList().item(0).isFile(); });
var text = new voltmx.types.RawBytes("text");
touch("RawBytes", function () { return text.readAsText(); });
touch("io", function () { return voltmx.io.unzip(dataDir + "/none.zip", dataDir); });
touch("camera", function () { return voltmx.camera.releaseRawBytes(new voltmx.types.RawBytes("shot")); });

// Network
var request = new voltmx.HttpRequest();
touch("HttpRequest", function () { request.open("GET", "http://localhost/"); return request.readyState; });
touch("Upload", function () { return request.upload.addEventListener("progress", answered("Upload")); });
touch("FormData", function () { var form = new voltmx.FormData(); form.append("a", "1"); return form.get("a"); });
var doc;
touch("DOMParser", function () { doc = new voltmx.DOMParser().parseFromString("<a><b>1</b><b>2</b></a>", "text/xml"); return typeof doc; });
touch("DOMDocument", function () { return doc.getElementsByTagName("b").length; });
var client;
touch("Services", function () { client = new voltmx.Services(); return client.initWithServiceDoc("key", "secret", {metricsUrl: "http://localhost/metrics"}); });
touch("MetricsService", function () { return client.getMetricsService().setUserId("all"); });

// Notifications, authentication and NFC
touch("localnotifications", function () { return voltmx.localnotifications.getNotifications(); });
touch("notificationsettings", function () { return voltmx.notificationsettings.createAction({id: "ok", label: "OK"}).actionId; });
touch("push", function () {
    voltmx.push.setCallbacks({onsuccessfulregistration: answered("push"), onfailureregistration: answered("push"),
        onlinenotification: answered("push"), offlinenotification: answered("push"),
        onsuccessfulderegistration: answered("push"), onfailurederegistration: answered("push")});
    return voltmx.push.register({senderid: "1234567890"});
});
touch("localAuthentication", function () { return voltmx.localAuthentication.getStatusForAuthenticationMode(0); });
touch("nfc", function () { return voltmx.nfc.isNfcAvailable(); });
touch("JSNFCTag", function () { return typeof new voltmx.nfc.JSNFCTag(); });
touch("forcetouch", function () { return voltmx.forcetouch.getQuickActionItems(); });

// Images and media
var picture;
touch("image", function () { picture = voltmx.image.createImage("placeholder.png"); return typeof picture; });
touch("Image", function () { return new voltmx.image.Image(text).getImageWidth(); });
var filter;
touch("filter", function () { filter = voltmx.filter.createFilter(); return typeof filter; });
touch("Filter", function () { filter.applyFilter({filterName: 1008, inputImage: picture}); return filter.getOutputImage().getImageWidth(); });
var player;
touch("media", function () { player = voltmx.media.createFromUri("http://localhost/none.mp3"); return typeof player; });
touch("Media", function () { return player.releaseMedia(); });
touch("Record", function () { return voltmx.media.record(new voltmx.io.File(dataDir + "/voice.m4a"), {onSuccess: answered("Record"), onFailure: answered("Record")}).releaseMedia(); });
touch("Camera", function () { return new voltmx.ui.Camera(props({id: "camAll"}), {}, {}).closeCamera(); });
touch("MLCamera", function () { return new voltmx.ui.MLCamera(props({id: "mlAll"}), {}, {}).stopDetection(); });
touch("ImageClassifier", function () {
    return new voltmx.ImageClassifier({modelPath: "models/colours_quant.model", labelsPath: "models/colours.txt",
        callback: answered("ImageClassifier")}).releaseResource();
});
touch("ARRenderer", function () { return new voltmx.ui.LuaAR(props({id: "arAll"}), {}, {}).stopRendering(); });

// Device and Google services (their stand-ins here)
touch("accelerometer", function () { return voltmx.accelerometer.retrieveOnce(answered("accelerometer"), answered("accelerometer")); });
touch("contact", function () { return voltmx.contact.find("a"); });
touch("phone", function () { return voltmx.phone.retrieveSMS(answered("phone"), {SMSListenerType: 23}); });
touch("location", function () { return voltmx.location.getCurrentPosition(answered("location"), answered("location"), {timeout: 5000}); });
touch("wearable", function () { return voltmx.wearable.getConnectedNodes(answered("wearable")); });
touch("safetynet", function () { return voltmx.safetynet.isVerifyAppsEnabled(answered("safetynet"), answered("safetynet")); });
touch("payment", function () { return payment.canWeMakePayment(answered("payment")); });
touch("gms", function () { return voltmx.gms.isGooglePlayServicesAvailable(); });

voltmx.print("Touched " + touched.length + " libraries");
