/*
 * Stand-in for the outside library com.microchip.crownking, which no registry serves.
 * Written from its callers in this project: opens XML documents with a namespace-aware parser.
 */
package com.microchip.crownking;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a document afresh on every call.
 */
public final class DocumentIndex {

    private DocumentIndex() {
    }

    private static DocumentBuilder newBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // Failures throw without the parser's own printing on the console.
        builder.setErrorHandler(new DefaultHandler());
        return builder;
    }

    public static Document openDoc(File file) throws ParserConfigurationException, SAXException, IOException {
        return newBuilder().parse(file);
    }

    public static Document openDoc(String path) throws ParserConfigurationException, SAXException, IOException {
        return openDoc(new File(path));
    }

    public static Document openDoc(InputStream inputStream) throws ParserConfigurationException, SAXException, IOException {
        return newBuilder().parse(inputStream);
    }
}
