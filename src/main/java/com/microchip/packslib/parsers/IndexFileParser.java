/*
 * Reads a pack index XML file into a list of Pack objects, optionally limited to the packs that
 * PackDeviceFileParser lists for one device. parseIndexFile walks each pdsc child of the root
 * element. For each one it builds a Pack with its releases, and each release with its keywords,
 * devices, books and prerequisites. For tool packs it also records, for each release, which
 * devices meet the prerequisites for the named tool. The currentPack* fields carry the pack name,
 * vendor, version and namespace down the call chain. They are rewritten for each pdsc node and
 * each release, so the pack fields must be set before releases are parsed and the version before
 * that release's devices.
 */
package com.microchip.packslib.parsers;

import com.microchip.crownking.DocumentIndex;
import com.microchip.crownking.FDOM;
import com.microchip.packslib.IDeviceBook;
import com.microchip.packslib.IPrerequisite;
import com.microchip.packslib.IProcessor;
import com.microchip.packslib.PackType;
import com.microchip.packslib.packelements.Device;
import com.microchip.packslib.packelements.DeviceBook;
import com.microchip.packslib.packelements.DevicePrerequisite;
import com.microchip.packslib.packelements.Pack;
import com.microchip.packslib.packelements.PackLocation;
import com.microchip.packslib.packelements.PackRelease;
import com.microchip.packslib.packelements.PackslibException;
import com.microchip.packslib.packelements.Prerequisite;
import com.microchip.packslib.packelements.Processor;
import com.microchip.packslib.packelements.ToolAndDeviceSupport;
import com.microchip.packslib.packutilities.DeprecationUpdater;
import com.microchip.packslib.packutilities.DevicePrerequisiteComponentAggregator;
import com.microchip.packslib.packutilities.PackslibLogger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
* The {@code IndexFileParser} class parses .idx files from the Packs repository.
* 
*
*/
public class IndexFileParser { 

  private static final String PDSC_NODE = "pdsc";    
  
  private static final String RELEASES_NODE = "releases";
  private static final String RELEASE_NODE = "release";   
  
  private static final String KEYWORDS_NODE = "keywords";
  private static final String KEYWORD_NODE = "keyword";
  
  private static final String DEVICES_NODE = "devices"; 
  private static final String DEVICE_NODE = "device";
  private static final String DESCRIPTION_NODE = "description"; //common node
  private static final String BOOK_NODE = "book";
  private static final String PREREQUISITE_NODE = "prerequisite"; //common node

  private static final String PACK_NAME = "name";
  private static final String TOOL_NAME = "tool-name"; 
  private static final String PACK_RELEASE_VERSION = "version";
  
  private static final String DEVICE_NAME = "name";
  private static final String DEVICE_FAMILY = "family";
  private static final String DEVICE_CORE = "core";

  private static final String BOOK_NAME = "name";
  private static final String BOOK_TITLE = "title";
  
  private static final String PREREQUISITE_COMPONENT    = "component"; 
  private static final String PREREQUISITE_TCOMPILER    = "Tcompiler";
  private static final String PREREQUISITE_CONTEXT      = "context";
  private static final String PREREQUISITE_PACK         = "pack";
  private static final String PREREQUISITE_VERSION      = "version";
  private static final String PREREQUISITE_PNAME        = "Pname"; 

  private static final String ATMEL_NAMESPACE = "http://packs.download.atmel.com/pack-idx-atmel-extension";
  
  private static final String DEPRECATED          = "deprecated"; 
  private static final String REPLACEMENT         = "replacement"; 
  private static final String DOWNLOAD_URL        = "url"; 
  
  /**
   * Vendor and name are set once per pdsc node in parsePackFromPdscElement; currentPackVersion is
   * replaced by each release, and the devices parsed under it read it.
   */
  private String currentPackVendor;
  private String currentPackName; 
  private String currentPackVersion;
  /**
   * Namespace URI used for every getElementsByTagNameNS lookup; it is set before any element of
   * the pack is read.
   */
  private String currentNS;
  
  private static final Logger LOGGER = PackslibLogger.getInstance().getLogger();

  
  /**
  * Parses packs present in the index file and returns them as Pack objects in a list.
  * 
  * @param indexFileLocation path to the .idx file
  * @return List of {@code Pack} objects representing all available packs
  */
  public List<Pack> parseIndexFile(Path indexFileLocation) {

    return parseIndexFile(indexFileLocation, Optional.empty());
  }
  

