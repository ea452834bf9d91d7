package com.microchip.packslib;

import java.nio.file.Path;

/** <p>The Interface IResourceFile retrieves the file resources of the component like src name, version, category etc.</p> */
public interface IResourceFile {
    /**
     * Gets Location of the resource file attribute.
     *
     * @return location of the resource file attribute(supports mchip alias)
     */
    String getName();

    /**
     * Gets the category of the resource file attribute.
     *
     * @return category of the resource file attribute
     */
    String getCategory();

    /**
     * gets the file attribute.
     *
     * @return file attribute(config|header|source|library|object|linkerScript|c_source|cpp_souce)
     */
    String getFileAttribute();

    /**
     * Gets the condition of resource file attribute.
     *
     * @return condition of resource file attribute
     */
    String getCondition();

    /**
     * Gets the select of resource file attribute.
     *
     * @return select of resource file attribute
     */
    String getSelect();

    /**
     * Gets the location of src of resource file attribute.
     *
     * @return location of src of resource file attribute
     */
    String getSrc();

    /**
     * Gets the version of resource file attribute.
     *
     * @return version of resource file attribute
     */
    String getVersion();

    /**
     * Get the absolute path to the file resource of the component.
     *
     * @return absolute path to the file, returns empty path if not found
     */
    Path getAbsolutePath();
}
