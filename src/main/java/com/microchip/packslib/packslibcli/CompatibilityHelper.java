package com.microchip.packslib.packslibcli;

import com.microchip.packslib.IPackManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.cli.CommandLine;

/**
 * Holds the dependency settings for one CLI run: the --with-dependencies flag, the client pair
 * (component id, version) and the tool support XML stream. These come from the command line when
 * --tool-support-path is given, and otherwise from DefaultCompatibilityHelper.
 */
public class CompatibilityHelper {

    private IPackManager packManager;
    private boolean installWithDependencies = false;
    private Map.Entry<String, String> toolsCompatibility;
    private Optional<InputStream> toolSupportInputStream;
    private static final String DEFAULT_COMPONENT_ID_VALUE = "MPLAB X IDE";
    private static final String PLEASE_USE_VERBOSE = "Please use --verbose for more details";

    /**
     * CTOR
     *
     * @param packManager the pack manager to use
     */
    public CompatibilityHelper(IPackManager packManager) {
        this.packManager = packManager;
    }

    /**
     * Initialize the compatibility information from the command line or
     * from the defaults.
     *
     * @param line the command line
     */
    public void initializeCompatibilityOptions(CommandLine line) {
        // The flag is only ever set, never cleared.
        if (line.hasOption(PackslibCLIOption.WITH_DEPENDENCIES_OPTION_LONG_NAME.toString())) {
            installWithDependencies = true;
        }
        // Validation runs before the file is opened, so an incomplete option set fails before
        // anything is read.
        validateCompatibilityOptions(line);
        
        // Without --tool-support-path the defaults are loaded, even when --with-dependencies is
        // absent.
        if (line.hasOption(PackslibCLIOption.TOOL_SUPPORT_FILE_PATH_LONG_NAME.toString())) {
            String toolSupport = line.getOptionValue(
                    PackslibCLIOption.TOOL_SUPPORT_FILE_PATH_LONG_NAME.toString());
            toolSupportInputStream = getToolSupportInputStream(toolSupport);
            toolsCompatibility = getToolsClientCompatibility(line);
        } else {
            initializeDefaultCompatibilityOptions();
        }
        
        if (installWithDependencies) {
            // Only a dependency install requires complete information. Without
            // --with-dependencies, a failed default lookup is tolerated and
            // shouldInstallDependencies returns false.
            if (!compatibilityInformationInitialized()) {
                throw new PackslibCLIException(String.format("Could not initialize dependency information. %s",
                        PLEASE_USE_VERBOSE));
            }
        }
        // Describe, listing and install all see the tool packs this client supports. The stream is
        // consumed and closed here, so it can be handed to the pack manager only once.
        if (compatibilityInformationInitialized()) {
            setupToolsSupport();
        }
    }
    
    /**
     * Validate the compatibility options.
     *
     * @param line the command line
     */
    private void validateCompatibilityOptions(CommandLine line) {
        String componentId = line.getOptionValue(PackslibCLIOption.COMPONENT_ID_LONG_NAME.toString());
        String componentVersion = line.getOptionValue(PackslibCLIOption.COMPONENT_VERSION_LONG_NAME.toString());
        String toolSupportLocation = line.getOptionValue(
                PackslibCLIOption.TOOL_SUPPORT_FILE_PATH_LONG_NAME.toString());
        
        /*
         * Either no compatibility option is given, or both component version
         * and tool support are given.
         */
        if ((componentId == null && componentVersion == null && toolSupportLocation == null) 
                || (componentVersion != null && toolSupportLocation != null)) {
            return;
        }
        
        String message = String.format("Please specify both --%s and --%s options when installing with dependencies!", 
                PackslibCLIOption.COMPONENT_VERSION_LONG_NAME.toString(),
                PackslibCLIOption.TOOL_SUPPORT_FILE_PATH_LONG_NAME.toString()
                );
        
        throw new PackslibCLIException(message);
    }
    
    /**
     * Gets an input stream for the tool_support.xml file
     *
     * @param toolSupport path to the tool support xml file
     * @return the resulting input stream
     */
    private Optional<InputStream> getToolSupportInputStream(String toolSupport) {
        try {
            File toolsSupportFile = new File(toolSupport);
            // A missing file fails the run at once, whether or not --with-dependencies was given.
            return Optional.ofNullable(new FileInputStream(toolsSupportFile));
        } catch (FileNotFoundException ex) {
            throw new PackslibCLIException("Could not setup up tools support: " + ex.toString());
        }
    }
    
