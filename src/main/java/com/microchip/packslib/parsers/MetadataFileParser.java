/*
 * Reads and writes an XML file of name/value property pairs, kept as property elements under a
 * single root element, and builds an empty document when the file is absent. The DOM is loaded
 * lazily on the first parseMetadataFile or updateProperty call and then kept in memory, so later
 * calls work on that same document instead of rereading the disk. parseMetadataFile copies the
 * properties into a map that the getters read. updateProperty edits only the DOM, so the map shows
 * an update only after parseMetadataFile runs again. Changes reach the disk only through
 * saveDocument, and a file that fails to parse is copied aside and replaced by a fresh empty file.
 */
package com.microchip.packslib.parsers;

import com.microchip.crownking.DocumentIndex;
import com.microchip.crownking.FDOM;
import com.microchip.crownking.io.FileUtils;
import com.microchip.crownking.io.FileUtilsException;
import com.microchip.packslib.packelements.PackslibException;
import com.microchip.packslib.packutilities.PackslibLogger;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/** 
 * Will parse the pack metadata file. 
 * 
 */ 
class MetadataFileParser {
    private static final Logger LOGGER = PackslibLogger.getInstance().getLogger();
    
    private static final String PROPERTY = "property";
    private static final String NAME = "name";
    private static final String VALUE = "value";

    private static final String METAPM = "metapm";
    private static final String DESCRIPTION_NAME = "description";
    private static final String DESCRIPTION_VALUE = "Packslib metadata file";
    
    private static final String ETAG = "ETag";
    /**
     * Snapshot of the name/value pairs, filled only by parseMetadataFile; keys are the exact name
     * attributes, and a later duplicate name replaces an earlier one.
     */
    private final Map<String, String> propertyMap = new HashMap<>();
    private final Path metadataFile;
    /**
     * Root element of doc, looked up again by initializeDOM on every parse or update; all property
     * elements are its children.
     */
    private Element metadataElement;
    /**
     * Loaded at most once per instance; once set, the file is not reread even if it changes on
     * disk.
     */
    private Document doc;
    /**
     * Replaceable through the package-private setters below; a replacement affects only documents
     * created after it is set.
     */
    private DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    private TransformerFactory transformerFactory = TransformerFactory.newInstance();

    /**
     * Creates a parser for the given metadata file
     *
     * @param metadataFile is the file to be parsed
     */
    public MetadataFileParser(Path metadataFile) {
        this.metadataFile = metadataFile;
    }

    /**
     * Extracts all the properties from the metadata file into the property map
     */
    public void parseMetadataFile() {
        initializeDOM();
        // Clearing first drops keys that are no longer in the DOM, so repeated calls do not keep
        // stale entries.
        propertyMap.clear();
        // Every child returned for the root is cast to Element and recorded by its name and value
        // attributes.
        for (Node property : FDOM.children(metadataElement)) {  
            parseProperty((Element) property);
        }
    }

    private void parseProperty(Element property) {    
        // getAttribute gives an empty string for a missing attribute, so an element without a
        // value is stored with an empty value, not skipped.
        propertyMap.put(property.getAttribute(NAME), property.getAttribute(VALUE));
    }   
    
    /**
     * collects the ETag value
     *
     * @return The ETag value found in the metadata file. An empty Optional if
     * none was found
     */
    public Optional<String> getETag() {
        // Reads only the map, so it returns empty until parseMetadataFile has run; the lookup is
        // case-sensitive, unlike the matching in updateProperty.
        if (propertyMap.containsKey(ETAG)) {
            return Optional.of(propertyMap.get(ETAG));
        }
        return Optional.empty();
    }

    /**
     * gets a property from the metadata file
     *
     * @param propertyName is the name of the property
     * @return the property value. An empty Optional if no property was found
     */
    public Optional<String> getProperty(String propertyName) {
        if (propertyMap.containsKey(propertyName)) {
            return Optional.of(propertyMap.get(propertyName));
        }
        return Optional.empty();
    }
    
    /**
     * Updates a property value
     *
     * @param propertyName  is the name of the property to be updated
     * @param propertyValue is the new value for the property
     */
    public void updateProperty(String propertyName, String propertyValue) {
        initializeDOM();
        
        // Every element whose name matches is updated, not just the first, so duplicates stay
        // consistent; a new element is appended only when none matched.
        boolean propertyHasBeenUpdated = false;
        for (Node property : FDOM.children(metadataElement)) {
            if (propertyMatches((Element) property, propertyName)) {
                updateProperty((Element) property, propertyValue);
                propertyHasBeenUpdated = true;
            }
        }
        if (!propertyHasBeenUpdated) {
            createProperty(propertyName, propertyValue);
        }
    }

    private boolean propertyMatches(Element property, String propertyName) {
        // Case-insensitive: updating "etag" changes an existing element named "ETag" instead of
        // adding a second one.
        return property.getAttribute(NAME).equalsIgnoreCase(propertyName);
    }

    private void updateProperty(Element property, String value) {
        property.setAttribute(VALUE, value);
    }

    private void createProperty(String propertyName, String propertyValue) {
        Element newPropertyElement = doc.createElement(PROPERTY);
        newPropertyElement.setAttribute(NAME, propertyName);
        newPropertyElement.setAttribute(VALUE, propertyValue);

        // The new element goes after all existing children of the root.
        metadataElement.appendChild(newPropertyElement);
    }

