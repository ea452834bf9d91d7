/*
 * Reads a pack description XML file and builds a PackRelease from it. It takes the pack identity
 * and the first release entry, then devices, components and conditions through their own parsers,
 * and adds tool-pack device support when the pack type is a tool pack. When a device name is
 * given, the pack device index is checked first, and the file becomes a release only if its pack
 * name is one the index lists for that device. With no name, no index entries or a failed lookup,
 * every file is processed. Results are kept in the packName and packRelease fields and read
 * afterwards through the getters.
 */
package com.microchip.packslib.parsers;

import com.microchip.crownking.DocumentIndex;
import com.microchip.crownking.FDOM;
import com.microchip.packslib.PackContext;
import com.microchip.packslib.PackType;
import com.microchip.packslib.packelements.Condition;
import com.microchip.packslib.packelements.Device;
import com.microchip.packslib.packelements.PackLocation;
import com.microchip.packslib.packelements.PackRelease;
import com.microchip.packslib.packelements.PackslibException;
import com.microchip.packslib.packutilities.PackslibLogger;

import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class PDSCDOMParser {

    private static final String KEYWORDS = "keywords";
    private static final String KEYWORD = "keyword";

    private static final Logger LOGGER = PackslibLogger.getInstance().getLogger();

    //Name of the most recently parsed pack
    String packName;

    /**
     * Starts as an empty PackRelease. It is set to the built release on success, set to null when
     * parsing throws one of the caught exceptions, and left unchanged when the device filter skips
     * the file.
     */
    PackRelease packRelease = new PackRelease();

    /**
     * Parses the PDSC file to extract all the relevant information about the
     * pack, including all the devices that this pack supports and the pack
     * version.
     *
     * @param fileLocation is the location of the PDSC file
     */
    public void parseFile(Path fileLocation) {
        parseFile(fileLocation, Optional.empty());
    }

    public void parseFile(Path fileLocation, Optional<String> deviceName) {
        // Stays empty when no device name is given or the index lookup throws, and an empty list
        // turns off the filtering below.
        List<PackLocation> packLocList = new ArrayList<PackLocation>();

        /* loads packs from device pack index for device name from the xml file */
        if (deviceName.isPresent()){
            final PackDeviceFileParser packDeviceFileParser = PackDeviceFileParser.getPackDeviceFileParser();            
            try {
                packLocList = packDeviceFileParser.getPacks(deviceName.get());
            } catch (PackslibException e) {
            	LOGGER.log(Level.SEVERE, String.format("Unable to get pack information for device %s from the packDeviceIndex file.\nIndex file parsing will not be restricted.",
                        deviceName.get()));
            	LOGGER.log(Level.SEVERE, e.toString());
            }
        }

        File inputFile = fileLocation.toFile();
        // Paths inside the description are resolved against this absolute folder, which is also
        // stored on the release.
        Path basePath = fileLocation.getParent().toAbsolutePath();

        try {
            Document doc = DocumentIndex.openDoc(inputFile);

            Node pdscNode = doc.getDocumentElement();
            
            // Example: the index lists packs A and B for the device; a file named C is skipped,
            // leaving packRelease and packName as they were, while a file named b is processed
            // because matching ignores case.
            if (!packLocList.isEmpty()) {
                if (packFound(pdscNode, packLocList)) {                 
                    createPackRelease(pdscNode, basePath);
                }
            } else {
            	if (deviceName.isPresent()){
            		LOGGER.log(Level.INFO,String.format("Cannot find pack information for device %s in packDeviceIndex file.", deviceName.get()));
            	}
                createPackRelease(pdscNode, basePath);
            }
        } catch (ParserConfigurationException | ClassCastException | NumberFormatException | InvalidPathException | SAXException | IOException
                | NullPointerException e) {
            // Runtime exceptions from malformed content, such as ClassCastException,
            // NumberFormatException and NullPointerException, are caught along with I/O and XML
            // errors, so a bad file only yields a null release instead of a thrown exception.
            LOGGER.log(Level.INFO, String.format("Could not parse pack: %s", inputFile.toString()));
            packRelease = null;
        }
    }

    private void createPackRelease(Node pdscNode, Path basePath) {
        // Name, vendor and version must be read first, because the PackContext built from them is
        // passed to the device and component parsers.
        PackRelease currentPackRelease = createPackReleaseFromPDSC(pdscNode);
        PackContext packContext = new PackContext(currentPackRelease.getName(), currentPackRelease.getVendor(), currentPackRelease.getVersion());
        DeviceParser deviceParser = new DeviceParser(pdscNode, basePath, packContext);

        for (Device device : deviceParser.parseDevices()) {
            currentPackRelease.addDeviceToMap(device);
        }

        ComponentParser compParser = new ComponentParser(pdscNode, basePath, packContext);
        // The component list must be set before the tool-pack step, which scans it for a device
        // support file.
        currentPackRelease.setComponentList(compParser.parseComponents());

        ConditionParser conditionParser = new ConditionParser(pdscNode);
        
        List<Condition> parsedConditionList = conditionParser.parseConditions();
        for (Condition condition : parsedConditionList) {
            currentPackRelease.addConditionToMap(condition);
        }
        
        if (currentPackRelease.getPackReleaseType() == PackType.TOOL_PACK) {
            ToolPackDeviceSupportParser toolPackDeviceSupportParser = new ToolPackDeviceSupportParser(currentPackRelease);
            toolPackDeviceSupportParser.parse(); 

        }
        // The fields are assigned last, so they change only after every sub-parser has finished.
        currentPackRelease.setPath(basePath);        
        packName = currentPackRelease.getName();
        packRelease = currentPackRelease;
    }

    private boolean packFound(Node pdscNode, List<PackLocation> packLocationList) {
        boolean packFound = false;
        Node nameNode = FDOM.first(pdscNode, "name");
        // This local shadows the packName field; the field is not touched here.
        String packName = nameNode.getTextContent();
        for (PackLocation packLoc : packLocationList) {
            // There is no early exit: every entry is checked, and one case-insensitive name match
            // is enough.
            if (packLoc.getName().equalsIgnoreCase(packName)) {
                packFound = true;
            }
        }
        return packFound;
    }

    private PackRelease createPackReleaseFromPDSC(Node pdscNode) {
        PackRelease currentPackRelease = new PackRelease();
        
        Node vendorNode = FDOM.first(pdscNode, "vendor");
        currentPackRelease.setVendor(vendorNode.getTextContent());
        
        Node nameNode = FDOM.first(pdscNode, "name");
        currentPackRelease.setName(nameNode.getTextContent());
        
        Node releasesNode = FDOM.first(pdscNode, "releases");
        // Only the first release element is read and treated as the current release; its version
        // attribute becomes the pack version and its text content the description.
        Node currentReleaseNode = FDOM.first(releasesNode, "release");
        currentPackRelease.setVersion(FDOM.get2(currentReleaseNode, "version"));
        currentPackRelease.setDescription(currentReleaseNode.getTextContent());
        
        if (FDOM.has(currentReleaseNode, "deprecated")){
            // The deprecated value is stored as given, defaulting to an empty string; a
            // replacement is looked up only for deprecated releases.
            currentPackRelease.setDeprecationDate(FDOM.get2(currentReleaseNode,"deprecated",""));
            currentPackRelease.setReplacement(getReplacement(currentReleaseNode));
        }
        
        if (FDOM.has(currentReleaseNode, "url")){
            currentPackRelease.setDownloadUrl(FDOM.get2(currentReleaseNode, "url", ""));
        }
        
        currentPackRelease.setKeywordList(parseKeywords(pdscNode));

        return currentPackRelease;
    }   
    
    private Optional<PackContext> getReplacement(Node currentReleaseNode){
        PackContext packContext = null;
        if (FDOM.has(currentReleaseNode, "replacement")){
            // A value like "VendorA.Foo_DFP" becomes vendor VendorA and name Foo_DFP, while
            // "Foo_DFP" gives a null vendor; the version is left unset.
            String replacementContext = FDOM.get2(currentReleaseNode, "replacement");
            packContext = ParserUtils.extractPackContext(replacementContext);
        }
        return Optional.ofNullable(packContext);    
    }
    
    
    private List<String> parseKeywords(Node pdscNode){
        Node keywordsNode = FDOM.first(pdscNode,KEYWORDS);
        List<String> keywords = new ArrayList<>();
        
        // A pack without a keywords element gets an empty list rather than null.
        if (keywordsNode != null){
            for (Node keywordNode: FDOM.children(keywordsNode,KEYWORD)){
                keywords.add(keywordNode.getTextContent());
            }
        }
        
        return keywords;
    }

    /**
     * Returns the pack name
     *
     * @return the name of the most recently parsed pack
     */
    public String getPackName() {
        return packName;
    }

    public PackRelease getPackRelease() {
        return packRelease;
    }
}
