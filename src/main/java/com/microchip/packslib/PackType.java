package com.microchip.packslib;

/**
 * Enum describing the various pack types supported by the library.
 * Types include: {@link PackType#DEVICE_FAMILY_PACK}, {@link PackType#TOOL_PACK}, {@link PackType#UNKNOWN}
 */
public enum PackType {
    /**Pack type DFP. */
	DEVICE_FAMILY_PACK,
	/**Pack type Tool. */
    TOOL_PACK,
    /**Pack type Unknown. */
    UNKNOWN,
}
