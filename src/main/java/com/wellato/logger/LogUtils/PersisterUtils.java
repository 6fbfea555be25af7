/*
 * Validates persistor activation codes by testing their bits against the mask of the three known
 * persistor bits.
 */
package com.wellato.logger.LogUtils;

import com.wellato.logger.Constants.LoggerConstants;

/**
 * Helpers for persistor activation codes: a code is a bit set of FILE_LOG_PERSISTOR (1),
 * CONSOLE_LOG_PERSISTOR (2) and NETWORK_LOG_PERSISTOR (4).
 */
public final class PersisterUtils {

    /*
        All persistor bits together, 7
    */
    public static final int ALL_PERSISTORS = LoggerConstants.FILE_LOG_PERSISTOR
            | LoggerConstants.CONSOLE_LOG_PERSISTOR | LoggerConstants.NETWORK_LOG_PERSISTOR;

    private PersisterUtils() {
    }

    /**
     * A code is valid when it names at least one persistor and no unknown bit, i.e. 1 to 7.
     */
    public static boolean isValidActivationDeactivationCode(int code) {
        // Masking with ~ALL_PERSISTORS isolates unknown bits: 5 gives 5 & ~7 = 0 and is valid, 8
        // gives 8 and is rejected, and 0 fails the first test.
        return code > 0 && (code & ~ALL_PERSISTORS) == 0;
    }
}
