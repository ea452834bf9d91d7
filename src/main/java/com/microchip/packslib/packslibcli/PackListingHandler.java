package com.microchip.packslib.packslibcli;

import com.microchip.packslib.IPack;
import com.microchip.packslib.IPackManager;
import com.microchip.packslib.IPackRelease;
import com.microchip.packslib.PackContext;
import com.microchip.packslib.PackType;
import com.microchip.packslib.packelements.Version;
import com.microchip.packslib.packutilities.PackslibLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;

/**
 *
 * Handles listing of pack information for the user.
 */
public class PackListingHandler {
    
    private static final Logger LOGGER = PackslibLogger.getInstance().getLogger();
    
    private IPackManager packManager;
    
    private CompatibilityHelper compatibilityHelper;
    
    /**
     * Defaults only. Every field below is reset from the command line in
     * initializePackListingOptions.
     */
    private boolean displayOnlyInstalled = true;
    
    private boolean displayOnlyPackUpdates = false;

    private boolean dfps = false;
   
    private boolean tps = false;
        
    private boolean device = false;
        
    private String deviceName;
    
    PackContext devicePackContext;
        
    private boolean showAllTypes = false;
    
    private static final String PLEASE_USE_VERBOSE = "Please use --verbose for more details";

    private static final String VERSION_FORMATTING_LENGTH = "9";
    
    private static final String NO_VERSION_INSTALLED = "None";
    
    public PackListingHandler(IPackManager packManager, CompatibilityHelper compatibilityHelper) {
        this.packManager = packManager;
        this.compatibilityHelper = compatibilityHelper;
    }

    public static boolean packListingOptionUsed(CommandLine line) {
        return line.hasOption(PackslibCLIOption.LIST_PACKS.toString());
    }
    
    /**
     * Entry point.
     * @param line command line object
     * @throws PackslibCLIException if the pack information cannot be listed
     */
    public void handlePackListingOptions(CommandLine line){
        
        // Any failure, including the device filter's own PackslibCLIException, is logged and
        // rethrown with a generic message.
        try{
            initializePackListingOptions(line);
            processPackListingOptions(line);
        }catch(Exception ex){
            LOGGER.log(Level.SEVERE, "Unable to list pack information. \n", ex);
            throw new PackslibCLIException(String.format("Unable to list pack information. %s", PLEASE_USE_VERBOSE));
        }
    }
    
    /**
     * Just setups all of our options. By default we will show only a list of 
     * installed packs, unless the user has explicitly provided the all filter to
     * show all packs whether installed or not.
     * @param line command line object
     */
    private void initializePackListingOptions(CommandLine line) {
        // --all lifts the installed-only restriction, and with it the --updates restriction (see
        // shouldIncludePack).
        displayOnlyInstalled = !line.hasOption(PackslibCLIOption.ALL.toString());
        displayOnlyPackUpdates = line.hasOption(PackslibCLIOption.UPDATES.toString());
        dfps = line.hasOption(PackslibCLIOption.DFPS.toString());
        tps = line.hasOption(PackslibCLIOption.TPS.toString());
        
        device = line.hasOption(PackslibCLIOption.DEVICE_NAME.toString());
        if(device){
            deviceName = line.getOptionValue(PackslibCLIOption.DEVICE_NAME.toString());
            // May be null. matchesDeviceFilter throws for a null context, but only when there is
            // at least one pack to check.
            devicePackContext = packManager.getLatestPackContextFromRemote(deviceName);
        }

        // True when both or neither of -dfps and -tps are given. For example, only -dfps gives
        // true ^ false = true, so showAllTypes is false and the list is narrowed to Device Family
        // Packs.
        showAllTypes = !(dfps ^ tps);
        
        if(!showAllTypes && device){
            // The device filter takes precedence, and the type filters are skipped in that branch
            // below.
            System.out.println(String.format("Packs being filtered for device:- %s \n. \"-dfps\" \"-tps\" filters do not apply to device filtering, hence are being Ignored.", deviceName));
        }
        
    }
    
