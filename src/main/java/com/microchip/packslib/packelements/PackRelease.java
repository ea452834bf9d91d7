/*
 * Holds the parsed data of one pack release: identity, version, install and repository flags,
 * deprecation state, devices, conditions, components, prerequisites and tool support. Setters fill
 * it in, and several derive extra state as they go: setVersion builds the comparable Version
 * object, setKeywordList sets the release type from keywords, and setDeprecationDate computes the
 * deprecated flag. Devices and conditions are stored in maps under keys produced by
 * PackElementMapUtils, and lookups pass names through the same key function. Queries about tools,
 * prerequisites and compatible devices delegate to ToolAndDeviceSupport, PrerequisiteUtilities and
 * each Device.
 */
package com.microchip.packslib.packelements;

import com.microchip.packslib.FilterCriteria;
import com.microchip.packslib.IComponent;
import com.microchip.packslib.IDevice;
import com.microchip.packslib.IDeviceToolSupport;
import com.microchip.packslib.IPackRelease;
import com.microchip.packslib.IPrerequisite;
import com.microchip.packslib.PackContext;
import com.microchip.packslib.PackType;
import com.microchip.packslib.packutilities.DateUtilities;
import com.microchip.packslib.packutilities.PackElementMapUtils;
import com.microchip.packslib.packutilities.PrerequisiteUtilities;
import com.microchip.packslib.parsers.ComponentHelperService;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** 
 * This is the class responsible for all info about a pack and
 * implements the interface to get information about the pack.
 */
public class PackRelease implements IPackRelease
{
	private String name;
	private String vendor;
	private String version;
	/**
	 * Parsed form of the version, used by Pack for ordering; it is built only by setVersion and is
	 * null until a non-null version is set.
	 */
	private Version versionObject;
	private String description;
	private boolean isInstalled = false;
	private boolean isPackUpdate = false;
	private boolean deprecated = false;
	/**
	 * The date and the deprecated flag are set together by setDeprecationDate, so both should
	 * change through it.
	 */
	private Optional<String> deprecationDate = Optional.empty();
	private Optional<PackContext> replacement = Optional.empty();
	private Optional<URL> downloadUrl = Optional.empty();
	private boolean isPartOfSystemRepo = false;
	private boolean isPartOfUserRepo = false;
	/**
	 * Stays UNKNOWN until setKeywordList runs; Pack reads it to derive the pack type.
	 */
	private PackType packReleaseType = PackType.UNKNOWN;

	/**
	 * These keyword strings are matched as whole list entries, case-sensitively, by List.contains.
	 */
	private static final String DEVICE_FAMILY_PACK = "Device Family Package Microchip";
	private static final String TOOL_PACK = "Tool Pack Microchip";
	private static final String UNAVAILABLE_DESCRIPTION_TEXT = "Description is Unavailable";

	/**
	 * Keyed by PackElementMapUtils.generateKeyFromInput applied to the device name, so entries
	 * must be added and looked up through that function.
	 */
	private final Map<String, Device> deviceMap = new HashMap<>();
	private final Map<String, Condition> conditionMap = new HashMap<>();

	private List<Component> componentList = new ArrayList<>();
	private List<String> keywords = new ArrayList<>();
	private List<IPrerequisite> prerequisiteList = new ArrayList<IPrerequisite>();
	private List<DeviceToolSupport> deviceToolSupport = new ArrayList<>();
	private ToolAndDeviceSupport toolAndDeviceSupport;
	private Path localPath = null;

