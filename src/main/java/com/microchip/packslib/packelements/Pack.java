/*
 * Groups all releases of one named pack into a list kept newest-first, so the first element serves
 * as the latest release and as the source of the pack's deprecation state and replacement.
 * Releases enter through addRelease, directly or via setReleases. addRelease places each release
 * by comparing Version objects and then recomputes the pack type from the release types.
 * Installed-release queries scan the same ordered list.
 */
package com.microchip.packslib.packelements;

import com.microchip.packslib.IPack;
import com.microchip.packslib.IPackRelease;
import com.microchip.packslib.PackContext;
import com.microchip.packslib.PackType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Pack class holds meta-info about the component and holds all the releases of
 * that packs and determines the pack Type
 */
public class Pack implements IPack
{

	/**
	 * Ordered by descending Version, so index 0 is the newest release; only addRelease keeps this
	 * order.
	 */
	private List<PackRelease> releaseList = new ArrayList<>();
	private boolean isNewPack = false;
	private String name;
	/**
	 * Derived from the releases by updatePackType and stays UNKNOWN while the list is empty.
	 */
	private PackType packType = PackType.UNKNOWN;
	List<DevicePrerequisite> devicePrerequisiteList = new ArrayList<>();
	
	public Pack(String packName)
	{
		this.name = packName;
	}
	
	public Pack()
	{
		
	}

	@Override
	public String getName() 
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	@Override
	public List<IPackRelease> getListOfInstalledReleases()
	{
		List<IPackRelease> installedReleases = new ArrayList<>();
		for (IPackRelease release : releaseList)
		{
			if (release.isInstalled())
			{
				installedReleases.add(release);
			}
		}
		return installedReleases;
	}

	@Override
	public IPackRelease getLatestInstalledRelease()
	{
		if (!releaseList.isEmpty())
		{
			// Because the list is newest-first, the first installed match is the highest installed
			// version; with none installed the method returns null.
			for (PackRelease packRelease : releaseList)
			{
				if(packRelease.isInstalled())
				{
					return packRelease;
				}
			}
		}
		return null;
	}
	
	@Override
	public IPackRelease getLatestRelease()
	{
		if (!releaseList.isEmpty())
		{
			return releaseList.get(0);
		}
		return null;
	}
	
	public void setReleases(Map<String, PackRelease> packReleases)
	{
		// Map order does not matter, because addRelease sorts each release into place.
		for (PackRelease packRelease : packReleases.values())
		{
			addRelease(packRelease);
		}
	}

	@Override
	public List<IPackRelease> getListOfReleases()
	{
		List<IPackRelease> listOfReleases = new ArrayList<>();
		
		for (PackRelease packRelease: releaseList)
		{
			listOfReleases.add(packRelease);
		}
		
		return listOfReleases;
	}

	/**
	 * Returns the live backing list, not a copy; adding to it directly skips the ordering and the
	 * pack type refresh done by addRelease.
	 */
	public List<PackRelease> getReleases()
	{
		return releaseList;
	}
	
	public void addRelease(PackRelease newRelease)
	{
		// Releases whose version string is null are dropped without error.
		if (newRelease.getVersion() != null)
		{
			if (!releaseList.isEmpty())
			{
				Version newVersion = newRelease.getVersionObject();
				boolean addedToList = false;
				// Inserts before the first entry that the new version compares above. Example:
				// with [3.0.0, 2.0.0, 1.0.0], a 2.5.0 that compares below 3.0.0 and above 2.0.0
				// lands at index 1; an equal version goes after its equals, and one below all
				// entries is appended.
				for (int i = 0; i < releaseList.size(); i++) 
				{

					if (newVersion.compareTo(releaseList.get(i).getVersionObject()) > 0) 
					{
						releaseList.add(i, newRelease);
						addedToList = true;
						break;
					}
				}
				if (!addedToList) 
				{
					releaseList.add(newRelease);
				}
			} 
			else 
			{
				releaseList.add(newRelease);
			}

			updatePackType();
		}
	}
	
	/**
	 * A device family pack type on any release wins over a tool pack type; otherwise the type is
	 * UNKNOWN.
	 */
	private void updatePackType()
	{
		List<PackType> packTypes = new ArrayList<>();
		for (IPackRelease packRelease : releaseList)
		{
			packTypes.add(packRelease.getPackReleaseType());
		}
	
		if (packTypes.contains(PackType.DEVICE_FAMILY_PACK))
		{
			packType = PackType.DEVICE_FAMILY_PACK;
		} 
		else if (packTypes.contains(PackType.TOOL_PACK))
		{
			packType = PackType.TOOL_PACK;
		}
		else
		{
			packType = PackType.UNKNOWN;
		}
	}

	@Override
	public List<String> getReleaseVersions()
	{
		List<String> releaseVersions = new ArrayList<>();
		for (IPackRelease packRelease : releaseList)
		{
			releaseVersions.add(packRelease.getVersion());
		}
		return releaseVersions;
	}

	@Override
	public IPackRelease getSpecificRelease(String releaseVersion)
	{
		for (IPackRelease packRelease : releaseList)
		{
			// Uses an exact string match, not a Version comparison, so differently written but
			// equal versions do not match; returns null when nothing matches.
			if (packRelease.getVersion().equals(releaseVersion))
			{
				return packRelease;
			}
		}
		return null;
	}

	@Override
	public PackType getPackType()
	{
		return packType;
	}

	@Override
	public boolean isDeprecated()
	{
		// Deprecation, replacement and deprecation date all come from the newest release only.
		if (!releaseList.isEmpty())
		{
			return releaseList.get(0).isDeprecated();
		}
		return false;
	}

	@Override
	public Optional<PackContext> getReplacement() 
	{
		if (!releaseList.isEmpty())
		{
			return releaseList.get(0).getReplacement();
		}
		return Optional.empty();
	}

	@Override
	public Optional<String> getDeprecationDate()
	{
		if (!releaseList.isEmpty())
		{
			return releaseList.get(0).getDeprecationDate();
		}
		return Optional.empty();
	}

	@Override
	public boolean isNewPack() 
	{
		return isNewPack;
	}

	public void setAsNewPack(boolean isNewPack)
	{
		this.isNewPack = isNewPack;
	}
	
	public void setDevicePrerequisiteList(List<DevicePrerequisite> devicePrerequisiteList)
	{
		this.devicePrerequisiteList = devicePrerequisiteList;
	}
	
	@Override
	public 	List<DevicePrerequisite> getDevicePrerequisiteList()
	{
		return this.devicePrerequisiteList;
	}
}
