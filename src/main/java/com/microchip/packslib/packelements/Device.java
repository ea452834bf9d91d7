/*
 * Carries the data of one device in a pack: paths to its PIC, ATDF and AC files, pack identity,
 * books, projects, processors, prerequisites, compiler info, hardware tool paths and deprecation
 * state. Most of it flows through plain setters and IDevice getters, with lists kept by reference.
 * Three parts derive values. AC-as-PIC variant names are keyed through
 * PackElementMapUtils.generateKeyFromInput on both write and read. Hardware tool paths are
 * resolved against the absolute pack location when set. The deprecated flag is recomputed by
 * DateUtilities whenever a date is set. Call setAbsolutePackLocation before setHwTools so relative
 * tool paths get resolved.
 */
package com.microchip.packslib.packelements;

import com.microchip.packslib.ICompilerInfo;
import com.microchip.packslib.IDevice;
import com.microchip.packslib.IDeviceBook;
import com.microchip.packslib.IPrerequisite;
import com.microchip.packslib.IProcessor;
import com.microchip.packslib.IProject;
import com.microchip.packslib.PackContext;
import com.microchip.packslib.packutilities.DateUtilities;
import com.microchip.packslib.packutilities.PackElementMapUtils;
import com.microchip.packslib.packutilities.PrerequisiteUtilities;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Implementation of the IDevice interface
 *
 * Provides Global Device specific APIs
 */
public class Device implements IDevice {

    private Path picLocation;
    private Path atdfLocation;
    private Path acLocation;
    private Path absolutePackLocation;
    private String name;
    private String description;
    private String packName;
    private String packVersion;
    private String packVendor;
    /**
     * Changed only by the setDeprecationDate overloads, so it stays false, with an empty date,
     * until one of them runs.
     */
    private boolean deprecated = false;
    private Optional<String> deprecationDate = Optional.empty();

    /**
     * Keys are normalized by generateKeyFromInput, so every lookup must pass through the same
     * function. Each value is the device file path for that AC name.
     */
    private Map<String, Path> acAsPICVariants = new HashMap<>();

    private List<IDeviceBook> deviceBookList = new ArrayList<>();
    private List<IProject> projectContextList = new ArrayList<>();
    private List<IProcessor> processorList = new ArrayList<>();

    private String deviceVendor;
    private String familyName;

    private List<IPrerequisite> prerequisiteList = new ArrayList<>();
    private List<String> packWideComponents = new ArrayList<>();

    private ICompilerInfo compilerInfo;
    /**
     * Starts as an immutable empty map so getHwTool works before setHwTools. setHwTools replaces
     * it with the caller's map.
     */
    private Map<String, List<Path>> hwTools = Collections.emptyMap();

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Path getDevicePICLocation() {
        return picLocation;
    }

    @Override
    public Path getDeviceATDFLocation() {
        return atdfLocation;
    }

    @Override
    public Path getDeviceACLocation() {
        return acLocation;
    }

    @Override
    public Path getAbsolutePackLocation() {
        return absolutePackLocation;
    }

    @Override
    public Path getDeviceACAsPICLocation(String acName) {
        // The name is normalized the same way as in addACAsPICVariant, so lookups match whenever
        // both spellings normalize to the same key. Returns null when no variant was added under
        // that key.
        acName = PackElementMapUtils.generateKeyFromInput(acName);
        if (acAsPICVariants.containsKey(acName)) {
            return acAsPICVariants.get(acName);
        }
        return null;
    }

    @Override
    public List<String> getUsableACs() {
        List<String> usableACs = new ArrayList<>();
        // Builds a new list from the normalized stored keys, upper-cased, so the names may differ
        // from those passed to addACAsPICVariant.
        for (String ac : acAsPICVariants.keySet()) {
            usableACs.add(ac.toUpperCase());
        }

        return usableACs;
    }

    public void setName(String deviceName) {
        this.name = deviceName;
    }

    public void setDevicePICLocation(Path deviceLocation) {
        this.picLocation = deviceLocation;
    }

    public void setDeviceATDFLocation(Path deviceLocation) {
        this.atdfLocation = deviceLocation;
    }

    public void setDeviceACLocation(Path deviceLocation) {
        this.acLocation = deviceLocation;
    }

    public void setAbsolutePackLocation(Path packLocation) {
        // A relative path is made absolute against the current working directory by
        // Path.toAbsolutePath, so the stored value is always absolute. A null argument throws
        // NullPointerException here. hwTools is not re-resolved at this point, so tools set
        // earlier keep their original paths.
        if (!packLocation.isAbsolute()) {
            packLocation = packLocation.toAbsolutePath();
        }
        this.absolutePackLocation = packLocation;
    }

    @Override
    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    @Override
    public String getPackVersion() {
        return packVersion;
    }

    public void setPackVersion(String packVersion) {
        this.packVersion = packVersion;
    }

