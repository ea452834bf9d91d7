/*
 * Turns parsed command-line options into pack installations: by name, by device, by deprecated
 * tokens, from a local pack file, as updates to installed packs, or as every missing pack.
 * handlePackInstallOptions runs the option groups in a fixed order. Each option that is found
 * leads into the pack manager, mostly through downloadAndInstallPack and
 * downloadAndInstallPackWithPackManager. That path resolves a concrete version, refuses a release
 * that is already installed, installs, refreshes the cache and then, when the compatibility helper
 * asks for it, installs the tools the new devices need. installLocation is the one field changed
 * after construction: it starts at the user repository and can be replaced by the location option
 * before a from-disk install. Failures reach the caller as PackslibCLIException, with full details
 * sent to the log.
 */
package com.microchip.packslib.packslibcli;

import com.microchip.packslib.IPackManager;
import com.microchip.packslib.IPackRelease;
import com.microchip.packslib.PackContext;
import com.microchip.packslib.packelements.InstallPackException;
import com.microchip.packslib.packslibcli.utils.CLIDeviceToolsSupportManager;
import com.microchip.packslib.packutilities.PackslibLogger;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;

/**
 *
 * Handles all installation - related operations for the CLI.
 *
 */
public class PackInstaller {
    
    /**
     * Full exception traces go to this logger, while the user sees only short messages pointing to
     * --verbose.
     */
    private static final Logger LOGGER = PackslibLogger.getInstance().getLogger();
    
    private static final String VENDOR_OPTION_DEFAULT_VALUE = "Microchip";
    
    /**
     * Sentinel version that getCompatiblePackContext replaces with a concrete release before any
     * lookup.
     */
    private static final String VERSION_OPTION_DEFAULT_VALUE = "latest";
    
    private static final String PLEASE_USE_VERBOSE = "Please use --verbose for more details";
    
    private IPackManager packManager;
    
    private CompatibilityHelper compatibilityHelper;
    
    /**
     * Target folder used only by installs from a local file; downloads go through the pack manager
     * without it.
     */
    private Path installLocation;
    
    public PackInstaller(IPackManager packManager, CompatibilityHelper compatibilityHelper) {
        this.packManager = packManager;
        this.compatibilityHelper = compatibilityHelper;
        
        // Defaults to the user repository, so from-disk installs work without the location option.
        initializeInstallLocation();
    }
    
    private void initializeInstallLocation() {
        installLocation = packManager.getUserRepoLocation();
    }
    
    /**
     * Each group checks its own options, so several installs can run in one call. The order
     * matters: the location option is read in the from-disk group, after any local file given to
     * the deprecated install option has already been installed to the default location.
     */
    public void handlePackInstallOptions(CommandLine line) {
        handleInstallPackOptions(line);
        handleUpdatePacksOptions(line);
        handleInstallFromDiskOptions(line);
        handleInstallAllPacksOptions(line);
    }
    
    
    private void handleInstallPackOptions(CommandLine line) {
        if (line.hasOption(PackslibCLIOption.INSTALL_PACK_OPTION_LONG_NAME.toString())) {
            handlePackInstallOption(line);
        }
        if (line.hasOption(PackslibCLIOption.INSTALL_PACK_FOR_DEVICE_OPTION_LONG_NAME.toString())) {
            handlePackInstallForDeviceOption(line);
        }
        if (line.hasOption(PackslibCLIOption.INSTALL_OPTION_LONG_NAME.toString())) {
            handleInstallOption(line);
        }
    }
    
    private void handlePackInstallOption(CommandLine line) {
        String packName = line.getOptionValue(PackslibCLIOption.INSTALL_PACK_OPTION_LONG_NAME.toString());
        // Example: giving only the pack-name option yields PackContext(name, "Microchip",
        // "latest"), which downloadAndInstallPack then resolves to a concrete version.
        String packVersion = line.getOptionValue(PackslibCLIOption.VERSION_OPTION_LONG_NAME.toString(), VERSION_OPTION_DEFAULT_VALUE);
        String packVendor = line.getOptionValue(PackslibCLIOption.VENDOR_OPTION_LONG_NAME.toString(), VENDOR_OPTION_DEFAULT_VALUE);

        downloadAndInstallPack(new PackContext(packName, packVendor, packVersion));
    }
    
    private void handlePackInstallForDeviceOption(CommandLine line) {
        String deviceName = line.getOptionValue(PackslibCLIOption.INSTALL_PACK_FOR_DEVICE_OPTION_LONG_NAME.toString());
        // Asks the remote index for the newest pack covering the device, filtered by component id
        // and version when the helper has them. A null answer becomes empty and ends in an error
        // that names the device.
        Optional<PackContext> packContext = getPackContextForDevice(deviceName);

        if (packContext.isPresent()) {
            downloadAndInstallPack(packContext.get());
        } else {
            throw new PackslibCLIException(String.format("No available pack for device: %s", deviceName));
        }
    }
     
