/*
 * Builds Device objects from the devices section of a pack description DOM. parseDevices walks
 * each family element and each device element inside it. parseDevice fills in pack identity, the
 * deprecation date, file locations, projects, processors, books and the device's own extension
 * data. parseDevices then layers family data on top: vendor and family name, family prerequisites
 * that are not already matched, missing compiler locations, and the family deprecation date.
 * Extension elements are found by namespace, and every file name is resolved against the base path
 * given to the constructor. Once all families are done, the device list goes to a
 * DevicePrerequisiteComponentAggregator before it is returned.
 */
package com.microchip.packslib.parsers;

import com.microchip.crownking.FDOM;
import com.microchip.packslib.ICompilerInfo;
import com.microchip.packslib.IDeviceBook;
import com.microchip.packslib.IPrerequisite;
import com.microchip.packslib.IProcessor;
import com.microchip.packslib.IProject;
import com.microchip.packslib.PackContext;
import com.microchip.packslib.packelements.CompilerInfo;
import com.microchip.packslib.packelements.Device;
import com.microchip.packslib.packelements.DeviceBook;
import com.microchip.packslib.packelements.Processor;
import com.microchip.packslib.packelements.Project;
import com.microchip.packslib.packelements.ProjectComponent;
import com.microchip.packslib.packelements.ProjectComponentTemplate;
import com.microchip.packslib.packutilities.DevicePrerequisiteComponentAggregator;
import com.microchip.packslib.packutilities.PackslibLogger;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DeviceParser {

    /**
     * Root node of the pack description; parseDevices looks up its devices child from here.
     */
    private final Node pdscNode;
    /**
     * Pack directory that each pic, atdf, ac and ac-as-pic name attribute is resolved against, so
     * a name of sub/dev.pic under /packs/p becomes /packs/p/sub/dev.pic.
     */
    private final Path basePath;

    /**
     * Pack identity is copied from the PackContext once and stamped onto every Device that
     * parseDevice builds.
     */
    private final String packName;
    private final String packVersion;
    private final String packVendor;

    // data specific to the parser
    private static final String DEVICES = "devices";
    private static final String FAMILY = "family";
    private static final String DEVICE = "device";
    private static final String PROCESSOR = "processor";
    private static final String PROJECT = "project";
    private static final String COMPONENT = "component";
    private static final String BOOK = "book";
    private static final String ENVIRONMENT = "environment";
    private static final String DEVICE_NAME = "Dname";

    // field names for processor information
    private static final String PROCESSOR_DCORE = "Dcore";
    private static final String PROCESSOR_DFPU = "Dfpu";
    private static final String PROCESSOR_DMPU = "Dmpu";
    private static final String PROCESSOR_DTZ = "Dtz";
    private static final String PROCESSOR_DDSP = "Ddsp";
    private static final String PROCESSOR_DENDIAN = "Dendian";
    private static final String PROCESSOR_DCLOCK = "Dclock";
    private static final String PROCESSOR_PNAME = "Pname";
    private static final String PROCESSOR_PUNITS = "Punits";
    private static final String PROCESSOR_DCOREVERSION = "DcoreVersion";

    // family-level device info tags
    private static final String FAMILY_DVENDOR = "Dvendor";
    private static final String FAMILY_DFAMILY = "Dfamily";

    // project info data
    private static final String PROJECT_NAME = "name";
    private static final String PROJECT_PROCESSOR_NAME = "Pname";
    private static final String COMPONENT_CVENDOR = "Cvendor";
    private static final String COMPONENT_CCLASS = "Cclass";
    private static final String COMPONENT_CGROUP = "Cgroup";
    private static final String COMPONENT_CSUB = "Csub";
    private static final String COMPONENT_CVARIANT = "Cvariant";
    private static final String COMPONENT_CVERSION = "Cversion";
    private static final String COMPONENT_CAPIVERSION = "CapiVersion";
    private static final String COMPONENT_CONDITION = "condition";
    private static final String COMPONENT_TEMPLATE = "template";

    private static final String DEPRECATED = "deprecated";

    // Template elements
    private static final String TEMPLATE_SELECT = "select";

    // Book info tags
    private static final String BOOK_NAME = "name";
    private static final String BOOK_TITLE = "title";

    // Extension tags
    private static final String MICROCHIP_EXTENSION_URL = "http://crownking/pack-device-microchip-extension";
    private static final String ATMEL_EXTENSION_URL = "http://www.atmel.com/schemas/pack-device-atmel-extension";
    private static final String EXTENSION = "extension";

    /**
     * Fallback used both for FDOM.get2 lookups and for getAttributeWithDifferentNS, so every
     * absent optional attribute comes back as null rather than as a blank string.
     */
    private static final String DEFAULT_ATTRIBUTE_VALUE = null;

    private static final Logger LOGGER = PackslibLogger.getInstance().getLogger();

    /**
     * Only reads the three pack identity values from packContext here; the DOM is not touched
     * until parseDevices runs.
     */
    public DeviceParser(Node pdscNode, Path basePath, PackContext packContext) {
        this.pdscNode = pdscNode;
        this.basePath = basePath;

        packName = packContext.getPackName();
        packVendor = packContext.getPackVendor();
        packVersion = packContext.getPackVersion();
    }

    /**
     * Returns an empty list when there is no devices element. Otherwise it returns one Device per
     * device element, in document order across all families.
     */
    public List<Device> parseDevices() {
        // parse all families and all devices

        List<Device> parsedDevices = new ArrayList<>();

        // Tracks any prerequisites and components attributable to a pack
        // for the purpose of aggregation, if necessary
        DevicePrerequisiteComponentAggregator deviceComponentAggregator = new DevicePrerequisiteComponentAggregator();

        // With no devices child the loop is skipped, but the aggregator below is still called,
        // with an empty list.
        Node devicesNode = FDOM.first(pdscNode, DEVICES);
        if (devicesNode != null) {
            for (Node familyNode : FDOM.children(devicesNode, FAMILY)) {
                // Both family attributes fall back to null and are copied unchanged onto every
                // device in this family.
                String dvendor = FDOM.get2(familyNode, FAMILY_DVENDOR, null);
                String dfamily = FDOM.get2(familyNode, FAMILY_DFAMILY, null);

                // parse and retain the family prerequisites for use when creating the devices
                Optional<MCHPExtensionParser> familyMCHPExtensionParser = getFamilyMCHPExtensionParser(familyNode);
                // The family extension is parsed before its prerequisites and compiler info are
                // read. This follows the same order that parseMCHPExtension uses for the
                // device-level extension.
                parseFamilyExtension(familyMCHPExtensionParser);
                List<IPrerequisite> familyPrerequisites = getFamilyPrerequisites(familyMCHPExtensionParser);

                // add family prerequisite to pack prerequisite list
                deviceComponentAggregator.addFamilyPrerequisites(familyPrerequisites);

                // add family compiler info to all devices in the family
                ICompilerInfo compilerInfo = getFamilyCompilerInfo(familyMCHPExtensionParser);

                // If the devices element is deprecated, assign a deprecation date to all device elements
                // Note: If a devices (family) element is deprecated, and an individual device contained in it is
                // not deprecated, the device will inherit the devices element's deprecation date
                String familyDeprecationDate = null;
                // Only the first deprecated child's text is taken. A family with no such child
                // leaves the date null, which later gives its devices no inherited date.
                if (elementIsDeprecated(familyNode)) {
                    Node deprecationNode = FDOM.first(familyNode, DEPRECATED);
                    familyDeprecationDate = deprecationNode.getTextContent();
                }

                // Each device is parsed on its own first, so its own extension data is in place
                // before the family data is merged in.
                for (Node deviceNode : FDOM.children(familyNode, DEVICE)) {
                    Device parsedDevice = parseDevice(deviceNode);
                    parsedDevice.setFamilyName(dfamily);
                    parsedDevice.setDeviceVendor(dvendor);

                    // add family mchp extension information to each device in family
                    parsedDevice.setPrerequisiteList(getCombinedPrerequisitesList(familyPrerequisites, parsedDevice.getPrerequisiteList()));
                    // Family compiler locations only fill gaps. A device that has its own compiler
                    // info keeps every location it already set.
                    updateCompilerInfo(parsedDevice, compilerInfo);

                    // Assign family deprecation date to device unless the device has its own deprecation date defined
                    if (!parsedDevice.isDeprecated()) {
                        // If the family is not deprecated, the date passed here is null.
                        parsedDevice.setDeprecationDate(familyDeprecationDate);
                    }

                    parsedDevices.add(parsedDevice);
                }
            }
        }

        // Add completed list of devices to aggregate tool and aggregate prerequisites
        // and components attributable to the pack, if necessary for end device use
        deviceComponentAggregator.addDevices(parsedDevices);
        // Aggregation runs once, after every family has been processed, so it sees the complete
        // device list.
        deviceComponentAggregator.aggregatePrerequisiteComponents();

        return parsedDevices;
    }

    /**
     * @return Optional parser for a <em>family</em> element's Microchip extension node, if it exists; otherwise, empty optional
     */
    private Optional<MCHPExtensionParser> getFamilyMCHPExtensionParser(Node familyNode) {
        // An absent environment element, or one without the extension, yields an empty Optional,
        // and the three family helpers below then fall back to defaults.
        return Optional.ofNullable(getMCHPExtensionParser(getMCHPExtensionNodeFromFamilyNode(familyNode)));
    }

    /**
     * Wraps a non-null extension node in a new parser and passes null through, so the caller can
     * turn the result into an Optional.
     */
    private MCHPExtensionParser getMCHPExtensionParser(Node extensionNode) {
        if (extensionNode != null) {
            return new MCHPExtensionParser(extensionNode);
        }
        return null;
    }

    /**
     * Attempts to retrieve a Microchip extension node from the given family node.
     * @param familyNode - A <em> family </em> node containing Microchip family-level extensions
     * @return Microchip extension node if it exists; otherwise, null
     */
    private Node getMCHPExtensionNodeFromFamilyNode(Node familyNode) {
        // Only the first environment child of the family is searched; any later environment
        // elements are not considered at family level.
        Node environmentNode = FDOM.first(familyNode, ENVIRONMENT);
        if (environmentNode != null) {
            Element environmentElement = (Element) environmentNode;
            // getElementsByTagNameNS matches on namespace URI and local name, and it searches all
            // descendants of the environment element, not only its direct children.
            NodeList microchipExtensionNodeList = environmentElement.getElementsByTagNameNS(MICROCHIP_EXTENSION_URL, EXTENSION);
            // DOM item returns null for an index past the end, so an empty list makes this method
            // return null.
            return microchipExtensionNodeList.item(0);
        }
        return null;
    }

    private void parseFamilyExtension(Optional<MCHPExtensionParser> mchpExtensionParser) {
        if (mchpExtensionParser.isPresent())
            mchpExtensionParser.get().parseMCHPExtension();
    }

    /**
     * Without a family extension, the result is a fresh empty list, so the merge loop in
     * getCombinedPrerequisitesList adds nothing.
     */
    private List<IPrerequisite> getFamilyPrerequisites(Optional<MCHPExtensionParser> mchpExtensionParser) {
        if (mchpExtensionParser.isPresent())
            return mchpExtensionParser.get().getPrerequisitesList();
        else
            return new ArrayList<>();
    }

    /**
     * A fresh CompilerInfo stands in when the family has no extension, so updateCompilerInfo never
     * receives null from this path.
     */
    private ICompilerInfo getFamilyCompilerInfo(Optional<MCHPExtensionParser> mchpExtensionParser) {
        if (mchpExtensionParser.isPresent()) {
            return mchpExtensionParser.get().getCompilerInfo();
        } else {
            return new CompilerInfo();
        }
    }

    /**
     * Pack identity and base path are set first. Environment elements are then parsed in order, so
     * a later environment overwrites locations and the project list set by an earlier one.
     * Processors, books and the device extension follow.
     */
    private Device parseDevice(Node deviceNode) {
        Device currentDevice = new Device();

        currentDevice.setName(FDOM.get2(deviceNode, DEVICE_NAME));
        currentDevice.setAbsolutePackLocation(basePath);
        currentDevice.setPackVersion(packVersion);
        currentDevice.setPackName(packName);
        currentDevice.setPackVendor(packVendor);

        // assign device deprecation date
        if (elementIsDeprecated(deviceNode)) {
            // The presence check just above guarantees this lookup finds a node, so getTextContent
            // is called on a real element.
            Node deprecationNode = FDOM.first(deviceNode, DEPRECATED);
            currentDevice.setDeprecationDate(deprecationNode.getTextContent());
        }

        // parse atdf/pic/ac locations and projects out of the environment
        for (Node environmentNode : FDOM.children(deviceNode, ENVIRONMENT)) {
            parseEnvironment(environmentNode, currentDevice);
        }

        // Processor and book lists are always set, possibly empty, because both helpers return a
        // new list even when no matching children exist.
        currentDevice.setProcessorList(parseProcessorList(deviceNode));
        currentDevice.setBookList(parseBookList(deviceNode));
        // Runs after parseEnvironment so that prerequisites, compiler info and hardware tools from
        // the first extension-bearing environment are attached last.
        parseMCHPExtension(deviceNode, currentDevice);
        return currentDevice;
    }

    /**
     * Deprecation is decided purely by whether at least one deprecated child exists, regardless of
     * its text.
     */
    private boolean elementIsDeprecated(Node currentNode) {
        return FDOM.children(currentNode, DEPRECATED).size() > 0;
    }

    /**
     * Resolves the file locations and projects from one environment element. The locals hold the
     * chosen pic and atdf elements, so the final path resolution happens once at the end.
     */
    private void parseEnvironment(Node environmentNode, Device currentDevice) {
        Element environmentElement = (Element) environmentNode;

        // Only item 0 of each list is used below, so any further extension elements with the same
        // namespace are ignored.
        NodeList atmelExtensionNodeList = environmentElement.getElementsByTagNameNS(ATMEL_EXTENSION_URL, EXTENSION);

        NodeList microchipExtensionNodeList = environmentElement.getElementsByTagNameNS(MICROCHIP_EXTENSION_URL, EXTENSION);

        Element atdfNode = null;
        Element picNode = null;

        // parse atmel extension if it is present
        if (atmelExtensionNodeList.getLength() != 0) {
            // The project list is set only when this extension exists. An environment without it
            // leaves any project list set by an earlier environment in place.
            Node atmelExtensionNode = atmelExtensionNodeList.item(0);
            atdfNode = (Element) FDOM.first(atmelExtensionNode, "atdf");
            picNode = (Element) FDOM.first(atmelExtensionNode, "pic");

            parseAtmelExtension(atmelExtensionNode, currentDevice);
        }

        // a Microchip extension pic entry takes precedence over the atmel one
        if (microchipExtensionNodeList.getLength() > 0) {
            // If the extension in the MICROCHIP_EXTENSION_URL namespace lacks a pic child, picNode
            // becomes null here, which discards any pic found in the other extension.
            Node microchipExtensionNode = microchipExtensionNodeList.item(0);
            picNode = (Element) FDOM.first(microchipExtensionNode, "pic");

            Element acAsPICNode = (Element) FDOM.first(microchipExtensionNode, "ac-as-pic");
            // Walks the ac-as-pic entries by calling FDOM.next from each entry until it returns
            // null. Each entry contributes one variant keyed by its ac attribute.
            while (acAsPICNode != null) {
                Path acAsPICLocationAsPath =  Paths.get(acAsPICNode.getAttribute("name"));
                String acName = acAsPICNode.getAttribute("ac");
                // getAttribute returns a blank string for a missing attribute, so entries with no
                // ac value are skipped instead of being registered under a blank key.
                if (!acName.isEmpty()) {
                    currentDevice.addACAsPICVariant(acName, basePath.resolve(acAsPICLocationAsPath));
                }
                acAsPICNode = (Element) FDOM.next(acAsPICNode, "ac-as-pic");
            }

            // Only the first ac element is used; its name is resolved against basePath like the
            // pic and atdf names.
            Element acNode = (Element) FDOM.first(microchipExtensionNode, "ac");
            if(acNode != null) {
                currentDevice.setDeviceACLocation(basePath.resolve(Paths.get(acNode.getAttribute("name"))));
            }
        }

        // Path.resolve returns the given path unchanged when it is absolute, so an absolute name
        // attribute ignores basePath.
        if (picNode != null) {
            currentDevice.setDevicePICLocation(basePath.resolve(Paths.get(picNode.getAttribute("name"))));
        }

        if (atdfNode != null) {
            currentDevice.setDeviceATDFLocation(basePath.resolve(Paths.get(atdfNode.getAttribute("name"))));
        }
    }


    /**
     * Projects are the only data taken from this extension here; the atdf and pic elements are
     * read by the caller.
     */
    private void parseAtmelExtension(Node atmelExtensionNode, Device currentDevice) {
        parseAtmelProjects(atmelExtensionNode, currentDevice);
    }

    //
    // Parses individual projects under the given atmel extension
    //   expects not to be null
    private void parseAtmelProjects(Node atmelExtensionNode, Device currentDevice) {
        // A new list replaces the device's previous project list entirely rather than appending to
        // it.
        List<IProject> projectContextList = new ArrayList<>();
        for (Node atmelProject : FDOM.children(atmelExtensionNode, PROJECT)) {
            Project projectContext = getAtmelProjectContext(atmelProject);
            projectContextList.add(projectContext);
        }

        currentDevice.setProjectList(projectContextList);
    }

    /**
     * The name and Pname attributes become null when absent. The components come from the
     * project's component children, in document order.
     */
    private Project getAtmelProjectContext(Node atmelProjectNode) {
        Element atmelProjectElement = (Element) atmelProjectNode;
        return new Project.ProjectBuilder()
                .projectName(getAttributeWithDifferentNS(atmelProjectElement, PROJECT_NAME))
                .processorName(getAttributeWithDifferentNS(atmelProjectElement, PROJECT_PROCESSOR_NAME))
                .projectComponentList(getProjectComponentContexts(atmelProjectNode))
                .build();
    }

    /**
     * Retrieves the value of the given attribute of an element.
     * @param element - the element to query
     * @param attributeName - attribute to ask for
     * @return the attribute value, or null if the attribute is absent
     */
    private String getAttributeWithDifferentNS(Element element, String attributeName) {
        // hasAttribute lets an absent attribute be told apart from one that is present but blank:
        // absent gives null, while blank is returned as it is.
        if(element.hasAttribute(attributeName)) {
            return element.getAttribute(attributeName);
        }

        return DEFAULT_ATTRIBUTE_VALUE;
    }

    //
    // Gets project component definitions if present, if no component definitions present,
    //   returns an empty list
    private List<ProjectComponent> getProjectComponentContexts(Node atmelProjectNode) {
        // Yields an empty list when the project has no component children, so the builder never
        // receives null for components.
        List<ProjectComponent> projectComponentList = new ArrayList<>();

        for (Node componentNode : FDOM.children(atmelProjectNode, COMPONENT)) {
            projectComponentList.add(getProjectComponentContext(componentNode));
        }

        return projectComponentList;
    }

    /**
     * Each of the eight C-attributes is read independently and becomes null when missing. The
     * nested templates are collected from the component's template children.
     */
    private ProjectComponent getProjectComponentContext(Node componentNode) {
        Element componentElement = (Element) componentNode;
        return new ProjectComponent.ProjectComponentBuilder()
                .cvendor(getAttributeWithDifferentNS(componentElement, COMPONENT_CVENDOR))
                .cclass(getAttributeWithDifferentNS(componentElement, COMPONENT_CCLASS))
                .cgroup(getAttributeWithDifferentNS(componentElement, COMPONENT_CGROUP))
                .csub(getAttributeWithDifferentNS(componentElement, COMPONENT_CSUB))
                .cvariant(getAttributeWithDifferentNS(componentElement, COMPONENT_CVARIANT))
                .cversion(getAttributeWithDifferentNS(componentElement, COMPONENT_CVERSION))
                .capiVersion(getAttributeWithDifferentNS(componentElement, COMPONENT_CAPIVERSION))
                .condition(getAttributeWithDifferentNS(componentElement, COMPONENT_CONDITION))
                .templateContextList(getComponentTemplateList(componentNode))
                .build();
    }

    //
    // Gets list of templates contained within a device project component, otherwise, an empty list is returned
    private List<ProjectComponentTemplate> getComponentTemplateList(Node componentNode) {
        // Returns one template per template child, in document order, or an empty list.
        List<ProjectComponentTemplate> projectTemplateContexts = new ArrayList<>();
        for (Node templateNode : FDOM.children(componentNode, COMPONENT_TEMPLATE)) {
            projectTemplateContexts.add(getComponentTemplate(templateNode));
        }

        return projectTemplateContexts;
    }

    // Builds a project component template from a template element
    private ProjectComponentTemplate getComponentTemplate(Node templateNode) {
        // Only the select attribute is carried over; it is null when the attribute is missing.
        Element templateElement = (Element) templateNode;
        return new ProjectComponentTemplate.ProjectComponentTemplateBuilder()
                .select(getAttributeWithDifferentNS(templateElement, TEMPLATE_SELECT))
                .build();
    }

    // Parse a processor Element into a Processor object
    private Processor parseProcessor(Node processorNode) {
        // Each processor attribute falls back to null when absent. Dclock and Punits are parsed
        // into integers below; the rest are passed on as strings.
        String dcore = FDOM.get2(processorNode, PROCESSOR_DCORE, DEFAULT_ATTRIBUTE_VALUE);
        String dfpu = FDOM.get2(processorNode, PROCESSOR_DFPU, DEFAULT_ATTRIBUTE_VALUE);
        String dmpu = FDOM.get2(processorNode, PROCESSOR_DMPU, DEFAULT_ATTRIBUTE_VALUE);
        String dtz = FDOM.get2(processorNode, PROCESSOR_DTZ, DEFAULT_ATTRIBUTE_VALUE);
        String ddsp = FDOM.get2(processorNode, PROCESSOR_DDSP, DEFAULT_ATTRIBUTE_VALUE);
        String dendian = FDOM.get2(processorNode, PROCESSOR_DENDIAN, DEFAULT_ATTRIBUTE_VALUE);
        String dclockAsString = FDOM.get2(processorNode, PROCESSOR_DCLOCK, DEFAULT_ATTRIBUTE_VALUE);
        // Dclock stays null when the attribute is absent and is parsed only when present.
        Integer dclock = null;
        if (dclockAsString != null)
            dclock = Integer.parseInt(dclockAsString);
        String pname = FDOM.get2(processorNode, PROCESSOR_PNAME, DEFAULT_ATTRIBUTE_VALUE);

        // Set to 1 if no value is specified
        String punitsAsString = FDOM.get2(processorNode, PROCESSOR_PUNITS, DEFAULT_ATTRIBUTE_VALUE);
        // Punits defaults to 1, for example a processor with no Punits attribute is built with
        // punits 1.
        Integer punits = 1;
        if (punitsAsString != null) {
            try {
                // A value that does not parse, such as two, leaves punits at 1 and logs a warning
                // instead of failing the whole device.
                punits = Integer.parseInt(punitsAsString);
            } catch (NumberFormatException ex) {
                LOGGER.log(Level.WARNING, "Malformed Punits attribute");
            }
        }
        String dcoreVersion = FDOM.get2(processorNode, PROCESSOR_DCOREVERSION, DEFAULT_ATTRIBUTE_VALUE);
        return new Processor.ProcessorBuilder()
                .dcore(dcore)
                .dcoreVersion(dcoreVersion)
                .dfpu(dfpu)
                .dmpu(dmpu)
                .dtz(dtz)
                .ddsp(ddsp)
                .dendian(dendian)
                .dclock(dclock)
                .pname(pname)
                .punits(punits)
                .build();
    }

    // Parse a processor list in a device element
    private List<IProcessor> parseProcessorList(Node deviceNode) {
        // One Processor per processor child, in document order; a device with none gets an empty
        // list.
        List<IProcessor> processorList = new ArrayList<>();
        for (Node processorNode : FDOM.children(deviceNode, PROCESSOR)) {
            processorList.add(parseProcessor(processorNode));
        }
        return processorList;
    }

    // Parse all book Elements in a device element and return a list
    private List<IDeviceBook> parseBookList(Node deviceNode) {
        // Books keep their document order, and each one is read by parseBook.
        List<IDeviceBook> deviceBookList = new ArrayList<>();

        for (Node bookNode : FDOM.children(deviceNode, BOOK)) {
            deviceBookList.add(parseBook(bookNode));
        }

        return deviceBookList;
    }

    // Parse a book Element into an IDeviceBook
    private IDeviceBook parseBook(Node bookNode) {
        // The book's name attribute is stored as its location without resolving it against
        // basePath, unlike the pic and atdf names.
        DeviceBook deviceBook = new DeviceBook();
        deviceBook.setTitle(FDOM.get2(bookNode, BOOK_TITLE, DEFAULT_ATTRIBUTE_VALUE));
        deviceBook.setLocation(FDOM.get2(bookNode, BOOK_NAME, DEFAULT_ATTRIBUTE_VALUE));
        return deviceBook;
    }

    /**
     * Does nothing when no environment holds the extension, which leaves prerequisites, compiler
     * info and hardware tools unset on the device.
     */
    private void parseMCHPExtension(Node deviceNode, Device currentDevice) {
        Node extensionNode = getMCHPExtensionNodeFromDeviceNode(deviceNode);
        if (extensionNode != null) {
            MCHPExtensionParser deviceMCHPEnvironmentParser = new MCHPExtensionParser(extensionNode);
            deviceMCHPEnvironmentParser.parseMCHPExtension();
            // This replaces any prerequisite list already on the device; family prerequisites are
            // merged in afterwards by parseDevices.
            currentDevice.setPrerequisiteList(deviceMCHPEnvironmentParser.getPrerequisitesList());
            currentDevice.setCompilerInfo(deviceMCHPEnvironmentParser.getCompilerInfo());
            currentDevice.setHwTools(deviceMCHPEnvironmentParser.getHwTools());

        }
    }

    /**
     * Attempts to retrieve a Microchip extension node from the given device node.
     * @param deviceNode - A <em> device </em> node containing Microchip device-level extensions
     * @return Microchip extension node if it exists; otherwise, null
     */
    private Node getMCHPExtensionNodeFromDeviceNode(Node deviceNode) {
        // Environments are scanned in order, and the first one that contains the extension wins,
        // even when later environments also contain one.
        for (Node environmentNode : FDOM.children(deviceNode, ENVIRONMENT)) {

            Element environmentElement = (Element) environmentNode;
            NodeList microchipExtensionNodeList = environmentElement.getElementsByTagNameNS(MICROCHIP_EXTENSION_URL, EXTENSION);

            if (microchipExtensionNodeList.getLength() > 0) {
                return microchipExtensionNodeList.item(0);
            }

        }
        return null;
    }

    // Gets any unique prerequisites defined for a family, and merges it with a
    // device's prerequisites list for use where necessary (selecting a toolchain, for example)
    private List<IPrerequisite> getCombinedPrerequisitesList(List<IPrerequisite> familyPrerequisiteList, List<IPrerequisite> devicePrerequisiteList) {
        // The device's own prerequisites come first and keep priority. A family prerequisite is
        // appended only when none already in the list matches it, for example a device with
        // component X and a family with X plus pack P gives X then P.
        List<IPrerequisite> combinedPrerequisitesList = new ArrayList<>(devicePrerequisiteList);
        for (IPrerequisite prerequisite : familyPrerequisiteList) {
            // Checking against the growing combined list also drops family entries that duplicate
            // an earlier family entry.
            if (!prerequisiteIsAlreadyDefined(prerequisite, combinedPrerequisitesList)) {
                combinedPrerequisitesList.add(prerequisite);
            }
        }

        return combinedPrerequisitesList;
    }

    // Determines if a prerequisite contains a component or pack that matches what already exists
    // in the devicePrerequisiteList
    private boolean prerequisiteIsAlreadyDefined(IPrerequisite prerequisite, List<IPrerequisite> combinedPrerequisitesList){
        // A linear scan, so merging costs about device count times family count comparisons per
        // device.
        for (IPrerequisite existingPrerequisite : combinedPrerequisitesList) {
            if (prerequisitesMatch(prerequisite, existingPrerequisite)) {
                return true;
            }
        }

        return false;
    }

    private boolean prerequisitesMatch(IPrerequisite prerequisite, IPrerequisite existingPrerequisite) {
        // Two prerequisites count as the same when either their components are equal or their pack
        // name and vendor pairs are equal.
        return prerequisiteComponentsMatch(prerequisite, existingPrerequisite) || prerequisitePacksMatch(prerequisite, existingPrerequisite);
    }

    /**
     * Components compare only when both are non-null, so two prerequisites without components
     * never match through this test.
     */
    private boolean prerequisiteComponentsMatch(IPrerequisite prerequisite, IPrerequisite existingPrerequisite) {
        return (prerequisite.getComponent() != null && existingPrerequisite.getComponent() != null)
                && prerequisite.getComponent().equals(existingPrerequisite.getComponent());
    }

    private boolean prerequisitePacksMatch(IPrerequisite prerequisite, IPrerequisite existingPrerequisite) {
        // Pack matching requires both pack names to be non-null before the name and vendor strings
        // are compared.
        if (prerequisite.getPackName() != null && existingPrerequisite.getPackName() != null) {
            // Name and vendor are joined into one string and then compared, so the pair P with
            // vendor V becomes PV on both sides.
            String prerequisitePack = prerequisite.getPackName().concat(prerequisite.getPackVendor());
            String existingPrerequisitePack = existingPrerequisite.getPackName().concat(existingPrerequisite.getPackVendor());
            if (prerequisitePack.equals(existingPrerequisitePack)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Merges the family compiler info into the device field by field. When the device already has
     * compiler info, it keeps its own set locations, and only null locations are filled from the
     * family object.
     */
    private void updateCompilerInfo(Device device, ICompilerInfo compilerInfo) {

        CompilerInfo deviceCompilerInfo = (CompilerInfo) device.getCompilerInfo();
        // A device without its own compiler info receives the family object as a whole, which is
        // an empty CompilerInfo when the family has no extension.
        if (deviceCompilerInfo == null) {
            device.setCompilerInfo(compilerInfo);
        } else {

            // Each compiler location is filled only when the device lacks it and the family
            // provides it, so a family value never replaces a device value.
            if (deviceCompilerInfo.getXC8Location() == null && compilerInfo.getXC8Location() != null) {
                deviceCompilerInfo.setXC8Location(compilerInfo.getXC8Location());
            }

            if (deviceCompilerInfo.getXC16Location() == null && compilerInfo.getXC16Location() != null) {
                deviceCompilerInfo.setXC16Location(compilerInfo.getXC16Location());
            }

            if (deviceCompilerInfo.getXC32Location() == null && compilerInfo.getXC32Location() != null) {
                deviceCompilerInfo.setXC32Location(compilerInfo.getXC32Location());
            }
        }
    }
}
