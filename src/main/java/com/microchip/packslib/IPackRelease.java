package com.microchip.packslib;

import java.net.URL;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

/**
 * <p>The Interface IPackRelease retrieves information from a pack release.</p>
 */
public interface IPackRelease {

	/**
	 * Get the pack name.
	 *
	 * @return name of pack
	 */
	String getName();

	/**
	 * Get the vendor name.
	 *
	 * @return name of vendor
	 */
	String getVendor();

	/**
	 * Get the pack version.
	 *
	 * @return version of pack
	 */
	String getVersion();

	/**
	 * The pack whether it is installed or not.
	 *
	 * @return true, if it is installed otherwise false
	 */
	boolean isInstalled();

	/**
	 * Returns a list of devices that are defined in this pack.
	 *
	 * @return A list of IDevice objects
	 */
	List<IDevice> getDevices();

	/**
	 * Get the pack description.
	 *
	 * @return pack description
	 */
	String getDescription();

	/**
	 * Whether a pack is part of the system repo.
	 *
	 * @return true, if it is part of system repo
	 */
	boolean isPartOfSystemRepo();

	/**
	 * Whether a pack is part of the user repo.
	 *
	 * @return true, if it is part of user repo
	 */
	boolean isPartOfUserRepo();

	/**
	 * Resolve a component by looking into all available/installed packs (packs are identified by their pdsc).
	 * Resolve a IComponent instance for a resolved component, a list of components when multiple components are found, or a null reference when the component is unresolved.
	 *
	 * @param filterCriteria The list of filter values as defined by applicable XML filter.
	 *
	 * @return The IComponent for this pack release, or null if the component does not exist.
	 */
	IComponent resolveLocalComponent(List<FilterCriteria> filterCriteria);

	/**
	 * Get a device from its name.
	 *
	 * @param deviceName 	name of the device.
	 * @return IDevice object of this device or null if this device fail to be found.
	 */
	IDevice getDeviceByName(String deviceName);

	/**
	 * Return the corresponding pack type as defined by the library (either DFP, Tool, or Unknown type).
	 * @return a PackType object for the corresponding pack.
	 */
	PackType getPackReleaseType();

	/**
	 * Check if pack is deprecated.
	 * Note : This method should be usable without activating a toolchain.
	 *
	 * @return true, if pack is deprecated otherwise false
	 */
	boolean isDeprecated();

	/**
	 * Get the replacing pack, if any.
	 * Check that the component does not have replacement, further code will be optimize by this method as substitution check is one of the most common queries.
	 * This will be an Optional object that will contain a PackContext if a version substitution exists for this component.
	 * Note : This method should be usable without activating a toolchain.
	 *
	 * @return An Optional object having a PackContext of the pack that is this pack's replacement, or an empty Optional object if this pack has not been deprecated or there is no replacement
	 */
	Optional<PackContext> getReplacement();

	/**
	 * Get the date (YYYY-MM-DD) the pack has been deprecated, if available.
	 * This will be an Optional object that will contain a date in the YYYY-MM-DD format if the pack has been deprecated
	 * and the date is available, or an empty Optional else.
	 * Note : This method should be usable without activating a toolchain.
	 *
	 * @return an Optional instance containing a date in the YYYY-MM-DD format if the pack has been deprecated and the date is available, or an empty Optional otherwise.
	 */
	Optional<String> getDeprecationDate();

	/**
	 * Get the download URL to get the pack release.
	 *
	 * @return an Optional object having a URL representing the download path URL of the pack, or an empty Optional object.
	 */
	Optional<URL> getDownloadURL();

	/**
	 * Determines whether the current pack is pending an update (out of date).
	 *
	 * @return false if the pack is still in its latest version, otherwise true.
	 */
	boolean isPackUpdate();

	/**
	 * Get list of Prerequisites as defined on the pack.
	 *
	 * @return the list of prerequisites
	 */
	List<IPrerequisite> getPrerequisiteList();

	/**
	 * Check against the default prerequisites that are located in the part.ATDF file.
	 *
	 * @param componentKey component key
	 * @param version   version of the component
	 * @return true, if successful
	 */
	boolean meetsPrerequisitesForComponent(String componentKey, String version);

	/**
	 * Get a list of device tool support entries for each device present in the pack (can be newly discovered or already installed).
	 * Note : The device support compatibility map reports the compatibility information of a device along with its precompiled libraries in the following structure
	 * DeviceName.ToolName.ToolVersion or DeviceName.ToolVersion.
	 * A null will be returned for presumed Tool packs and if no compatibility information was specified in the Tool_Version attribute in the pdsc file of a new pack being analyzed.
	 *
	 * @return list of IDeviceToolSupport objects holding name of device and its tool version supoort string
	 */
	List<IDeviceToolSupport> getDeviceToolSupport();

	/**
	 * Return the same value getName() returns but to be called when the pack is known to be a toolpack then.
	 *
	 * @return the name of the tool pack
	 */
	String getToolName();

	/**
	 * Check if the tool pack has a device & compatible Device Family Pack (which is one with greater than or equal version number)
	 *
	 * @param deviceName Name of device to check in the list.
	 * @param dfpVersion DFP version.
	 * @return true or false depending on if the compatible found DFP is installed
	 */
	boolean hasCompatibleDevice(String deviceName, String dfpVersion);

	/**
	 * Get the path of a pack release on the filesystem.
	 * @return a path corresponding to the installed pack if it exists. Otherwise, return an empty Optional.
	 */
	Optional<Path> getPath();
}