    /**
     * Get tools-client compatibility
     *
     * @param line the command line
     * @return the component-id and version
     */
    private Map.Entry<String, String> getToolsClientCompatibility(CommandLine line) {
        Map.Entry<String, String> toolsCompatibility = null;

        String componentId = getComponentId(line);
        String componentVersion = getComponentVersion(line);
        // The id is never null here because it is defaulted. The entry is therefore null only when
        // the version is missing.
        if (componentId != null && componentVersion != null) {
            toolsCompatibility = new AbstractMap.SimpleEntry<>(componentId, componentVersion);
        }

        return toolsCompatibility;
    }

    /**
     * Get the component id
     *
     * @param cmdline the command line
     * @return the ide name or the default component id if the value is not present
     */
    private String getComponentId(CommandLine cmdline) {
        if (cmdline.hasOption(PackslibCLIOption.COMPONENT_ID_LONG_NAME.toString())) {
            // Separate arguments are joined with single spaces; for example, --component-id MPLAB
            // X IDE yields "MPLAB X IDE".
            return String.join(" ",
                    cmdline.getOptionValues(PackslibCLIOption.COMPONENT_ID_LONG_NAME.toString()));
        } else {
            return DEFAULT_COMPONENT_ID_VALUE;
        }
    }

    /**
     * Get the component version
     *
     * @param line the command line
     * @return the component version
     */
    private String getComponentVersion(CommandLine line) {
        String componentVersion = null;
        if (line.hasOption(PackslibCLIOption.COMPONENT_VERSION_LONG_NAME.toString())) {
            componentVersion = line.getOptionValue(PackslibCLIOption.COMPONENT_VERSION_LONG_NAME.toString());
        }
        return componentVersion;
    }
    
    /**
     * Initialize the default compatibility options
     */
    private void initializeDefaultCompatibilityOptions() {
        DefaultCompatibilityHelper compatibilityHelper = new DefaultCompatibilityHelper();
        compatibilityHelper.initializeDefaultCompatibilityOptions();
        toolsCompatibility = compatibilityHelper.getToolsCompatibility();
        toolSupportInputStream = compatibilityHelper.getToolSupportInputStream();
    }
    
    /**
     * Check if the compatibility information has been fully initialized.
     *
     * @return true if yes, false otherwise
     */
    public boolean compatibilityInformationInitialized() {
        // Call only after initializeCompatibilityOptions has set the stream field.
        return toolsCompatibility != null
                && toolSupportInputStream.isPresent();
    }
    
    /**
     * Setup the tools-as-client compatibility information in PackManager
     */
    private void setupToolsSupport() {
        if (toolSupportInputStream.isPresent()) {
            // try-with-resources closes the stream even when the update fails. Any exception is
            // rethrown as PackslibCLIException.
            try (InputStream inputStream = toolSupportInputStream.get()) {
                Map<String, String> toolsMap = new HashMap<>();
                // A one-entry map keyed by component id, e.g. "MPLAB X IDE" -> "5.45".
                toolsMap.put(toolsCompatibility.getKey(), toolsCompatibility.getValue());
                packManager.updateToolSupport(inputStream, toolsMap);
            } catch (Exception ex) {
                throw new PackslibCLIException("Could not setup up tools support");
            }
        }
    }

    /**
     * Check if the pack should be installed with dependencies.
     *
     * @return true if yes, false otherwise
     */
    public boolean shouldInstallDependencies() {
        return installWithDependencies
                && compatibilityInformationInitialized();
    }
    
    /**
     * Return the string representation of the current client
     *
     * @return the component id
     */
    public String getComponentId() {
        // Requires a compatibility entry; check compatibilityInformationInitialized or
        // shouldInstallDependencies first.
        return toolsCompatibility.getKey();
    }
    
    /**
     * Return the string representation of the version for the current client
     *
     * @return the component version
     */
    public String getComponentVersion() {
        return toolsCompatibility.getValue();
    }
}