  /**
  * Parses packs present in the index file and returns them as Pack objects in a list.
  * If the name of a specific device is passed, only packs required for the said device will be parsed.
  * 
  * @param indexFileLocation path to the .idx file
  * @param deviceName name of the device to filter for on the index file
  * @return List of {@code Pack} objects representing all available packs
  */
  public List<Pack> parseIndexFile(Path indexFileLocation, Optional<String> deviceName) {
    // Stays empty when the file is missing or cannot be opened, so callers get an empty list
    // rather than an exception.
    List<Pack> parsedPackList = new ArrayList<>();
    
    List<PackLocation> packLocList = new ArrayList<>();
    // A failed device lookup leaves packLocList empty, which the loop below treats as "no filter"
    // and parses every pack.
    if (deviceName.isPresent()){
      PackDeviceFileParser packDeviceFileParser = PackDeviceFileParser.getPackDeviceFileParser();  

      try {
        packLocList = packDeviceFileParser.getPacks(deviceName.get());         
      } catch (PackslibException e) {
        LOGGER.log(Level.SEVERE, String.format("Unable to get pack information for device %s from the packDeviceIndex file.\n"
            + "Index file parsing will not be restricted.", deviceName.get()));
        LOGGER.log(Level.SEVERE,e.toString());          
      }   
    } 
    
    // A missing file skips all parsing and logging and returns the empty list.
    if (indexFileLocation.toFile().exists()) {
      File inputFile = indexFileLocation.toFile();  

      try {
        Document doc = DocumentIndex.openDoc(inputFile); 
        Node indexNode = doc.getDocumentElement();   
        for (Node pdscNode : FDOM.children(indexNode, PDSC_NODE)) {
          // The filter applies only when the lookup gave at least one location; with no device, a
          // failed lookup or no hits, every pdsc node is parsed.
          if (!packLocList.isEmpty()){
            if (packFound(pdscNode,packLocList)){
              addPDSCToPackList(pdscNode, parsedPackList);
            }
          } else {
            // Logged once per pdsc node, not once per call, when a device was requested but no
            // locations were found.
            if (deviceName.isPresent()){
              LOGGER.log(Level.INFO, String.format("Cannot find pack information for device %s in packDeviceIndex file.",deviceName.get()));
            }
            addPDSCToPackList(pdscNode, parsedPackList); 
          }
        } 
      } catch (ParserConfigurationException | SAXException | IOException e) {
        LOGGER.log(Level.SEVERE, "Unable to parse index file!");
      } catch (Exception e) {
        LOGGER.log(Level.SEVERE, "Unable to extract information from index files!");
      }  
    } 

    return parsedPackList;
  }
  
  private void addPDSCToPackList(Node pdscNode, List<Pack> parsedPackList) {
    // A null result means the node was skipped because it lacked the namespaced name or its
    // parsing threw.
    Pack parsedPack = parsePdscNode(pdscNode);
    if (parsedPack != null) {                                          
      // Deprecation is updated before the pack is added, so callers only see packs whose
      // deprecation has been processed.
      DeprecationUpdater deprecationUpdater = new DeprecationUpdater(parsedPack);
      deprecationUpdater.updateDeprecation();
      parsedPackList.add(parsedPack);
    } 
  }
  
  private boolean packFound(Node packNode, List<PackLocation> packLocationList){
    boolean packFound = false;
    
    if (packNode.getNodeType() == Node.ELEMENT_NODE) {
      Element packElement = (Element) packNode;
      // Reads the attribute by its literal prefixed name "atmel:name" rather than by namespace, so
      // it depends on the file using that exact prefix.
      String packName = packElement.getAttribute("atmel:name");
      
      for (PackLocation packLoc : packLocationList){
        // The match ignores case, so a location named "abc_dfp" selects a pdsc whose name is
        // "ABC_DFP"; non-element nodes never match.
        if (packLoc.getName().equalsIgnoreCase(packName)){
          packFound = true;
        } 
      }         
    } 
    
    return packFound;
  }
  
  private Pack parsePdscNode(Node pdscNode) {    
     
    // Catching every exception here means one malformed pdsc node is logged and dropped without
    // stopping the other packs.
    try {
      return parsePackFromPdscNode(pdscNode); 
    } catch (Exception e) {
      LOGGER.log(Level.WARNING, "Unable to parse PDSC node");
    }  
    return null;
  }
  
  private Pack parsePackFromPdscNode(Node pdscNode) { 
    Element pdscElement = (Element) pdscNode;
    
    // Nodes without a non-empty name in the ATMEL_NAMESPACE namespace yield null and are left out
    // of the result.
    if (pdscNodeHasAtmelNS(pdscElement)){
      currentNS = ATMEL_NAMESPACE;  
      return parsePackFromPdscElement(pdscElement);
    }  
    return null;
  }
  
