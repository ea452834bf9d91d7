package com.microchip.packslib;

import com.microchip.packslib.packelements.DevicePrerequisite;

import java.util.List;
import java.util.Optional;

/**
 * <p>The Interface IPack retrieves the pack's information.</p>
 */
public interface IPack {

	/**
	 * Get the pack name.
	 *
	 * @return name of pack.
	 */
	String getName();

	/**
	 * Get the the list of installed releases of this pack.
	 *
	 * @return a list of IPackRelease objects.
	 */
	List<IPackRelease> getListOfInstalledReleases();

	/**
	 * Allows to retrieve the latest installed version release.
	 *
	 * @return The latest installed released of the pack.  When no versions are  installed, a null reference is returned.
	 */
	IPackRelease getLatestInstalledRelease();

	/**
	 * Allows to retrieve the latest release version available.
	 *
	 * @return The latest released of the pack.  When no versions are available an exception is thrown!
	 */
	IPackRelease getLatestRelease();

	/**
	 * Get the the list of released releases of this pack.
	 *
	 * @return a list of IPackRelease objects.
	 */
	List<IPackRelease> getListOfReleases();
   
    /**
     * Get the the version list of this pack.
     *
     * @return a list of Strings having version of pack released.
     */
	List<String> getReleaseVersions();

	/**
	 * Retrieve a specific release version.
	 *
	 * @param version version of the release asked.
	 * @return the IPackRelease instance if a version match, null if the version does not exists
	 */
	IPackRelease getSpecificRelease(String version);

	/**
	 * Return the type of the pack (version independent).
	 *
	 * @return IPackType type of the pack.
	 */
	PackType getPackType();

	/**
	 * Determines if this pack has been deprecated.
	 *
	 * @return false if the pack has not been deprecated, otherwise true.
	 */
	boolean isDeprecated();

	/**
	 * Get the component substitution.
	 * Check that the component does not have replacement, further code will be optimize by this method as substitution check is one of the most common queries.
	 * This will be an Optional object that will contain a PackContext if a version substitution exists for this component.
	 * Note : This method should be usable without activating a toolchain.
	 *
	 * @return An Optional object having a PackContext of the pack that is this pack's replacement, or an empty Optional objects if this pack has not been deprecated or there is no replacement.
	 */
	Optional<PackContext> getReplacement();

	/**
	 * Get the date the pack has been deprecated, if available.
	 *
	 * @return an Optional instance containing a date in the YYYY-MM-DD format if the pack has been deprecated
	 * and the date is available, or an empty Optional otherwise.
	 */
	Optional<String> getDeprecationDate();
	
	/** 
	 * Determines whether a pack has been renamed between its previous version and the current installed version.
	 * 
	 * @return true if the pack has been renamed. If the pack has not been renamed, or a version has not been installed before, returns false.
	 */
	boolean isNewPack();
    
    /**
     * Get the list of device prerequisites if available.
     *
     * @return The list of {@link DevicePrerequisite} if they exist, or empty list if none exist or list is empty.
     */
    List<DevicePrerequisite> getDevicePrerequisiteList();
}