    private Optional<PackContext> getPackContextForDevice(String deviceName) {
        if(compatibilityHelper.compatibilityInformationInitialized()) {
            return Optional.ofNullable(packManager.getLatestPackContextFromRemote(deviceName, compatibilityHelper.getComponentId(), compatibilityHelper.getComponentVersion()));
        }else{
            return Optional.ofNullable(packManager.getLatestPackContextFromRemote(deviceName));
        }
    }
    
    /**
     * Resolves the version, confirms the release exists among all known packs, installs it and
     * refreshes the cache before adding tool support. An unknown name or version ends in an error
     * rather than a download.
     */
    private void downloadAndInstallPack(PackContext packContext){
        packContext = getCompatiblePackContext(packContext);

        IPackRelease packRelease = packManager.getPackReleaseFromAllPacks(packContext.getPackName(), packContext.getPackVendor(),
                    packContext.getPackVersion());

        if (packRelease != null) {
            // The release is found ignoring case; its own name, vendor and version are installed.
            packContext = new PackContext(packRelease.getName(), packRelease.getVendor(), packRelease.getVersion());
            downloadAndInstallPackWithPackManager(packContext);
            packManager.updateCache();
            installToolDependencies(packContext);
        } else {
            String message = String.format("Selected pack version is not available: %s version %s", packContext.getPackName(), packContext.getPackVersion());
            throw new PackslibCLIException(message);
        }
    }

    private PackContext getCompatiblePackContext(PackContext basePackContext) {
        
        // The match is exact and case-sensitive, so any other spelling is passed on as a literal
        // version. Without compatibility information, or when no compatible release exists, the
        // sentinel cannot be resolved and the install stops. Example: (X, Microchip, latest) with
        // component info becomes the context getLatestCompatiblePackContext returns.
        if (basePackContext.getPackVersion().equals(VERSION_OPTION_DEFAULT_VALUE)) {
            Optional<PackContext> latestPackContext = Optional.empty();
            if(compatibilityHelper.compatibilityInformationInitialized()) { 
                latestPackContext = packManager.getLatestCompatiblePackContext(basePackContext.getPackName(), basePackContext.getPackVendor(), 
                        compatibilityHelper.getComponentId(),
                        compatibilityHelper.getComponentVersion());  
            }  
            if (!latestPackContext.isPresent()) {
                throw new PackslibCLIException(String.format("Unable to determine latest compatible version for %s", basePackContext.getPackName()));
            }
            basePackContext = latestPackContext.get();
        }
        return basePackContext;
    }

    
    /**
     * The support manager collects the devices of the installed pack, then installs or upgrades
     * the tools that support them for the component's id and version.
     */
    private void installToolDependencies(PackContext packContext) {
        if (compatibilityHelper.shouldInstallDependencies()) {
            CLIDeviceToolsSupportManager mngr = new CLIDeviceToolsSupportManager(compatibilityHelper.getComponentId(),
                    compatibilityHelper.getComponentVersion());
            mngr.addDevices(packContext);
            mngr.installOrUpgradeDevicesSupportedTools();
        }
    }
    
    @Deprecated
    private void handleInstallOption(CommandLine line) {
        // Each value is either a vendor/name/version token or a local pack file path. Values are
        // handled in order, and the first failure stops the rest while keeping earlier installs.
        String[] packTokens = line.getOptionValues(PackslibCLIOption.INSTALL_OPTION_LONG_NAME.toString());

        for (String packToken : packTokens) {
            try {
                if (Utilities.isVendorNameVersionToken(packToken)) {
                    // Uses the deprecated String overload, which installs directly without the
                    // already-installed check, the cache refresh or tool dependencies.
                    downloadAndInstallPack(packToken);
                } else if (Utilities.isLocalPackFilePath(packToken)) {
                    installPackFromDisk(packToken);
                } else {
                    // This exception is not an InstallPackException, so it passes the catch below
                    // unchanged.
                    throw new PackslibCLIException("The value provided for the install parameter does not match expectations: " + packToken);
                }
            } catch (InstallPackException e) {
                LOGGER.log(Level.SEVERE, "Unable to install pack. Caused by:", e);
                throw new PackslibCLIException("Unable to install pack. Use the --verbose option for more details");
            }
        }
    }
    
    @Deprecated
    private void downloadAndInstallPack(String packToken) {
        PackContext packContext = Utilities.parseVendorNameVersionToken(packToken);
        // false is the overwrite flag, as in downloadAndInstallPackWithPackManager.
        packManager.downloadAndInstallPack(packContext, false);
    }

    private void handleUpdatePacksOptions(CommandLine line) {
        if (line.hasOption(PackslibCLIOption.UPDATE_PACKS_OPTION_LONG_NAME.toString())) {
            handleUpdatePacksOption();
        }
    }
    
