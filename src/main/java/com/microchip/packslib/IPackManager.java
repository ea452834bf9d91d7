package com.microchip.packslib;

import com.microchip.crownking.io.OperationToken;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * <p>The Interface IPackManager handles the cache(.Atmel) in the Packs library and decide which information to return like device or component etc.</p>
 */
public interface IPackManager {
	/**
	 * Get local absolute repository path to directory that contains all installed packs.
	 * Also known as system repo location.
	 *
	 * @return the repo locations
	 */
	@Deprecated
    List<Path> getRepoLocations();
	
	/**
     * Allows configuration of the system environment with a path to a folder that contains
     * multiple packs to "harvest" devices from.  Note that if this path is set to that of an
     * existing system repo location containing ATPACKS (or zips), it will not be automatically
     * initialized.
     *
     * @param path path to the repo location.
     */
    @Deprecated
	void setSystemRepoLocation(Path path);
	
	/**
	 * Get the local absolute repo location path for the user repository.
	 *
	 * @return absolute user repo path
	 */
    @Deprecated
	Path getRepoLocation();
	
	/**
	 * Get local absolute repository path to directory that contains all the installed packs.
	 * Also known as system repo location.
	 *
	 * @return the system repo location
	 */
	Path getSystemRepoLocation();

    /**
	 * Get local absolute repo location path for the user repository.
	 *
	 * @return absolute user repo path
	 */
	Path getUserRepoLocation();
	
	/**
	 * Get the URL for the public remote repository location.
	 *
	 * @return a URL that represents the remote repository
	 */
	URL getPublicRemoteRepoURL();
	
	/**
	 * Returns a list of installed packs.
	 *
	 * @return A list of installed packs.
	 */
	List<IPack> getInstalledPacks();
	
	/**
	 * Returns the total number of packs installed.
	 *
	 * @return number of packs installed
	 */
	int getNumberOfInstalledPacks();
	
	/**
	 * Returns the total number of devices installed.
	 *
	 * @return number of devices installed
	 */
	int getNumberOfInstalledDevices();
	
	/**
	 * Returns the total number of pack updates.
     * Updates can only be checked if the plugin has since been in contact with the remote repository. If not, this information is outdated.
	 *
	 * @return number of pack updates
	 */
	int getPackUpdatesCount();


    /**
     * Returns the number of DFP pack updates.
     * Updates can only be checked if the plugin has since been in contact with the remote repository. If not, this information is outdated.
     *
     * @return number of pack updates
     */
	int getDfpPackUpdatesCount();
	
	/**
	 * Returns the number of new packs.
     * New packs can only be checked if the plugin has since been in contact with the remote repository. If not, this information is outdated.
	 *
	 * @return number of new packs
	 */
	int getNewPacksCount();

    /**
     * Returns the number new DFP packs.
     * New packs can only be checked if the plugin has since been in contact with the remote repository. If not, this information is outdated.
     * 
     * @return number of new packs
     */
	int getNewDfpPacksCount();

    /**
     * Gets the new tool packs count.
     *
     * @return int new pack count which means new pack not installed at all.
     */
	int getNewToolPacksCount();

    /**
     * Returns number of tool pack updates.
     * New packs can only be checked if the plugin has since been in contact with the remote repository. If not, this information is outdated.
     *
     * @return number of new packs
     */
	int getToolPackUpdatesCount();

	/**
	 * Returns the total number of deprecated packs. Deprecated packs can only be checked if the plugin has since been in contact with the remote repository. If not, this information is outdated.
	 *
	 * @return number of deprecated packs
	 */
	int getDeprecatedPacksCount();

	/**
	 * Return the latest available device in the local + remote repository.
	 *
	 * @param deviceName The name of the specific device you are looking for.
	 * @return The IDevice for the most recent pack release containing the specified device, or null if the device is not found.
	 */
	IDevice getLatestVersionOfDevice(String deviceName);

	/**
	 * Return the latest available device in the local + remote repository that is compatible with a specific tool pack release.
	 *
	 * @param deviceName The name of the specific device you are looking for.
	 * @param toolPackName tool pack to check the compatibility with.
	 * @param toolPackVersion tool pack version to check the compatibility with.
	 * @return The IDevice for the most recent pack release containing the specified device and compatible with the tool pack provided
	 * or null if the device is not found.
	 */
	IDevice getLatestVersionOfCompatibleDevice(String deviceName, String toolPackName, String toolPackVersion);