  private boolean pdscNodeHasAtmelNS(Element pdscElement) {
    // DOM getAttributeNS returns an empty string for a missing attribute, so the emptiness check
    // is what rejects such nodes.
    String packName = pdscElement.getAttributeNS(ATMEL_NAMESPACE, PACK_NAME);
    return (packName != null && !packName.isEmpty());
  }
  
  private Pack parsePackFromPdscElement(Element pdscElement) {  
    String packName = pdscElement.getAttributeNS(currentNS, PACK_NAME); 
    if (packName == null) {
      return null;
    } 
    // Stored before releases are parsed because each PackRelease and Device copies this value.
    currentPackName = packName;
    Pack parsedPack = new Pack(packName);
    
    String fullPackName = ParserUtils.getAttributeFromElement(pdscElement, PACK_NAME);
    if (fullPackName != null) {
      // The vendor is the text before the first dot of the un-namespaced name attribute, e.g.
      // "Vendor.Family_DFP" gives "Vendor"; the dot is escaped because split takes a regex and an
      // unescaped "." would match every character.
      currentPackVendor = fullPackName.split("\\.")[0]; 
    } else {
      currentPackVendor = null;
    }
    
    // Only the first releases element is used, but getElementsByTagNameNS then finds release
    // elements at any depth below it.
    NodeList releasesList = pdscElement.getElementsByTagNameNS(currentNS, RELEASES_NODE);  
    
    if (releasesList.getLength() > 0){   
      Element releasesElement = (Element) releasesList.item(0);
      NodeList releaseList = releasesElement.getElementsByTagNameNS(currentNS, RELEASE_NODE); 
      for (int i = 0; i < releaseList.getLength(); i++) {
        Element release = (Element) releaseList.item(i);                  
        PackRelease packRelease = parsePackReleaseFromReleaseElement(release);
        parsedPack.addRelease(packRelease); 
      } 
    }
    
    // Pack type is read only after all releases are added; tool-pack handling must follow release
    // parsing.
    if (parsedPack.getPackType().equals(PackType.TOOL_PACK)) {    
      // Device prerequisites must be set before distributeToolAndDeviceSupport, which reads them
      // back from the pack.
      parsedPack.setDevicePrerequisiteList(parseDevicesFromPackElement(pdscElement));

      String toolName =  pdscElement.getAttributeNS(currentNS, TOOL_NAME);
      // DOM returns an empty string, not null, for a missing attribute.
      if (toolName != null && !toolName.isEmpty()) {        
        distributeToolAndDeviceSupport(parsedPack, toolName);      
      }
    } 
     
    return parsedPack;   
  }
  
  private PackRelease parsePackReleaseFromReleaseElement(Element releaseElement) {
    
    // Also updates the shared version field so devices parsed later in this release are tagged
    // with it.
    currentPackVersion =  ParserUtils.getAttributeFromElement(releaseElement, PACK_RELEASE_VERSION);
    
    PackRelease parsedPackRelease = new PackRelease();
    parsedPackRelease.setVersion(currentPackVersion);
    parsedPackRelease.setVendor(currentPackVendor);
    parsedPackRelease.setName(currentPackName);
    parsedPackRelease.setDescription(getDescriptionFromElement(releaseElement));
    
    String deprecatedDate = ParserUtils.getAttributeFromElement(releaseElement, DEPRECATED);
    // The replacement attribute is only read when the release carries a deprecated attribute.
    if (deprecatedDate != null) {      
      parsedPackRelease.setDeprecationDate(deprecatedDate);

      String replacement = ParserUtils.getAttributeFromElement(releaseElement, REPLACEMENT);
      if (replacement != null) {
        // extractPackContext may return null, so the replacement is wrapped with ofNullable and
        // can be an empty Optional.
        parsedPackRelease.setReplacement(Optional.ofNullable(ParserUtils.extractPackContext(replacement))); 
      }     
    }  
    
     String downloadUrl = ParserUtils.getAttributeFromElement(releaseElement, DOWNLOAD_URL);
     if (downloadUrl != null) {
       parsedPackRelease.setDownloadUrl(downloadUrl); 
     }
     
     // Keywords and devices are parsed last, after currentPackVersion has been set for this
     // release.
     parseKeywordsFromReleaseElement(releaseElement, parsedPackRelease);
     parseDevicesFromReleaseElement(releaseElement, parsedPackRelease);  
    return parsedPackRelease;
  }
  