    /**
     * Installs every release the manager reports as an update, refreshes the cache once after all
     * of them, then adds tool support for the whole batch. An empty list installs nothing but
     * still refreshes the cache. A failing or already-installed release stops the loop, leaving
     * earlier ones installed and skipping the dependency step.
     */
    private void handleUpdatePacksOption() {
        List<IPackRelease> packUpdates = packManager.getPackUpdates();

        for (IPackRelease packRelease : packUpdates) {
            PackContext packContext = new PackContext(packRelease.getName(), packRelease.getVendor(), packRelease.getVersion());
            downloadAndInstallPackWithPackManager(packContext);
        }

        packManager.updateCache();
        installToolDependencies(packUpdates);
    }
    
    /**
     * A single support manager gathers the devices of every release, so the tools are installed or
     * upgraded in one pass.
     */
    private void installToolDependencies(List<IPackRelease> packReleases) {
        if (compatibilityHelper.shouldInstallDependencies()) {
            CLIDeviceToolsSupportManager mngr = new CLIDeviceToolsSupportManager(compatibilityHelper.getComponentId(),
                    compatibilityHelper.getComponentVersion());
            for (IPackRelease packRelease : packReleases) {
                mngr.addDevices(new PackContext(packRelease.getName(), packRelease.getVendor(), packRelease.getVersion()));
            }
            mngr.installOrUpgradeDevicesSupportedTools();
        }
    }
    
    
    /**
     * Because overwrite stays false, a release already present locally is refused rather than
     * replaced. A library install error is logged in full and turned into a short CLI message.
     */
    private void downloadAndInstallPackWithPackManager(PackContext packContext)  {
        try {
            boolean overwrite = false;
            
            IPackRelease installedPackRelease = packManager.getPackRelease(packContext.getPackName(), packContext.getPackVendor(), packContext.getPackVersion());
            if(installedPackRelease != null){
                String message  = String.format("Pack %s version %s is already installed!",packContext.getPackName(), packContext.getPackVersion());
                throw new PackslibCLIException(message);
            }
            
            packManager.downloadAndInstallPack(packContext, overwrite);
            System.out.println(String.format("Installed %s %s",packContext.getPackName(), packContext.getPackVersion()));
        } catch (InstallPackException e) {
            LOGGER.log(Level.SEVERE, "Unable to install pack. Caused by:", e);
            throw new PackslibCLIException("Unable to install pack. Use the --verbose option for more details");
        }
    }

    /**
     * The location option is applied first so it affects the from-disk install in the same run;
     * given alone, it only changes installLocation.
     */
    private void handleInstallFromDiskOptions(CommandLine line) {
        if (line.hasOption(PackslibCLIOption.LOCATION_OPTION_LONG_NAME.toString())) {
            handleLocationOption(line);
        }
        if (line.hasOption(PackslibCLIOption.INSTALL_FROM_DISK_OPTION_LONG_NAME.toString())) {
            handleInstallFromDisk(line);
        }
    }
    
    private void handleLocationOption(CommandLine line) {
        String location = line.getOptionValue(PackslibCLIOption.LOCATION_OPTION_LONG_NAME.toString());
        installLocation = Paths.get(location);
    }
    
    private void handleInstallFromDisk(CommandLine line){
        String packLocation = line.getOptionValue(PackslibCLIOption.INSTALL_FROM_DISK_OPTION_LONG_NAME.toString());
        try {
            // Anything that does not look like a local pack file is rejected before the manager is
            // called.
            if (Utilities.isLocalPackFilePath(packLocation)) {
                installPackFromDisk(packLocation);
            } else {
                String message = String.format("The location provided is not valid: %s. %s", packLocation, PLEASE_USE_VERBOSE);
                throw new PackslibCLIException(message);
            }
        } catch (InstallPackException e) {
            LOGGER.log(Level.SEVERE, "Unable to install pack. Caused by:", e);
            throw new PackslibCLIException("Unable to install pack. Use the --verbose option for more details");
        }
    }
    
    private void installPackFromDisk(String packToken) {
        String message = String.format("Installing %s...", packToken);
        LOGGER.log(Level.INFO, message);

        // false asks for no overwrite; a relative path is taken from the working directory.
        packManager.installPack(Paths.get(packToken), false, installLocation);
    }
    
    /**
     * The deprecated option and the current one both trigger the same install of all missing
     * packs.
     */
    private void handleInstallAllPacksOptions(CommandLine line) {
        if (line.hasOption(PackslibCLIOption.INSTALL_ALL_MISSING_PACKS_DEPRECATED.toString())) {
            handleInstallAllPacksOption();
        }
        if (line.hasOption(PackslibCLIOption.INSTALL_ALL_MISSING_PACK_VERSIONS.toString())) {
            handleInstallAllPacksOption();
        }
    }
    
    private void handleInstallAllPacksOption() {
        packManager.installAllMissingPacks();
    }
}
