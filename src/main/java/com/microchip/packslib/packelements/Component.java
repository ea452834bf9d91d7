/*
 * Wraps a fixed ComponentAttributes object and a list of resource files as an IComponent. It adds
 * mutable state: a list of dependent components, a resolution status that starts as UNRESOLVED,
 * and the name, version and vendor of the owning pack. Every attribute getter delegates to
 * componentAttributes. getPackContext builds a PackContext from the three pack fields, so those
 * setters must run before it or the context carries nulls. The category filters run each file
 * through a ResourceFileCategoryMapper that is created anew for each call.
 */
package com.microchip.packslib.packelements;

import com.microchip.packslib.ComponentResolutionStatus;
import com.microchip.packslib.IComponent;
import com.microchip.packslib.IResourceFile;
import com.microchip.packslib.PackContext;
import com.microchip.packslib.packutilities.ResourceFileCategoryMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The default implementation of the {@link IComponent} interface
 *
 */
public class Component implements IComponent {

    private final ComponentAttributes componentAttributes;
    /**
     * Kept by reference from the constructor, so later changes to the caller's list show up in
     * getFileList and in both category filters.
     */
    private final List<ResourceFile> fileList;
    private final List<IComponent> dependentComponents;
    private ComponentResolutionStatus resolutionStatus;
    private String packName;
    private String packVersion;
    private String packVendor;

    public Component(ComponentAttributes componentAttributes, List<ResourceFile> fileList) {
        this.componentAttributes = componentAttributes;
        this.fileList = fileList;

        dependentComponents = new ArrayList<>();
        resolutionStatus = ComponentResolutionStatus.UNRESOLVED;
    }

    @Override
    public List<IComponent> getDependentComponents() {
        // Returns the internal list itself rather than a copy, so a caller that adds to it changes
        // this component's dependencies, just as addDependentComponent does.
        return dependentComponents;
    }

    /**
     * Setter for the resolution status of the component. @see {@link ComponentResolutionStatus}
     *
     * @param resolutionStatus - The resolution status of the component
     */
    public void setResolutionStatus(ComponentResolutionStatus resolutionStatus) {
        this.resolutionStatus = resolutionStatus;
    }

    @Override
    public ComponentResolutionStatus getResolutionStatus() {
        return resolutionStatus;
    }

    /**
     * Adds a dependent component to the component
     *
     * @param component - A {@link IComponent} object
     */
    public void addDependentComponent(IComponent component) {
        dependentComponents.add(component);
    }

    @Override
    public String getCclass() {
        return componentAttributes.getCclass();
    }

    @Override
    public String getCgroup() {
        return componentAttributes.getCgroup();
    }

    @Override
    public String getCversion() {
        return componentAttributes.getCversion();
    }

    @Override
    public String getCondition() {
        return componentAttributes.getCondition();
    }

    @Override
    public String getCvendor() {
        return componentAttributes.getCvendor();
    }

    @Override
    public String getCsub() {
        return componentAttributes.getCsub();
    }

    @Override
    public String getCvariant() {
        return componentAttributes.getCvariant();
    }

    @Override
    public String getCapiVersion() {
        return componentAttributes.getCapiVersion();
    }

    @Override
    public int getMaxInstances() {
        return componentAttributes.getMaxInstances();
    }

    @Override
    public List<IResourceFile> getFileList() {
        // Copies into a new list because a List<ResourceFile> can't be returned as a
        // List<IResourceFile>. Callers can therefore reorder or trim the result without touching
        // fileList, though the ResourceFile objects themselves are shared.
        List<IResourceFile> resourceFileList = new ArrayList<>();

        for (ResourceFile resourceFile : fileList) {
            resourceFileList.add(resourceFile);
        }

        return resourceFileList;
    }

    public ComponentAttributes getComponentAttributes() {
        return componentAttributes;
    }

    @Override
    @Deprecated
    public List<IResourceFile> getFileListForCategory(ResourceFileCategory resourceFileCategory) {
        List<IResourceFile> fileListForCategory = new ArrayList<>();

        ResourceFileCategoryMapper categoryMapper = new ResourceFileCategoryMapper();
        for (IResourceFile resourceFile : fileList) {
            if (categoryMapper.mapCategory(resourceFile) == resourceFileCategory) {
                fileListForCategory.add(resourceFile);
            }
        }

        return fileListForCategory;
    }

    @Override
    public List<IResourceFile> getFileListForCategory(com.microchip.packslib.ResourceFileCategory resourceFileCategory) {
        List<IResourceFile> fileListForCategory = new ArrayList<>();

        ResourceFileCategoryMapper categoryMapper = new ResourceFileCategoryMapper();
        for (IResourceFile resourceFile : fileList) {
            if (categoryMapper.mapToCategory(resourceFile) == resourceFileCategory) {
                fileListForCategory.add(resourceFile);
            }
        }

        return fileListForCategory;
    }

    public String getPackName() {
        return packName;
    }

    public String getPackVersion() {
        return packVersion;
    }

    public String getPackVendor() {
        return packVendor;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public void setPackVersion(String packVersion) {
        this.packVersion = packVersion;
    }

    public void setPackVendor(String packVendor) {
        this.packVendor = packVendor;
    }

    @Override
    public PackContext getPackContext() {
        // A new PackContext is built on every call, so it reflects the pack fields as they are at
        // the time of the call.
        return new PackContext(packName, packVendor, packVersion);
    }

}
