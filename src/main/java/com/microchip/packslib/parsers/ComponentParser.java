/*
 * Reads the components element of a pack description node into Component objects, each tagged with
 * the pack name, version and vendor from the PackContext. Components missing Cclass, Cgroup or
 * Cversion are logged and skipped. Each component's files are parsed the same way: a file is
 * dropped if it lacks a name or category, has an unknown category, has an unusable path, or
 * resolves outside the pack folder.
 */
package com.microchip.packslib.parsers;

import com.microchip.crownking.FDOM;
import com.microchip.packslib.PackContext;
import com.microchip.packslib.packelements.Component;
import com.microchip.packslib.packelements.ComponentAttributes;
import com.microchip.packslib.packelements.ResourceFile;
import com.microchip.packslib.packutilities.PackslibLogger;
import com.microchip.packslib.packutilities.ResourceFileCategoryMapper;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;

public class ComponentParser {

    private static final String COMPONENT_CCLASS = "Cclass";
    private static final String COMPONENT_CGROUP = "Cgroup";
    private static final String COMPONENT_CVERSION = "Cversion";
    private static final String COMPONENT_CONDITION = "condition";
    private static final String COMPONENT_CVENDOR = "Cvendor";
    private static final String COMPONENT_CSUB = "Csub";
    private static final String COMPONENT_CVARIANT = "Cvariant";
    private static final String COMPONENT_CAPIVERSION = "Capiversion";
    private static final String COMPONENT_MAXINSTANCES = "maxInstances";
    private static final String FILE_NAME = "name";
    private static final String FILE_CATEGORY = "category";
    private static final String FILE_ATTRIBUTE = "attr";
    private static final String FILE_CONDITION = "condition";
    private static final String FILE_SELECT = "select";
    private static final String FILE_SRC = "src";
    private static final String FILE_VERSION = "version";
    private static final String COMPONENTS = "components";
    private static final String COMPONENT = "component";
    private static final String FILES = "files";
    private static final String FILE = "file";

    private final Node pdscNode;
    /**
     * Base folder of the pack; every file name is resolved against it and must stay inside it.
     */
    private final Path packPath;
    private final String packName;
    private final String packVersion;
    private final String packVendor;

    private static final Logger LOGGER = PackslibLogger.getInstance().getLogger();

    public ComponentParser(Node pdscNode, Path basePath, PackContext packContext) {
        this.pdscNode = pdscNode;
        packPath = basePath;
        packName = packContext.getPackName();
        packVendor = packContext.getPackVendor();
        packVersion = packContext.getPackVersion();
    }

    /**
     * Returns an empty list when there is no components element. Pack identity is set here after
     * parsing, so parseComponent never sets it.
     */
    public List<Component> parseComponents() {
        List<Component> componentList = new ArrayList<>();
        Node componentsNode = FDOM.first(pdscNode, COMPONENTS);
        if (componentsNode != null) {
            for (Node componentNode : FDOM.children(componentsNode, COMPONENT)) {
                Component parsedComponent = parseComponent(componentNode);
                if (parsedComponent != null) {
                    parsedComponent.setPackName(packName);
                    parsedComponent.setPackVersion(packVersion);
                    parsedComponent.setPackVendor(packVendor);
                    componentList.add(parsedComponent);
                }
            }
        }
        return componentList;
    }

