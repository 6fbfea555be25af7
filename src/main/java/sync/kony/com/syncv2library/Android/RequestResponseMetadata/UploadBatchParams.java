/*
 * Fixed bookkeeping for one upload batch: the three counts are set at construction and never
 * change. The hierarchy context starts empty and is filled through the live SparseBooleanArray
 * that its getter returns.
 */
package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import android.util.SparseBooleanArray;

/**
 * Where an upload batch stands in the replay sequence: the last number of the whole upload
 * payload, the last number the previous batch took, the slots left in this batch, and the
 * hierarchy context of the records already placed in it.
 */
public class UploadBatchParams {
    private final int lastRSNOfUploadPayload;
    private final int lastRSNOfPreviousBatch;
    private final int numberOfFreeSlotsInCurrentBatch;
    private final HierarchyContext hierarchyContext = new HierarchyContext();

    public UploadBatchParams(int lastRSNOfUploadPayload, int lastRSNOfPreviousBatch, int numberOfFreeSlotsInCurrentBatch) {
        this.lastRSNOfUploadPayload = lastRSNOfUploadPayload;
        this.lastRSNOfPreviousBatch = lastRSNOfPreviousBatch;
        this.numberOfFreeSlotsInCurrentBatch = numberOfFreeSlotsInCurrentBatch;
    }

    public int getLastRSNOfUploadPayload() {
        return lastRSNOfUploadPayload;
    }

    public int getLastRSNOfPreviousBatch() {
        return lastRSNOfPreviousBatch;
    }

    public int getNumberOfFreeSlotsInCurrentBatch() {
        return numberOfFreeSlotsInCurrentBatch;
    }

    public HierarchyContext getHierarchyContext() {
        return hierarchyContext;
    }

    /** The replay sequence numbers already placed in the batch (true for each). */
    public static class HierarchyContext {
        /**
         * SparseBooleanArray maps int keys to booleans without boxing, and get returns false for a
         * number never put, so a missing entry reads as not yet in this batch.
         */
        private final SparseBooleanArray replaySequenceNumberLookUpMap = new SparseBooleanArray();

        public SparseBooleanArray getReplaySequenceNumberLookUpMap() {
            return replaySequenceNumberLookUpMap;
        }
    }
}
