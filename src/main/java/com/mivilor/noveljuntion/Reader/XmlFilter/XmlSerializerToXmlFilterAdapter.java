package com.mivilor.noveljuntion.Reader.XmlFilter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * The end of a filter chain: writes the SAX events it receives to an XmlSerializer. Names are
 * written without namespaces, since the result is shown as HTML; for the same reason the text of
 * a <style> is written inside <!-- -->, which CSS ignores, so that it stays unescaped.
 */
public class XmlSerializerToXmlFilterAdapter extends XMLFilterImpl {
    private final XmlSerializer mSerializer;
    private boolean mInStyle;

    public XmlSerializerToXmlFilterAdapter(XmlSerializer serializer) {
        mSerializer = serializer;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        try {
            mSerializer.startTag("", localName);
            mInStyle = localName.equals("style");
            for (int i = 0; i < atts.getLength(); i++) {
                String name = atts.getQName(i).isEmpty() ? atts.getLocalName(i) : atts.getQName(i);
                mSerializer.attribute("", name, atts.getValue(i));
            }
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            mInStyle = false;
            mSerializer.endTag("", localName);
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        try {
            if (mInStyle) {
                mSerializer.comment(new String(ch, start, length));
            } else {
                mSerializer.text(ch, start, length);
            }
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        try {
            mSerializer.endDocument();
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }
}
