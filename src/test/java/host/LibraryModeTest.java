/*
 * Runs a host app and its library in one Robolectric process. The first test has the host
 * initialize the library, call it headless and receive a result, then open the library's activity
 * with arguments, exit it from script and open it again. The second test expects initialize and
 * headless calls with an unregistered library id to be refused with fixed messages.
 * Initialization, headless results and form display all finish later than the call that starts
 * them, so AppDriver.idleUntil waits between steps.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.wellato.library.KonyLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Hashtable;

/** The library-mode example: the host app (examples/library) with the app's assets as its library. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LibraryModeTest {
    @Test
    public void hostInitializesAsksHeadlessStartsTheFirstFormAndIsReturnedToAndStartsAgain() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Initialization reports through host.status, so the test waits for the status to leave
        // its initial value before checking the message.
        AppDriver.idleUntil(() -> !host.status.equals("not initialized"));
        assertEquals("initialized hello", host.status);

        // The library's script answers headless calls with a result for the host.
        assertTrue(AppDriver.run("voltmx.application.setLibraryHeadlessModeCallback(function (input) {"
                + " voltmx.application.sendLibraryResult({greeting: 'Hello, ' + input.name}); });"));
        Hashtable<String, Object> input = new Hashtable<>();
        input.put("name", "host");
        // The callback installed just above answers this call. Its result lands in host.results
        // later, hence the wait on a non-empty list.
        host.askLibrary(input);
        AppDriver.idleUntil(() -> !host.results.isEmpty());
        assertEquals("Hello, host", host.results.get(0).get("greeting"));

        Hashtable<String, Object> arguments = new Hashtable<>();
        arguments.put("screen", "greeting");
        host.openLibrary(arguments);
        // Robolectric records started intents instead of launching them. The test reads the intent
        // back and checks its target class and the arguments stored under libraryArgsKey, used as
        // both the bundle key and the key inside it.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(bocmyagentmobile.class.getName(), started.getComponent().getClassName());
        assertEquals(arguments, started.getBundleExtra(KonyLibrary.libraryArgsKey).getSerializable(KonyLibrary.libraryArgsKey));

        // The library's activity shows the form that its scripts showed at the start, without it.
        bocmyagentmobile library = Robolectric.buildActivity(bocmyagentmobile.class, started).setup().get();
        AppDriver.idleUntil(() -> library.getWindow().getDecorView().findViewWithTag("lblHello") != null);
        assertEquals("Hello, VOLT MX\n", AppDriver.texts(library.getWindow().getDecorView().findViewWithTag("lblHello")));
        // The script call finishes the library activity; isFinishing is the condition waited for.
        assertTrue(AppDriver.run("voltmx.application.exitLibrary();"));
        AppDriver.idleUntil(library::isFinishing);
        assertTrue(library.isFinishing());

        // Opened again, the library's scripts do not run again: its form moves to the new activity.
        host.openLibrary(arguments);
        // A fresh intent is taken from the shadow, so this is a second activity instance, separate
        // from the finished one.
        bocmyagentmobile again = Robolectric.buildActivity(bocmyagentmobile.class, shadowOf(host).getNextStartedActivity()).setup().get();
        AppDriver.idleUntil(() -> again.getWindow().getDecorView().findViewWithTag("lblHello") != null);
        assertEquals("Hello, VOLT MX\n", AppDriver.texts(again.getWindow().getDecorView().findViewWithTag("lblHello")));
    }

    @Test
    public void anotherLibraryIdIsRefused() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        String error = null;
        try {
            // Only the id the host registered is accepted. Both messages are compared exactly,
            // trailing space included.
            KonyLibrary.initialize("other", host.getApplicationContext(), host);
        } catch (Exception e) {
            error = e.getMessage();
        }
        assertEquals("other library does not exits", error);
        String headless = null;
        try {
            KonyLibrary.invokeInHeadlessMode("other", new Hashtable<>(), host);
        } catch (Exception e) {
            headless = e.getMessage();
        }
        // The host's activity registered "hello" when it was created.
        assertEquals("changing libraryId is not supported ", headless);
    }
}
