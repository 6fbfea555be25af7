/*
 * Stand-in for the Wearable API's data client (play-services-wearable), whose data layer is Google
 * Play services' (not on this device): its items and listeners are the stand-in watch's,
 * com.solvavo.stubs.PairedWatch.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.solvavo.stubs.PairedWatch;

import java.io.InputStream;

public class DataClient {
    public interface OnDataChangedListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public static class GetFdForAssetResponse {
        private final InputStream stream;

        GetFdForAssetResponse(InputStream stream) {
            this.stream = stream;
        }

        public InputStream getInputStream() {
            return stream;
        }
    }

    DataClient() {
    }

    public Task<DataItem> putDataItem(PutDataRequest request) {
        return PairedWatch.put(request);
    }

    public Task<GetFdForAssetResponse> getFdForAsset(Asset asset) {
        InputStream stream = PairedWatch.assetStream(asset);
        if (stream == null) {
            return Tasks.forException(new ApiException(new Status(WearableStatusCodes.ASSET_UNAVAILABLE)));
        }
        return Tasks.forResult(new GetFdForAssetResponse(stream));
    }

    /**
     * The task is already complete on return, unlike the library's, which completes once Google
     * Play services has registered the listener.
     */
    public Task<Void> addListener(OnDataChangedListener listener) {
        PairedWatch.addDataListener(listener);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnDataChangedListener listener) {
        return Tasks.forResult(PairedWatch.removeDataListener(listener));
    }
}
