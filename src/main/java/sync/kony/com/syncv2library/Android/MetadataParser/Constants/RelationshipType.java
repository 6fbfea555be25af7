/*
 * A plain enum; getForeignKeyValueMapFromRelation swaps source and target attributes only for
 * ManyToOne.
 */
package sync.kony.com.syncv2library.Android.MetadataParser.Constants;

/**
 * How two objects relate: OneToMany from the parent's side, ManyToOne from the child's.
 */
public enum RelationshipType {
    OneToMany,
    ManyToOne,
    OneToOne
}