	/**
	 * Return a specific version of a device as contained in the local + remote repository only, with no consideration of the pack it belongs to (pack name and vendor are unspecified).
	 *
	 * @param deviceName  The name of the specific device you are looking for
	 * @param deviceVersion The version of the specific device you are looking for
	 * @return The IDevice for a given device version, looking into all the packs that are installed or available, or null if the corresponding device is not found.
	 */
	@Deprecated
	IDevice getVersionOfDevice(String deviceName, String deviceVersion);
	
	/**
	 * Return a specific version of a device as contained in the local + remote repository for the packname. The pack vendor remains unspecified and only the latest version of the pack is looked into.
	 *
	 * @param deviceName  The name of the specific device you are looking for
	 * @param packName	 The name of the device pack of the specific device you are looking for.
	 * @param deviceVersion The version of the specific device you are looking for.
	 * @return The IDevice of a given device version, looking into all the packs that are installed or available,
	 * or null if the corresponding device is not found.
	 */
	IDevice getVersionOfDevice(String deviceName, String packName, String deviceVersion);
	
	/**
	 * Return a specific version of a device as contained in the local + remote repository.
	 *
	 * @param deviceName  The name of the specific device you are looking for
	 * @param packName	 The name of the device pack of the specific device you are looking for.
	 * @param packVendor  The vendor of the specific device you are looking for.
	 * @param deviceVersion The version of the specific device you are looking for.
	 * @return The IDevice of a given device version, looking into all the packs that are installed or available,
	 * or null if the corresponding device is not found.
	 */
	IDevice getVersionOfDevice(String deviceName, String packName, String packVendor,
	        String deviceVersion);
	
	/**
	 * Return the list of devices that a certain pack defines and including all its versions and local and remote repositories.
	 *
	 * @param packName The name of the pack
	 * @param version A version number of the pack
	 * @return The list of devices that are the pack defines
	 */
	List<IDevice> getDeviceListFromSpecificPackVersion(String packName, String version);

	/**
	 * Return the list of device definitions per latest version of all available/installed packs.
	 *
	 * @return The list of devices from the latest pack version of every pack.
	 */
	List<IDevice> getDeviceListFromLatestPackVersion();

	/**
	 * Return the IPack with the given name and vendor.
	 * @param packName Pack name
	 * @param packVendor The vendors name of the pack
	 * @return The IPack with the specified name and vendor, or null if pack cannot be found.
	 */
	IPack getPackByNameAndVendor(String packName, String packVendor);
    
    /**
     * Get a IPackRelease of a pack given its version.
     *
     * @param packName    the pack name
     * @param packVendor  the pack vendor
     * @param version the version
     * @return The IPackRelease of the specified pack version
     */
    IPackRelease getPackRelease(String packName, String packVendor, String version);
    
    /**
     * Retrieve a specific pack from all the packs contained in the local repository only.
     * If the exact version of the pack no longer exists (for instance, it has been upgraded), no pack is returned.
     *
     * @param packName The name of the pack
     * @param packVendor The vendor's name of the pack.
     * @param packVersion A SemVer version number (e.g. 2.1.7) for the desired pack.
     * @return The IPackRelease instance if the specified version is available, null if it is not.
     */
    IPackRelease getPackReleaseFromAllPacks(String packName, String packVendor, String packVersion);

    /**
     * Resolve a component by looking into all available/installed packs (packs are identified by their pdsc).
     * Resolve a IComponent instance for a resolved component, a list of components when multiple components are found, or a null reference when the component is unresolved.
     *
     * @param filterCriteria The list of filter values as defined by applicable XML filter.
     * @return The IComponent for this pack release, or null if the component does not exist.
     */
    IComponent resolveComponent(List<FilterCriteria> filterCriteria);

    /**
     * Resolve components matching a partial list of component attributes from the latest version of all installed packs.
     *
     * @param filterCriteria The list of filter values possible defined by applicable XML filters.
     * @return The IComponent for this pack release, or null if no other component matches the given filter values.
     */
    IComponent resolveComponentFromLatestPackVersions(List<FilterCriteria> filterCriteria);

    /**
     * Resolve components matching list of component attributes from the list of pack contexts.
     *
     * @param filterCriteria The list of filter values possible defined by applicable XML filter.
     * @param packContextList The list of pack contexts to resolve the component from.
     * @return The IComponent for this pack release, or null if no component matches the given filter values.
     */
    IComponent resolveComponentWithPackContext(List<FilterCriteria> filterCriteria, List<PackContext> packContextList);