    @Override
    public String getPackVendor() {
        return packVendor;
    }

    public void setPackVendor(String packVendor) {
        this.packVendor = packVendor;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public List<IDeviceBook> getBookList() {
        return deviceBookList;
    }

    /**
     * The book, project, processor and prerequisite setters all store the caller's list by
     * reference.
     */
    public void setBookList(List<IDeviceBook> bookList) {
        this.deviceBookList = bookList;
    }

    @Override
    public List<IProject> getProjectList() {
        return projectContextList;
    }

    public void setProjectList(List<IProject> projectList) {
        this.projectContextList = projectList;
    }

    @Override
    public List<IProcessor> getProcessorList() {
        return processorList;
    }

    @Override
    public IProcessor getProcessor() {
        // The first processor in the list stands for the device. Returns null when the list is
        // empty.
        if (!processorList.isEmpty()) {
            return processorList.get(0);
        }
        return null;
    }

    public void setProcessorList(List<IProcessor> processorList) {
        this.processorList = processorList;
    }

    @Override
    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void addACAsPICVariant(String acName, Path acAsPICDeviceLocation) {
        this.acAsPICVariants.put(PackElementMapUtils.generateKeyFromInput(acName), acAsPICDeviceLocation);
    }

    public String getDeviceVendor() {
        return deviceVendor;
    }

    public void setDeviceVendor(String deviceVendor) {
        this.deviceVendor = deviceVendor;
    }

    @Override
    public List<IPrerequisite> getPrerequisiteList() {
        return prerequisiteList;
    }

    public void setPrerequisiteList(List<IPrerequisite> prerequisiteList) {
        this.prerequisiteList = prerequisiteList;
    }

    @Override
    public boolean meetsPrerequisitesForComponent(String component, String version) {
        // Passes packName along with the prerequisite list, unlike DevicePrerequisite, which calls
        // the overload without it.
        return PrerequisiteUtilities.meetsPrerequisitesForComponent(this.prerequisiteList, component, version, packName);
    }

    @Override
    public boolean isStandaloneDevice() {
        // A device counts as standalone unless its name starts with "ac" in any case. For example,
        // "ACX1" gives false and "PIC1" gives true. A null name throws NullPointerException.
        return !name.toLowerCase().startsWith("ac");
    }

    @Override
    public ICompilerInfo getCompilerInfo() {
        return compilerInfo;
    }

    public void setCompilerInfo(ICompilerInfo compilerInfo) {
        this.compilerInfo = compilerInfo;
    }

    public void setHwTools(Map<String, List<Path>> hwTools) {
        // The map is stored by reference and its lists are then rewritten in place, so the
        // caller's map also sees the resolved paths. Its lists must therefore support set.
        this.hwTools = hwTools;
        updateHwToolsPaths();
    }

    private void updateHwToolsPaths() {
        // Without a pack location the paths stay as given. Path.resolve returns an absolute path
        // unchanged and joins a relative one, so tool/x.xml under /packs/P becomes
        // /packs/P/tool/x.xml.
        if (absolutePackLocation != null) {
            for (Map.Entry<String, List<Path>> entry : hwTools.entrySet()) {

                List<Path> paths = entry.getValue();
                for (int i = 0; i < paths.size(); i++) {
                    Path path = paths.get(i);

                    path = absolutePackLocation.resolve(path);

                    paths.set(i, path);
                }
            }
        }
    }

    @Override
    public List<Path> getHwTool(String type) {
        // An unknown tool type yields an immutable empty list rather than null.
        return hwTools.getOrDefault(type, Collections.emptyList());
    }

    @Override
    public boolean isDeprecated() {
        return deprecated;
    }

    public void setDeprecationDate(String deprecationDate) {
        // A null string becomes Optional.empty. The deprecated flag is computed here from the
        // date, so it reflects the date as judged at the time of this call, not when isDeprecated
        // is read.
        this.deprecationDate = Optional.ofNullable(deprecationDate);
        this.deprecated = DateUtilities.isDeprecatedBasedOnDate(this.deprecationDate);
    }

    public void setDeprecationDate(Optional<String> deprecationDate) {
        // Same as the String overload, but takes the Optional directly and stores it as given.
        this.deprecationDate = deprecationDate;
        this.deprecated = DateUtilities.isDeprecatedBasedOnDate(this.deprecationDate);
    }

    @Override
    public Optional<String> getDeprecationDate() {
        return deprecationDate;
    }

    public void setPackWideComponents(List<String> components) {
        this.packWideComponents = components;
    }

    @Override
    public boolean hasCompatibilityInformation(String component) {
        // Checks for an exact, case-sensitive match through List.contains against the names given
        // to setPackWideComponents.
        return packWideComponents.contains(component);
    }
    
    @Override
    public PackContext getPackContext() {
        // A fresh PackContext is built on each call from the current pack fields.
        return new PackContext(this.packName, this.packVendor, this.packVersion);
    }

}
