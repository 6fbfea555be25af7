package media;

/**
 * What manages a map's overlays beside its own (MapLayout.setOverlayManager); nothing in the
 * program sets one, so it has no members.
 */
public interface OverlayManager {
}
