package com.microchip.packslib.packslibcli;

import com.microchip.packslib.packutilities.PackslibLogger;
import com.microchip.packslib.parsers.PackManager;
import com.microchip.packslib.parsers.ParserUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads client defaults from files next to the jar holding PackManager. The name and major.minor
 * version come from mplabinfo.properties, and xml/tool_support.xml comes from inside
 * mplabinfo.jar. Either may stay unset: callers check getToolsCompatibility for null and the
 * Optional for presence.
 */
public class DefaultCompatibilityHelper {
    
    private static final Logger LOGGER = PackslibLogger.getInstance().getLogger();
    
    private static final String MPLABINFO_PROPERTIES_FILE_NAME = "mplabinfo.properties";
    private static final String PROPERTY_NAME_FOR_CLIENT_NAME = "mplabinfo.clientname";
    private static final String PROPERTY_NAME_FOR_CLIENT_VERSION = "mplabinfo.clientversion";
    /**
     * Major and minor must be digits and the rest is free. For example, "5.45.1b" gives major 5,
     * minor 45 and patch "1b".
     */
    private static final String PROPERTY_FORMAT_OF_PROPERTY_NAME = "(\\d+)\\.(\\d+)\\.(.*)";
    private static final String MPLABINFO_JAR_NAME = "mplabinfo.jar";
    private static final String TOOL_SUPPORT_XML_RELATIVE_LOCATION = "xml/tool_support.xml";
    
    private Map.Entry<String, String> toolsCompatibility;
    /**
     * Starts empty so the getter never returns null, even when initialization fails early.
     */
    private Optional<InputStream> toolSupportInputStream = Optional.empty();
    
    /**
     * Initialize the default compatibility information to use for dependencies
     * support.
     */
    public void initializeDefaultCompatibilityOptions() {
        /*
         * mplabinfo.jar and mplabinfo.properties are expected in the same
         * directory as the jar containing PackManager.
         */
        try {
            String codeSource = ParserUtils.getCodeSourcePath(PackManager.class);
            Path codeSourcePath = ParserUtils.formatSystemPath(codeSource);
            
            Path mplabinfoPropertiesPath = calculateMplabinfoPropertiesPath(codeSourcePath);
            // A missing properties file is only logged, and loading the XML from the jar still
            // goes ahead.
            parseMplabinfoProperties(mplabinfoPropertiesPath);
            
            Path mplabinfoJarPath = codeSourcePath.getParent().resolve(MPLABINFO_JAR_NAME);
            initializeDefaultToolSupportXmlInputStream(mplabinfoJarPath);
        } catch (Exception e) {
            /* Failures are only logged, not thrown. */
            LOGGER.log(Level.WARNING, "Unable to initialize default compatibility options. Caused by:", e);
        }
    }
    
    /**
     * Get the path to the mplabinfo.properties file.
     *
     * @param codeSourcePath path to the PackManager class
     * @return the calculated path to mplabinfo.properties
     */
    private Path calculateMplabinfoPropertiesPath(Path codeSourcePath) {
        return codeSourcePath.getParent().resolve(MPLABINFO_PROPERTIES_FILE_NAME);
    }
    
    /**
     * Parse the given mplabinfo.properties file and initialize client-related 
     * compatibility information
     *
     * @param mplabinfoPropertiesPath the path to the file
     */
    private void parseMplabinfoProperties(Path mplabinfoPropertiesPath) {
        Properties properties = new Properties();
        // Missing keys read as empty, so an absent name or version leaves toolsCompatibility null
        // with no warning.
        try (FileInputStream fileInputStream = new FileInputStream(mplabinfoPropertiesPath.toFile())) {
            properties.load(fileInputStream);
            String fullVersion = properties.getProperty(PROPERTY_NAME_FOR_CLIENT_VERSION, "");
            String name = properties.getProperty(PROPERTY_NAME_FOR_CLIENT_NAME, "");

            if (fullVersion.length() != 0 && name.length() != 0) {
                sanitizeAndSaveToolCompatibilityInfo(fullVersion, name);
            }
        } catch (IOException | NumberFormatException | NullPointerException ex) {
            LOGGER.log(Level.INFO, "Unable to initialize default mplab properties");
        }
    }

