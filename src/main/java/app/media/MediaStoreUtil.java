/*
 * A static-only helper: its private constructor means it is never instantiated, and its check asks
 * MediaStore for the current external volume names on every call.
 */
package app.media;

import android.provider.MediaStore;

import com.solvavo.android.KonyMain;

/**
 * Media store helpers.
 */
public final class MediaStoreUtil {
    private MediaStoreUtil() {
    }

    /** True when the primary external volume is mounted, so its media store takes new entries. */
    public static boolean isExternalVolumeAvailable() {
        return MediaStore.getExternalVolumeNames(KonyMain.getAppContext()).contains(MediaStore.VOLUME_EXTERNAL_PRIMARY);
    }
}