    /**
     * Processes all of the filters and creates a list of packs for the user.
     * @param line command line object
     * @throws PackslibCLIException
     */
    private void processPackListingOptions(CommandLine line) throws PackslibCLIException {
        if (packListingOptionUsed(line)) {
            List<IPack> packs = packManager.getLastKnownPackInformation(); 
            List<IPack> filteredPacks = new ArrayList<>();
            
            //Filter list based on user parameters
            for(IPack pack : packs){
                if(device){
                    if (matchesDeviceFilter(pack, devicePackContext)) {
                        if(shouldIncludePack(pack)){
                            filteredPacks.add(pack);
                        }
                    }
                }else{
                    if(shouldIncludePack(pack)){
                        // When showAllTypes is false, exactly one flag is set, so only one of the
                        // two matchers can return true.
                        if(showAllTypes || matchesDFPFilter(pack) || matchesTPFilter(pack)){                        
                            filteredPacks.add(pack);
                        }
                    }
                }
            }

            if(filteredPacks.isEmpty()){
                displayDefaultEmptyListMessage();
            }else{
                displayPackListHeader();
                listPacks(filteredPacks);
            }
        }
    }
    
    /**
     * Checks the installed and update filters.
     * @param pack The pack to be checked.
     * @return true if the pack should be listed
     */
    private boolean shouldIncludePack(IPack pack){
        // && binds tighter than ||. With --all this is always true, so every pack is listed and
        // --updates has no effect. Otherwise the pack must be installed and meet the update check.
        return pack.getLatestInstalledRelease() != null && packMatchesPackUpdateRequirements(pack) || !displayOnlyInstalled;
    }
    
    /**
     * Checks if the packs matches the requirements for updates listing.
     * @param pack The pack to be checked.
     * @return true if the pack is compatible with a newer pack release.
     */
    private boolean packMatchesPackUpdateRequirements(IPack pack){
        // Reached from shouldIncludePack only when an installed release exists, so "None" is not
        // parsed as a Version on that path.
        String latestInstalledVersion = getLatestInstalledVersion(pack);
        if(displayOnlyPackUpdates){
            Version latestInstalledVersionObject = new Version(latestInstalledVersion);
            Version latestVersionObject = new Version(getLatestVersion(pack));
            // True only when the installed version is strictly older than the latest (compatible)
            // version.
            return (latestInstalledVersionObject.compareTo(latestVersionObject) < 0);
        }else{
            return true;
        }
    }
    
    /**
     * Wrapper for dfp filtering.
     * @param pack
     * @return
     */
    private boolean matchesDFPFilter(IPack pack){
        return matchesGenericPackFilter(dfps, pack, PackType.DEVICE_FAMILY_PACK);
    }
    
    /**
     * Wrapper for tps filtering.
     * @param pack
     * @return
     */
    private boolean matchesTPFilter(IPack pack){
        return matchesGenericPackFilter(tps, pack, PackType.TOOL_PACK);
    }
    
    /**
     * Checks to see if pack contexts match.
     * @param pack
     * @param devicePackContext
     * @return
     * @throws PackslibCLIException 
     */
    private boolean matchesDeviceFilter(IPack pack, PackContext devicePackContext) throws PackslibCLIException{
        if(devicePackContext != null){
            return devicePackContext.getPackName().equalsIgnoreCase(pack.getName());
        }else{
            throw new PackslibCLIException(String.format("Pack not available for device: %s", deviceName));
        }
    }

    /**
     * This is a generic function that will filter packs based on their types.
     * @param packOptionPresent
     * @param pack
     * @param packType
     * @return
     */
    private boolean matchesGenericPackFilter(boolean packOptionPresent, IPack pack, PackType packType){
       // The type is taken from the latest release only, and must match exactly, so UNKNOWN packs
       // never pass -dfps.
       return packOptionPresent && pack.getLatestRelease().getPackReleaseType() == packType;
    }

    /**
     * Prints a header that describes what the user is viewing.
     */
    private void displayPackListHeader() {
        String start = "";
        String packType = "";
        String compatibility = "";
        
        if (displayOnlyInstalled) {
            if (displayOnlyPackUpdates) {
                start = "available pack updates for";
            } else {
                start = "installed";
            }
        } else {
            start = "all";
        }

        // showAllTypes is false only when exactly one flag is set, so the else branch means -tps.
        if (!showAllTypes) {
            if (dfps) {
                packType = "Device Family Packs";
            } else {
                packType = "Tool Packs";
            }
        } else {
            packType = "packs";
        }
 
        // Without compatibility information this stays empty, leaving a double space before the
        // colon.
        if(compatibilityHelper.compatibilityInformationInitialized()) {
            compatibility = String.format("compatible with %s version %s", compatibilityHelper.getComponentId(),  compatibilityHelper.getComponentVersion());   
        }
              
        System.out.println(String.format("List of %s %s %s:", start, packType, compatibility));
    }