  private List<DevicePrerequisite> parseDevicesFromPackElement(Element pdscElement) {
    List<DevicePrerequisite> devicePrerequisiteList = new ArrayList<>();
    
    // Searches the whole pdsc subtree, so device elements from every release are collected, and a
    // device listed in several releases appears once per listing.
    NodeList deviceList = pdscElement.getElementsByTagNameNS(currentNS, DEVICE_NODE); 
    
    if (deviceList.getLength() > 0){ 
      for (int i = 0; i < deviceList.getLength(); i++) {
        Element device = (Element) deviceList.item(i); 
        DevicePrerequisite devicePrerequisite = new DevicePrerequisite();
        
        devicePrerequisite.setDeviceName(ParserUtils.getAttributeFromElement(device, DEVICE_NAME)); 
        devicePrerequisite.setDeviceFamily(ParserUtils.getAttributeFromElement(device, DEVICE_FAMILY));
        devicePrerequisite.setPrerequisiteList(parsePrerequisiteListForDeviceElement(device));        
        devicePrerequisiteList.add(devicePrerequisite);     
      } 
    } 
    return devicePrerequisiteList;
  }
  
  /**
   * For each release, lists the devices whose prerequisites are met for the given tool name at
   * that release's version; each release gets its own ToolAndDeviceSupport, even if it lists no
   * devices.
   */
  private void distributeToolAndDeviceSupport(Pack pack, String toolName) {
    List<DevicePrerequisite> devicePrerequisites = pack.getDevicePrerequisiteList();
    
    for (PackRelease packRelease : pack.getReleases()) {   
      ToolAndDeviceSupport toolAndDeviceSupport = new ToolAndDeviceSupport(toolName);
        
      for (DevicePrerequisite devicePrerequisite: devicePrerequisites) {
        if (devicePrerequisite.meetsPrerequisitesForComponent(toolName, packRelease.getVersion())){
          toolAndDeviceSupport.addDevice(devicePrerequisite.getDeviceName());
        }
      }        
      packRelease.setToolAndDeviceSupport(toolAndDeviceSupport);
    }   
  }
  
  private void parseKeywordsFromReleaseElement(Element releaseElement, PackRelease parsedPackRelease) {
    NodeList keywordsList = releaseElement.getElementsByTagNameNS(currentNS, KEYWORDS_NODE); 
    
    // Only the first keywords element counts, and a release with no keyword entries keeps its
    // keyword list unset.
    if (keywordsList.getLength() > 0){  
      Element keywordsElement = (Element) keywordsList.item(0);
      NodeList keywordList = keywordsElement.getElementsByTagNameNS(currentNS, KEYWORD_NODE);  
      List<String> keywords = new ArrayList<>();
      for (int i = 0; i < keywordList.getLength(); i++) {
        Element keyword = (Element) keywordList.item(i); 
        // Takes the full text content of each keyword element, including the text of any nested
        // nodes.
        keywords.add(keyword.getTextContent());      
      } 
      if (!keywords.isEmpty()) {  
        parsedPackRelease.setKeywordList(keywords);    
      }
    } 
  }
 
  private void parseDevicesFromReleaseElement(Element releaseElement, PackRelease parsedPackRelease) { 
    NodeList devicesList = releaseElement.getElementsByTagNameNS(currentNS, DEVICES_NODE);     
    
    if (devicesList.getLength() > 0){   
      Element devicesElement = (Element) devicesList.item(0);    
      NodeList deviceList = devicesElement.getElementsByTagNameNS(currentNS, DEVICE_NODE); 
      for (int i = 0; i < deviceList.getLength(); i++) {
        Element device = (Element) deviceList.item(i);                  
        parsedPackRelease.addDeviceToMap(parseDeviceFromDeviceElement(device));
      } 
    } 
    
    // Runs even when the release has no devices; the aggregator then receives an empty list.
    aggregateReleaseWideComponents(parsedPackRelease); 
  }

  private Device parseDeviceFromDeviceElement(Element deviceElement) {
    Device device = parseDeviceAttributes(deviceElement);
    device.setDescription(getDescriptionFromElement(deviceElement)); 
    device.setBookList(parseBookListFromDeviceElement(deviceElement));
    device.setPrerequisiteList(parsePrerequisiteListForDeviceElement(deviceElement));  
    return device;
  }
  
  private Device parseDeviceAttributes(Element deviceElement){  
    Device device = new Device();
    device.setName(ParserUtils.getAttributeFromElement(deviceElement, DEVICE_NAME));
    device.setFamilyName(ParserUtils.getAttributeFromElement(deviceElement, DEVICE_FAMILY));
    device.setProcessorList(parseDeviceProcessorList(deviceElement));  
    device.setPackName(currentPackName);
    device.setPackVendor(currentPackVendor);
    device.setPackVersion(currentPackVersion);
    
    // Unlike a release, where deprecation is an attribute, a device's deprecation is read as the
    // text of a deprecated child element.
    Node deprecationNode = FDOM.first(deviceElement, DEPRECATED);
    if (deprecationNode != null) {
      device.setDeprecationDate(deprecationNode.getTextContent());
    }     
    return device;
  }
  
