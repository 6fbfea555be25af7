/*
 * Registers a fake contacts provider, then runs voltmx.contact.find from script. The library
 * queries the contact rows first, then phones and emails per contact id, then the photo. One test
 * grants the contacts permission and checks the merged records and the photo bytes. The other runs
 * a find on the VM thread without the permission, answers the request with a denial and checks the
 * codes thrown.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.FutureTask;

/** voltmx.contact: the contacts that the device's contacts provider holds, behind the contacts permission. */
@RunWith(RobolectricTestRunner.class)
public class ContactLibTest {
    /**
     * Begins with the four-byte PNG signature followed by three more bytes; compared byte for byte
     * after reading the photo stream.
     */
    private static final byte[] PHOTO = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    /** The device's contacts: three people, the first with a photo. */
    public static final class Contacts extends ContentProvider {
        /**
         * Rows are id, display name and photo id. They are added to the cursor as they stand, so
         * the library's projection must ask for exactly three columns in that order.
         */
        private static final Object[][] PEOPLE = {{1L, "Ann Lee", 10L}, {2L, "Bob Stone", null}, {3L, "Annabel Cruz", null}};
        /**
         * Keyed by contact id: Ann has two numbers, Bob one and Annabel none.
         */
        private static final Object[][] PHONES = {{1L, "+357 22 000001"}, {1L, "+357 99 000001"}, {2L, "+357 22 000002"}};
        private static final Object[][] EMAILS = {{1L, "ann@example.com"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String path = uri.getPath();
            if (path.equals("/contacts")) {
                // The search text arrives as a LIKE pattern; the % signs are stripped and it is
                // matched case-insensitively. 'ann' matches Ann Lee and Annabel Cruz but not Bob
                // Stone. With no args, the empty text matches everyone.
                String text = args == null ? "" : args[0].replace("%", "").toLowerCase();
                for (Object[] person : PEOPLE) {
                    if (((String) person[1]).toLowerCase().contains(text)) {
                        cursor.addRow(person);
                    }
                }
            } else if (path.startsWith("/data/")) {
                // A data path ending in 'phones' reads phones and any other reads emails, filtered
                // by the contact id passed as args[0].
                for (Object[] row : path.endsWith("phones") ? PHONES : EMAILS) {
                    if (row[0].toString().equals(args[0])) {
                        cursor.addRow(new Object[] {row[1]});
                    }
                }
            } else if (path.equals("/contacts/1/photo")) {
                cursor.addRow(new Object[] {PHOTO});
            }
            // Any other path gives an empty cursor with the requested columns.
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private bocmyagentmobile activity;

    @Before
    public void start() throws Exception {
        // Registered under the contacts authority before the app starts, so the app's contact
        // queries reach this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        activity = AppDriver.startApp();
    }

    @Test
    public void findsContactsWithTheirNumbersAndPhoto() throws Exception {
        // Granting first means find proceeds without asking for permission.
        shadowOf((Application) KonyMain.getAppContext()).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertTrue(AppDriver.run("var found = voltmx.contact.find('ann');\n"
                + "function line(c) { return [c.id, c.name, c.phone && c.phone.join('/'), c.email, c.photo !== undefined].join('|'); }"));
        // Annabel has no phone, email or photo, so her fields are empty and the photo check prints
        // false.
        assertEquals("1|Ann Lee|+357 22 000001/+357 99 000001|ann@example.com|true;3|Annabel Cruz|||false",
                AppDriver.eval("found.map(line).join(';')"));
        RawBytes photo = (RawBytes) AppDriver.eval("found[0].photo");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = photo.openInputStream2()) {
            in.transferTo(bytes);
        }
        assertArrayEquals(PHOTO, bytes.toByteArray());
        assertEquals(3.0, AppDriver.eval("voltmx.contact.find().length"));
    }

    @Test
    public void refusedPermissionAndWrongCallsThrow() throws Exception {
        assertTrue(AppDriver.run("var codes = [];\n"
                + "try { voltmx.contact.find(5); } catch (e) { codes.push(e.code); }"));
        // The find runs on the VM thread inside a FutureTask, so the test can answer the
        // permission request while that script is still waiting inside find.
        FutureTask<Boolean> running = new FutureTask<>(() -> KonyMain.getJsVm().runScript("find.js",
                "try { voltmx.contact.find('ann'); } catch (e) { codes.push(e.code, e.name); }", (name, status, error) -> { }));
        KonyMain.getVmHandler().postRunnable(running);
        AppDriver.idleUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        AppDriver.idleUntil(running::isDone);
        // 100 comes from the numeric argument; the denial gives code 2300 named PermissionError.
        assertEquals("100,2300,PermissionError", AppDriver.eval("codes.join()"));
    }
}
