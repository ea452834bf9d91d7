package com.microchip.packslib.packutilities;

import com.microchip.packslib.IDevice;
import com.microchip.packslib.packelements.PackRelease;
import com.microchip.packslib.packelements.PackslibException;
import com.microchip.packslib.parsers.PDSCDOMParser;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;

/**
 * This class takes the location to a folder with pack files. From that location it will derive the path to the
 * pdsc file (also known as the pack descriptor) and parse it.
 */
 
public class PackContent {

    private static final Logger LOGGER = PackslibLogger.getInstance().getLogger();
    private final String PDSC_SEARCH_PATTERN = "*.pdsc";
    private final Integer PDSC_SEARCH_DEPTH = 2;

    private Path packLocation = null;
    private Path pdscFilePath = null;
    private PDSCDOMParser pdscParser = null;

    /**
     * Constructor. 
     * @param packLocation Location of the pack archive folder.
     */
    public PackContent (Path packLocation) {
        if (packLocation == null)
            throw new PackslibException("packLocation cannot be null.");
        this.packLocation = packLocation;
        this.pdscFilePath = findPdscFileInPack();
        this.pdscParser = createPdscParser();
    }

    private Path findPdscFileInPack() {
        FileLocator pdscLocator = new FileLocator();
        List<Path> pdscFiles = pdscLocator.getAllTypeFiles(this.packLocation, PDSC_SEARCH_PATTERN, PDSC_SEARCH_DEPTH);
        // When several pdsc files match, the first in the locator's order wins; an empty result is
        // stored as null.
        return pdscFiles.isEmpty() ? null : pdscFiles.get(0);
    }

    private PDSCDOMParser createPdscParser() {

        PDSCDOMParser parser;

        if (pdscFilePath == null) {
            LOGGER.info("PackContent: createPdscParser(): pack has no pdsc file");
            return null;
        }
        parser = new PDSCDOMParser();
        // Any exception from parsing, not only I/O, is caught and logged at info level, so a
        // broken descriptor looks the same as a pack with no parser.
        try {
            parser.parseFile(pdscFilePath);
        } catch (Exception exc) {
            LOGGER.info("PackContent: pdsc file does not parse");
            return null;
        } 
        return parser;
    }

    /**
     * Returns the path of the provided pack archive folder.
     * @return Pack archive folder path.
     */
    public Optional<Path> getFolderPath() {
        // Never empty, because the constructor rejects null.
        return Optional.ofNullable(this.packLocation);
    }

    /**
     * Returns the pdsc file path, based on the derived path within the pack.
     * @return pdsc file path.
     */
    public Optional<Path> getPdscFilePath() {
        return Optional.ofNullable(this.pdscFilePath);
    }

    /**
     * Returns the parser for the pdsc file.
     * @return pdsc file parser.
     */
    public Optional<PDSCDOMParser> getPdscParser() {
        return Optional.ofNullable(pdscParser);
    }

    /**
     * Returns the list of devices available in the pack.
     * @return List of devices.
     */
    public List<IDevice> getDevices() {
        // A fresh empty list is returned when there is no parser or the parser has no pack
        // release.
        List<IDevice> devices = new ArrayList<IDevice>();
        if (pdscParser == null)
            return devices;
        PackRelease packRelease = pdscParser.getPackRelease();
        if (packRelease != null)
            devices = packRelease.getDevices();
        return devices;
    }
}