  private List<IProcessor> parseDeviceProcessorList(Element deviceElement) { 
    // Each device gets exactly one processor, built only from the element's core attribute.
    Processor processor = new Processor.ProcessorBuilder().dcore(ParserUtils.getAttributeFromElement(deviceElement, DEVICE_CORE)).build();
    List<IProcessor> processorList = new ArrayList<>();
    processorList.add(processor);
 
    return processorList;
  }
      
  private List<IDeviceBook> parseBookListFromDeviceElement(Element deviceElement) {
    List<IDeviceBook> deviceBookList = new ArrayList<>(); 
    // The namespaced lookup finds book elements at any depth inside the device element.
    NodeList bookList = deviceElement.getElementsByTagNameNS(currentNS, BOOK_NODE);
    
    for (int i = 0; i < bookList.getLength(); i++) {
      deviceBookList.add(parseBookFromBookElement((Element) bookList.item(i)));
    }
    return deviceBookList;
    }

  private DeviceBook parseBookFromBookElement(Element bookElement) {
    DeviceBook deviceBook = new DeviceBook();
    deviceBook.setTitle(ParserUtils.getAttributeFromElement(bookElement, BOOK_TITLE));
    // The book's name attribute is stored as the book's location.
    deviceBook.setLocation(ParserUtils.getAttributeFromElement(bookElement, BOOK_NAME));
    return deviceBook;
  }

  /**
   * Shared by the pack-level DevicePrerequisite entries and the per-release Device objects, so
   * both read the same prerequisite attributes.
   */
  private List<IPrerequisite> parsePrerequisiteListForDeviceElement(Element deviceElement) {
    List<IPrerequisite> devicePrerequisiteList = new ArrayList<>(); 
    NodeList prerequisitesList = deviceElement.getElementsByTagNameNS(currentNS, PREREQUISITE_NODE);
    
    for (int i = 0; i < prerequisitesList.getLength(); i++) {
      devicePrerequisiteList.add(parsePrerequisiteFromPrerequisiteElement((Element) prerequisitesList.item(i)));
    } 
    return devicePrerequisiteList;
  }
  
  private IPrerequisite parsePrerequisiteFromPrerequisiteElement(Element prerequisiteElement) {
 
    return new Prerequisite.PrerequisiteBuilder()
        .component(ParserUtils.getAttributeFromElement(prerequisiteElement, PREREQUISITE_COMPONENT))  
        .tcompiler(ParserUtils.getAttributeFromElement(prerequisiteElement, PREREQUISITE_TCOMPILER))
        .context(ParserUtils.getAttributeFromElement(prerequisiteElement, PREREQUISITE_CONTEXT))
        .packInfo(ParserUtils.getAttributeFromElement(prerequisiteElement, PREREQUISITE_PACK))
        .versionInfo(ParserUtils.getAttributeFromElement(prerequisiteElement, PREREQUISITE_VERSION))
        .pname(ParserUtils.getAttributeFromElement(prerequisiteElement, PREREQUISITE_PNAME))
        .build();  }
  
  private String getDescriptionFromElement(Element parsedElement) {
    NodeList descriptionList = parsedElement.getElementsByTagNameNS(currentNS, DESCRIPTION_NODE);
    // Only the first description found in document order is checked. If it sits deeper, such as
    // inside a device when called on a release, the parent test rejects it and null is returned.
    if (descriptionList.getLength() > 0) {
      Element descriptionElement = (Element) descriptionList.item(0);
      if (descriptionElement != null &&
          descriptionElement.getParentNode().equals(parsedElement)) {
        return descriptionElement.getTextContent();
      }     
    }    
    return null;
  }
 
  private void aggregateReleaseWideComponents(PackRelease parsedPackRelease) {
    DevicePrerequisiteComponentAggregator devicePrerequisiteComponentAggregator = new DevicePrerequisiteComponentAggregator();
    
    // The aggregator receives a copy of the device map's values and is discarded afterwards, so
    // any lasting effect can only come through changes to those Device objects.
    devicePrerequisiteComponentAggregator.addDevices(new ArrayList<>(parsedPackRelease.getDeviceMap().values()));
    devicePrerequisiteComponentAggregator.aggregatePrerequisiteComponents();
  }
  
}
