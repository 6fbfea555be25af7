// The example app: a form with a greeting, a line about the device and a button. A tap on the
// button counts the taps (kept in voltmx.store) and changes the greeting; a timer then updates the
// line below it.
var names = ["Volt", "MX"];

function greet() {
    return "Hello, " + names.map(function (n) { return n.toUpperCase(); }).join(" ");
}

var greeting = greet();

var frmHello = new voltmx.ui.Form2({id: "frmHello", skin: "slForm"}, {}, {});
var lblHello = new voltmx.ui.Label({id: "lblHello", text: greeting, skin: "slLabel",
    left: "10%", top: "40dp", width: "80%", height: "40dp"}, {}, {});
var lblDevice = new voltmx.ui.Label({id: "lblDevice", skin: "slLabel",
    text: voltmx.i18n.getLocalizedString("greeting") + " from " + voltmx.os.deviceInfo().name,
    left: "10%", top: "90dp", width: "80%", height: "40dp"}, {}, {});
var btnHello = new voltmx.ui.Button({id: "btnHello", text: "Say goodbye", skin: "slButtonGlossBlue",
    left: "10%", top: "150dp", width: "80%", height: "48dp", onClick: sayGoodbye}, {}, {});
frmHello.add(lblHello, lblDevice, btnHello);
frmHello.show();

function sayGoodbye() {
    var taps = (voltmx.store.getItem("taps") || 0) + 1;
    voltmx.store.setItem("taps", taps);
    lblHello.text = voltmx.i18n.getLocalizedString("farewell") + ", " + names.join(" ") + "!";
    voltmx.timer.schedule("tapped", function () {
        lblDevice.text = "Tapped " + taps + (taps == 1 ? " time" : " times");
    }, 0, false);
}
