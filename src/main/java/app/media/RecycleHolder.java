/*
 * One callback through which such an animation releases its pooled parts.
 */
package app.media;

/** An animation that keeps pooled parts; they go back to their pools once it has ended. */
public interface RecycleHolder {
	void recycle();
}
