package com.mivilor.noveljuntion.Reader;

import java.io.InputStream;

/**
 * A resource of the book: its MIME type (from the OPF manifest) and its bytes.
 */
public class ResourceResponse {
    private final String mMimeType;
    private final InputStream mData;

    public ResourceResponse(String mimeType, InputStream data) {
        mMimeType = mimeType;
        mData = data;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public InputStream getData() {
        return mData;
    }
}
