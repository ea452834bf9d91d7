package com.microchip.packslib;

/**
 * <p> The Interface IPrerequisite fetches the prerequisite information from DEVICE.pic or from OFFCHIPDESCR.</p>
 */
public interface IPrerequisite {
	
	/**
	 * Get Prerequisite component.
	 *
	 * @return the component of prerequisite
	 */
	String getComponent();
	
	/**
	 * Get Prerequisite tool compiler.
	 *
	 * @return the compiler of prerequisite
	 */
	String getTcompiler();
	
	/**
	 * Get Prerequisite context.
	 *
	 * @return the context of prerequisite
	 */
	String getContext();
	
	/**
	 * Get Prerequisite pack name.
	 *
	 * @return the pack name of prerequisite
	 */
	String getPackName();
	
	/**
	 * Get Prerequisite pack vendor.
	 *
	 * @return the pack vendor of prerequisite
	 */
	String getPackVendor();
	
	/**
	 * Get Prerequisite pack name (alternate).
	 *
	 * @return the pack name of prerequisite
	 */
	String getPname();
	
	/**
	 * Get Prerequisite minimum selectable version inclusive.
	 *
	 * @return the Semantec version
	 */
	String getMinVersionInclusive();
	
	/**
	 * Get Prerequisite maximum selectable version inclusive.
	 *
	 * @return the maximum selectable version inclusive.
	 */
	String getMaxVersionInclusive();

	/**
	 * Get Prerequisite minimum selectable version exclusive.
	 *
	 * @return the minimum selectable version exclusive
	 */
	String getMinVersionExclusive();
	
	/**
	 * Get Prerequisite maximum selectable version exclusive.
	 *
	 * @return the maximum selectable version exclusive
	 */
	String getMaxVersionExclusive();
    
    /**
     * Get the version attribute value of pname element.
     *
     * @return the Semantec version of pname element
     */
	String getSingleVersion();
	
	/**
	 * Check if the version is matching.
	 *
	 * @param version the version value
	 * @return true, if matching version is found.
	 */
	boolean isVersionMatching(String version);
}
