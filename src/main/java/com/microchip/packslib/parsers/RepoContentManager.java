package com.microchip.packslib.parsers;

import com.microchip.packslib.DeviceComparator;
import com.microchip.packslib.FilterCriteria;
import com.microchip.packslib.IComponent;
import com.microchip.packslib.IDevice;
import com.microchip.packslib.IPack;
import com.microchip.packslib.IPackRelease;
import com.microchip.packslib.PackContext;
import com.microchip.packslib.PackType;
import com.microchip.packslib.packelements.Component;
import com.microchip.packslib.packelements.Device;
import com.microchip.packslib.packelements.EmptyPacksFolderException;
import com.microchip.packslib.packelements.Pack;
import com.microchip.packslib.packelements.PackRelease;
import com.microchip.packslib.packelements.PackVersionContext;
import com.microchip.packslib.packelements.Prerequisite;
import com.microchip.packslib.packelements.ToolSupport;
import com.microchip.packslib.packelements.Version;
import com.microchip.packslib.packutilities.CompatibleDeviceExtractor;
import com.microchip.packslib.packutilities.DeprecationUpdater;
import com.microchip.packslib.packutilities.FileLocator;
import com.microchip.packslib.packutilities.PackContextExtractor;
import com.microchip.packslib.packutilities.PackElementMapUtils;
import com.microchip.packslib.packutilities.PackslibLogger;
import com.microchip.packslib.packutilities.packFilterByType.FilterByType;
import com.microchip.packslib.packutilities.packFilterByType.FilterType;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

/**
 * The RepoContentManager class is responsible for compiling and managing relevant
 * repository content.  Its main responsibilities include locating the root
 * content repositories that house the content, reading content descriptors
 * and indexes to uncover basic program related elements, and answering
 * queries about the Packs, Releases and Devices found.
 */
public class RepoContentManager {

    protected List<Path> repositoryList = new ArrayList<>(); 
    
    /**
     * These flags are meaningful only while a repository is being parsed. savePdscData copies them
     * onto each release, so they must be set before compileContentFromLocalRepo runs.
     */
    private boolean currentlyParsingSystemRepo = false;
    private boolean currentlyParsingUserRepo   = false;

    /*
     * These Maps are used to build collections of the Packs: the locally
     * installed ones, the remote ones, and the combination of both.  At the
     * end of the combineLocalAndRemoteContent() method we update the state of
     * the packs map with the content of the other maps.
     */
    private Map<String, Pack> installedPacks = new HashMap<>();
    private Map<String, Pack> remotePacks = new HashMap<>();
    /**
     * The whole map is swapped at once by combineLocalAndRemoteContent and never edited in place
     * here. Queries call get() to work on one consistent snapshot. It holds an empty map until the
     * first combine.
     */
    private final AtomicReference<Map<String, Pack>> packs = new AtomicReference<>(new HashMap<>());

    private List<Pack> auxiliaryPacks = new ArrayList<>();

    private ConfigParser configParser = new ConfigParser();

    private List<ToolSupport> toolSupport = new ArrayList<>();
    private Optional<Map<String,String>> toolCompatibilityTargets = Optional.empty();

    private static final Logger LOGGER = PackslibLogger.getInstance().getLogger();

    /**
     * Search for all .pdsc files in subfolders up to 4 deep under the devpacks locations
     * open up and explore the contents of the .pdsc file(s) found.
     *
     * @param deviceName filters out any families and subfamilities except for
     * the Device Family and Subfamily specified for the deviceName device.
     */
    public void compileContent(Optional<String> deviceName) {           
        // the installedPacks instance variable is cleared out in case 
        // we're performing a recompile on existing repository content.  
        // This is because we don't want to duplicate each Pack's set 
        // of releases.
        installedPacks.clear();

        //gather content from the devpacks folders in the system repository
        compileContentFromSystemRepo(deviceName);

        //gather content from the devpacks folders in the user repository
        compileContentFromUserRepo(deviceName);

        // The empty check runs only after both repositories have been scanned, so the exception is
        // thrown only when neither repository gave a pack.
        if ((installedPacks.isEmpty()) && !skipPacksFolderEmptyCheck()){
            throw new EmptyPacksFolderException(getSystemRepoLocation(), getUserRepoLocation());
        }

        // The auxiliary index is parsed last and replaces the previous auxiliaryPacks list.
        // setNewPacks and getDevices read that list.
        parseAuxiliaryPackFile(deviceName);
    }
    /**
     * Whether the empty packs folder check is disabled by system property.
     * 
     * @return boolean value for property packslib.skipPacksFolderEmptyCheck.
     */
    public boolean skipPacksFolderEmptyCheck(){
        // Only the exact, case-sensitive value "true" disables the check. Any other value,
        // including "TRUE", or no property at all, keeps it on.
        String value = System.getProperties().getProperty("packslib.skipPacksFolderEmptyCheck");

        return ((value != null) && ("true".equals(value)));
    }

    /*
     * Discover content from systemRepository devpacks folder.
     */
    private void compileContentFromSystemRepo(Optional<String> deviceName) {
        currentlyParsingSystemRepo = true;
        currentlyParsingUserRepo   = false;
        compileContentFromLocalRepo(getSystemRepoLocation(), deviceName);
    }

    /*
     * Discover content from the userRepository devpacks folder.
     */
    private void compileContentFromUserRepo(Optional<String> deviceName) {
        currentlyParsingSystemRepo = false;
        currentlyParsingUserRepo   = true;
        compileContentFromLocalRepo(getUserRepoLocation(), deviceName);
    }

    /*
     * Parses every .pdsc file found in the given local repository.
     */
    private void compileContentFromLocalRepo(Path repoLocation, 
                                             Optional<String> deviceName) {
        List<Path> repoPdscFiles = getPdscFilesFromRepo(repoLocation);

        // A null result from the locator is treated as a repository with no .pdsc files, so
        // parsing carries on with the next repository.
        if (repoPdscFiles == null) {
            return;
        }

        for (Path pdscFile : repoPdscFiles) {
            parsePdscFile(pdscFile, deviceName);
        }
    }
    
    /*
     * Scan folder for .pdscs and return them in a List.
     */
    private List<Path> getPdscFilesFromRepo(Path repoLocation){
        // Files are searched at most four folder levels below the repository root.
        String searchType = "*.pdsc";
        int    searchDepth = 4;

        FileLocator pdscLocator = new FileLocator();
        
        return pdscLocator.getAllTypeFiles(repoLocation,
                                    searchType,searchDepth);
    }
    
    private void parsePdscFile(Path pdscFile, Optional<String> deviceName) {
        PDSCDOMParser domParser = new PDSCDOMParser();
        domParser.parseFile(pdscFile, deviceName);
        
        savePdscData(domParser);
    }

