/*
 * Stand-in for SafetyNet's answers (play-services-safetynet, not served), as SafetyNetClient's
 * tasks would give them; the stand-in client gives none (its service is not on this device).
 */
package com.google.android.gms.safetynet;

import java.util.List;

public interface SafetyNetApi {
    abstract class AttestationResponse {
        public abstract String getJwsResult();
    }

    abstract class VerifyAppsUserResponse {
        public abstract boolean isVerifyAppsEnabled();
    }

    abstract class HarmfulAppsResponse {
        public abstract List<HarmfulAppsData> getHarmfulAppsList();
    }
}