    public void listPacks(List <IPack> filteredPacks) {
        
        // The width does not depend on order. Sorting reorders the caller's list in place.
        int nameWidth = getMaxPackNameWidth(filteredPacks);
        filteredPacks = sortPacksByName(filteredPacks);

        for (IPack pack : filteredPacks) {
            String name = pack.getName();
            String packType = getHumanReadablePackReleaseType(pack);
            
            
            //Device listing should show version histories.
            if(device){
                printPackReleaseSummary(pack, name, nameWidth, packType);
            }else{
                printPackSummary(pack, name, nameWidth, packType);
            }
        }
    }
    
    private List<IPack> sortPacksByName(List<IPack> filteredPacks) {
 
        // Case-insensitive by lowercasing with the default locale.
        Comparator<IPack> compareByPackName = (IPack p1, IPack p2) -> p1.getName().toLowerCase().compareTo(p2.getName().toLowerCase());
        Collections.sort(filteredPacks, compareByPackName);

        return filteredPacks;
    }
    
    /**
     * Goes through all the packs and finds and returns the longest length of
     * any pack name for printing using printf.
     * @param filteredPacks
     * @return the longest pack name
     */
    private int getMaxPackNameWidth(List<IPack> filteredPacks){
        int maxWidth = 0;
        for (IPack pack : filteredPacks) {
            if(pack.getName().length() > maxWidth){
                maxWidth = pack.getName().length();
            }     
        }
        return maxWidth;
    }

    /**
     * returns the highest installed version.
     *
     * @param pack The pack to be checked.
     * @return the latest installed version, or "None" if nothing is installed
     */
    private String getLatestInstalledVersion(IPack pack) {
        IPackRelease packRelease = pack.getLatestInstalledRelease();
        if (packRelease != null) {
            return packRelease.getVersion();
        }
        return NO_VERSION_INSTALLED;
    }
    
    private String getLatestVersion(IPack pack){
        // Returns the first compatible release in getListOfReleases order. It falls back to the
        // latest release when none is compatible or there is no compatibility information.
        if(compatibilityHelper.compatibilityInformationInitialized()) {           
            //Find the latest compatible version:
            for(IPackRelease packRelease : pack.getListOfReleases()){
                if(packRelease.hasCompatibleDevice(compatibilityHelper.getComponentId(), compatibilityHelper.getComponentVersion())){
                     return packRelease.getVersion();
                }          
            }
        }  
        return pack.getLatestRelease().getVersion();
    }

    private String getHumanReadablePackReleaseType(IPack pack) {
        PackType packType = pack.getLatestRelease().getPackReleaseType();
        // UNKNOWN is labelled "Device Family Pack", although matchesDFPFilter does not include it.
        if (packType == PackType.DEVICE_FAMILY_PACK || packType == PackType.UNKNOWN) {
            return "Device Family Pack";
        } else {
            return "Tool Pack";
        }
    }
    
    private String getHumanReadablePackReleaseStatus(IPackRelease packRelease){
        if(packRelease.isInstalled()){
            return "Installed";
        }else{
            return "Not-Installed";
        }
    }

    private void displayDefaultEmptyListMessage() {
        System.out.println("No packs match current filtering criteria!");
    }

    /**
     * Prints the pack information in a human-friendly format.
     * @param pack
     * @param name
     * @param nameWidth
     * @param packType
     */
    private void printPackSummary(IPack pack, String name, int nameWidth, String packType) {
        String latestInstalledVersion = getLatestInstalledVersion(pack);
        String latestVersion = getLatestVersion(pack);

        // With nameWidth 12 the format is "%-12s Installed %9s  Latest %9s %s". Names are
        // left-aligned to 12 columns and versions right-aligned in 9; longer values are printed in
        // full, not cut.
        System.out.println(String.format("%-" + nameWidth + "s Installed %" + VERSION_FORMATTING_LENGTH + "s  Latest %" + VERSION_FORMATTING_LENGTH + "s %s", name, latestInstalledVersion, latestVersion, packType));
    }
    
    /***
     * Prints out all available pack releases for a pack.
     * @param pack
     * @param name
     * @param nameWidth
     * @param packType
     */
    private void printPackReleaseSummary(IPack pack, String name, int nameWidth, String packType){
        // One line per release, installed or not, so the device view shows the whole version
        // history.
        List<IPackRelease> packReleaseList = pack.getListOfReleases();
        for (IPackRelease release : packReleaseList){
            String packReleaseVersion = release.getVersion();
            String packReleaseInstalledStatus = getHumanReadablePackReleaseStatus(release);
            System.out.println(String.format("%-" + nameWidth + "s %s %" + VERSION_FORMATTING_LENGTH + "s %s", name, packReleaseInstalledStatus, packReleaseVersion, packType));
        }
    }
}
