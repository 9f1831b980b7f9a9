/*
 * Opens an EPUB zip and reads its structure once, in the constructor. container.xml gives the OPF
 * path; the OPF manifest fills the media types and the spine order; the NCX, when the manifest
 * lists one, fills the table of contents. After that, firstChapter and nextResource walk the spine
 * and fetch reads any entry by its path, so every resource Uri passed to fetch must hold a path
 * inside the zip.
 */
package com.mivilor.noveljuntion.Reader.epub;

import android.net.Uri;
import android.util.Log;

import com.mivilor.noveljuntion.Reader.HrefResolver;
import com.mivilor.noveljuntion.Reader.IResourceSource;
import com.mivilor.noveljuntion.Reader.ResourceResponse;
import com.mivilor.noveljuntion.Reader.Security;
import com.mivilor.noveljuntion.Reader.appVar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * An EPUB file: META-INF/container.xml names the OPF, whose manifest and spine give the
 * resources and the reading order, and whose NCX gives the table of contents. Resources are
 * addressed by their path inside the zip.
 */
public class Book implements IResourceSource {
    private final ZipFile mZip;
    private final File mTempFolder;
    /**
     * Keyed by entry path without any fragment, so fetch can look up the type of the path it
     * reads.
     */
    private final HashMap<String, String> mMediaTypes = new HashMap<>();
    private final ArrayList<Uri> mSpine = new ArrayList<>();
    private final TableOfContents mToc = new TableOfContents();

    public Book(String path) throws IOException {
        File file = new File(path);
        mZip = new ZipFile(file);
        mTempFolder = file.getParentFile();
        try {
            Element rootFile = (Element) parse("META-INF/container.xml").getElementsByTagNameNS("*", "rootfile").item(0);
            String opfPath = rootFile.getAttribute("full-path");
            HrefResolver opf = new HrefResolver(opfPath);
            Document doc = parse(opfPath);

            // Maps each manifest id to its absolute href; it is used only to turn spine idrefs
            // into Uris.
            HashMap<String, String> hrefs = new HashMap<>();
            String ncxPath = null;
            NodeList items = doc.getElementsByTagNameNS("*", "item");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                String href = opf.ToAbsolute(item.getAttribute("href"));
                hrefs.put(item.getAttribute("id"), href);
                mMediaTypes.put(Uri.parse(href).getPath(), item.getAttribute("media-type"));
                // If the manifest lists several NCX items, the last one is used.
                if (item.getAttribute("media-type").equals("application/x-dtbncx+xml")) ncxPath = Uri.parse(href).getPath();
            }

            NodeList refs = doc.getElementsByTagNameNS("*", "itemref");
            for (int i = 0; i < refs.getLength(); i++) {
                // Spine order is the document order of the itemrefs, and firstChapter and
                // nextResource follow it.
                mSpine.add(Uri.parse(hrefs.get(((Element) refs.item(i)).getAttribute("idref"))));
            }

            if (ncxPath != null) {
                HrefResolver ncx = new HrefResolver(ncxPath);
                NodeList points = parse(ncxPath).getElementsByTagNameNS("*", "navPoint");
                for (int i = 0; i < points.getLength(); i++) {
                    Element point = (Element) points.item(i);
                    // A missing playOrder falls back to the 1-based position among all nav points,
                    // so the third navPoint gets 3.
                    String order = point.getAttribute("playOrder");
                    // getElementsByTagNameNS searches descendants in document order, and a
                    // navPoint's own label and content come before those of its children, so
                    // item(0) takes this point's label and target.
                    mToc.add(new NavPoint(
                            point.getElementsByTagNameNS("*", "text").item(0).getTextContent().trim(),
                            ncx.ToAbsolute(((Element) point.getElementsByTagNameNS("*", "content").item(0)).getAttribute("src")),
                            order.isEmpty() ? i + 1 : Integer.parseInt(order)));
                }
            }
        } catch (SAXException | ParserConfigurationException e) {
            // Parser errors are rethrown as IOException, so callers such as NativeReader handle a
            // single exception type.
            throw new IOException(e);
        }
    }

    private Document parse(String entryName) throws IOException, SAXException, ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // Every external entity resolves to empty input, so a DOCTYPE that names an external DTD
        // is not loaded.
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        try (InputStream in = mZip.getInputStream(mZip.getEntry(entryName))) {
            return builder.parse(in);
        }
    }

    public TableOfContents getTableOfContents() {
        return mToc;
    }

    public Uri firstChapter() {
        return mSpine.isEmpty() ? null : mSpine.get(0);
    }

    /**
     * The spine item after the given one, or null after the last.
     */
    public Uri nextResource(Uri resourceUri) {
        // indexOf relies on Uri equality, so the argument must equal a spine Uri; any other Uri
        // gives null.
        int i = mSpine.indexOf(resourceUri);
        return i >= 0 && i + 1 < mSpine.size() ? mSpine.get(i + 1) : null;
    }

    /**
     * Extracts the resource into a temporary file next to the book (appVar.delFile, which the
     * reader deletes after each chapter; the previous one is deleted here). Null when the book
     * has no such resource.
     */
    @Override
    public ResourceResponse fetch(Uri href) {
        try {
            String path = href.getPath();
            if (appVar.delFile != null) appVar.delFile.delete();
            appVar.delFile = File.createTempFile("res", null, mTempFolder);
            InputStream in = mZip.getInputStream(mZip.getEntry(path));
            try (OutputStream out = new FileOutputStream(appVar.delFile)) {
                out.write(Security.readFully(in));
            } finally {
                in.close();
            }
            // The type is null when the path is not in the manifest. The stream reads the
            // temporary file, which the next fetch deletes.
            return new ResourceResponse(mMediaTypes.get(path), new FileInputStream(appVar.delFile));
        } catch (Exception e) {
            // Any failure, including an entry that is not in the zip, is logged and returned as
            // null.
            Log.d("NovelJunction", "EPUB resource " + href + " not read: " + e);
            return null;
        }
    }
}