    private Component parseComponent(Node componentNode) {
        // Null is passed as the fallback to every lookup, so the null checks below are what detect
        // a missing attribute.
        String defaultValue = null;
        String cclass = FDOM.get2(componentNode, COMPONENT_CCLASS, defaultValue);
        String cgroup = FDOM.get2(componentNode, COMPONENT_CGROUP, defaultValue);
        String cversion = FDOM.get2(componentNode, COMPONENT_CVERSION, defaultValue);
        if (cclass == null || cgroup == null || cversion == null) {
            LOGGER.log(Level.SEVERE, "Component missing required attribute!");
            return null;
        }

        String condition = FDOM.get2(componentNode, COMPONENT_CONDITION, defaultValue);
        String cvendor = FDOM.get2(componentNode, COMPONENT_CVENDOR, defaultValue);
        String csub = FDOM.get2(componentNode, COMPONENT_CSUB, defaultValue);
        String cvariant = FDOM.get2(componentNode, COMPONENT_CVARIANT, defaultValue);
        String capiVersion = FDOM.get2(componentNode, COMPONENT_CAPIVERSION, defaultValue);
        //this value defaults to 1 if it is not specified or malformed.
        String maxInstancesAsString = FDOM.get2(componentNode, COMPONENT_MAXINSTANCES, defaultValue);
        // Example: maxInstances "4" gives 4, an absent value gives 1, and "four" gives 1 with a
        // warning. Any parsable int, including zero or a negative number, is kept as it is.
        int maxInstances;
        if (maxInstancesAsString == null) {
            maxInstances = 1;
        } else {
            try {
                maxInstances = Integer.parseInt(maxInstancesAsString);
            } catch (NumberFormatException ex) {
                maxInstances = 1;
                LOGGER.log(Level.WARNING, "Malformed maxInstances attribute");
            }
        }

        // Only the three required attributes are known to be non-null; the optional ones may be
        // null.
        ComponentAttributes compAttributes = new ComponentAttributes.ComponentAttributesBuilder(cclass, cgroup, cversion)
                .condition(condition)
                .cvendor(cvendor)
                .csub(csub)
                .cvariant(cvariant)
                .capiVersion(capiVersion)
                .maxInstances(maxInstances)
                .build();

        // A component with no files element, or whose files are all rejected, is still built, with
        // an empty file list.
        Node filesNode = FDOM.first(componentNode, FILES);
        List<ResourceFile> fileList = new ArrayList<>();
        if (filesNode != null) {
            for (Node fileNode : FDOM.children(filesNode, FILE)) {
                ResourceFile parsedFile = parseFile(fileNode);
                if (parsedFile != null) {
                    fileList.add(parsedFile);
                }
            }
        }

        return new Component(compAttributes, fileList);
    }

    private ResourceFile parseFile(Node fileNode) {
        String defaultValue = null;
        String fileName = FDOM.get2(fileNode, FILE_NAME, defaultValue);
        String fileCategory = FDOM.get2(fileNode, FILE_CATEGORY, defaultValue);
        if (fileName == null || fileCategory == null) {
            LOGGER.log(Level.SEVERE, "File element missing required attribute!");
            return null;
        }
        // Only files with a known category are accepted; unknown ones are logged and skipped.
        ResourceFileCategoryMapper resourceFileCategoryMapper = new ResourceFileCategoryMapper();

        if (!resourceFileCategoryMapper.fileCatergoryIsKnown(fileCategory)) {
            LOGGER.log(Level.SEVERE, "Unknown file category: {0}", fileCategory);
            return null;
        }

        String fileAttribute = FDOM.get2(fileNode, FILE_ATTRIBUTE, defaultValue);
        String fileCondition = FDOM.get2(fileNode, FILE_CONDITION, defaultValue);
        String fileSelect = FDOM.get2(fileNode, FILE_SELECT, defaultValue);
        String fileSrc = FDOM.get2(fileNode, FILE_SRC, defaultValue);
        String fileVersion = FDOM.get2(fileNode, FILE_VERSION, defaultValue);

        try {
            // Path.resolve returns the given path unchanged when it is absolute, so an absolute
            // file name is checked against the pack folder like any other.
            Path absoluteFilePath = packPath.resolve(Paths.get(fileName));
            if (!isInsidePackFolder(absoluteFilePath)) {
                LOGGER.log(Level.SEVERE, "File path outside of pack folder: {0}", fileName);
                return null;
            }
            return new ResourceFile.ResourceFileBuilder(fileName, fileCategory, absoluteFilePath)
                    .fileAttribute(fileAttribute)
                    .condition(fileCondition)
                    .select(fileSelect)
                    .src(fileSrc)
                    .version(fileVersion)
                    .build();
        } catch (InvalidPathException ex) {
            // Paths.get throws InvalidPathException for a string the platform cannot turn into a
            // path. The file is then skipped and logged at INFO, unlike the SEVERE logs used for
            // the other rejections.
            LOGGER.log(Level.INFO, "Invalid local path for file: " + fileName, ex);
            return null;
        }
    }

    private boolean isInsidePackFolder(Path filePath) {
        // Both paths are made absolute and normalized so that . and .. segments collapse before
        // comparing, and Path.startsWith compares whole name elements. Example: with base
        // /packs/P, the name ../Q/a.c normalizes to /packs/Q/a.c and is rejected, while sub/../a.c
        // becomes /packs/P/a.c and is accepted.
        Path base = packPath.toAbsolutePath().normalize();
        Path resolved = filePath.toAbsolutePath().normalize();
        return resolved.startsWith(base);
    }

}
