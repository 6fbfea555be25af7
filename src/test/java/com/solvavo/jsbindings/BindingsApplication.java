/*
 * Sets KonyMain.jsBindingsEnabled before the app's own onCreate, so the JS bindings are on from
 * the start.
 */
package com.solvavo.jsbindings;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

/**
 * The app as it starts with EnableJSBindings=true in its application.properties: the flag that
 * StartupInitializer would set is on before the program starts (the example app's properties do
 * not turn it on). Tests of the bound classes run on it (@Config(application = ...)).
 */
public class BindingsApplication extends KonyApplication {
    @Override
    public void onCreate() {
        // This must come before super.onCreate, when the app starts up.
        KonyMain.jsBindingsEnabled = true;
        super.onCreate();
    }
}
