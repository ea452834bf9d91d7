/*
 * Removes installed packs named on the command line, either through deprecated vendor/name/version
 * tokens or through a pack-name option. The pack-name form needs an explicit version and takes the
 * vendor from an option or from the default. Both paths build a PackContext and meet in
 * uninstallPack, which looks the release up among installed packs, removes it and refreshes the
 * cache, or reports that it is not installed. Library install errors are logged and replaced by a
 * short PackslibCLIException.
 */
package com.microchip.packslib.packslibcli;

import com.microchip.packslib.IPackManager;
import com.microchip.packslib.IPackRelease;
import com.microchip.packslib.PackContext;
import com.microchip.packslib.packelements.InstallPackException;
import com.microchip.packslib.packutilities.PackslibLogger;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;

/**
 *
 * Handles all uninstall-related operations.
 */
public class PackUninstaller {
    
    private static final Logger LOGGER = PackslibLogger.getInstance().getLogger();
    
    private static final String VENDOR_OPTION_DEFAULT_VALUE = "Microchip";
    
    private static final String PLEASE_USE_VERBOSE = "Please use --verbose for more details";
    
    private IPackManager packManager;
        
    public PackUninstaller(IPackManager packManager) {
        this.packManager = packManager;
    }
    
    /**
     * Both options can act in one call, with the deprecated one running first. Without a version
     * option, the pack-name form fails before any lookup, because no default version applies to
     * removal.
     */
    public void handlePackUninstallOptions(CommandLine line) {
        if (line.hasOption(PackslibCLIOption.UNINSTALL_OPTION_LONG_NAME.toString())) {
            handleUninstallOption(line);
        }
        if (line.hasOption(PackslibCLIOption.UNINSTALL_PACK_OPTION_LONG_NAME.toString())) {
            if (line.hasOption(PackslibCLIOption.VERSION_OPTION_LONG_NAME.toString())) {
                handleUninstallPackOption(line);
            } else {
                throw new PackslibCLIException("Pack version is required when uninstalling a pack. Please use --verbose for more details");
            }
        }

    }
    
    @Deprecated
    private void handleUninstallOption(CommandLine line) {
        // Tokens are removed in order; a token not in vendor/name/version form, or any failure,
        // stops the loop and keeps earlier removals.
        String[] packTokens = line.getOptionValues(PackslibCLIOption.UNINSTALL_OPTION_LONG_NAME.toString());
        for (String packToken : packTokens) {
            try {
                if (Utilities.isVendorNameVersionToken(packToken)) {
                    uninstallPack(Utilities.parseVendorNameVersionToken(packToken));
                } else {
                    throw new PackslibCLIException("Don't know how to uninstall: " + packToken);
                }
            } catch (InstallPackException e) {
                // Only the exception's string form is logged here, without its stack trace.
                String message = String.format("Unable to uninstall pack: \n%s", e.toString());
                LOGGER.log(Level.SEVERE, message);
                throw new PackslibCLIException("Unable to uninstall pack: " + packToken);
            }
        }
    }
    
    private void handleUninstallPackOption(CommandLine line) {
        String packName = line.getOptionValue(PackslibCLIOption.UNINSTALL_PACK_OPTION_LONG_NAME.toString());
        String packVersion = line.getOptionValue(PackslibCLIOption.VERSION_OPTION_LONG_NAME.toString());
        // Example: the pack-name option plus version 1.0.0 and no vendor gives PackContext(name,
        // "Microchip", "1.0.0").
        String packVendor = line.getOptionValue(PackslibCLIOption.VENDOR_OPTION_LONG_NAME.toString(), VENDOR_OPTION_DEFAULT_VALUE);
        
        try {
            uninstallPack(new PackContext(packName, packVendor, packVersion));
        } catch (InstallPackException e) {
            LOGGER.log(Level.SEVERE, "Unable to uninstall pack. Caused by:", e);
            throw new PackslibCLIException("Unable to uninstall pack. Use the --verbose option for more details");
        }
    }
    
    private void uninstallPack(PackContext packContext) {

        IPackRelease packRelease = packManager.getPackRelease(packContext.getPackName(), packContext.getPackVendor(), packContext.getPackVersion());
        if(packRelease != null){
            // The release is found ignoring case; its own folder is removed, and the cache is
            // refreshed for a listing in the same run.
            packManager.uninstallPack(packRelease.getName(), packRelease.getVendor(), packRelease.getVersion());
            packManager.updateCache();
            System.out.println(String.format("Uninstalled %s %s",packRelease.getName(), packRelease.getVersion()));
        }else{
            // A release that is not installed is an error, so repeating the same uninstall fails.
            String message  = String.format("Selected pack version is not installed: %s version %s", packContext.getPackName(), packContext.getPackVersion());
            throw new PackslibCLIException(message);
        }
    }
}
