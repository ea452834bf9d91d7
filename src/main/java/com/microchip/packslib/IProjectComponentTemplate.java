package com.microchip.packslib;

/**
 * <p> An interface to implement the Project Component template information.</p>.
 */
public interface IProjectComponentTemplate {
	
	/**
	 * Gets the Select attribute of the template element in the project component.
	 *
	 * @return select
	 */
	String getSelect();
}
