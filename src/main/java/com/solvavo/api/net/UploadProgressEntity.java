/*
 * Wraps an HTTP entity so that writing its body reports running byte counts. writeTo routes the
 * output through a counting stream, and each write passes bytes on and then calls the listener
 * with the total so far and the entity's content length.
 */
package com.solvavo.api.net;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.HttpEntityWrapper;

/**
 * An entity that reports progress as it is written
 */
public final class UploadProgressEntity extends HttpEntityWrapper {


    /**
     * Monitors the progress of the output stream
     */
    public interface ProgressListener {

        /**
         * update progress count
         *
         * @param uploadedBytes bytes written so far
         * @param totalBytes content length of the entity
         */
        void onProgress(long uploadedBytes, long totalBytes);
    }

    private final ProgressListener progressListener;

    /**
     * The connection is stored as the progress listener, so it must implement ProgressListener.
     */
    public UploadProgressEntity(final HttpEntity entity, HttpRequestConnection progressListener) {
        super(entity);
        this.progressListener = progressListener;
    }

    /**
     * A stream that is already counting is used as it is, so bytes are not counted twice. The
     * content length is read when writing starts and may be negative if the wrapped entity does
     * not know it.
     */
    @Override
    public void writeTo(final OutputStream outStream) throws IOException {

        // custom output stream that wraps given output found in request
        // which in turn reports as data is written
        super.writeTo(outStream instanceof CountingOutputStream ? outStream : new CountingOutputStream(outStream,
                getContentLength()));
    }

    final class CountingOutputStream extends FilterOutputStream {

        private UploadProgressEntity owner;
        /**
         * Counting starts at zero for each stream, so a second writeTo starts over.
         */
        private long bytesWritten = 0;
        private long totalBytes = 0;

        CountingOutputStream(final OutputStream outStream, final long totalBytes) {
            super(outStream);
            this.owner = UploadProgressEntity.this;
            this.totalBytes = totalBytes;
        }

        /**
         * FilterOutputStream would otherwise write array slices one byte at a time; this override
         * sends each slice in one call and reports once per call.
         */
        @Override
        public void write(final byte[] b, final int off, final int len) throws IOException {

            out.write(b, off, len);
            bytesWritten += len;
            owner.progressListener.onProgress(bytesWritten, totalBytes);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            bytesWritten++;
            owner.progressListener.onProgress(bytesWritten, totalBytes);
        }
    }
}
