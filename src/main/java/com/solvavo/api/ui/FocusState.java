/*
 * Static fields hold a single focus-lock flag and focused view for the whole process.
 */
package com.solvavo.api.ui;

import android.view.View;

public final class FocusState {
   public static boolean focusLocked;
   public static View focusedView;
}
