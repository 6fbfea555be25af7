/*
 * Activity that drives a library through KonyLibrary and records what happens. onCreate starts
 * initialization, and its outcome lands in status through either the thrown exception or one of
 * the two init callbacks. openLibrary and askLibrary pass this activity as the result listener, so
 * every result the library sends is appended to results.
 */
package host;

import android.app.Activity;
import android.os.Bundle;

import com.wellato.library.KonyLibrary;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A host app's part in library mode, on the app's assets as the library: it initializes the
 * library, opens the library's activity with arguments, and asks the library's scripts for a
 * result without showing anything (headless mode). The library's results reach onLibraryResult.
 */
public class HostActivity extends Activity
        implements KonyLibrary.OnLibraryInitializationListener, KonyLibrary.OnLibraryResultListener {
    /** The AppID in the library's application.properties. */
    public static final String LIBRARY_ID = "hello";

    /**
     * Text of the latest init outcome: "initialized " plus the id, or "failed: " plus the
     * exception message or the error.
     */
    public String status = "not initialized";
    /**
     * Results in order of arrival; nothing here removes them.
     */
    public final List<Hashtable<String, Object>> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Uses the application context; this activity receives the init callbacks.
            KonyLibrary.initialize(LIBRARY_ID, getApplicationContext(), this);
        } catch (Exception e) {
            status = "failed: " + e.getMessage();
        }
    }

    @Override
    public void onLibraryInitSuccess(String libraryId) {
        status = "initialized " + libraryId;
    }

    @Override
    public void onLibraryInitFailed(String libraryId, Throwable error) {
        status = "failed: " + error;
    }

    /** Opens the library's screens with the arguments. */
    public void openLibrary(Hashtable<String, Object> arguments) throws Exception {
        KonyLibrary.start(LIBRARY_ID, this, arguments, null, this);
    }

    /** Hands the input to the library's headless callback; its answer comes to onLibraryResult. */
    public void askLibrary(Hashtable<String, Object> input) throws Exception {
        KonyLibrary.invokeInHeadlessMode(LIBRARY_ID, input, this);
    }

    @Override
    public void onLibraryResult(String libraryId, Hashtable<String, Object> libraryResult) {
        results.add(libraryResult);
    }
}
