/*
 * Looks up, in an XML index in the user repository folder, which packs declare a given device, and
 * returns each such pack's name and path. A single shared instance is created lazily by
 * getPackDeviceFileParser and reused by callers. Each getPacks call resolves the index location
 * again from the configuration and parses the whole file again, so no parsed data is kept between
 * calls.
 */
package com.microchip.packslib.parsers;

import com.microchip.packslib.packelements.PackLocation;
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

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class is responsible for parsing a packDeviceIndex.xml file.
 * 
 */
public class PackDeviceFileParser {

    private static final String PACK_DEVICE_FILE_NAME = "packDeviceIndex.xml";
    /**
     * Rewritten on every getPacks call from the current repository location; it is static, so all
     * callers share it.
     */
    private static Path packDeviceIndex = null;
    private ConfigParser configParser = new ConfigParser();
    private static PackDeviceFileParser fileParser = null;
    private static final Logger LOGGER = PackslibLogger.getInstance().getLogger();

    private PackDeviceFileParser() {
    }

    /**
     * Creates the one instance on the first call; later calls return the same object and its
     * ConfigParser.
     */
    public static PackDeviceFileParser getPackDeviceFileParser() {
        if (fileParser == null) {
            fileParser = new PackDeviceFileParser();
        }
        return fileParser;
    }

    public List<PackLocation> getPacks(final String deviceName) throws PackslibException {
        final Path foldername = configParser.getUserRepoLocation();

        packDeviceIndex = foldername.resolve(PACK_DEVICE_FILE_NAME);

        List<PackLocation> packLocationList = new ArrayList<>();

        final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            final File packDeviceFile = packDeviceIndex.toFile();
            // Secure processing is switched on before the builder is created, because the feature
            // applies only to builders made afterwards.
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            final DocumentBuilder db = dbf.newDocumentBuilder();
            if (!packDeviceFile.exists()) {
                // PackslibException is not in the catch list below, so a missing index reaches the
                // caller; PDSCDOMParser logs it and parses without filtering.
                throw new PackslibException("Cannot find packDeviceIndex file at " + packDeviceIndex);
            } else {
                final Document doc = db.parse(packDeviceFile);
                doc.getDocumentElement().normalize();
                // Every pack element anywhere in the document is considered, whatever its parent.
                final NodeList packList = doc.getElementsByTagName("pack");

                for (int i = 0; i < packList.getLength(); i++) {
                    final Node pack = packList.item(i);

                    if (pack.getNodeType() == Node.ELEMENT_NODE) {
                        final Element packElement = (Element) pack;
                        final String packName = packElement.getAttribute("name");
                        final String packPath = packElement.getAttribute("path");
                        // Any element child of the pack counts as a device entry, whatever its
                        // tag, and is compared by its name attribute.
                        final NodeList deviceList = pack.getChildNodes();

                        for (int j = 0; j < deviceList.getLength(); j++) {
                            final Node device = deviceList.item(j);
                            if (device.getNodeType() == Node.ELEMENT_NODE) {
                                final Element deviceElement = (Element) device;
                                final String name = deviceElement.getAttribute("name");
                                // Case-insensitive, so DEV1 in the index matches a request for
                                // dev1; a pack that lists the device twice is added twice.
                                if (name.equalsIgnoreCase(deviceName)) {                                   
                                    packLocationList.add(new PackLocation(packName, Optional.of(packPath)));
                                    LOGGER.log(Level.INFO, String.format("Pack %s has device %s", packName, deviceName));
                                }
                            }
                        }
                    }
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException | InvalidPathException e) {
            // All of these are thrown before any pack is added, so the returned list is empty
            // after a parse failure.
            e.printStackTrace();
        }

        return packLocationList;
    }

    private static boolean isDevicePack(final Element packElement) {
        return packElement.getParentNode().getNodeName().equalsIgnoreCase("devicepacks");
    }

}
