// Stand-in for the vendor's XML persistence helper: writes and parses layout documents with the JDK's XML classes.
package com.jidesoft.swing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class PersistenceUtils {
    public static String getDefaultXmlEncoding() {
        return "UTF-8";
    }

    public static void saveXMLDocumentToFile(Document document, String fileName, String encoding) throws IOException {
        try (OutputStream out = new FileOutputStream(fileName)) {
            saveXMLDocumentToStream(document, out, encoding);
        }
    }

    /** Writes the document indented in the encoding; the stream is flushed, not closed. */
    public static void saveXMLDocumentToStream(Document document, OutputStream out, String encoding) throws IOException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(out));
            out.flush();
        }
        catch (TransformerException e) {
            throw new IOException(e);
        }
    }

    public static Document getDocument(String fileName) throws ParserConfigurationException, SAXException, IOException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
    }

    public static Document getDocument(InputStream in) throws ParserConfigurationException, SAXException, IOException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
    }
}