    /*
     * Collect the results from a pdsc file's parsing operation and place into
     * the installedPacks collection for all installed Packs and Releases.
     */
    private void savePdscData(PDSCDOMParser domParser){
        String packName  = domParser.getPackName();
        String packNameKey = PackElementMapUtils.generateKeyFromInput(packName);

        if (packName != null){
            //if this Pack does not exist yet in our installedPacks Map, 
            //instantiate a new Pack object and place it in the Map.
            if (!installedPacks.containsKey(packNameKey)){
                installedPacks.put(packNameKey, new Pack(packName));
            }
            //retrieve the Pack from the installedPacks Map, so that
            //we don't instantiate a second Pack object.
            Pack packEntry = installedPacks.get(packNameKey);

            //update the PackRelease's internals, then add the Release to the
            //Pack's 'Releases' map.
            PackRelease packRelease = domParser.getPackRelease();
            packRelease.setIsPartOfSystemRepo(currentlyParsingSystemRepo);
            packRelease.setIsPartOfUserRepo(currentlyParsingUserRepo);
            packRelease.updateIsInstalledStatus(true);
            
            updateReleasePrerequisites(packRelease);
            packEntry.addRelease(packRelease);
        }
    }

    /**
     * Applies only to tool packs and only when tool compatibility targets were set. The break
     * makes prerequisites get added once per release, even if several components are compatible.
     * Without it, each matching component would add the full set again.
     */
    private void updateReleasePrerequisites(PackRelease packRelease) {
        if (toolCompatibilityTargets.isPresent() 
            && packRelease.getPackReleaseType() == PackType.TOOL_PACK){
            for (Component component : packRelease.getComponentList()){
                if (isToolSupportCompatible(component.getCsub(), packRelease.getVersion())){
                    addPrerequisite(packRelease);
                    break;
                }
            }
        }        
    }

    /**
     * Adds one Prerequisite per tool compatibility target, with the target's value wrapped in
     * brackets. For example, a target mapping "X" to "3.1" gives component "X" with versionInfo
     * "[3.1]". Does nothing when no targets are set.
     */
    private void addPrerequisite(PackRelease packRelease) {
        if (toolCompatibilityTargets.isPresent()){
            for (Map.Entry<String, String> toolCompatibilityTarget : toolCompatibilityTargets.get().entrySet()){
                Prerequisite prerequisite = new Prerequisite.PrerequisiteBuilder()
                                                            .component(toolCompatibilityTarget.getKey())
                                                            .versionInfo("["+toolCompatibilityTarget.getValue()+"]")
                                                            .build();
                packRelease.addPrerequisite(prerequisite);
            }
        }
    }
    
    /**
     * A DeprecationUpdater is run separately for each pack in the given map.
     */
    private void updateDeprecationAcrossOlderDevices (Map<String, Pack> target){
        for (Pack pack: target.values()){
            DeprecationUpdater deprecationUpdater = new DeprecationUpdater(pack);            
            deprecationUpdater.updateDeprecation();
        }
    }

    /**
     * Gets all Packs installed locally, regardless if from User or System repositories.
     *
     * @return A List of Packs installed, including all their local installed Releases.
     */
    public List<Pack> getInstalledPacks() {
        List<Pack> installedPackList = new ArrayList<>(installedPacks.values());

        return installedPackList;
    }

    public int getNumberOfInstalledPacks(){
        return installedPacks.size();    
    }

    /**
     * Device keys are collected into a set, so a device present in several releases or packs is
     * counted once.
     */
    public int getNumberOfInstalledDevices(){
        //collects the distinct device keys of all installed releases
        Set<String> deviceNames = new HashSet<>();

        for(Pack pack : installedPacks.values()){
            for(PackRelease packRelease : pack.getReleases()){
                deviceNames.addAll(packRelease.getDeviceMap().keySet());
            }
        }

        return deviceNames.size();
    }

    /**
     * Retrieves the Device object, including all its associated memories and
     * attributes from the newest installed family/subfamily pack release.
     *
     * @param deviceName name of the device of interest
     * @return the Device found, or its replacement if deprecated; null if not found
     */
    public Device getLatestVersionOfDevice(String deviceName) {
        deviceName =  PackElementMapUtils.generateKeyFromInput(deviceName);
        Device deviceInMemory = getDeviceFromLatestPackVersions(deviceName);
        if (deviceInMemory == null){
            deviceInMemory = getDeviceFromAllInstalledPackVersions(deviceName);
        }
                
        return getDeprecationUpdate(deviceInMemory, null, null);
    }

    /**
     * A deprecated device is swapped for the same-named device in its pack's replacement. When the
     * replacement pack is found but has no matching device, the result is null, not the deprecated
     * device. A device that is not deprecated, or has no replacement, is returned unchanged.
     */
    private Device getDeprecationUpdate(Device device, String component, String version) {
        if (deviceIsDeprecated(device)){
            Pack pack = getLocalPackByNameAndVendor(device.getPackName(), device.getPackVendor());
            if (pack != null ){
                Optional<PackContext> packReplacementContext = pack.getReplacement(); 
                if (packReplacementContext.isPresent()){
                    return getLatestCompatibleVersionOfDeviceFromPackContext(device.getName(), packReplacementContext.get() ,component, version);
                }
            }             
        }

        return device;
    }

    private boolean deviceIsDeprecated(Device device){
        return device != null && device.isDeprecated(); 
    }

    /**
     * When the replacement pack's latest installed release has the expected vendor, only that
     * release is searched. Otherwise every installed release of the pack is scanned through the
     * component-filtered getDeviceFromPack.
     */
    private Device getLatestCompatibleVersionOfDeviceFromPackContext(String deviceName, PackContext packContext, String component, String version) {
        Pack pack = packs.get().get(PackElementMapUtils.generateKeyFromInput(packContext.getPackName()));
        deviceName = PackElementMapUtils.generateKeyFromInput(deviceName);
        if (pack != null){
            PackRelease packRelease = (PackRelease) pack.getLatestInstalledRelease();          
            if (packReleaseMatchesVendor(packRelease, packContext.getPackVendor())){
                return getLatestCompatibleVersionOfDeviceFromPackRelease(deviceName, packRelease, component, version);
            }else{
                return getDeviceFromPack(pack, deviceName, component, version);
            }
        }

        return null;
    }

    /**
     * With a null component or version, the device is returned without a prerequisite check. With
     * both given, it must meet them or null is returned.
     */
    private Device getLatestCompatibleVersionOfDeviceFromPackRelease(String deviceName, PackRelease packRelease, String component, String version) {
        Map<String, Device> devicesInPack = packRelease.getDeviceMap();
        Device potentialDevice = devicesInPack.get(deviceName);
        if (potentialDevice != null){
            if (!matchingPrerequisitesRequired(component, version)){
                return potentialDevice;
            }
            else{
                if (potentialDevice.meetsPrerequisitesForComponent(component, version)){
                    return potentialDevice;
                }
            }
        }

        return null;
    }

    private boolean packReleaseMatchesVendor(PackRelease packRelease, String packVendor){
        return (packRelease != null) && packRelease.getVendor().equalsIgnoreCase(packVendor);
    }

    private boolean matchingPrerequisitesRequired(String component, String version) {
        return (component != null) && (version != null);
    }

