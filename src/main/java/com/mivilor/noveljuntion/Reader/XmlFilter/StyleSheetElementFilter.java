/*
 * SAX filter that passes every element on except a link whose rel equals "stylesheet" in any case;
 * for that link it fetches the stylesheet and emits a style element holding its text.
 */
package com.mivilor.noveljuntion.Reader.XmlFilter;

import android.net.Uri;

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
 * Replaces each <link rel="stylesheet"> of a chapter with a <style> element holding the
 * stylesheet's text, so the chapter keeps its styles once it is moved into the reading page.
 */
public class StyleSheetElementFilter extends XMLFilterImpl {
    private final HrefResolver mResolver;
    private final IResourceSource mSource;
    /**
     * True from a stylesheet link's start until its end event, which is then swallowed so that no
     * unmatched </link> is written.
     */
    private boolean mInLink;

    public StyleSheetElementFilter(Uri resourceUri, IResourceSource source) {
        mResolver = new HrefResolver(resourceUri.getPath());
        mSource = source;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        if (!localName.equals("link") || !"stylesheet".equalsIgnoreCase(atts.getValue("rel"))) {
            super.startElement(uri, localName, qName, atts);
            return;
        }
        mInLink = true;
        ResourceResponse css = mSource.fetch(Uri.parse(mResolver.ToAbsolute(atts.getValue("href"))));
        // An unreadable stylesheet drops the link altogether; mInLink is already set, so its end
        // event is still swallowed.
        if (css == null) return;
        try (InputStream in = css.getData()) {
            // The CSS bytes are decoded as UTF-8, whatever charset the file declares.
            char[] text = new String(Security.readFully(in), "UTF-8").toCharArray();
            // The local name "style" is what XmlSerializerToXmlFilterAdapter checks when it writes
            // this text inside a comment.
            super.startElement(uri, "style", "style", new AttributesImpl());
            super.characters(text, 0, text.length);
            super.endElement(uri, "style", "style");
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (mInLink && localName.equals("link")) {
            mInLink = false;
        } else {
            super.endElement(uri, localName, qName);
        }
    }
}
