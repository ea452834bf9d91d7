package com.microchip.packslib;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

/**
 * <p> The Interface IDevice returns the respective device's information.</p>.
 */
public interface IDevice {

    /**
     * Get absolute path of the %DEVICE%.PIC
     *
     * @return the path DEVICE PIC location
     */
    Path getDevicePICLocation();

    /**
     * Get absolute path of the %DEVICE%.ATDF
     *
     * @return the path of DEVICE ATDF location
     */
    Path getDeviceATDFLocation();

    /**
     * Get absolute path to %DEVICE%.AC
     *
     * @return the path of DEVICE AC location.
     */
    Path getDeviceACLocation();

    /**
     * Get absolute path to the Pack containing this device.
     *
     * @return the absolute path of pack
     */
    Path getAbsolutePackLocation();

    /**
     * Get the name of the pack containing this device.
     *
     * @return the name of pack
     */
    String getPackName();

    /**
     * Get the version of the pack.
     *
     * @return the version of pack
     */
    String getPackVersion();

    /**
     * Get the vendor of the pack.
     *
     * @return the vendor of pack
     */
    String getPackVendor();

    /**
     * "name" attribute of "device" element.
     * This information is stored in the DEVICE.pic file located within the pack directory.
     *
     * @return the name of device
     */
    String getName();

    /**
     * Get the %DEVICE%.pic file equivalent for an %DEVICE%.ac file.
     * This method may not return a usable info on the part.
     * Use getUsableACs to retrieve the ac files that have all the part information, or
     * Use IDevice.meetsPrerequisitesForComponent(..) to check if information should be taken from this AC.
     *
     * @param deviceACFileName ac File name
     * @return the path location of generated pic file
     */
    Path getDeviceACAsPICLocation(String deviceACFileName);

    /**
     * Return a list of AC files that should be used in part decoding.
     * This function will initialize the list, and it will store it for later retrieval at the cost of memory consumption.
     * The function needs to open the pack indirectly and it has a performance penalty especially if in zip mode.
     * This function will use all defined prerequisites for each Ac file in the list.
     * This will make sure that only usable AC files are returned, taking into account for example if the file is for Cortex M7 only.
     * The thread must already have activated the correct toolchain before calling this method.
     *
     * @return the List<String> of Strings
     */
    List<String> getUsableACs();

    /**
     * Get the description text of the referenced device.
     *
     * @return the description of device
     */
    String getDescription();

    /**
     * Get list of extra documents for this device as defined by the book elements.
     *
     * @return a list of local book locations as defined by <book> elements.
     */
    List<IDeviceBook> getBookList();

    /**
     * Get list of projects for this device as defined by the project elements from product descriptor file.
     *
     * @return A list of projects as defined by <project> elements.
     */
    List<IProject> getProjectList();

    /**
     * Get list of Processors available in this device.
     *
     * @return A list of processors as defined by <processor> elements.
     */
    List<IProcessor> getProcessorList();

    /**
     * Get the processor information for this device.
     * For multi-core devices it will return a core for its mother core.
     *
     * @return the processor details available for device
     */
    IProcessor getProcessor();

    /**
     * Get full mother family name of the part.
     *
     * @return the family name
     */
    String getFamilyName();

    /**
     * Get list of IPrerequisites as defined on the device.
     * This list will contain all prerequisites, not only default based prerequisites.
     * Use the IDevice.meetsPrerequisitesForComponent(String name, String version) method to make sure the
     * desired toolchain is installed.
     *
     * @return the list of prerequisites
     */
    List<IPrerequisite> getPrerequisiteList();

    /**
     * Check against the default prerequisites that are located in the part.ATDF file.
     *
     * @param componentKey component key
     * @param version      the version
     * @return true, if successful
     */
    boolean meetsPrerequisitesForComponent(String componentKey, String version);

    /**
     * Check if the device is a standalone device.
     * When a standalone device is returned it may not have a compiler information.
     *
     * @return true, if it is standalone device or false if not
     */
    boolean isStandaloneDevice();

    /**
     * Get the compiler info.
     * This returns a struct object which contains the location of the compilers for device.
     *
     * @return the compiler info
     */
    ICompilerInfo getCompilerInfo();

    /**
     * Get a list of hardware tools that can be used to program/debug this device.
     * For example, if getHwTool("PKOB") returns a non-empty list, then the device can be programmed/debugged
     * using an MPLAB PICkit On-board(PKOB).
     *
     * @param hwToolString Hardware tool name
     * @return A list of paths to the PDSC files required to enable this debugger.
     */
    List<Path> getHwTool(String hwToolString);

    /**
     * Check if the device is deprecated.
     *
     * @return a boolean value indicating if the device is deprecated.
     */
    boolean isDeprecated();

    /**
     * Get deprecation date if the device is deprecated.
     * According to the specifications, yyyy-mm-dd is the expected format of the date returned.
     *
     * @return an Optional instance. When the device is deprecated and the date is known,
     * the Optional object contains a date in the "yyyy-mm-dd" string format. An empty Optional
     * object is returned otherwise.
     */
    Optional<String> getDeprecationDate();

    /**
     * Check if an element exists in the keys of the device object attributes.
     *
     * @param key Attribute key name to check if it exists in the device attributes list.
     * @return a boolean value corresponding to whether the device has (true) or not(false)
     * an attribute with the given key as name.
     */
    boolean hasCompatibilityInformation(String key);

    /**
     * Retrieve the pack context of the provided {@link IDevice}.
     * @return the {@link PackContext} of the specified {@link IDevice}
     */
	PackContext getPackContext();
}
