/*
 * Holds the description of one object in mutable containers that are filled after construction.
 * These are the attributes keyed by name, a primary key set later, an action that starts as
 * CREATE, and the child and parent relationship lists. The getters return the live collections, so
 * callers that add to them change this object directly.
 */
package sync.kony.com.syncv2library.Android.ObjectModel;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.MetadataParser.Constants.Action;
import sync.kony.com.syncv2library.Android.MetadataParser.Keys.PrimaryKey;

/**
 * One object of an object service: its attributes in metadata order, primary key and
 * relationships. Its tables are named by the fully qualified name (object service and object).
 */
public class ObjectMetadata {
    private final String name;
    private final String fullyQualifiedName;
    /**
     * Insertion ordered, so iteration follows the order of addAttribute calls; adding a second
     * attribute with the same name replaces the first but keeps the first one's position.
     */
    private final LinkedHashMap<String, ObjectAttribute> attributes = new LinkedHashMap<>();
    private PrimaryKey primaryKey;
    /**
     * Starts as CREATE and stays that way until setAction is called.
     */
    private Action action = Action.CREATE;
    private final List<Relationship> childRelationships = new ArrayList<>();
    private final List<Relationship> parentRelationships = new ArrayList<>();

    public ObjectMetadata(String name, String fullyQualifiedName) {
        this.name = name;
        this.fullyQualifiedName = fullyQualifiedName;
    }

    public String getName() {
        return name;
    }

    public String getFullyQualifiedName() {
        return fullyQualifiedName;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public Map<String, ObjectAttribute> getAttributes() {
        return attributes;
    }

    public void addAttribute(ObjectAttribute attribute) {
        attributes.put(attribute.getName(), attribute);
    }

    /** The attributes of type BLOB (binary columns). */
    public Map<String, ObjectAttribute> getBinaryAttributes() {
        // Built fresh on each call by scanning every attribute, so changes to the returned map
        // never reach this object, and the cost grows with the attribute count.
        LinkedHashMap<String, ObjectAttribute> binaryAttributes = new LinkedHashMap<>();
        for (ObjectAttribute attribute : attributes.values()) {
            if (attribute.getDataType() == ObjectAttributeDataType.BLOB) {
                binaryAttributes.put(attribute.getName(), attribute);
            }
        }
        return binaryAttributes;
    }

    public PrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(PrimaryKey primaryKey) {
        this.primaryKey = primaryKey;
    }

    public List<Relationship> getChildRelationships() {
        return childRelationships;
    }

    public List<Relationship> getParentRelationships() {
        return parentRelationships;
    }
}
