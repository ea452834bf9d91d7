/*
 * Reads a device support XML file and, for each device element in the mplab namespace that has a
 * name, records which tools support it. Every named device with a support element goes into the
 * list returned by getToolPackInfo. The shared ToolAndDeviceSupport receives only devices that at
 * least one tool supports. extractToolPackInfo must run before getToolPackInfo.
 */
package com.microchip.packslib.parsers;

import com.microchip.crownking.DocumentIndex;
import com.microchip.crownking.FDOM;
import com.microchip.packslib.packelements.DeviceToolSupport;
import com.microchip.packslib.packelements.ToolAndDeviceSupport;
import com.microchip.packslib.packutilities.PackslibLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ToolPackSupportParser {

    private final File file;
    private static final Logger LOGGER = PackslibLogger.getInstance().getLogger();
    private List<DeviceToolSupport> devices = new ArrayList<>();
    private ToolAndDeviceSupport toolAndDeviceSupport;
    
    public ToolPackSupportParser(File file, ToolAndDeviceSupport toolAndDeviceSupport) {
        this.file = file;
        this.toolAndDeviceSupport = toolAndDeviceSupport;
    }

    public void extractToolPackInfo() {  
        Document doc;
        // Cleared first so that a repeated call does not duplicate entries; toolAndDeviceSupport
        // is not cleared.
        devices.clear();
        try {
            doc = DocumentIndex.openDoc(file.getAbsolutePath());
            NodeList deviceNodeList = doc.getDocumentElement().getElementsByTagNameNS("http://crownking/mplab", "device");
            for (int i = 0; i < deviceNodeList.getLength(); i++) {
                Node node = deviceNodeList.item(i);
                parseDevice(node);                
            }
        } catch (DOMException | IOException | ParserConfigurationException | SAXException ex) {
            // On failure only the message is logged, and devices keeps whatever was collected
            // before the error.
            LOGGER.severe(ex.getMessage());
        }
    }

    private void parseDevice(Node deviceNode) {
            String deviceName = FDOM.getLocal2(deviceNode,"mp:name",(String)null);
            // Device elements without an mp:name attribute are skipped without a log entry.
            if (deviceName!=null){
                Node supportNode = FDOM.first(deviceNode, "support");
                
                if (supportNode != null) {
                    Map<String, String> toolSupport = getSupport(supportNode);
                    devices.add(new DeviceToolSupport(deviceName, toolSupport));
                    if (toolSupportIsAffirmative(toolSupport)){
                        toolAndDeviceSupport.addDevice(deviceName);
                    }
                } else {
                    LOGGER.log(Level.WARNING, String.format("ToolPackSupportParser::processFile, %s has no support info", deviceName));       
                }
            }
    }

    private Map<String, String> getSupport(Node item) {
        Map<String, String> toolSupport = new HashMap<>();
        for (int k = 0; k < item.getAttributes().getLength(); k++) {
            Node toolNode = item.getAttributes().item(k);
            String support = toolNode.getNodeValue();
            // Example: the attributes mp:pk="yes" mp:sim="no" become the map {pk=yes, sim=no};
            // attributes without the prefix keep their names.
            String toolName = toolNode.getNodeName().replace("mp:","");
            toolSupport.put(toolName, support);
        }
        return toolSupport;
    }

    private boolean toolSupportIsAffirmative(Map<String, String> toolSupport) {
        for (Map.Entry<String, String> entry : toolSupport.entrySet()) {
            // Any value other than "no", ignoring case, counts as support: {pk=yes, sim=no} is
            // affirmative, while {sim=NO} and an empty map are not.
            if (!entry.getValue().equalsIgnoreCase("no")){
                return true;
            }
        }
        return false;
    }
    
    public List<DeviceToolSupport> getToolPackInfo() {
        // Returns the internal list itself, which the next extractToolPackInfo call clears.
        return devices;
    }

}
