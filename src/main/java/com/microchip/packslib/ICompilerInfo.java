package com.microchip.packslib;

/**
 * <p>The Interface ICompilerInfo retrieves the information of all the compilers</p>.
 */
public interface ICompilerInfo {
	/**
	 * Get the XC8 compiler path
	 *
	 * @return the absolute path to compilers
	 */
	String getXC8Location();
	
	/**
	 * Get the XC16 compiler path
	 *
	 * @return the absolute path to compilers
	 */
	String getXC16Location();
	
	/**
	 * Get the XC32 compiler path.
	 *
	 * @return the absolute path to compilers
	 */
	String getXC32Location();
}
