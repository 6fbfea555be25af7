/*
 * Answers find in three steps: it checks the argument, makes sure the contacts permission is held,
 * then queries the contacts provider. One query gets the matching contacts sorted by display name.
 * For each contact, two more queries collect its phone numbers and e-mail addresses. Each row
 * becomes a table, the list of tables is returned as the single value, and cursors are closed in
 * finally blocks so a failing row does not leak them.
 */
package com.solvavo.js.api;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import app.media.RuntimePermissions;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The voltmx.contact namespace: reads the device's contacts. find(text) gives the contacts whose
 * name holds the text (all of them without it), by name, each as {id, name} with phone: [numbers]
 * and email: [addresses] where the contact has any, and photo: a RawBytes of the contact, which
 * opens as the photo, where it has one. It asks for the contacts permission (RuntimePermissions
 * 1005) first.
 */
public final class ContactLib extends JSLibrary {
    private static final String TAG = "JSContactLib";
    private static final String[] methods = new String[] { "find" };

    private final Context context;

    public ContactLib(Context context) {
        this.context = context;
    }

    @Override
    public final String getNameSpace() {
        return "voltmx.contact";
    }

    @Override
    public final String[] getMethods() {
        return methods;
    }

    @Override
    public final Object[] execute(String method, Object[] args) {
        String name = method.intern();
        KonyApplication.getInstance().log(1, TAG, " ENTER voltmx.contact." + name);
        // Stays null for any name other than find, so the script then gets no values.
        Object[] result = null;
        if (name == "find") {
            // A missing argument counts as nil, so find() with no arguments lists every contact;
            // anything other than nil or a string is rejected.
            Object text = args != null && args.length > 0 ? args[0] : LuaNil.nil;
            if (text != null && text != LuaNil.nil && !(text instanceof String)) {
                throw new LuaError(100, "Error", "Invalid argument for voltmx.contact.find");
            }
            // Runs before any query reaches the contacts provider.
            RuntimePermissions.ensurePermission(1005, "No permission to read the contacts");
            result = new Object[] { find(text instanceof String ? (String) text : null) };
        }
        KonyApplication.getInstance().log(1, TAG, " EXIT voltmx.contact." + name);
        return result;
    }

    private LuaTable find(String text) {
        ContentResolver resolver = context.getContentResolver();
        LuaTable found = new LuaTable();
        String[] columns = { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_ID };
        // An empty string is treated like no filter, so no selection or arguments are passed.
        boolean all = text == null || text.isEmpty();
        // The text is a bound argument wrapped in %, so "ann" turns the selection into
        // display_name LIKE '%ann%', matching both "Ann" and "Joanna". A % or _ typed by the user
        // still acts as a wildcard.
        Cursor contacts = resolver.query(ContactsContract.Contacts.CONTENT_URI, columns,
                all ? null : ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?", all ? null : new String[] { "%" + text + "%" },
                ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        // A null cursor yields an empty list rather than an error.
        if (contacts == null) {
            return found;
        }
        try {
            while (contacts.moveToNext()) {
                // Columns are read by their position in the projection: 0 is _ID, 1 the display
                // name and 2 the photo id.
                long id = contacts.getLong(0);
                LuaTable contact = new LuaTable();
                // The id reaches scripts as a string, so 42 becomes "42".
                contact.setTable("id", String.valueOf(id));
                contact.setTable("name", contacts.getString(1));
                LuaTable phones = values(resolver, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
                LuaTable emails = values(resolver, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.CONTACT_ID, id);
                // An empty table reaches scripts as an object, so a list is there only where it has entries.
                if (phones.size() > 0) {
                    contact.setTable("phone", phones);
                }
                if (emails.size() > 0) {
                    contact.setTable("email", emails);
                }
                if (!contacts.isNull(2)) {
                    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
                    contact.setTable("photo", new RawBytes(uri, 0L));
                }
                found.add(contact);
            }
        } finally {
            contacts.close();
        }
        return found;
    }

    /** The values of one column of a contact's data rows of one kind, as a list. */
    private static LuaTable values(ContentResolver resolver, Uri kind, String column, String contactColumn, long id) {
        LuaTable values = new LuaTable();
        // Selects the rows of one data kind whose contact-id column equals the id, bound as text;
        // rows come back in whatever order the provider returns them.
        Cursor rows = resolver.query(kind, new String[] { column }, contactColumn + " = ?", new String[] { String.valueOf(id) }, null);
        if (rows != null) {
            try {
                while (rows.moveToNext()) {
                    values.add(rows.getString(0));
                }
            } finally {
                rows.close();
            }
        }
        return values;
    }
}