	@Override
	public String getName()
	{
		return this.name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	@Override
	public String getVendor()
	{
		return this.vendor;
	}
	
	public void setVendor(String vendor)
	{
		this.vendor = vendor;
	}

	@Override
	public String getVersion()
	{ 
		return this.version;
	}

	public void setVersion(String version)
	{
		this.version = version;
		
		// Only a non-null version is parsed into a Version; Pack.addRelease skips releases whose
		// version is null.
		if(version != null)
		{
			this.versionObject = new Version(version);
		}
		
	}

	public Version getVersionObject()
	{
		return this.versionObject;
	}
	
	@Override
	public Optional<URL> getDownloadURL() 
	{
		return downloadUrl;
	}
	
	public void updateIsInstalledStatus(boolean isInstalled)
	{
		this.isInstalled = isInstalled;
	}

	@Override
	public boolean isInstalled()
	{
	return this.isInstalled;
	}

	// Reflected in the expected IPackRelease
	@Override
	public List<IDevice> getDevices()
	{
		List<IDevice> devices = new ArrayList<>();
		// Builds a fresh list on each call; order follows HashMap iteration, not the order in
		// which devices were added.
		for (Device device : deviceMap.values())
		{
			devices.add(device);
		}
		return devices;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
		// An empty description is replaced by fixed placeholder text, while null is stored as
		// null.
		if (description != null && description.isEmpty())
		{
			this.description = UNAVAILABLE_DESCRIPTION_TEXT;
		}
	}

	@Override
	public String getDescription()
	{
		return this.description;
	}

	@Override
	public boolean isPartOfSystemRepo()
	{
		return isPartOfSystemRepo;
	}

	@Override
	public boolean isPartOfUserRepo()
	{
		return isPartOfUserRepo;
	}

	public void setIsPartOfSystemRepo(boolean isPartOfSystemRepo)
	{
		this.isPartOfSystemRepo = isPartOfSystemRepo;
	}

	public void setIsPartOfUserRepo(boolean isPartOfUserRepo)
	{
		this.isPartOfUserRepo = isPartOfUserRepo;
	}



	/*
	*Returns a map containing the device name as key
	* @return map containing device name as key and device object as value
	*/
	public Map<String, Device> getDeviceMap()
	{
		 
		return deviceMap;
	}

	/*
	*Method to add a device to the device map
	* @param device object to be saved
	*/
	public void addDeviceToMap(Device device)
	{
		// A device whose key matches an existing one replaces it.
		deviceMap.put(PackElementMapUtils.generateKeyFromInput(device.getName()), device);
	}

	/*
	*Returns a map containing the condition id as key
	* @return map containing condition name as key and Condition object as value
	*/
	public Map<String, Condition> getConditionMap()
	{
		return conditionMap;
	}

	/*
	*Method to add a condition to the condition map
	* @param condition the object to be saved
	*/
	public void addConditionToMap(Condition condition)
	{
		// Uses the same key function as devices; a repeated condition id replaces the earlier
		// condition.
		conditionMap.put(PackElementMapUtils.generateKeyFromInput(condition.getConditionId()), condition);
	}

	public void setComponentList(List<Component> componentList)
	{
		this.componentList=componentList;
	}

	public List<Component>  getComponentList()
	{
		return this.componentList;
	}
	
	@Override
	public IComponent resolveLocalComponent(List<FilterCriteria> filterCriteriaList)
	{
		// Resolves against this release only, with the latest-version context.
		ComponentHelperService componentHelperService = new ComponentHelperService(this, filterCriteriaList, null, PackVersionContext.PACKVERSION_LATEST);
		return componentHelperService.getComponent();
	}

	/**
	 * Returns the Device object of the requested device name if present
	 * @param deviceName the name of the device to look up
	 * @return the device, or null if not present
	 */
	@Override
	public IDevice getDeviceByName(String deviceName)
	{
		// Passing the name through the same key function lets it find devices stored by
		// addDeviceToMap; returns null when absent.
		return deviceMap.get(PackElementMapUtils.generateKeyFromInput(deviceName));
	}

	/*
	*Method to store keyword list of pack
	* @param keywords the keyword list of pack
	*/
	public void setKeywordList(List<String> keywords)
	{
		this.keywords = keywords;
		// Recomputes the type each time the keywords change, so getPackReleaseType stays
		// consistent with them.
		updatePackReleaseType();
	}
	
	private void updatePackReleaseType()
	{
		// If both keywords are present, device family pack wins. Example: keywords containing only
		// the tool pack keyword give TOOL_PACK.
		if(keywords.contains(DEVICE_FAMILY_PACK))
		{
			packReleaseType = PackType.DEVICE_FAMILY_PACK;
		}
		else if(keywords.contains(TOOL_PACK))
		{
			packReleaseType = PackType.TOOL_PACK;
		}
		else
		{
			packReleaseType = PackType.UNKNOWN;
		}
	}
	
	public List<String> getKeywordList()
	{
		return keywords;
	}
	
	@Override
	public PackType getPackReleaseType()
	{
		return packReleaseType;
	}

	@Override
	public boolean isDeprecated()
	{
		return deprecated;
	}

	@Override
	public Optional<PackContext> getReplacement()
	{
		return replacement;
	}
	
	public void setReplacement(Optional<PackContext> replacement)
	{
		this.replacement = replacement;
	}

	public void setDeprecationDate(String deprecationDate)
	{
		// A null date becomes an empty Optional; DateUtilities evaluates the deprecated flag once,
		// here, not each time isDeprecated is called.
		this.deprecationDate = Optional.ofNullable(deprecationDate);
		this.deprecated = DateUtilities.isDeprecatedBasedOnDate(this.deprecationDate);
	}
	
	public void setDeprecationDate(Optional<String> deprecationDate)
	{
		this.deprecationDate = deprecationDate;
		// Same derivation as the String overload, from an Optional given directly.
		this.deprecated = DateUtilities.isDeprecatedBasedOnDate(this.deprecationDate);
	}

	@Override
	public Optional<String> getDeprecationDate()
	{
		return deprecationDate;
	}

	@Override
	public boolean isPackUpdate()
	{
		return isPackUpdate;
	}

	public void setAsPackUpdate(boolean isPackUpdate)
	{
		this.isPackUpdate = isPackUpdate;
	}
	
	public void setPreRequisiteList(List<IPrerequisite>  preRequisiteList)
	{
		this.prerequisiteList = preRequisiteList;
	}
	
	@Override
	public List<IPrerequisite> getPrerequisiteList()
	{
		return this.prerequisiteList;
	}
	
	@Override
	public boolean meetsPrerequisitesForComponent(String component, String version)
	{
		// Passes this release's name along with its prerequisite list to the shared check.
		return PrerequisiteUtilities.meetsPrerequisitesForComponent(this.prerequisiteList, component, version, this.name);
	}

	public void addPrerequisite(IPrerequisite prerequisite)
	{
		// Appends to whatever list was last given to setPreRequisiteList; that list object is held
		// by reference, so the caller who supplied it sees the addition.
		this.prerequisiteList.add(prerequisite);
	}
	
	public void setDeviceToolSupport(List<DeviceToolSupport> deviceWithToolSupportOnly)
	{
		this.deviceToolSupport = deviceWithToolSupportOnly;
	}
	
	@Override
	public List<IDeviceToolSupport> getDeviceToolSupport()
	{
		// Copies into a new list typed by the interface, so callers get a snapshot separate from
		// the stored list.
		List<IDeviceToolSupport> result = new ArrayList<IDeviceToolSupport>();
		
		for (DeviceToolSupport deviceToolSupport : this.deviceToolSupport)
		{
			result.add(deviceToolSupport);
		}
		
		return result;
	}
	
	public void setToolAndDeviceSupport(ToolAndDeviceSupport toolAndDeviceSupport)
	{
		this.toolAndDeviceSupport = toolAndDeviceSupport;
	}

	public ToolAndDeviceSupport getToolAndDeviceSupport()
	{
		return this.toolAndDeviceSupport;
	}
	
	public boolean supportsDeviceAndTool(String deviceName, String toolName)
	{
		// Without a ToolAndDeviceSupport set, every support query answers false and getToolName
		// returns null.
		if (toolAndDeviceSupport != null)
		{
			return toolAndDeviceSupport.supportsDeviceAndTool(deviceName, toolName);
		}

		return false;
	}

	public boolean supportsTool(String toolName)
	{
		if (toolAndDeviceSupport != null)
		{
			return toolAndDeviceSupport.supportsTool(toolName);
		}

		return false;
	}

	public boolean supportsDeviceWithTool(String deviceName)
	{
		if (toolAndDeviceSupport != null)
		{
			return toolAndDeviceSupport.supportsDevice(deviceName);
		}

		return false;
	}

	@Override
	public String getToolName()
	{
		if(this.toolAndDeviceSupport != null)
		{
			return this.toolAndDeviceSupport.getToolName();
		}
		return null;
	}

	public void setDownloadUrl(String downloadUrl)
	{
		try
		{
			// A malformed string leaves the previous URL, empty by default, in place and raises
			// nothing.
			URL url = new URL(downloadUrl);
			this.downloadUrl = Optional.of(url);
		}
		catch (MalformedURLException e)
		{
			// ignore
		}
	}

	@Override
	public boolean hasCompatibleDevice(String component, String version)
	{
		// Returns true as soon as any device meets the prerequisites; an empty device map gives
		// false.
		for (Device device : deviceMap.values())
		{
			if (device.meetsPrerequisitesForComponent(component, version))
			{
				return true;
			}
		}
		return false;
	}

	public void setPath(Path localPath)
	{
		this.localPath = localPath;
	}

	@Override
	public Optional<Path> getPath()
	{
		// Empty until setPath supplies a path.
		return Optional.ofNullable(this.localPath);
	}
}
