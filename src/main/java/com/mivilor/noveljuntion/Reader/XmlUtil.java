package com.mivilor.noveljuntion.Reader;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLFilter;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

public class XmlUtil {

    /**
     * Parses the XML stream through a chain of filters: source is the first filter (it reads
     * from the SAX parser), sink the last one. External DTDs are not fetched.
     */
    public static void parseXmlResource(InputStream in, XMLFilter source, XMLFilter sink)
            throws IOException, SAXException, ParserConfigurationException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        source.setParent(factory.newSAXParser().getXMLReader());
        sink.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        try {
            sink.parse(new InputSource(in));
        } finally {
            in.close();
        }
    }
}