    /**
     * Get components from the latest version of all installed packs, filtered by supplied filter criteria.
     * A latest version of a pack is defined as the greatest semantic version of a pack that is installed.
     *
     * @param filterCriteria The list of filter values as defined by applicable XML filters.
     * @return The list of component that matches the filter.
     */
    List<IComponent> getComponentsFromLatestPackVersions(List<FilterCriteria> filterCriteria);

    /**
     * Get components from all installed packs, filtered by supplied filter criteria.
     *
     * @param filterCriteria The list of filter values as defined by applicable XML filters.
     * @return The list of component that matches the filter.
     */
    List<IComponent> getComponentsFromAllPackVersions(List<FilterCriteria> filterCriteria);

    /**
     * Get components from list of pack contexts defining what version of a pack to get the components from.
     * Each pack context has a Version type attribute. This defines whether the version of the pack to use is the latest one or a fixed one.
     * If the Version type is LATEST, the latest version found in either your local or public repo will be used, otherwise, the fixed version will be used.
     *
     * @param filterCriteria The list of filter values as defined by applicable XML filters.
     * @param packContextsList The list of pack contexts to get the components from.
     * @return The list of component that matches the filter.
     */
    List<IComponent> getComponentsWithPackContext(List<FilterCriteria> filterCriteria, List<PackContext> packContextsList);
    
    /**
     * Refresh the cache info in the system repo. You should call this method if there are new packs added to the system repository, or old packs have been removed from it.
     * Note: Updating the cache info can potentially be an expensive operation depending on the amount of packs installed in the system repo.
     */
    void updateCache();


    /**
     * Install the specified local pack file (.zip|.atpack|json|.txt|.pdsc) into the system repository.
     *
     * @param packReference the pack to install.
     */
    void installPack(Path packReference);

    /**
     * Install the specified local pack file (.zip|.atpack|json|.txt|.pdsc) into the system repository.
     *
     * @param packReference the pack to install.
     * @param overwrite overrides the pack if it already exists in the repo.
     */
    void installPack(Path packReference, boolean overwrite);

    /**
     * Install the specified local pack file (.zip|.atpack|json|.txt|.pdsc) into the system repository.
     *
     * @param packReference the pack to install.
     * @param overwrite overrides the pack if it already exists in the repo.
     * @param hostTarget The host repo to install the pack into *Note: Repo must already be loaded, otherwise will throw runtime exception.
     */
    void installPack(Path packReference, boolean overwrite, Path hostTarget);

    /**
     * Retrieve the pdsc of a pack by specifying the pack path location only.
     *
     * @param packReference reference to the pack to install.
     * @return The pdsc file handle.
     */
    Path peekPackArchive(Path packReference);

    /**
     * Determine if a buffer represented as a path is actually a pack.
     *
     * @param packReference reference to pack to test validity
     * @return True if valid false otherwise.
     */
    boolean packIsValid(Path packReference);

    /**
     * Check if a given pack is available in either the system or the default user repo. If it is available, it will install it in the specified user repo.
     * If the pack is not available in any repos, it will be downloaded and installed into the specified user repo.
     *
     * @param packContext The pack to retrieve.
     * @param useNetwork  Set to TRUE to force checking the remote repository to retrieve the latest release.
     */
    void downloadAndInstallPack(PackContext packContext, boolean useNetwork);

    /**
     * Check if a given pack is available in either the system or the default user repo. If it is available, it will install it in the specified user repo.
     * If the pack is not available in any repos, it will be downloaded and installed into the specified user repo.
     *
     * @param packContext    The pack to retrieve.
     * @param useNetwork     Set to TRUE to force checking the remote repository to retrieve the latest release.
     * @param operationToken An Object token that can be used to cancel the operation.
     */
    void downloadAndInstallPack(PackContext packContext, boolean useNetwork, OperationToken operationToken);

    /**
     * Remove a single pack version from the system repository.
     *
     * @param packName    the pack name
     * @param packVendor  the pack vendor name
     * @param packVersion the pack version
     */
    void uninstallPack(String packName, String packVendor, String packVersion);

     /**
     * Download the latest index file from the remote repository (updates the local copy of the index.json file).
     */
    void downloadLatestIndexFile();

     /**
      * Check the remote repository for information about new and updated packs.  This will overwrite the index file
      * and update counts for new packs and pack updates.
      *
      * @return The list of all packs that are new or have updates.
      */
    List<IPack> getPackInformationFromRemote();

