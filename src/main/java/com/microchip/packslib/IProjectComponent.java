package com.microchip.packslib;

import java.util.List;

/**
 * <p>IProjectComponent gets the information of Project's components.</p>.
 */
public interface IProjectComponent {
	

	/**
	 * Get vendor of the Project component.
	 * Normally, that information has to be taken from the parent device file.
	 *
	 * @return Project vendor
	 */
	String getCvendor();

	/**
	 * Get the class of the Project component.
	 *
	 * @return the class of the project component
	 */
	String getCclass();

	/**
	 * Get the group of the Project component.
	 *
	 * @return the group of the Project component
	 */
	String getCgroup();
	
    /**
     * Get the subgroup of the Project component.
     *
     * @return the sub of the Project component
     */
	String getCsub();
    
    /**
     * Get the variant of the Project component.
     *
     * @return the variant of the Project component
     */
	String getCvariant();

	/**
	 * Get the version of the Project component.
	 *
	 * @return the version of the project component
	 */
	String getCversion();
	
	/**
	 * Get the Api Version.
	 *
	 * @return Api Version of the Project component
	 */
	String getCapiVersion();

	/**
	 * Get the condition of the project component.
	 *
	 * @return the condition of the Project component
	 */
	String getCondition();

	/**
	 * Gets the list that contains the templates of the selected project's component.
	 *
	 * @return list of templates of the selected project's component
	 */
	List<IProjectComponentTemplate> getTemplateList();
}
