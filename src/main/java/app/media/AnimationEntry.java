/*
 * Holds one chain step's AnimationExtras in a mutable field.
 */
package app.media;

/**
 * One step of a CssViewAnimations chain, before the steps are grouped into sets by start offset.
 */
final class AnimationEntry {
	AnimationExtras animation;
}