	 /**
	 * Return index file containing information about new packs/updates by reading the already existing index information.
	 *
	 * @return the updated pack information
	 */
	List<IPack> getUpdatedPackInformation();

    /**
     * Replace all missing and deprecated packs with their replacement if they are compatible with their associated device.
     * The associated device must be available or the pack will not be upgraded.
     * Note: You must first call getPackInformationFromRemote(...) to retrieve the latest index file information prior to calling this function.
     */
    void installAllMissingPacks();

     /**
     * Gather information about packs from the local repo context.
     * This information may be out of date since the state of the system repo may have changed since the index file was
     * downloaded?
     * See {@link #getPackInformationFromRemote()}
     *
     * @return mapping between keys and packs that contains information about installed/new/updated packs.
     */
	List<IPack> getLastKnownPackInformation();

	/**
	 * Gathers information about packs from the local repo context.
	 * This information may be out of date since the state of the system repo may have changed since the pack index file was downloaded.
	 * See {@link #getPackInformationFromRemote()}.
	 *
	 * @param packName (optional) If not empty will return pack info only for the pack name specified.
	 * @return mapping between keys and packs that contains information about installed/new/updated packs.
	 */
	List<IPack> getLastKnownPackInformation(Optional<String> packName);

     /**
     * Return an IPackRelease instance from a pdsc file.
     *
     * @param pdscFile Path to the pdsc file the user wants to retrieve the version of.
     * @return IPackRelease corresponding to this pdsc file.
     */
    IPackRelease getPackReleaseFromPDSCFile(Path pdscFile);

     /**
     * Return the latest PackContext for a specific pack (name + vendor) from a list of existing packs when checking the remote repo to check for the latest version available.
     *
     * @param packName  The name of the pack
     * @return PackContext for the most recent/latest version of this pack.
     */
    PackContext getLatestPackContextFromRemote(String packName);

     /**
     * Return the latest PackContext for a specific pack (name + vendor) from a list of existing packs when checking the remote repo to check for the latest version available.
     *
     * @param packName The name of the pack
     * @param vendor   The vendors name of the pack
     * @param version  The version of the pack
     * @return PackContext for the most recent/latest version of this pack.
     */
    PackContext getLatestPackContextFromRemote(String packName, String vendor, String version);
    
    /**
     * Return the latest PackContext for a specific pack (name + vendor) from a list of existing packs found on local system repo only.
     *
     * @param packName The name of the pack
     * @param vendor   The vendors name of the pack
     * @param version  The version of the pack
     * @return PackContext for the most recent/latest version of this pack.
     */
    PackContext getLatestPackContextFromLocal(String packName, String vendor, String version);

     /**
     * List all compatible devices that have binary compatibility with a specific device name and version.
     *
     * @param deviceName The name of the specific device you are looking for
     * @param version    The version of the specific device you are looking for
     * @return The compatible device list.
     */
    List<IDevice> getCompatibleDeviceList(String deviceName, String version);

     /**
     * Return the list of all device definitions that are available in all pdsc files found in the system repo.
     *
     * @return The list of devices
     */
    List<IDevice> getDeviceList();

     /**
     * To get the status if working on online or offline.
     *
     * @return boolean, true just online alone
     */
    boolean isWorkingOnline();

    /**
     * It will update/initialize the cache .atmel folder in system and user repos.
     */
    void checkAndPerformCacheInit();

    /**
     * It will update/initialize the cache .atmel folder in system and user repos.
     *
     * @param optionalPackName (optional) The pack name you want to initialize the cache info of. If not specified, all pack caches are initialized.
     */
    void checkAndPerformCacheInit(Optional<String> optionalPackName);

    /**
     * Return a device from the repository.
     *
     * @param name the name of the device
     * @return The IDevice of the device name provided.
     */
    IDevice getDevice(String name);

    /**
     * Evaluates that if system repo has a new version of the specified DFP pack name and version.
     *
     * @param pack    the DFP pack name
     * @param version the pack's version
     * @return true, if system repo has a new version of the specified pack
     */
    boolean newPacksAvailable(String pack, String version);

    /**
     * Evaluates that if a system repo has a newer version of the specified pack.
     *
     * @param pack    the DFP pack name
     * @param version the pack's version
     * @return true, if the pack has an update
     */
    boolean packUpdatesAvailable(String pack, String version);