    /**
     * Properly sanitize the client compatibility information based on the
     * expected format
     *
     * @param fullVersion the version to sanitize
     * @param name the name of the component
     */
    private void sanitizeAndSaveToolCompatibilityInfo(String fullVersion, String name) {
        Pattern pattern = Pattern.compile(PROPERTY_FORMAT_OF_PROPERTY_NAME);
        Matcher matcher = pattern.matcher(fullVersion);
        // matches() requires the whole string to fit. So "5.45" alone is rejected, while "5.45."
        // passes with an empty patch.
        if (matcher.matches() && matcher.groupCount() == 3) {
            try {
                String major = matcher.group(1);
                String minor = matcher.group(2);
                // Parsed only to reject values too large for an int, such as a major of
                // 99999999999; the digits are kept as text.
                Integer.parseInt(major);
                Integer.parseInt(minor);
                // The patch is dropped from the saved version: "5.45.1" becomes "5.45".
                String version = String.format("%s.%s", major, minor);
                String patch = matcher.group(3);
                LOGGER.log(Level.INFO, String.format("Using compatibility version %s.%s.%s\n",
                        major, minor, patch));

                toolsCompatibility = new AbstractMap.SimpleEntry<>(name, version);
            } catch (NumberFormatException ex) {
                LOGGER.log(Level.WARNING, String.format("Malformed number values in property %s: %s\n",
                        PROPERTY_NAME_FOR_CLIENT_VERSION, fullVersion));
            }
        } else {
            LOGGER.log(Level.WARNING, String.format("Malformed value in property %s: %s\n",
                    PROPERTY_NAME_FOR_CLIENT_VERSION, fullVersion));
        }
    }
    
    /**
     * Load the tool support xml from the given mplabinfo.jar.
     *
     * @param mplabinfoJarPath the path to mplabinfo.jar
     */
    private void initializeDefaultToolSupportXmlInputStream(Path mplabinfoJarPath) {
        URL[] urls = {};
        // This empty loader's parent is the system class loader, and lookups ask the parent first.
        // A tool_support.xml on the application class path is therefore found before the one in
        // mplabinfo.jar.
        URLClassLoader customLoader = new URLClassLoader(urls);
        Optional<URLClassLoader> classLoader = Optional.empty();

        try {
            URL mplabinfoURL = mplabinfoJarPath.toUri().toURL();
            // A constructor never returns null, so the Optional is always present here.
            classLoader = Optional.ofNullable(new URLClassLoader(new URL[]{mplabinfoURL}, customLoader));
            if (classLoader.isPresent()) {
                // getResourceAsStream returns null when the entry is absent, which leaves the
                // Optional empty. The entry is read whole, so both loaders and the jar are closed
                // here.
                try (InputStream toolSupportXml = classLoader.get().getResourceAsStream(TOOL_SUPPORT_XML_RELATIVE_LOCATION)) {
                    if (toolSupportXml != null)
                        toolSupportInputStream = Optional.of(new ByteArrayInputStream(toolSupportXml.readAllBytes()));
                }
                classLoader.get().close();
                customLoader.close();
            }
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, "Unable to initialize classloader. Caused by:", ex);
        }
        
        if (!toolSupportInputStream.isPresent()) {
            LOGGER.log(Level.WARNING,
                    "Unable to initialize tool support information.");
        } 
    }
    
    /**
     * Get the initialized tools compatibility information. 
     *
     * @return the tools compatibility information
     */
    public Map.Entry<String, String> getToolsCompatibility() {
        return toolsCompatibility;
    }
    
    /**
     * Getter for the tool support input stream initialization.
     *
     * @return an optional value for the tool support input stream
     */
    public Optional<InputStream> getToolSupportInputStream() {
        return toolSupportInputStream;
    }
}
