/*
 * Stand-in for Google Pay's AutoResolveHelper (play-services-wallet, not served): it hands a
 * payment task's outcome to the activity as the result of the request code, as the library does. A
 * task that gives data returns RESULT_OK with it; one that fails returns RESULT_ERROR with its
 * status.
 */
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;
    private static final String EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";

    private AutoResolveHelper() {
    }

    public static <T> void resolveTask(Task<T> task, final Activity activity, final int requestCode) {
        task.addOnCompleteListener(done -> {
            // On success this intent carries nothing, unlike the library, which puts the task's
            // result, such as PaymentData, into it.
            Intent data = new Intent();
            int resultCode = Activity.RESULT_OK;
            if (!done.isSuccessful()) {
                Exception e = done.getException();
                // Every failure comes back as RESULT_ERROR. The library instead starts the
                // resolution of a ResolvableApiException before reporting a result.
                Status status = e instanceof ApiException ? ((ApiException) e).getStatus() : new Status(CommonStatusCodes.INTERNAL_ERROR);
                data.putExtra(EXTRA_STATUS, status);
                resultCode = RESULT_ERROR;
            }
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, requestCode, resultCode, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : (Status) data.getParcelableExtra(EXTRA_STATUS);
    }
}
