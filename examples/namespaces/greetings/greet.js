// A module of the example app, loaded with voltmx.modules.load("greetings").
function greetIn(locale) {
    voltmx.i18n.setCurrentLocale(locale);
    return voltmx.i18n.getLocalizedString("greeting");
}
