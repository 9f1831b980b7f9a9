/*
 * SAX filter that replaces the src of each img element that has one with the fetched image's bytes
 * as a base64 data URI, and passes every element on.
 */
package com.mivilor.noveljuntion.Reader.XmlFilter;

import android.net.Uri;
import android.util.Base64;

import com.mivilor.noveljuntion.Reader.HrefResolver;
import com.mivilor.noveljuntion.Reader.IResourceSource;
import com.mivilor.noveljuntion.Reader.ResourceResponse;
import com.mivilor.noveljuntion.Reader.Security;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

import java.io.IOException;
import java.io.InputStream;

/**
 * Writes each <img> of a chapter as a data: URI, so the image shows without the EPUB's files.
 */
public class InlineImageElementFilter extends XMLFilterImpl {
    private final HrefResolver mResolver;
    private final IResourceSource mSource;

    public InlineImageElementFilter(Uri resourceUri, IResourceSource source) {
        // Image hrefs are resolved against the chapter's own path.
        mResolver = new HrefResolver(resourceUri.getPath());
        mSource = source;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        int src = atts.getIndex("src");
        if (localName.equals("img") && src >= 0) {
            // If the image cannot be fetched, the original src is left as it is.
            ResourceResponse image = mSource.fetch(Uri.parse(mResolver.ToAbsolute(atts.getValue(src))));
            if (image != null) {
                // SAX Attributes are read-only, so a copy takes the new value, such as
                // data:image/png;base64,...; NO_WRAP keeps the encoded bytes on one line.
                AttributesImpl inlined = new AttributesImpl(atts);
                try (InputStream in = image.getData()) {
                    inlined.setValue(src, "data:" + image.getMimeType() + ";base64,"
                            + Base64.encodeToString(Security.readFully(in), Base64.NO_WRAP));
                } catch (IOException e) {
                    // A read error ends the parse as a SAXException.
                    throw new SAXException(e);
                }
                atts = inlined;
            }
        }
        super.startElement(uri, localName, qName, atts);
    }
}
