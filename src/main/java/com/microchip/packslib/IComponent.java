package com.microchip.packslib;

import java.util.List;

/** <p>The Interface IComponent returns the respective Component's information.</p>*/
public interface IComponent {

	/**
	 * The class of the Component (Mandatory).
	 *
	 * @return returns class to which this component is classified.
	 */
	String getCclass();

	/**
	 * The group of the Component (Mandatory).
	 *
	 * @return returns group to which this component is classified.
	 */
	String getCgroup();
    
    /**
     * The vendor of the Component.(optional)
     *
     * @return vendor of the component
     */
	String getCvendor();

	/**
	 * The version of the Component.(optional)
	 *
	 * @return version of the component
	 */
	String getCversion();

	/**
	 * The sub-group of the Component.(optional)
	 *
	 * @return sub-group of the component
	 */
	String getCsub();
	
	/**
	 * The variant of the Component.(optional)
	 *
	 * @return variant of the component
	 */
	String getCvariant();
	
	/**
	 * The API version of the Component.(optional)
	 *
	 * @return API version of the component
	 */
	String getCapiVersion();
	
	/**
	 * The condition of the Component.(optional)
	 *
	 * @return condition of the component
	 */
	String getCondition();
	
	/**
	 * To restrict the Maximum Instances of the Component.(optional)
	 *
	 * @return the integer value
	 */
    int getMaxInstances();
	
	/**
	 * Gets the resolution status, which can be Resolved, Missing, Unresolved or Multiple components found.
	 *
	 * @return the resolution status
	 */
	ComponentResolutionStatus getResolutionStatus();
	
	/**
	 * Gets the SW6 specific dependent component that are involved in defining this component.
	 *
	 * @return a list of components this component depends on
	 */
	List<IComponent> getDependentComponents();
	
	/**
	 * Gets the SW6 specific files list with category = source, header & include.
	 *
	 * @return list of all files with category = source, header & include
	 */
	List<IResourceFile> getFileList();
	
	/**
	 * Gets the SW6 specific files with a particular attribute.
	 *
	 * @param category of type {@link ResourceFileCategory} define the type of file
	 * @return list of all files with a particular attribute
	 */
	List<IResourceFile> getFileListForCategory(ResourceFileCategory category);
	
	/**
	 * Overload taking the ResourceFileCategory from the packelements package, kept only for older
	 * callers. New code should pass this package's ResourceFileCategory. The two enums share a
	 * simple name, so a file using both must qualify one of them. A bare null argument matches
	 * both overloads and does not compile without a cast to pick one.
	 */
	@Deprecated
	List<IResourceFile> getFileListForCategory(com.microchip.packslib.packelements.ResourceFileCategory category);

	/**
	 * Retrieve the pack context of the provided {@link IComponent}.
	 * @return the {@link PackContext} of the specified {@link IComponent}
	 */
	PackContext getPackContext();
}
