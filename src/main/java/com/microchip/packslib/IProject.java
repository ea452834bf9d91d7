package com.microchip.packslib;

import java.util.List;

/**
 * <p> IProject gets the information of the available projects for a particular Device.</p>.
 */
public interface IProject {
	
	/**
	 * Gets the project name.
	 *
	 * @return the project name
	 */
	String getProjectName();
	
	/**
	 * Gets the processor name.
	 *
	 * @return the processor name
	 */
	String getProcessorName();
	
	/**
	 * List of available Components that exist in the project.
	 *
	 * @return the Component list
	 */
	List<IProjectComponent> getProjectComponentList();
}
