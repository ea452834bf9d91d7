package com.microchip.packslib.packelements;

/**
 * Enum for context of packs version which could either be the latest version, a
 * fixed version or all versions
 */
public enum PackVersionContext
{
	/**
	 * resolveLocalComponent in PackRelease always passes PACKVERSION_LATEST.
	 */
	PACKVERSION_LATEST, PACKVERSION_FIXED, PACKVERSION_ALL;
}
