// The example app: builds a greeting from a list of names.
var names = ["Volt", "MX"];

function greet() {
    return "Hello, " + names.map(function (n) { return n.toUpperCase(); }).join(" ");
}

var greeting = greet();