    /**
     * Check if a ToolSupport object exists in the given device's tool support list which a name meeting the given tool name.
     * If it exists, verify if the corresponding ToolSupport versions is meeting the version requirement specified in the Prerequisite object.
     *
     * @param toolName tool name to check for its presence in the tool support list.
     * @param version  tool version specified by the Prerequisite object.
     * @return True if the tool is found and the version found in the tool support list matches the version specified in the Prerequisite.
     */
    boolean isToolSupportCompatible(String toolName, String version);

    /**
     * Load and parse the given input stream containing the packs tool support compatibility information.
     * Note : The map corresponds to the content of the index file generated and used by the packs library, it is passed as input to reduce dependencies.
     *
     * @param indexFile        package library-generated index file to load using the provided input stream.
     * @param toolSubToolNames tool and subtool names currently known to have tool packs in the repository.
     */
    void updateToolSupport(InputStream indexFile, Map<String, String> toolSubToolNames);

    /** Get and return a set of tool keywords known.
     * These would be tool names and subtool names known already to have tool packs.
     * @return A set of tool, subtool names.
     */
    Set<String> getAllToolKeywords();

    /**
     * Get a list of pack names for tool packs of compatible versions for the given device.
     *
     * @param deviceName    device name
     * @param vendor        tool pack vendor
     * @param version       tool version
     * @return A List of strings of the compatible found tool pack names.
     */
    List<String> getCompatibleToolPacks(String deviceName, String vendor, String version);

    /**
     * Check if a compatible DFP is installed.
     *
     * @param deviceName    device name
     * @param vendor        pack vendor
     * @param version       DFP version (can take values of 0 to 2.(INT_MAX) or latest if need default version)
     * @return true or false depending on if the compatible found DFP is installed
     */
    boolean isCompatibleDfpInstalled(String deviceName, String vendor, String version);

    /**
     * Check if few compatible tool pack parts exist.
     *
     * @param deviceName device name
     * @param vendor            tool pack vendor
     * @param toolName          name of the tool (e.g. MPLABX, XC8, XPRO)
     * @param toolVersion       tool version of the tool.
     * @return true or false depending on if the compatible tool pack is installed or not.
     */
    boolean isCompatibleToolPackInstalled(String deviceName, String vendor, String toolName, String toolVersion);

    /**
     * Method to check if compatible tool pack is installed or not.
     * @param deviceName device name
     * @param vendor     tool pack vendor
     * @param version    tool version
     * @return true if compatible tool pack is installed else false if alternate version of the same pack is available
     */
    boolean areCompatibleToolPacksInstalled(String deviceName, String vendor, String version);

    /**
     * Check if compatible DFP and the given tool pack part are installed.
     * Note: If the alternate of the mentioned version of tool pack exists in the repository,
     *       the method will return true as the intended tool pack should already be available in these cases.
     *
     * @param deviceName device name
     * @param vendor            tool pack vendor
     * @param toolName          name of the tool (e.g. MPLABX, XC8, XPRO)
     * @param toolVersion       tool version of the tool.
     * @return true or false depending on if both the compatible tool pack is installed or not. The alternate of the mentioned version of tool pack if exists, it returns true only overlooking the mentioned version.
     */
    boolean isCompatibleSupportInstalled(String deviceName, String vendor, String toolName, String toolVersion);

    /**
     * Check if a compatible tool pack is installed.
     * Note: If the alternate of the mentioned version of tool pack exists in the repository, the method will return true as the intended tool pack should already be available in these cases.
     *
     * @param deviceName device name
     * @param vendor        pack vendor
     * @param version       DFP version (can take values of 0 to 2.(INT_MAX) or latest if need default version)
     * @return true or false depending on if the compatible found DFP and tool pack are installed.
     */
    boolean isCompatibleSupportInstalled(String deviceName, String vendor, String version);

    /**
     * Get list of latest compatible toolpacks' contexts for the device and tool combination specified.
     *
     * @param deviceName device name
     * @param vendor     tool pack vendor
     * @param version    tool version
     * @return The List of matching pack contexts (i.e. toolpack) if found, empty list otherwise.
     */
    List<PackContext> getLatestCompatibleToolPacks(String deviceName, String vendor, String version);
    