    /**
     * Retrieves the Device object, including all its associated memories and
     * attributes from the versions of Packs that are compatible with the given component and version.
     *
     * @param deviceName deviceName
     * @param component = the component required of the Pack
     * @param version = this version identifies the level of support that this Pack shall provide to the component.
     * @return the latest compatible Device found locally.
     */
    public Device getLatestVersionOfCompatibleDevice(String deviceName, String component, String version) {
        deviceName =  PackElementMapUtils.generateKeyFromInput(deviceName);
        Device deviceInMemory = getDeviceFromLatestPackVersions(deviceName);
        if ((deviceInMemory == null) || !deviceInMemory.meetsPrerequisitesForComponent(component,version)){
            deviceInMemory = getCompatibleDeviceFromAllPackVersions(deviceName, component, version);
        }
   
        return getDeprecationUpdate(deviceInMemory, component, version);
    }

    /*
     * Peeks into all device families and subfamilies for deviceName to see if
     * it is available in the family/subfamily's most recently released PDSC file.
     * If Device exists in families/subfamilies of older Pack Releases, it is
     * possible that the most recently released Pack (i.e., Pack Release) may
     * have dropped the Device support.
     *
     */
    private Device getDeviceFromLatestPackVersions(String deviceName) {
        for (Pack pack : packs.get().values()) {
            PackRelease packRelease = (PackRelease) pack.getLatestInstalledRelease();
            if (packRelease != null){
                Map<String, Device> devicesInPack = packRelease.getDeviceMap();
                Device potentialDevice = devicesInPack.get(deviceName);
                if (potentialDevice != null ) {
                    return potentialDevice;
                }
            }
        }

        return null;
    }

    /**
     * This method leaps into every family and subfamily in our local
     * repositories looking for deviceName.
     * It uses the first Pack that contains deviceName that it comes across.
     *
     * @param deviceName Name of the device that you are looking for
     * @return the Device instance with the deviceName name.
     */
    private Device getDeviceFromAllInstalledPackVersions(String deviceName) {
        for (Pack pack : packs.get().values()) {
            Device deviceInMemory = getDeviceFromPack(pack, deviceName);
            if (deviceInMemory != null) {
                return deviceInMemory;
            }
        }

        return null;
    }

    /**
     * Only installed releases are considered. The newest is chosen by comparing Version objects,
     * starting from "0.0", so a release is taken only if its version is above the best so far.
     * Returns null when no installed release has the device.
     */
    private Device getDeviceFromPack(Pack pack, String deviceName) {
        String latestVersion = "0.0";
        Device deviceInMemory = null;

        for (PackRelease packRelease : pack.getReleases()) {
            if (packRelease.isInstalled()) {
                Device currentDevice = packRelease.getDeviceMap().get(deviceName);
                if ((currentDevice != null) && (new Version(latestVersion).compareTo(packRelease.getVersionObject()) < 0)) {
                    deviceInMemory = currentDevice;
                    latestVersion = packRelease.getVersion();
                }
            }
        }
        return deviceInMemory;

    }

    private Device getCompatibleDeviceFromAllPackVersions(String deviceName, String component, String version) {
        for (Pack pack : packs.get().values()) {
            Device deviceInMemory = getDeviceFromPack(pack, deviceName, component, version);
            if (deviceInMemory != null) {
                return deviceInMemory;
            }
        }

        return null;
   }

    /**
     * This works like getDeviceFromPack above, except that a release counts only if its device
     * meets the component prerequisites. An older compatible release can therefore be chosen over
     * a newer incompatible one. A null component or version means no prerequisite check.
     */
    private Device getDeviceFromPack(Pack pack, String deviceName, String component, String version) {
        String latestVersion = "0.0";
        Device deviceInMemory = null;

        for (PackRelease packRelease : pack.getReleases()) {
            if (packRelease.isInstalled()) {
                Device currentDevice = packRelease.getDeviceMap().get(deviceName);
                if ((currentDevice != null) && (new Version(latestVersion).compareTo(packRelease.getVersionObject()) < 0)) {
                    if (!matchingPrerequisitesRequired(component, version) || currentDevice.meetsPrerequisitesForComponent(component,version)){
                         deviceInMemory = currentDevice;
                         latestVersion = packRelease.getVersion();                        
                    }
                }
            }
        }
        
        return deviceInMemory;

    }
    
    /**
     * Use this method sparingly.  Only use it if you need to use PDSC content
     * 'as is' in terms of the version specified in the PDSC file.  Do not use
     * it if you need to work with the latest available version specified, or
     * if you need to work with Devices with the same name but of different
     * families.
     *
     * @param deviceName device name
     * @param version of the pack that contains this device
     * @return the Device.
     */
    public Device getVersionOfDevice(String deviceName, String version) {
        deviceName =  PackElementMapUtils.generateKeyFromInput(deviceName);        

        for (Pack pack : packs.get().values()) {
            PackRelease packRelease = (PackRelease) pack.getSpecificRelease(PackElementMapUtils.generateKeyFromInput(version));
            if (packRelease != null && packRelease.isInstalled()) {
                Map<String, Device> devicesInPack = packRelease.getDeviceMap();
                if (devicesInPack.containsKey(deviceName)) {
                    return devicesInPack.get(deviceName);
                }
            }
        }

        return null;
    }
    
    /**
     * This method only retrieves the specific version of a given device in the 
     * specified Pack version/revision. Similar method to getVersionOfDevice(String
     * deviceName, String version) but is more specific. It's fast and can be used when
     * the user is certain of where the device resides. If the Pack itself is not available
     * on the system null is returned.
     *
     * @param deviceName device name
     * @param packName the packName where this device resides
     * @param version the version of the pack of interest
     * @return the deviceName if found
     */
    public Device getVersionOfDevice(String deviceName, String packName, String version){
        Pack pack = packs.get().get(PackElementMapUtils.generateKeyFromInput(packName));
        
        if (pack != null){
            PackRelease packRelease = (PackRelease) pack.getSpecificRelease(PackElementMapUtils.generateKeyFromInput(version));
            if (packRelease != null && packRelease.isInstalled()) {
                Map<String, Device> devicesInPack = packRelease.getDeviceMap();
                return devicesInPack.get(PackElementMapUtils.generateKeyFromInput(deviceName));
            }
        }
        
        return null;
    }

        /**
     * This method only retrieves the specific version of a given device in the 
     * specified Pack version/revision. Similar method to getVersionOfDevice(String
     * deviceName, String version) but is more specific. It's fast and can be used when
     * the user is certain of where the device resides. If the Pack itself is not available
     * on the system null is returned.
     *
     * @param deviceName device name
     * @param packName the packName where this device resides
     * @param version the version of the pack of interest
     * @param vendor pack's vendor
     * @return the deviceName if found
     */
    public Device getVersionOfDevice(String deviceName, String packName, String vendor, String version){
        Pack pack = packs.get().get(PackElementMapUtils.generateKeyFromInput(packName));
        
        if (pack != null){
            PackRelease packRelease = (PackRelease) pack.getSpecificRelease(PackElementMapUtils.generateKeyFromInput(version));
            if (packRelease != null && packRelease.getVendor().equalsIgnoreCase(vendor) && packRelease.isInstalled()) {
                Map<String, Device> devicesInPack = packRelease.getDeviceMap();
                return devicesInPack.get(PackElementMapUtils.generateKeyFromInput(deviceName));
            }
        }
        
        return null;
    }
    
