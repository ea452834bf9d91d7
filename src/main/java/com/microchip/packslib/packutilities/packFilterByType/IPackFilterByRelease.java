package com.microchip.packslib.packutilities.packFilterByType;

import com.microchip.packslib.IPackRelease;

/**
 * The release-level counterpart of INewPackFilter. FilterByType picks one filter for each
 * FilterType.
 */
public interface IPackFilterByRelease {
    /**
     * Compares the pack release object field against given parameters
     * @param packRelease - Object to compare
     * @return true if the filtered parameters match
     */ 
   boolean match(IPackRelease packRelease);
}
