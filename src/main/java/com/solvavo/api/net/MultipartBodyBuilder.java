/*
 * Builds a multipart HTTP entity from either the files of a FormData or a single RawBytes body.
 * Every input stream it opens is kept, so closeStreams can close them once the entity has been
 * sent.
 */
package com.solvavo.api.net;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.hc.client5.http.entity.mime.HttpMultipartMode;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;

public final class MultipartBodyBuilder {
	
    private Hashtable<String, RawBytes> rawBytesByName = null;
    private RawBytes rawBody = null;
    private ArrayList<InputStream> openStreams = new ArrayList(4);

    final void setFormSource(FormData formData) {
        if (formData != null) {
            rawBytesByName = formData.getFiles();
        }
    }

    final void setRawBody(RawBytes bytes) {
        rawBody = bytes;
    }

    /**
     * Form files take priority over the raw body. Each file becomes a part named "file" with its
     * map key as the file name and octet-stream as the type; otherwise the raw body becomes one
     * "file" part. Part order follows Hashtable key iteration, which is unspecified. Any exception
     * is logged and yields null, and streams opened before it stay listed for closeStreams.
     */
    final HttpEntity buildMultipartEntity() {
        try {
            MultipartEntityBuilder multipartBuilder = MultipartEntityBuilder.create();
            if (rawBytesByName == null || rawBytesByName.size() <= 0) {
                if (rawBody != null) {
                    InputStream submittedFileInputStream = rawBody.openInputStream2();
                    openStreams.add(submittedFileInputStream);
                    multipartBuilder.addBinaryBody("file", submittedFileInputStream);
                }
            } else {
                for (Object fileName : rawBytesByName.keySet()) {
                    InputStream submittedFileInputStream = rawBytesByName.get(fileName).openInputStream2();
                    openStreams.add(submittedFileInputStream);
                    multipartBuilder.addBinaryBody("file", submittedFileInputStream, ContentType.APPLICATION_OCTET_STREAM, (String) fileName);
                }
            }
            multipartBuilder.setMode(HttpMultipartMode.LEGACY);
            return multipartBuilder.build();
        } catch (Exception ex) {
            KonyApplication.getLogger().log(0, "KonyMultiPartHttpPost", "Exception araised -- " + ex.toString());
            return null;
        }
    }

    /**
     * Closes each tracked stream quietly; the list itself is not cleared.
     */
    final void closeStreams() {
        if (openStreams != null && openStreams.size() != 0) {
            for (InputStream openStream : openStreams) {
                CommonUtil.closeQuietly(openStream);
            }
        }
    }
}
