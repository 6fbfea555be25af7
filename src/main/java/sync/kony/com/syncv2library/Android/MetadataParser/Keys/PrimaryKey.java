/*
 * Holds an object's primary key column names in order. The constructor copies the list it is
 * given, so later changes to the caller's list do not change the key.
 */
package sync.kony.com.syncv2library.Android.MetadataParser.Keys;

import java.util.ArrayList;
import java.util.List;

/**
 * An object's primary key: its column names in order.
 */
public class PrimaryKey {
    private final List<String> primaryKeyNamesList;

    public PrimaryKey(List<String> primaryKeyNamesList) {
        this.primaryKeyNamesList = new ArrayList<>(primaryKeyNamesList);
    }

    public List<String> getPrimaryKeyNamesList() {
        // Returns the internal list itself, so a caller that changes it changes the key.
        return primaryKeyNamesList;
    }
}
