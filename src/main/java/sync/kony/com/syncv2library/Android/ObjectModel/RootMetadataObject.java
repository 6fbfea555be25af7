/*
 * The objects map starts empty and is filled after construction through the live map that
 * getObjects returns, keeping the order in which objects were added.
 */
package sync.kony.com.syncv2library.Android.ObjectModel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parsed metadata of one object service: its objects by name and the timestamp (delta
 * context) of the metadata.
 */
public class RootMetadataObject {
    private final String name;
    private final String timestamp;
    private final LinkedHashMap<String, ObjectMetadata> objects = new LinkedHashMap<>();

    public RootMetadataObject(String name, String timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public Map<String, ObjectMetadata> getObjects() {
        return objects;
    }
}
