package com.microchip.packslib;

/**
 * Filter attributes are the list of component attributes and corresponding device attributes that are defined in the filter.xml file.
 *
 */

public enum FilterAttribute {
	/**
	 * Constant order fixes ordinal() and compareTo(), so append new attributes rather than reorder
	 * them.
	 */
	CVENDOR,
	CCLASS,
	CGROUP,
	CSUB,
	CVARIANT,
	CVERSION,
	CAPIVERSION,
	CBUNDLE,
	DFAMILY,
	DSUBFAMILY,
	DVARIANT,
	DVENDOR,
	DNAME,
	DCORE,
	DFPU,
	DMPU,
	DENDIAN,
	TCOMPILER,
	PNAME,
    TOUTPUT,
    TOPTIONS,
    DTZ,
    DSECURE,
    DDSP;
}