    /**
     * An API to get the latest compatible tool pack release if it's downloaded.
     *
     * @param deviceName device name
     * @param toolName   tool name
     * @param vendor     tool pack vendor
     * @param version    tool version
     * @return the {@link IPackRelease} if found in the local repository, null otherwise.
     */
    IPackRelease getLatestInstalledCompatibleToolPackRelease(String deviceName, String vendor, String toolName,
                                                                  String version);

    /**
     * An API to get the latest compatible tool pack release context from the remote repository. Its version
     * would be resolved, meaning the LATEST versionType will be resolved into a fixed version.
     *
     * @param deviceName device name
     * @param toolName   tool name
     * @param vendor     tool pack vendor
     * @param version    tool version
     * @return the {@link PackContext} of the latest compatible tool pack found in the remote repository.
     */
    PackContext getLatestCompatibleToolPack(String deviceName, String vendor, String toolName, String version);

    /**
     * Check for a given tool name if its corresponding tool pack can be found in the remote repository.
     * Warning: This method can be time-consuming as it loads data from the remote repository by finding all the existing tool packs,
     * checking if the device is supported by the tool pack, and returning true after parsing if a matching tool is found.
     *
     * @param toolName tool name to search for.
     * @return true if the corresponding tool pack is found, false otherwise.
     */
    boolean isToolPackAvailableForTool(String toolName);

    /**
     * Get a specific tool pack release, even the deprecated packs,
     * from the repository, local or remote.
     *
     * @param toolPackName    tool pack name
     * @param toolPackVendor  tool pack vendor
     * @param toolPackVersion tool pack version
     * @return the tool pack released if found in the repository, null otherwise.
     */
    IPackRelease getSpecificToolPackRelease(String toolPackName, String toolPackVendor, String toolPackVersion);

    /**
     * Get a list of subtool names of the provided tool name from the library JSON index file content.
     *
     * @param toolName name of the tool to use as a reference to fetch its subtool names
     * @return a list of subtool names if found, empty list otherwise
     */
    List<String> getSubToolNames(String toolName);

    /**
     * Verify if a connection to the HTTP remote repository can be performed without errors.
     * If an error occurred, return a warning summarizing the problem which have been dissected if possible such as a 404 (Content not found) or 500 (Server error) errors.
     *
     * @return true if a connection can be successfully performed, false otherwise
     */
    boolean remoteRepositoryHTTPStatusIsReachable();

    /**
     * Returns the latest compatible tools as defined by support for device and tool combinations specified in Tool_Version.pack attribute of DFP pdsc file.
     * This is distinct from getLatestCompatibleToolPacks which uses Pack.Tool.Version attribute in DFP pdsc file which is searched, compared and matched against tool pack expectations to select latest compatible tool
     * Considering that entries without space for Major, Minor or Patch are distinct from toolspecific ones:
     * These will be also read if no compatible tool pack was found for a device.
     *
     * @param deviceName device name
     * @param toolName   tool name
     * @param vendor     tool pack vendor
     * @param version    tool version
     * @return The List of matching pack contexts (i.e DFPs) if such compatible tool is found, empty list otherwise.
     */
    List<PackContext> getLatestCompatibleSupport(String deviceName, String toolName, String vendor, String version);

    /**
     * Returns a list of the latest compatible tools as defined by support for device specified in Tool_Version.pack.
     * Considering that entries without space for Major, Minor or Patch are distinct from toolspecific ones:
     *
     * @param deviceName device name
     * @param vendor tool pack vendor
     * @param version tool version
     * @return The List of matching pack contexts (i.e DFPs) if found, empty list otherwise.
     */
    List<PackContext> getLatestCompatibleSupport(String deviceName, String vendor, String version);

    /**
     * Return a list of IPackRelease objects containing updates to all the packs that are out of date.
     *
     * @return list of IPackRelease containing pack updates.
     */
    List<IPackRelease> getPackUpdates();
    
    /**
	 * Get the latest compatible version of a component among all available and installed DFP+tool pack(s) combinations defined an be defined for a given device and/or tool(s).
	 * These packs are parsed from the newest to oldest versions and the search ends when the latest compatible component offering the given list of filters is found.
	 * A latest version of a pack is defined as the greatest semantic version of a pack that is installed.
	 *
	 * @param deviceName device name
	 * @param toolName   tool name
	 * @param vendor     tool pack vendor
	 * @param version    tool version
	 * @return a PackContext of the latest compatible DFP+toolpacks combination if found, or an empty Optional.
	 */
	Optional<PackContext> getLatestCompatiblePackContext(String deviceName, String toolName, String vendor, String version);
}
