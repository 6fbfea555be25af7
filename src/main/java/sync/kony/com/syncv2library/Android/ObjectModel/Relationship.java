/*
 * Ties two ObjectMetadata instances together with a type, a cascade flag and two ordered attribute
 * sets, all set once in the constructor. The getters hand out the sets themselves, so the fields
 * are final but the sets' contents can still be changed by callers.
 */
package sync.kony.com.syncv2library.Android.ObjectModel;

import java.util.LinkedHashSet;

import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;

/**
 * A relationship between two objects: the source attributes of the source object match the target
 * attributes of the target object position by position. A OneToMany relationship is in the
 * source's child relationships and the target's parent relationships; shouldCascade says whether
 * deleting a parent deletes its children.
 */
public class Relationship {
    private final RelationshipType type;
    private final boolean cascade;
    private final ObjectMetadata sourceObject;
    private final ObjectMetadata targetObject;
    /**
     * The pairing of source and target attributes comes only from the iteration order of these two
     * sets. Any code that builds them must add matching attributes in the same order and in equal
     * numbers.
     */
    private final LinkedHashSet<ObjectAttribute> sourceAttributes;
    private final LinkedHashSet<ObjectAttribute> targetAttributes;

    public Relationship(RelationshipType type, boolean cascade, ObjectMetadata sourceObject, ObjectMetadata targetObject,
                        LinkedHashSet<ObjectAttribute> sourceAttributes, LinkedHashSet<ObjectAttribute> targetAttributes) {
        this.type = type;
        this.cascade = cascade;
        this.sourceObject = sourceObject;
        this.targetObject = targetObject;
        this.sourceAttributes = sourceAttributes;
        this.targetAttributes = targetAttributes;
    }

    public RelationshipType getType() {
        return type;
    }

    /**
     * Returns the flag exactly as it was passed to the constructor.
     */
    public boolean shouldCascade() {
        return cascade;
    }

    public ObjectMetadata getSourceObject() {
        return sourceObject;
    }

    public ObjectMetadata getTargetObject() {
        return targetObject;
    }

    public LinkedHashSet<ObjectAttribute> getSourceAttributes() {
        return sourceAttributes;
    }

    public LinkedHashSet<ObjectAttribute> getTargetAttributes() {
        return targetAttributes;
    }
}
