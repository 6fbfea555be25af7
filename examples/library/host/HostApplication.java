/*
 * Application subclass whose onCreate does nothing, not even the superclass's, so the library
 * runtime is not started at launch.
 */
package host;

import com.solvavo.android.KonyApplication;

/**
 * The host app's application. It holds the library's runtime (KonyApplication) without starting
 * it: the library starts when the host calls KonyLibrary.initialize.
 */
public class HostApplication extends KonyApplication {
    @Override
    public void onCreate() {
    }
}
