package com.microchip.packslib.packutilities.packFilterByType;

import com.microchip.packslib.IPack;

/* Used when performing filtering of IPack object */
public interface INewPackFilter {
    /**
     * Compares the pack object field against given parameters
     * @param pack - Object to compare
     * @return true if the filtered parameters match
     */
   boolean match(IPack pack);
}