    /**
     * Returns a list of Device objects that is associated within a specific
     * Pack's version revision.  Use this method to avoid duplicate devices that
     * exist in other PDSC files pertaining to other Packs.
     *
     * @param packName  name of pack
     * @param releaseVersion namber of the release
     * @return list of devices found
     */
    public List<Device> getDeviceListFromSpecificPackVersion(String packName,
                                                                String releaseVersion){
        Pack pack = packs.get().get(PackElementMapUtils.generateKeyFromInput(packName));
        
        if (pack != null){
            PackRelease packRelease = (PackRelease) pack.getSpecificRelease(PackElementMapUtils.generateKeyFromInput(releaseVersion));
            if (packRelease != null && packRelease.isInstalled()) {
                return (ArrayList) packRelease.getDevices();
            }
        }
        
        return new ArrayList<>();
    }
    
    
    /**
     * Return a list of all Devices from the latest Release of all Packs.
     * If the latest Release is deprecated then its device won't be added
     *
     * @return list of devices
     */
    public List<Device> getDeviceListFromLatestPackVersion(){
        List<Device> listOfDevices = new ArrayList<>();
        
        for (Pack currentPack : packs.get().values()) {
            PackRelease latestRelease = (PackRelease) currentPack.getLatestInstalledRelease();
            
            if (latestRelease != null && !latestRelease.isDeprecated()) {
                for(Device currentDevice : latestRelease.getDeviceMap().values()) {
                    listOfDevices.add(currentDevice);
                }
            }
        }
        
        return listOfDevices;
    }
    
    /*
     * Find a pack with packName whose latest installed Release has packVendor
     * as its vendor.
     */
    private Pack getLocalPackByNameAndVendor(String packName, String packVendor){
        for( Pack currentPack : packs.get().values()){
            if (currentPack.getName().equalsIgnoreCase(packName)){
                PackRelease latestRelease = (PackRelease) currentPack.getLatestInstalledRelease();
                if ( latestRelease != null && latestRelease.getVendor().equalsIgnoreCase(packVendor)){
                        return currentPack;
                }
            }
        }

        return null;
    }

    /**
     * Returns the Pack that is associated with packName and packVendor.  A
     * deprecated Pack with a replacement is resolved to its replacement.  If
     * that Pack is not installed, null is returned.
     *
     * @param packName  Name of the Pack of interest
     * @param packVendor Name of the Pack's vendor
     * @return A pack instance if it is installed; null otherwise
     */
    public Pack getPackByNameAndVendor(String packName, String packVendor){
        String packNameKey =  PackElementMapUtils.generateKeyFromInput(packName);
        Pack pack = packs.get().get(packNameKey);

        if (pack != null){
            if (packHasReplacement(pack)){
                return getPackByNameAndVendor(pack.getReplacement().get().getPackName(), pack.getReplacement().get().getPackVendor());
            }
            PackRelease latestRelease = (PackRelease) pack.getLatestInstalledRelease();

            if (packReleaseMatchesVendorCriteria(latestRelease, packVendor)){
                return pack;
            }
        }

        return null;
    }
    
    private boolean packHasReplacement(Pack pack) {
        return pack.isDeprecated() && pack.getReplacement().isPresent();
    }
    
    private boolean packReleaseMatchesVendorCriteria(PackRelease packRelease, String packVendor) {
        return (packRelease != null) && packRelease.getVendor().equalsIgnoreCase(packVendor);
    }
    
