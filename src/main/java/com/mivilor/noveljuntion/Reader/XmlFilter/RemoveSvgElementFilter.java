/*
 * Counts the nesting depth inside svg and forwards no start, end or text events until the
 * outermost svg closes.
 */
package com.mivilor.noveljuntion.Reader.XmlFilter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Drops every <svg> element with all its content.
 */
public class RemoveSvgElementFilter extends XMLFilterImpl {
    /**
     * For <svg><g/></svg> the depth goes 1, 2, 1, 0, and none of the four events reach the next
     * filter.
     */
    private int mSvgDepth;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        if (mSvgDepth > 0 || localName.equals("svg")) {
            mSvgDepth++;
        } else {
            super.startElement(uri, localName, qName, atts);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (mSvgDepth > 0) {
            mSvgDepth--;
        } else {
            super.endElement(uri, localName, qName);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (mSvgDepth == 0) {
            super.characters(ch, start, length);
        }
    }
}
