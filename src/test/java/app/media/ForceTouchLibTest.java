/*
 * Checks that quick actions a script sets through the forcetouch namespace become the launcher's
 * dynamic shortcuts, and that they can be read back and removed by id. It also checks that bad
 * arguments are refused with error codes while the items set earlier stay in place. Each test
 * starts the app first, then reads shortcuts through the ShortcutManager looked up from the
 * running app's context.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** voltmx.forcetouch: the script's quick actions become the app's launcher shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class ForceTouchLibTest {
    private ShortcutManager shortcuts;

    @Before
    public void start() throws Exception {
        AppDriver.startApp();
        // Looked up only after startApp, from the context that call leaves in place; every test
        // reads shortcuts through this one manager.
        shortcuts = (ShortcutManager) KonyMain.getAppContext().getSystemService(Context.SHORTCUT_SERVICE);
    }

    @Test
    public void quickActionsBecomeShortcuts() throws Exception {
        assertEquals(true, AppDriver.eval("voltmx.forcetouch.setQuickActionItems(["
                + "{id: 'search', title: 'Search', subtitle: 'Find a branch', rank: 2, info: {screen: 'map'}},"
                + "{id: 'pay', title: 'Pay', subtitle: ''}])"));
        // Exactly the two items just set must be listed, and nothing left over from startup.
        List<ShortcutInfo> shown = shortcuts.getDynamicShortcuts();
        assertEquals(2, shown.size());
        // The two shortcuts are picked out by id rather than by position, so the checks hold
        // whatever order the list comes in.
        ShortcutInfo search = shown.get(0).getId().equals("search") ? shown.get(0) : shown.get(1);
        // Reference comparison: whichever entry was not taken as search must be pay.
        ShortcutInfo pay = search == shown.get(0) ? shown.get(1) : shown.get(0);
        assertEquals("Search", search.getShortLabel());
        assertEquals("Find a branch", search.getLongLabel());
        assertEquals(2, search.getRank());
        // The action is the package name, then ".appshortcut.", then the id; the info map's screen
        // entry becomes a string extra on the same intent.
        assertEquals(KonyMain.getAppContext().getPackageName() + ".appshortcut.search", search.getIntent().getAction());
        assertEquals("map", search.getIntent().getStringExtra("screen"));
        assertEquals(KonyMain.getMainActivityClassName(), search.getIntent().getComponent().getClassName());
        // Pay's subtitle is empty, and its long label comes out as its title.
        assertEquals("Pay", pay.getLongLabel());

        // The getter gives the ids, sorted here so the check does not depend on their order.
        assertEquals("pay,search", AppDriver.eval("voltmx.forcetouch.getQuickActionItems().sort().join()"));
        assertTrue(AppDriver.run("voltmx.forcetouch.removeQuickActionItems(['pay']);"));
        assertEquals("search", AppDriver.eval("voltmx.forcetouch.getQuickActionItems().join()"));
    }

    @Test
    public void wrongItemsAreRefusedWithTheirCodes() throws Exception {
        // A valid item is set first, so the last check can show that the refused calls below left
        // it alone.
        assertTrue(AppDriver.run("voltmx.forcetouch.setQuickActionItems([{id: 'search', title: 'Search', subtitle: 'Find'}]);\n"
                + "var codes = [];\n"
                + "function attempt(f) { try { codes.push(f()); } catch (e) { codes.push(e.code); } }\n"
                + "attempt(function () { return voltmx.forcetouch.setQuickActionItems(); });\n"
                + "attempt(function () { return voltmx.forcetouch.setQuickActionItems('search'); });\n"
                + "attempt(function () { return voltmx.forcetouch.setQuickActionItems([{id: 'a'}]); });\n"
                + "attempt(function () { return voltmx.forcetouch.setQuickActionItems([{title: 'A', subtitle: 'B', rank: 1}]); });\n"
                + "attempt(function () { return voltmx.forcetouch.setQuickActionItems([{id: 'a', subtitle: 'B', rank: 1}]); });\n"
                + "attempt(function () { return voltmx.forcetouch.setQuickActionItems(['not an item']); });\n"
                + "attempt(function () { return voltmx.forcetouch.enableQuickActionItems(); });\n"
                + "attempt(function () { return voltmx.forcetouch.disableQuickActionItems(); });"));
        // In call order: no argument 100, a string 100, an item with only an id 101, no id 101, no
        // title 101, a string item returns false without throwing, then enable and disable with no
        // argument 101 each.
        assertEquals("100,100,101,101,101,false,101,101", AppDriver.eval("codes.join()"));
        // None of the refused calls replaced or added to the one item set at the start.
        assertEquals("search", AppDriver.eval("voltmx.forcetouch.getQuickActionItems().join()"));
    }
}