    /**
     * Returns the most specific PackRelease object of interest.  Because .pdsc
     * files can store multiple revisions of a PackRelease, we can't just match
     * on the Pack level.
     *
     * @param packName  Name of the Pack of interest
     * @param packVendor Name of the Pack's vendor
     * @param packVersion Version of the Pack desired
     * @return The desired PackRelease instance if available; null otherwise.
     */
    public PackRelease getPackRelease(String packName, 
                                      String packVendor,
                                      String packVersion){
        for(Pack currentPack : packs.get().values()){
            if (currentPack.getName().equalsIgnoreCase(packName)){
                for(PackRelease currentRelease : currentPack.getReleases()){
                    if (currentRelease.isInstalled() &&
                        releaseMatchesCriteria(currentRelease, packVendor,
                                               packVersion)){
                        return currentRelease;                                             
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the most specific PackRelease object of interest from all packs set in the system.  Because .pdsc
     * files can store multiple revisions of a PackRelease, we can't just match
     * on the Pack level.
     *
     * @param packName  Name of the Pack of interest
     * @param packVendor Name of the Pack's vendor
     * @param packVersion Version of the Pack desired
     * @return The desired PackRelease instance if available; null otherwise.
     */
    public PackRelease getPackReleaseFromAllPacks(String packName,
    										  String packVendor,
    										  String packVersion) {
    	for(Pack currentPack : packs.get().values()){
    		if (currentPack.getName().equalsIgnoreCase(packName)){
    			for(PackRelease currentRelease : currentPack.getReleases()){
    				if (releaseMatchesCriteria(currentRelease, packVendor, packVersion)){
    					return currentRelease;
    				}
    			}
    		}
    	}

    	return null;	
    }

    /**
     * Replaces the installed packs and recombines them with the remote content.
     *
     * @param packMap set our packs content with this supplied map.
     */
    public void setInstalledPacks(Map<String, Pack> packMap){
        installedPacks = packMap;
        combineLocalAndRemoteContent();
    }

    /**
     * Refresh the content in our repository(ies).
     *
     */
    public void recompileContent(Optional<String> deviceName) {
        compileContent(deviceName);
    }

    /**
     * Get all repositories content is used from.
     *
     * @return all locations as a List of Paths.
     */
    @Deprecated
    public List<Path> getRepoLocations(){
        return repositoryList;
    }

    @Deprecated
    public void setSystemRepoLocation(Path newRepoLocation){
        // A new location is inserted at the front, so getRepoLocation returns the most recently
        // set one.
        repositoryList.add(0, newRepoLocation);
    }

    public Path getRepoLocation(){
        // This throws IndexOutOfBoundsException when no location has been set, because the list
        // starts empty.
        return repositoryList.get(0);
    }

    public IComponent resolveComponent(List<FilterCriteria> filterCriteriaList) {
        ComponentHelperService componentHelperService = new ComponentHelperService(packs.get(), filterCriteriaList, null, PackVersionContext.PACKVERSION_ALL);
        return componentHelperService.getComponent();
    }

    public IComponent resolveComponentFromLatestPackVersions(List<FilterCriteria> filterCriteriaList) {
        ComponentHelperService componentHelperService = new ComponentHelperService(packs.get(), filterCriteriaList, null, PackVersionContext.PACKVERSION_LATEST);
        return componentHelperService.getComponent();
    }

    public IComponent resolveComponentWithPackContext(List<FilterCriteria> filterCriteriaList, List<PackContext> packContextList) {
        ComponentHelperService componentHelperService = new ComponentHelperService(packs.get(), filterCriteriaList, packContextList, PackVersionContext.PACKVERSION_FIXED);
        return componentHelperService.getComponent();
    }

    public List<IComponent> getComponentsFromLatestPackVersions(List<FilterCriteria> filterCriteriaList) {
        ComponentHelperService componentHelperService = new ComponentHelperService(packs.get(), filterCriteriaList, null, PackVersionContext.PACKVERSION_LATEST);
        return componentHelperService.getComponentList();
    }

    public List<IComponent> getComponentsFromAllPackVersions(List<FilterCriteria> filterCriteriaList) {
        ComponentHelperService componentHelperService = new ComponentHelperService(packs.get(), filterCriteriaList, null, PackVersionContext.PACKVERSION_ALL);
        return componentHelperService.getComponentList();
    }

    /**
     * This reads installedPacks directly rather than the combined map, unlike the other resolve
     * and get methods above, so releases known only remotely are not searched.
     */
    public List<IComponent> getComponentsWithPackContext(List<FilterCriteria> filterCriteriaList, List<PackContext> packContextList) {
        ComponentHelperService componentHelperService = new ComponentHelperService(installedPacks, filterCriteriaList, packContextList, PackVersionContext.PACKVERSION_FIXED);
        return componentHelperService.getComponentList();
    }

    private boolean releaseMatchesCriteria(PackRelease release, String packVendor,
                                           String packVersion){
        return release.getVendor().equalsIgnoreCase(packVendor) &&
               release.getVersion().equalsIgnoreCase(packVersion);
    }

    /**
     * Working online, this searches the combined installed and remote map, so releases that are
     * not installed count. Offline, only installedPacks is searched. The other tool-pack queries
     * below follow the same rule.
     */
    public List<String> getCompatibleToolPacks(String deviceName, String component, String version) {        
        if (configParser.workOnline()){
            return getCompatibleToolPacksFromSpecificPacks(packs.get(), deviceName, component, version);
        }

        return getCompatibleToolPacksFromSpecificPacks(installedPacks, deviceName, component, version);
    }

    /**
     * Each pack name is listed at most once. The break stops at its first release meeting both the
     * prerequisites and device support. Installation is not checked here.
     */
    private List<String> getCompatibleToolPacksFromSpecificPacks(Map<String, Pack> currentPacks, String deviceName, String component, String version) {
        List<String> toolPacks = new ArrayList<>();

        for (Pack pack : currentPacks.values()){
            for (PackRelease packRelease : pack.getReleases()){
                if ((packRelease.meetsPrerequisitesForComponent(component, version) && packRelease.supportsDeviceWithTool(deviceName))){
                    toolPacks.add(pack.getName());
                    break;
                }
            }
        }

        return toolPacks;        
    }

    public boolean isCompatibleDfpInstalled(String deviceName, String component, String version) {        
        if (configParser.workOnline()){
            return isCompatibleDfpInstalledFromSpecificPacks(packs.get(), deviceName, component, version);
        }
    
        return isCompatibleDfpInstalledFromSpecificPacks(installedPacks, deviceName, component, version);        
    }

    private boolean isCompatibleDfpInstalledFromSpecificPacks(Map<String, Pack> currentPacks, String deviceName, String component, String version){
        for (Pack pack : currentPacks.values()){
            for (PackRelease packRelease : pack.getReleases()){
                if (isCompatiblePackReleaseInstalled(packRelease, deviceName, component, version))
                    return true;
            }
        }

        return false;
    }

    /**
     * The device key is looked up before the release is checked as installed. A release without
     * the device, or one that is not installed, is never compatible.
     */
    private boolean isCompatiblePackReleaseInstalled(PackRelease packRelease, String deviceName, String component, String version){
        Device device = packRelease.getDeviceMap().get(PackElementMapUtils.generateKeyFromInput(deviceName));

        if (device != null){
            return (packRelease.isInstalled() && device.meetsPrerequisitesForComponent(component, version));
        }

        return false;
    }

    public boolean isCompatibleToolPackInstalled(String deviceName, String toolName, String component, String version) {
        if (configParser.workOnline()){
            return isCompatibleToolPackInstalledFromSpecificPacks(packs.get(), deviceName, toolName, component, version);
        }

        return isCompatibleToolPackInstalledFromSpecificPacks(installedPacks, deviceName, toolName, component, version);
    }

    private boolean isCompatibleToolPackInstalledFromSpecificPacks(Map<String, Pack> currentPacks, String deviceName, String toolName, String component, String version){
        for (Pack pack : currentPacks.values()){
            for (PackRelease packRelease : pack.getReleases()){
                if (isCompatiblePackReleaseInstalled(packRelease, deviceName, toolName, component, version))
                    return true;
            }
        }

        return false;
    }

    private boolean isCompatiblePackReleaseInstalled(PackRelease packRelease, String deviceName, String toolName, String component, String version){        
        return (packRelease.isInstalled() &&
                packRelease.meetsPrerequisitesForComponent(component, version) &&
                packRelease.supportsDeviceAndTool(deviceName, toolName));
    }

    public boolean areCompatibleToolPacksInstalled(String deviceName, String component, String version) {
        if (configParser.workOnline()){
            return areCompatibleToolPacksInstalledFromSpecificPacks(packs.get(), deviceName, component, version);    
        }

        return areCompatibleToolPacksInstalledFromSpecificPacks(installedPacks, deviceName, component, version);  
    }

    /**
     * True only when at least one compatible tool pack exists and every one of them has an
     * installed release that passes the same checks. For example, with two compatible tool packs
     * of which only one is installed, the result is false.
     */
    private boolean areCompatibleToolPacksInstalledFromSpecificPacks(Map<String, Pack> currentPacks, String deviceName, String component, String version){
        List<String> compatibleToolPackNames = getCompatibleToolPacksFromSpecificPacks(currentPacks, deviceName, component, version);
        boolean compatibleTpsInstalled = !compatibleToolPackNames.isEmpty();

        for (Pack pack : currentPacks.values()){
            if (compatibleToolPackNames.contains(pack.getName())){
                boolean packReleaseInstalled = false;
                for (PackRelease packRelease : pack.getReleases()){
                    if (packRelease.isInstalled() && packRelease.meetsPrerequisitesForComponent(component, version) && packRelease.supportsDeviceWithTool(deviceName)){
                        packReleaseInstalled = true;
                        break;
                    }
                }
                
                compatibleTpsInstalled &= packReleaseInstalled;
            }
        }

        return compatibleTpsInstalled;
    }

    public List<PackContext> getLatestCompatibleToolPacks(String deviceName, String component, String version) {
        if (configParser.workOnline()){
            return getLatestCompatibleToolPacksFromSpecificPacks(packs.get(), deviceName, component, version);
        }

        return getLatestCompatibleToolPacksFromSpecificPacks(installedPacks, deviceName, component, version);
    }

    private List<PackContext> getLatestCompatibleToolPacksFromSpecificPacks(Map<String, Pack> currentPacks, String deviceName, String component, String version){
        List<PackContext> toolPacks = new ArrayList<>();

        for (Pack pack : currentPacks.values()){
            if (pack.getPackType() == PackType.TOOL_PACK){
                for (PackRelease packRelease : pack.getReleases()){
                    if ((packRelease.meetsPrerequisitesForComponent(component, version) && packRelease.supportsDeviceWithTool(deviceName))){
                        toolPacks.add(new PackContext(pack.getName(), packRelease.getVendor(), packRelease.getVersion()));
                        break;
                    }
                }
            }
        }

        return toolPacks;        
    }

    /**
     * The search always uses installedPacks, whatever the online setting. getPackRelease then
     * resolves the match against the combined map, keeping only installed releases.
     */
    public IPackRelease getLatestInstalledCompatibleToolPackRelease(String deviceName, String toolName, String component, String version) {
        PackContext packContext = getLatestCompatibleToolPackFromSpecificPacks(installedPacks, deviceName, toolName, component, version);
        if (packContext != null)
            return getPackRelease(packContext.getPackName(), packContext.getPackVendor(), packContext.getPackVersion());

        return null;
    }

    public PackContext getLatestCompatibleToolPack(String deviceName, String toolName, String component, String version) {
        if (configParser.workOnline()){
            return getLatestCompatibleToolPackFromSpecificPacks(packs.get(), deviceName, toolName, component, version);
        }

        return getLatestCompatibleToolPackFromSpecificPacks(installedPacks, deviceName, toolName, component, version);
    }

    /**
     * Returns the first matching release found while walking packs in HashMap order and each
     * pack's releases in getReleases order. The method name aside, no version comparison is made
     * here.
     */
    private PackContext getLatestCompatibleToolPackFromSpecificPacks(Map<String, Pack> currentPacks, String deviceName, String toolName, String component, String version){        
        for (Pack pack : currentPacks.values()){
            for (PackRelease packRelease : pack.getReleases()){
                if (packRelease.meetsPrerequisitesForComponent(component, version) && packRelease.supportsDeviceAndTool(deviceName, toolName)){
                    return new PackContext(pack.getName(), packRelease.getVendor(), packRelease.getVersion());
                }
            }
        }

        return null;        
    }

    public IPackRelease getSpecificToolPackRelease(String deviceName, String toolName, String packVersion) {
        if (configParser.workOnline()){
            return getSpecificToolPackReleaseFromSpecificPacks(packs.get(), deviceName, toolName, packVersion);
        }

        return getSpecificToolPackReleaseFromSpecificPacks(installedPacks, deviceName, toolName, packVersion);
    }

    private IPackRelease getSpecificToolPackReleaseFromSpecificPacks(Map<String, Pack> currentPacks, String deviceName, String toolName, String packVersion){
        for (Pack pack : currentPacks.values()){
            for (PackRelease packRelease : pack.getReleases()){
                if (packRelease.getVersion().equalsIgnoreCase(packVersion) && packRelease.supportsDeviceAndTool(deviceName, toolName)){
                    return packRelease;
                }
            }
        }

        return null;        
    }

    /**
     * Online, tool packs in the combined map are checked. Offline, the answer comes only from the
     * ToolSupport list, matched ignoring case.
     */
    public boolean isToolPackAvailableForTool(String toolName) {
        if (configParser.workOnline()){
            return isToolPackAvailableForTool(packs.get(), toolName);
        }

        return isToolSupportAvailableForTool(toolName);
    }

    private boolean isToolPackAvailableForTool(Map<String, Pack> currentPacks, String toolName){
        for (Pack pack : currentPacks.values()){
            for (PackRelease packRelease : pack.getReleases()){
                if (packRelease.supportsTool(toolName)){
                    return true;
                }
            }
        }

        return false;
    }


    private boolean isToolSupportAvailableForTool(String toolName){
        for (ToolSupport toolSupport : this.toolSupport){
            if (toolSupport.getPlatformID().equalsIgnoreCase(toolName)){
                return true;
            }
        }
                
        return false;
    }

    public List<String> getSubToolNames(String toolName){
        for (ToolSupport toolSupport : this.toolSupport){
            if (toolSupport.getPlatformID().equalsIgnoreCase(toolName)){
                return toolSupport.getToolNames();
            }
        }

        return new ArrayList<>();
    }
 
    /**
     * Returns the first release, in getReleases order, with a matching vendor and a compatible
     * device. The release is not required to be installed.
     */
    public Optional<PackContext> getLatestCompatiblePackContext(String packName, String packVendor, String component, String version) {
        for (Pack pack : packs.get().values()){
            if (pack.getName().equalsIgnoreCase(packName)){
                for (PackRelease packRelease : pack.getReleases()){
                    if (packRelease.getVendor().equalsIgnoreCase(packVendor)){
                        if (packRelease.hasCompatibleDevice(component, version)){
                            return Optional.of(new PackContext(packRelease.getName(), packRelease.getVendor(), packRelease.getVersion()));
                        }
                    }
                }
            }
        }

        return Optional.empty();
    }
    
    /*
     * Get the devpacks (a.k.a., system) repository location from configParser
     */ 
    public Path getSystemRepoLocation(){
        return configParser.getSystemRepoLocation();
    }
    
    /*
     * Get the userRepository location to store Pack downloads.
     */
    public Path getUserRepoLocation(){
        return configParser.getUserRepoLocation();                
    }

    /*
     * Get the location of the auxiliary index file to check for updates.
     */
    public Path getAuxiliaryIndexFileLocation(){
        return configParser.getAuxiliaryIndexFileLocation();
    }

    /*
     * The PackList of the auxiliary index file.
     */
    public List<Pack> getPackListFromAuxiliaryIndexFile(){
        return auxiliaryPacks;                
    }

    private void parseAuxiliaryPackFile(Optional<String> deviceName) {
        IndexFileParser indexFileParser = new IndexFileParser();

        auxiliaryPacks = indexFileParser.parseIndexFile(getAuxiliaryIndexFileLocation(), deviceName);
    }
    
    /**
     * Used to integrate any remote content into our local, in-memory
     * repository.  Remember, at this point we're just pushing remote content
     * into memory.  We haven't downloaded any remote Pack files and installed
     * them on the local system yet.
     * @param remotePacks The Map of content made available via a remote
     *                    repository. 
     *                    
     */
    public void setRemotePacks (Map<String, Pack> remotePacks) {
        this.remotePacks = remotePacks;
    }

    /**
     * Populate a "packs" Map with content from the currently installed packs
     * as well as the remote Pack repository's content.  To do this, we map the
     * installedPacks content into a fresh Map, then map the remotePacks
     * content into the same Map.
     * 
     * Notice in that we're using the AtomicReference-type of 'packs'.  This is 
     * because we're just going to set the 'packs' Map to point to the 
     * 'freshPacks' Map when we are done.  To ensure visibility between 
     * different threads, the AtomicReference works good for this. 
     * 
     * We are also updating Tool pack compatibility, deprecation, new packs,
     * and marking Packs' latest Release as an update where applicable.
     */
    public void combineLocalAndRemoteContent(){
        Map<String, Pack> freshPacks = new HashMap<>();

        // Installed packs must go in first. integratePackContent skips a remote release whose
        // version is already present, so for a version both installed and remote, the installed
        // release is the one kept.
        integratePacks(installedPacks, freshPacks);
        integratePacks(remotePacks, freshPacks);
        updateToolCompatibility(freshPacks);
        updateDeprecationAcrossOlderDevices(freshPacks);
        setNewPacks(freshPacks);  
        setPackUpdates(freshPacks);

        packs.set(freshPacks);
    }
   
    /*
     * Add the Map of content (e.g., all installed pack content, or remote
     * repository Pack content) into the target Map.
     */
    private void integratePacks(Map<String, Pack> packs, 
                                Map<String, Pack> target){
        
        for (Pack pack : packs.values()){
            integratePackContent(pack, target);
        }
        
    }
    
    /**
     * A fresh Pack is created per name in the target map, so the Pack objects of installedPacks
     * and remotePacks are not added to. Releases are added only when the Pack has no release with
     * that version yet.
     */
    private void integratePackContent(Pack pack, Map<String, Pack> target){
        String packNameKey = PackElementMapUtils.generateKeyFromInput(pack.getName());

        if (!target.containsKey(packNameKey)){
            target.put(packNameKey, new Pack(pack.getName()));
        }
            
        Pack packEntry = target.get(packNameKey);            
        
        for (PackRelease packRelease : pack.getReleases()){
            PackRelease installedRelease = (PackRelease) packEntry.getSpecificRelease(packRelease.getVersion());

            if (installedRelease == null)
                packEntry.addRelease(packRelease);
        }        
    }

    /**
     * Only tool-pack releases that are not installed are handled here, matched by their tool name.
     * Installed tool-pack releases get their prerequisites while the .pdsc is parsed, by component
     * Csub, in updateReleasePrerequisites.
     */
    private void updateToolCompatibility(Map<String, Pack> target) {
        for (Pack pack : target.values()){
            if (pack.getPackType().equals(PackType.TOOL_PACK)){
                for (PackRelease packRelease : pack.getReleases()){
                    if ((packRelease.isInstalled() == false) && (isToolSupportCompatible(packRelease.getToolName(), packRelease.getVersion()))){
                        addPrerequisite(packRelease);
                    }
                }
            }
        }        
    }

    private void setNewPacks(Map<String, Pack> target) {
        List<Pack> referencePackList = getPackListFromAuxiliaryIndexFile();

        for (Pack pack : target.values()){
            updateToNewPackIfNecessary(pack, referencePackList);
        }        
    }

    private void setPackUpdates(Map<String, Pack> target) {
        for (Pack pack : target.values()){
            updateToPackUpdateIfNecessary(pack);            
        }
    }

    /**
     * Only the latest release is flagged, and only when it is newer than the latest installed one.
     * For example, with 1.2 installed and 1.4 known remotely, 1.4 is marked as an update. A pack
     * with nothing installed is never flagged here.
     */
    private void updateToPackUpdateIfNecessary(Pack pack) {
        Version latestInstalledVersion = null;
        Version latestReleaseVersion = null;

        if (pack.getLatestInstalledRelease() != null){
            latestInstalledVersion = ((PackRelease) pack.getLatestInstalledRelease()).getVersionObject();
        }

        if (pack.getLatestRelease() != null){
            latestReleaseVersion = ((PackRelease) pack.getLatestRelease()).getVersionObject();
        }

        if ((latestInstalledVersion != null) && (latestReleaseVersion!= null)){
            if (latestReleaseVersion.compareTo(latestInstalledVersion) > 0){
                PackRelease packRelease = (PackRelease) pack.getLatestRelease();
                packRelease.setAsPackUpdate(true);
            } 
        }        
    }

    /**
     * A pack is new only when its name (ignoring case) is absent from the auxiliary index list and
     * none of its releases is installed.
     */
    private void updateToNewPackIfNecessary(Pack pack, List<Pack> referencePackList) {
        boolean found = false;

        for (IPack refPack : referencePackList){
            if (pack.getName().equalsIgnoreCase(refPack.getName())){
                found = true;
            }                
        }

        if ((found == false) && pack.getListOfInstalledReleases().isEmpty()){
            pack.setAsNewPack(true);
        }        
    }

    public List<IPack> getPackList() {
        return new ArrayList<>(packs.get().values());
    }

    /**
     * This counts matching releases, not packs. A pack with two matching releases adds 2 to the
     * result.
     */
    public int getPacksByReleaseFilter(FilterByType filter){
        int count = 0;
        List<IPack> packList = getPackList();

        for (IPack pack : packList){
            for (IPackRelease packRelease : pack.getListOfReleases()){
                if (filter.match(packRelease)){
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Only each pack's latest release is tested against the filter.
     */
    public List<IPackRelease> getPackReleasesByFilter(FilterByType filter){
        List<IPackRelease> filteredPacks = new ArrayList<>();
        List<IPack> packList = getPackList();

        for (IPack pack : packList){
            if (filter.match(pack.getLatestRelease())){
                filteredPacks.add(pack.getLatestRelease());
            }
        }

        return filteredPacks;
    }


    public int getPackUpdatesCount(){
        return getPacksByReleaseFilter(new FilterByType(FilterType.UPDATE_PACK_ALL));
    }

    public int getDfpPackUpdatesCount(){
        return getPacksByReleaseFilter(new FilterByType(FilterType.UPDATE_PACK_DFP));
    }

    public int getToolPackUpdatesCount(){
        return getPacksByReleaseFilter(new FilterByType(FilterType.UPDATE_PACK_TOOL));
    }
    

    public int getDeprecatedPacksCount(){
        return getPacksByReleaseFilter(new FilterByType(FilterType.DEPRECATED_PACK_ALL));
    }
    
    
    public List<IPackRelease> getPackUpdates(){
        return getPackReleasesByFilter(new FilterByType(FilterType.UPDATE_PACK_ALL));
    }
    
    /*
     * Helper method for the three methods below.  Counts the known Packs
     * that match the given filter.
     */
    public int getNewPacksCountByFilter(FilterByType filter){
        int count = 0;
        List<IPack> packList = getPackList();

        for (IPack pack : packList){
            if (filter.match(pack)){
                count++;
            }
        }

        return count;
    }
    
    public int getNewPacksCount(){
        return getNewPacksCountByFilter(new FilterByType(FilterType.NEW_PACK_ALL));
    }
    
    public int getNewDfpPacksCount(){
        return getNewPacksCountByFilter(new FilterByType(FilterType.NEW_PACK_DFP));
    }
    
    public int getNewToolPacksCount(){
        return getNewPacksCountByFilter(new FilterByType(FilterType.NEW_PACK_TOOL));
    }

    public List<IDevice> getCompatibleDeviceList(String component, String version){
        CompatibleDeviceExtractor compatibleDeviceExtractor = new CompatibleDeviceExtractor(component, version);

        return getDevices(compatibleDeviceExtractor);
    }

    public List<IDevice> getDeviceList(){
        CompatibleDeviceExtractor compatibleDeviceExtractor = new CompatibleDeviceExtractor();

        return getDevices(compatibleDeviceExtractor);
    }
    
    /*
     * Convenience method for above two methods.
     */
    private List<IDevice> getDevices(CompatibleDeviceExtractor compatibleDeviceExtractor) {
        compatibleDeviceExtractor.extractDeviceListFromPackList(getPackList());
        List<IPack> packsFromAuxiliaryIndexFile = new ArrayList<>(auxiliaryPacks);
        compatibleDeviceExtractor.extractDeviceListFromPackList(packsFromAuxiliaryIndexFile);

        return sortDevices(compatibleDeviceExtractor.getDeviceList());
    }
    
    private List<IDevice> sortDevices(List<IDevice> deviceList) {
        Collections.sort(deviceList, new DeviceComparator());

        return deviceList;
    }

    /**
     * Only each pack's latest release is searched, whether installed or not, and packs with a
     * replacement are skipped. The first device whose name matches, ignoring case, is kept. A
     * later match replaces it only when the kept device is deprecated and the new one is not.
     */
    public IDevice getDevice(String deviceName){
        IDevice result = null;
        List<IPack> packs = getPackList();

        for (IPack pack : packs){
            IPackRelease packRelease = pack.getLatestRelease();
            if (packRelease != null){
                for (IDevice device : packRelease.getDevices()){
                    if (deviceCanReplaceCurrentResult(device, result, deviceName, pack)){
                        result = device;
                    }
                }
            }
        }

        return result;
    }

    private boolean deviceCanReplaceCurrentResult(IDevice device, IDevice currentResult, String deviceName, IPack pack){
        return (deviceNameMatches(deviceName, device) 
                && packDoesNotHaveReplacement(pack) 
                && deviceShouldSupersedeCurrentResult(device, currentResult));
    }

    private boolean deviceNameMatches(String deviceName, IDevice device){
        return deviceName.equalsIgnoreCase(device.getName());
    }
     
    private boolean packDoesNotHaveReplacement (IPack pack){
        return (pack.getReplacement().isPresent()) == false;
    }

    private boolean deviceShouldSupersedeCurrentResult (IDevice device, IDevice currentResult){
        return ((currentResult == null) || ((currentResult.isDeprecated()) && (device.isDeprecated() == false)));
    }
    
    public boolean newPacksAvailable(String component, String version){
        List<IPack> compatiblePacks = getCompatiblePacksAvailable(component, version); 

        return newPacksInList(compatiblePacks);       
    }


    public boolean packUpdatesAvailable(String component, String version){
        List<IPack> compatiblePacks = getCompatiblePacksAvailable(component, version);
        
        return packUpdatesInList(compatiblePacks);        
    }

    private List<IPack> getCompatiblePacksAvailable(String component, String version){
        return extractCompatiblePacks( getPackList(), component, version);
    }

    private List<IPack> extractCompatiblePacks( List<IPack> packList, String component, String version){
        List<IPack> compatiblePacks = new ArrayList<>();

        for (IPack pack : packList){
            if (packIsCompatible(pack, component, version)){
                compatiblePacks.add(pack);
            }
        }

        return compatiblePacks;
    }

    /**
     * Packs of UNKNOWN type are checked like device family packs. Tool packs always count as
     * compatible, and any other type never does.
     */
    private boolean packIsCompatible(IPack pack, String component, String version){
        if ((pack.getPackType() == PackType.DEVICE_FAMILY_PACK) || (pack.getPackType() == PackType.UNKNOWN)){
            return isDFPCompatible(pack, component, version);
        } else if (pack.getPackType() == PackType.TOOL_PACK){
            return true;
        }

        return false;
    }

    /**
     * A pack qualifies if any device in any of its releases meets the prerequisites, whether
     * installed or not.
     */
    private boolean isDFPCompatible(IPack pack, String component, String version) {
        for (IPackRelease packRelease : pack.getListOfReleases()){
            for (IDevice device : packRelease.getDevices()){
                if (device.meetsPrerequisitesForComponent(component, version)){
                    return true;
                }
            }
        }
        return false;
    }

    private boolean newPacksInList(List<IPack> packList){
        for (IPack pack : packList){
            if ((pack.isNewPack()) && (!pack.isDeprecated())){
                return true;
            }
        }
        return false;
    }

    private boolean packUpdatesInList(List<IPack> packList){
        for (IPack pack : packList){
            if (hasPackUpdate(pack)){
                return true;
            }
        }

        return false;
    }

    /**
     * The pack's latest release must exist, must not be deprecated, and must carry the update flag
     * set by combineLocalAndRemoteContent.
     */
    private boolean hasPackUpdate (IPack pack){
        return ((pack.getLatestRelease() != null) && (!pack.getLatestRelease().isDeprecated()) && (pack.getLatestRelease().isPackUpdate()));
    }
    
    public PackContext getLatestPackContextFromLocal(String deviceName, String component, String version) {
        List<IPack> packs  = getPackList();
        PackContextExtractor packContextExtractor = new PackContextExtractor(deviceName, packs, component, version);
        
        return packContextExtractor.getLatestPackContext();        
    }
    
    public void setToolSupport( List<ToolSupport> toolSupportList){
        toolSupport = toolSupportList;
    }

    public Set<String> getAllToolKeywords(){
        Set<String> allToolKeywords = new HashSet<>();
        toolSupport.forEach(ts -> ts.getToolNames().forEach(toolKeyword -> allToolKeywords.add(toolKeyword)));

        return allToolKeywords;
    }

    /**
     * The platform ID is matched case-sensitively here, unlike the equalsIgnoreCase lookups
     * elsewhere in this class. Only the first ToolSupport with that ID counts. An empty major
     * version accepts any version, and an unknown platform ID is never compatible.
     */
    public boolean isToolSupportCompatible (String platformID, String version) {
        Optional<ToolSupport> toolSupportWithMatchingPlatformID = toolSupport.stream()
                                                                   .filter(ts -> ts.getPlatformID().equals(platformID))
                                                                   .findFirst();

        if (toolSupportWithMatchingPlatformID.isPresent()){
            String majorVersion = toolSupportWithMatchingPlatformID.get().getMajorVersion();

            if (majorVersion.isEmpty()){
                return true;
            }else{
                return isCompatible(version, majorVersion);
            }
        }

        return false;
    }

    /**
     * Only the text before the first dot is compared, and it must equal the supported major
     * version exactly, not merely reach it. For example, "3.1.4" against "3" gives "3" == 3 and is
     * compatible, while "4.0" against "3" is not. A version with no dot is compared whole.
     */
    private boolean isCompatible(String fullVersion, String supportedMinimumMajorVersion) {
        String majorVersion = fullVersion;

        if (fullVersion.contains(".")){
            majorVersion = fullVersion.substring(0, majorVersion.indexOf("."));
        }

        return isCompatibleByNumericComparison(majorVersion, supportedMinimumMajorVersion);
    }

    private boolean isCompatibleByNumericComparison ( String majorVersion1, String majorVersion2){
        int numericMajorVersion1 = 0;
        int numericMajorVersion2 = 0;

        numericMajorVersion1 = toInt(majorVersion1);
        numericMajorVersion2 = toInt(majorVersion2);    

        // toInt signals a failed parse with -1, so either side failing to parse makes the pair
        // incompatible instead of throwing.
        if ( (numericMajorVersion1 != -1) && (numericMajorVersion2 != -1)){
            return (numericMajorVersion1 == numericMajorVersion2);
        }

        return false;
    }

    /**
     * Returns -1 for text that is not a plain integer and logs it, so a caller cannot tell a parse
     * failure from a literal "-1".
     */
    private int toInt(String majorVersion) {    
        int result; 

        try {
            result = Integer.valueOf(majorVersion);
        }catch (NumberFormatException ex){
            result = -1;
            LOGGER.severe("ToolSupportParser::toInt, could not convert "+majorVersion);      
        } 

        return result;
    }

    public void setToolCompatibilityTarget(Optional<Map<String, String>> toolCompatibilityTargets) {
        this.toolCompatibilityTargets = toolCompatibilityTargets;
    }
}