    private void initializeDOM() {
       // Only the first call reads or creates the document; the root element is fetched again on
       // every call.
       if (doc == null) {
           initializeDocument();
       }
       initializeRootNode();
    }

    private void initializeDocument() {
        // A missing file is not an error: an empty document is built in memory, and nothing is
        // written until saveDocument.
        if (metadataFile.toFile().exists()) {
            doc = getDoc(metadataFile);
        } else {
            initializeNewDocument();
        }
    }

    private void initializeNewDocument() {
        doc = createNewDoc();
    }

    private Document getDoc(Path metadataFileLocation) {
        Document xmlDoc = openDoc(metadataFileLocation);
        // null here means the file exists but failed to parse, as openDoc reports.
        if (xmlDoc == null) {
            return regenerateAndReloadDoc(metadataFileLocation);
        }
        return xmlDoc;
    }

    private Document regenerateAndReloadDoc(Path metadataFileLocation) {
        // The damaged file is copied to the same path plus ".corrupted", for example meta.xml to
        // meta.xml.corrupted, before saveDocument overwrites it; a failed copy is only logged and
        // regeneration goes on.
        backupCorruptedXmlDocument();

        LOGGER.log(Level.INFO, String.format("Regenerating xml file: %s", metadataFileLocation.toAbsolutePath().toString()));
        // initializeNewDocument sets the doc field, which is what saveDocument writes, so this
        // order is required; the caller then replaces doc with the copy reloaded below.
        initializeNewDocument();
        saveDocument();
        // Reloading from disk checks that the written file parses; if it still does not, null is
        // returned after the severe log.
        Document xmlDoc = openDoc(metadataFileLocation);
        if (xmlDoc == null) {
            LOGGER.log(Level.SEVERE, String.format("Unable to load DOM, medata file %s is corrupted.", metadataFileLocation.toAbsolutePath().toString()));
        }
        return xmlDoc;
    }

    private void backupCorruptedXmlDocument() {
        String metaAbsPath = metadataFile.toAbsolutePath().toString();
        Path backupPath = Paths.get(metaAbsPath + ".corrupted");
        String backupAbsPath = backupPath.toAbsolutePath().toString();

        try {
            FileUtils.copyFile(metadataFile.toFile(), backupPath.toFile());
        } catch (FileUtilsException ex) {
            LOGGER.log(Level.INFO, String.format("Could not backup %s to %s", metaAbsPath, backupAbsPath));
        }
    }

    private Document openDoc(Path metadataFileLocation) {
        Document document = null;
        try {
            document = DocumentIndex.openDoc(metadataFileLocation.toFile());
        } catch (ParserConfigurationException | SAXException ex) {
            // Every parse failure becomes null, which getDoc treats as a corrupted file.
            document = null;
        } catch (IOException ex) {
            // A file that cannot be read now is not corrupted: it is left as it is, and an empty
            // document stands in for it.
            LOGGER.log(Level.WARNING, String.format("Unable to read metadata file %s", metadataFileLocation.toAbsolutePath().toString()));
            document = createNewDoc();
        }
        return document;
    }

    private Document createNewDoc() {
        LOGGER.fine("Creating new metadata DOM");
        DocumentBuilder documentBuilder = null;
        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException ex) {
            String message = "Unable to create new metadata DOM";
            LOGGER.log(Level.SEVERE, message);
            // Rethrown unchecked as PackslibException, so callers of parse, update and save can
            // receive it.
            throw new PackslibException(message, ex);
        }
        Document document = documentBuilder.newDocument();
        // The root carries a fixed description attribute, so a fresh file written by saveDocument
        // holds only this root element with no property children.
        Element root = document.createElement(METAPM);
        root.setAttribute(DESCRIPTION_NAME, DESCRIPTION_VALUE);
        document.appendChild(root);
        return document;
    }

    private void initializeRootNode() {
        metadataElement = doc.getDocumentElement();
    }

    /**
     * Writes the in-memory doc over metadataFile; doc is set only by the parse, update or
     * regeneration paths, so one of them must run first for there to be content to write.
     */
    public void saveDocument() {
        Transformer transformer = null;
        try {
            transformer = transformerFactory.newTransformer();
        } catch (TransformerConfigurationException ex) {
            String message = "Unable to instantiate XML tranformer";
            LOGGER.log(Level.SEVERE, message);
            throw new PackslibException(message, ex);
        }
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // The two-space indent uses the Apache indent-amount output property, which takes effect
        // only in transformers that recognize that key.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        DOMSource domSource = new DOMSource(doc);
        StreamResult streamResult = new StreamResult(metadataFile.toFile());

        try {
            transformer.transform(domSource, streamResult);
        } catch (TransformerException ex) {
            String message = "Unable to save XML file to disk!";
            LOGGER.log(Level.SEVERE, message);
            throw new PackslibException(message, ex);
        }
    }

    /**
     * Swaps the factory that createNewDoc uses; it takes effect only for documents created after
     * this call.
     */
    void setDocumentBuilderFactory(DocumentBuilderFactory documentBuilderFactory) {
        this.documentBuilderFactory = documentBuilderFactory;
    }

    /**
     * Swaps the factory that saveDocument gets a new transformer from on each call.
     */
    void setTransformerFactory(TransformerFactory transformerFactory) {
        this.transformerFactory = transformerFactory;
    }
}
