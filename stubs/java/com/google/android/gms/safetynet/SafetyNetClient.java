/*
 * Stand-in for SafetyNet's client (play-services-safetynet, not served). Its service is Google Play
 * services', which is not on this device, so each request fails as it does on a device without
 * it: with the status API_NOT_CONNECTED (17), the API not being available.
 */
package com.google.android.gms.safetynet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SafetyNetClient {
    SafetyNetClient() {
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        return notAvailable();
    }

    public Task<SafetyNetApi.VerifyAppsUserResponse> isVerifyAppsEnabled() {
        return notAvailable();
    }

    public Task<SafetyNetApi.VerifyAppsUserResponse> enableVerifyApps() {
        return notAvailable();
    }

    public Task<SafetyNetApi.HarmfulAppsResponse> listHarmfulApps() {
        return notAvailable();
    }

    /**
     * The task is already failed when it is returned, whereas the library's client fails only
     * after trying to reach Play services.
     */
    private static <T> Task<T> notAvailable() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED,
                "API: SafetyNet.API is not available on this device.")));
    }
}
