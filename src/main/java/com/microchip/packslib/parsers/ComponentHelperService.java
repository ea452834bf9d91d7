/*
 * Finds components in a set of packs that match filter criteria and, when exactly one matches,
 * recursively resolves the components its condition depends on. The public calls first add details
 * of the named device to the shared filter map. They then pick pack releases by the pack version
 * context: the latest installed release, a fixed list from PackContext, or every installed
 * release. Each release's components are filtered by attributes and conditions, and copies are
 * returned that keep only the resource files whose own conditions also pass. The filter map,
 * chosen device, deprecated-device flag and resolution stack are instance state, so earlier calls
 * affect later ones.
 */
package com.microchip.packslib.parsers;

import com.microchip.packslib.ComponentResolutionStatus;
import com.microchip.packslib.FilterAttribute;
import com.microchip.packslib.FilterCriteria;
import com.microchip.packslib.IComponent;
import com.microchip.packslib.IResourceFile;
import com.microchip.packslib.PackContext;
import com.microchip.packslib.packelements.Component;
import com.microchip.packslib.packelements.ComponentAttributes;
import com.microchip.packslib.packelements.Condition;
import com.microchip.packslib.packelements.ConditionRule;
import com.microchip.packslib.packelements.Device;
import com.microchip.packslib.packelements.InfiniteComponentRecursionException;
import com.microchip.packslib.packelements.Pack;
import com.microchip.packslib.packelements.PackRelease;
import com.microchip.packslib.packelements.PackVersionContext;
import com.microchip.packslib.packelements.PackslibException;
import com.microchip.packslib.packelements.ResourceFile;
import com.microchip.packslib.packelements.RuleAttributes;
import com.microchip.packslib.packutilities.ComponentInformationMatcher;
import com.microchip.packslib.packutilities.ConditionInformationMatcher;
import com.microchip.packslib.packutilities.ConditionValidator;
import com.microchip.packslib.packutilities.DeviceInformationMatcher;
import com.microchip.packslib.packutilities.PackElementMapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComponentHelperService {

    /**
     * Filter values keyed by attribute. It is built from the constructor's list, where a later
     * entry for the same attribute replaces an earlier one, and is then widened in place with
     * device information by updateDeviceInfo and by fixed-version lookups.
     */
    private final Map<FilterAttribute, String> filterCriteriaMap;
    /**
     * Packs keyed by the name normalized with PackElementMapUtils.generateKeyFromInput. It is not
     * final because the single-release constructor replaces it after delegating.
     */
    private Map<String, Pack> packs;
    private final PackVersionContext packVersionContext;
    private final List<PackContext> packContext;
    /**
     * Set to true by updateDeviceInfo and never set back to false, so once set it holds for every
     * later call on this instance.
     */
    private boolean acceptDeprecatedDevice = false;
    /**
     * Device found for the DNAME criterion. While it is null, no condition counts as naming the
     * current device, so deprecation skipping of components is off.
     */
    private Device currentDevice = null;
    /**
     * Stack of the components being resolved, outermost first. It is used to detect a component
     * that depends on itself, directly or through others.
     */
    private final List<Component> chainOfComponents;

    public ComponentHelperService(Map<String, Pack> packs,
            List<FilterCriteria> filterCriteriaList,
            List<PackContext> packContext,
            PackVersionContext packVersionContext) {
        this.packs = packs;
        this.packVersionContext = packVersionContext;
        this.packContext = packContext;
        filterCriteriaMap = new HashMap<>();

        // Each criterion becomes one map entry; with two criteria for the same attribute, the
        // later value wins.
        for (FilterCriteria criteria : filterCriteriaList) {
            filterCriteriaMap.put(criteria.getFilterAttribute(),
                    criteria.getAttributeValue());
        }
        chainOfComponents = new ArrayList<>();
    }

    public ComponentHelperService(PackRelease packRelease,
            List<FilterCriteria> filterCriteriaList,
            List<PackContext> packContext,
            PackVersionContext packVersionContext) {
        // Delegation has to be the first statement, so an empty map is passed here and replaced at
        // the end of this constructor.
        this(new HashMap<>(), filterCriteriaList, packContext, packVersionContext);
        // The release is marked installed because the latest-installed and all-versions lookups
        // only consider installed releases.
        packRelease.updateIsInstalledStatus(true);
        Pack pack = new Pack(packRelease.getName());
        pack.addRelease(packRelease);
        Map<String, Pack> packMap = new HashMap<>();
        packMap.put(PackElementMapUtils.generateKeyFromInput(packRelease.getName()), pack);
        this.packs = packMap;
    }

    /**
     * Returns one result: a MISSING placeholder, the first of several matches flagged
     * MULTIPLE_COMPONENTS_FOUND, or a single match with its dependencies resolved into it.
     */
    public IComponent getComponent() {
        updateDeviceInfo();
        return addAndResolveAllComponents(filterCriteriaMap);

    }

    /**
     * Returns every matching component across the selected releases, without resolving
     * dependencies; each entry is a filtered copy rather than the release's own Component.
     */
    public List<IComponent> getComponentList() {
        updateDeviceInfo();
        List<IComponent> componentList = new ArrayList<>();
        // This is needed to avoid problems with Java list not being covariant
        for (Component component : getComponentList(filterCriteriaMap)) {
            componentList.add(component);
        }
        return componentList;
    }

    /**
     * When the DNAME criterion names a known device, merges that device's information into the
     * filter map, records it as the current device and decides whether deprecated devices are
     * accepted. A name that is not found leaves all state unchanged.
     */
    private void updateDeviceInfo() {
        if (filterCriteriaMap.containsKey(FilterAttribute.DNAME)) {
            // The name is normalized the same way as the device map keys, so the lookup can match.
            String deviceName = PackElementMapUtils.generateKeyFromInput(filterCriteriaMap.get(FilterAttribute.DNAME));
            Device deviceInMemory = getDevice(deviceName);
            if (deviceInMemory != null) {
                DeviceInformationMatcher deviceInformationMatcher
                        = new DeviceInformationMatcher();
                filterCriteriaMap.putAll(deviceInformationMatcher.addDeviceInformation(deviceInMemory));
                currentDevice = deviceInMemory;
                if (shouldAcceptDeprecatedDevices(deviceInMemory)) {
                    acceptDeprecatedDevice = true;
                }
            }
        }
    }

    private boolean shouldAcceptDeprecatedDevices(Device device) {
        // True for the FIXED and ALL contexts whatever the device, and for LATEST only when the
        // device itself is deprecated. For example, a non-deprecated device under LATEST gives
        // false, so components whose conditions name it are skipped wherever that release's copy
        // of the device is deprecated.
        return (device.isDeprecated() && packVersionContext == PackVersionContext.PACKVERSION_LATEST)
                || packVersionContext == PackVersionContext.PACKVERSION_FIXED
                || packVersionContext == PackVersionContext.PACKVERSION_ALL;
    }

    private Map<FilterAttribute, String> getDeviceInfoFromPackRelease(
            Map<FilterAttribute, String> filterCriteriaMap,
            PackRelease packRelease) {
        // Same merge as updateDeviceInfo, but the device is looked up in one given release. The
        // passed map is changed in place and returned, so values put for one release remain for
        // the next unless overwritten.
        if (filterCriteriaMap.containsKey(FilterAttribute.DNAME)) {
            String deviceName = PackElementMapUtils.generateKeyFromInput(filterCriteriaMap.get(FilterAttribute.DNAME));
            Device deviceInMemory = getDevice(deviceName, packRelease);
            if (deviceInMemory != null) {
                DeviceInformationMatcher deviceInformationMatcher
                        = new DeviceInformationMatcher();
                filterCriteriaMap.putAll(deviceInformationMatcher.addDeviceInformation(deviceInMemory));
            }
        }
        return filterCriteriaMap;
    }

    // Only picks 1 device, and only from the latest installed pack. Based on the
    // lastest pack implementation, ideally we should return a list of devices.
    private Device getDevice(String deviceName) {

        // Scans each pack's latest installed release and takes devices only from packs without a
        // replacement. The first device found is kept and is displaced only when it is deprecated
        // and a newer find is not; among equal candidates, the iteration order of packs decides.
        Device result = null;
        for (Pack pack : packs.values()) {
            PackRelease packRelease = (PackRelease) pack.getLatestInstalledRelease();
            if (packRelease != null) {
                Device deviceInMemory = getDevice(deviceName, packRelease);
                if (newDeviceMatchesCriteria(deviceInMemory, result, pack)) {
                    result = deviceInMemory;
                }
            }
        }
        return result;
    }

    private boolean newDeviceMatchesCriteria(Device newDevice, Device currentDevice, Pack pack) {
        // Example: with a deprecated device already chosen, a non-deprecated one from an
        // unreplaced pack replaces it, but another deprecated one does not.
        return deviceIsPartOfAPackWithNoReplacement(newDevice, pack)
                && newDeviceShouldSupersedeCurrentDevice(newDevice, currentDevice);
    }

    private boolean deviceIsPartOfAPackWithNoReplacement(Device newDevice, Pack pack) {
        return newDevice != null && !pack.getReplacement().isPresent();
    }

    private boolean newDeviceShouldSupersedeCurrentDevice(Device newDevice, Device currentDevice) {
        return currentDevice == null || (currentDevice.isDeprecated() && !newDevice.isDeprecated());
    }

    private Device getDevice(String deviceName, PackRelease packRelease) {
        // Returns null when the release has no device under that key; the key must already be
        // normalized.
        Map<String, Device> devicesInPack = packRelease.getDeviceMap();
        return devicesInPack.get(deviceName);
    }

    private List<Component> getComponentList(Map<FilterAttribute, String> filterCriteriaMap) {

        List<Component> filteredComponents;
        switch (packVersionContext) {
            case PACKVERSION_LATEST:
                filteredComponents = getComponentsFromLatestPackVersions(filterCriteriaMap);
                break;
            case PACKVERSION_FIXED:
                filteredComponents = getComponentsFromFixedPackVersions(filterCriteriaMap, packContext);
                break;
            case PACKVERSION_ALL:
                filteredComponents = getComponentsFromAllPackVersions(filterCriteriaMap);
                break;
            // Any context other than the three handled above falls back to latest-version
            // behaviour. This switch mirrors the one in addAndResolveAllComponents.
            default:
                filteredComponents = getComponentsFromLatestPackVersions(filterCriteriaMap);
                break;
        }
        return filteredComponents;
    }

    /*
        This method is used to get components from the latest pack version.
        This method finds components from installed packs only.
     */
    private List<Component> getComponentsFromLatestPackVersions(Map<FilterAttribute, String> filterCriteriaMap) {
        // Only packs that pass the deprecation check contribute, and each one contributes through
        // its latest installed release only.
        List<Component> componentListResult = new ArrayList<>();
        for (Pack pack : packs.values()) {
            if (packMeetsDeprecationCriteria(pack)) {
                PackRelease packRelease = (PackRelease) pack.getLatestInstalledRelease();
                if (packRelease != null) {
                    componentListResult.addAll(
                            getComponentsFromPackRelease(packRelease, filterCriteriaMap));
                }
            }

        }
        return componentListResult;
    }

    /**
     * Equivalent to rejecting only packs that are both deprecated and replaced.
     */
    private boolean packMeetsDeprecationCriteria(Pack pack) {
        // if the pack is not deprecated, then it has not been replaced,
        // and hence this pack is a valid candidate.
        return !pack.isDeprecated()
                // if the pack is deprecated, but has not been replaced,
                // then that is also acceptable.
                || (pack.isDeprecated() && !pack.getReplacement().isPresent());
    }

    /*
        This method is used to find components using pack names and
        versions.
     */
    private List<Component> getComponentsFromFixedPackVersions(
            Map<FilterAttribute, String> filterCriteriaMap,
            List<PackContext> packContextList) {
        // Follows the order of packContextList, so results are grouped in that order, and a pack
        // listed twice contributes twice.
        List<Component> componentListResult = new ArrayList<>();
        for (PackContext currentPackContext : packContextList) {
            String packNameKey = PackElementMapUtils.generateKeyFromInput(currentPackContext.getPackName());
            Pack pack = packs.get(packNameKey);
            if (pack != null) {
                // A pack name that is not in packs, or a version that is not present, is skipped
                // without any error. A LATEST context takes the latest installed release.
                PackRelease packRelease = (PackRelease) (currentPackContext.getPackVersionType() == PackContext.PackVersionType.LATEST
                        ? pack.getLatestInstalledRelease() : pack.getSpecificRelease(currentPackContext.getPackVersion()));
                if (packRelease != null) {
                    // This is put here to make sure we pick up the correct device from the correct pack.
                    filterCriteriaMap = getDeviceInfoFromPackRelease(filterCriteriaMap, packRelease);
                    componentListResult.addAll(
                            getComponentsFromPackRelease(packRelease, filterCriteriaMap));
                }
            }
        }
        return componentListResult;
    }

    /*
        This method is used to get components from all pack
        versions. This method finds components from installed
        packs only.
     */
    private List<Component> getComponentsFromAllPackVersions(Map<FilterAttribute, String> filterCriteriaMap) {
        // Every installed release of every pack contributes, so a component present in several
        // installed versions appears once per version.
        List<Component> componentListResult = new ArrayList<>();
        for (Pack pack : packs.values()) {
            for (PackRelease packRelease : pack.getReleases()) {
                if (packRelease.isInstalled()) {
                    componentListResult.addAll(
                            getComponentsFromPackRelease(packRelease, filterCriteriaMap));
                }
            }
        }
        return componentListResult;
    }

    private List<Component> getComponentsFromPackRelease(PackRelease packRelease,
            Map<FilterAttribute, String> filterCriteriaMap) {

        // For each component: attribute filter, then condition. No condition means the component
        // is kept; a condition ID absent from the release's condition map means it is dropped;
        // otherwise the condition must validate.
        List<Component> filteredComponents = new ArrayList<>();
        for (Component component : packRelease.getComponentList()) {
            ComponentInformationMatcher componentInformationMatcher
                    = new ComponentInformationMatcher();

            if (!componentInformationMatcher.validateComponentAttributes(
                    component, filterCriteriaMap)) {
                continue;
            }

            // Normalized to match the condition map keys; the null check below treats a component
            // without a condition.
            String conditionId
                    = PackElementMapUtils.generateKeyFromInput(component.getCondition());

            Map<String, Condition> conditionMap = packRelease.getConditionMap();

            if (conditionId == null) {
                filteredComponents.add(deepCloneComponent(component, conditionMap));
            } else if (conditionMap.containsKey(conditionId)) {
                ConditionValidator conditionValidator = new ConditionValidator(conditionMap);

                Condition condition = conditionMap.get(conditionId);
                // Deprecation skipping applies only when the condition names the current device,
                // which is therefore non-null here. The device is looked up in this release, so
                // its deprecation status in this release decides.
                if (conditionContainsCurrentDevice(condition)) {
                    String deviceNameKey = PackElementMapUtils.generateKeyFromInput(currentDevice.getName());
                    Device device = getDevice(deviceNameKey, packRelease);
                    if (skipDeviceDueToDeprecation(device)) {
                        continue;
                    }
                }
                if (conditionValidator.validateCondition(condition, filterCriteriaMap)) {
                    filteredComponents.add(
                            deepCloneComponent(component, conditionMap));
                }
            }
        }
        return filteredComponents;
    }

    private boolean skipDeviceDueToDeprecation(Device device) {

        // A device missing from the release never causes a skip.
        return device != null && device.isDeprecated() && !acceptDeprecatedDevice;
    }

    private boolean conditionContainsCurrentDevice(Condition condition) {
        // Require rules are checked first. If none of them name the device, the answer comes from
        // the accept rules, and empty accept rules give false; only these two rule lists are
        // examined.
        if (currentDevice != null) {
            List<ConditionRule> requireRules = condition.getRequireRules();
            if (rulesMatchCriteria(requireRules)) {
                return true;
            }

            List<ConditionRule> acceptRules = condition.getAcceptRules();

            if (!acceptRules.isEmpty()) {
                return rulesContainCurrentDevice(acceptRules);
            }

        }
        return false;
    }

    private boolean rulesMatchCriteria(List<ConditionRule> rules) {
        return !rules.isEmpty() && rulesContainCurrentDevice(rules);
    }

    private boolean rulesContainCurrentDevice(List<ConditionRule> conditionRules) {
        // Both sides are compared after normalization with generateKeyFromInput; a rule without a
        // Dname never matches.
        String currentDeviceName = PackElementMapUtils.generateKeyFromInput(
                currentDevice.getName());

        for (ConditionRule conditionRule : conditionRules) {

            RuleAttributes ruleAttributes = conditionRule.getRuleAttributes();
            String potentialDeviceName = ruleAttributes.getDname();
            if (nameMatches(potentialDeviceName, currentDeviceName)) {
                return true;
            }

        }
        return false;
    }

    private boolean nameMatches(String potentialDeviceName, String currentDeviceName) {
        return potentialDeviceName != null
                && PackElementMapUtils.generateKeyFromInput(potentialDeviceName)
                        .equals(currentDeviceName);
    }

    private Component deepCloneComponent(Component component,
            Map<String, Condition> conditionMap) {
        // Resolution status and dependents are later set on the returned new Component, not on the
        // component object held by the pack release.
        List<IResourceFile> resourceFiles = component.getFileList();

        List<ResourceFile> filteredResourceFiles = filterResourceFiles(resourceFiles, conditionMap);

        return cloneComponent(component,
                filteredResourceFiles);
    }

    private List<ResourceFile> filterResourceFiles(
            List<IResourceFile> resourceFiles,
            Map<String, Condition> conditionMap) {

        // Files without a condition are kept, files whose condition ID is not in the map are
        // dropped, and the rest must validate. Validation uses the filterCriteriaMap field, not
        // the map passed to getComponentsFromPackRelease, so files of dependent components are
        // judged against the instance criteria.
        List<ResourceFile> filteredResourceFiles = new ArrayList<>();

        ConditionValidator conditionValidator = new ConditionValidator(
                conditionMap);

        for (IResourceFile resourceFile : resourceFiles) {

            if (resourceFile.getCondition() == null) {

                filteredResourceFiles.add((ResourceFile) resourceFile);
            } else {
                String resourceFileConditionId = PackElementMapUtils
                        .generateKeyFromInput(resourceFile.getCondition());
                if (conditionMap.containsKey(resourceFileConditionId)) {
                    Condition resourceFileCondition
                            = conditionMap.get(resourceFileConditionId);

                    if (conditionValidator.validateCondition(
                            resourceFileCondition, filterCriteriaMap)) {
                        filteredResourceFiles.add((ResourceFile) resourceFile);
                    }
                }
            }
        }
        return filteredResourceFiles;
    }

    private Component cloneComponent(Component component,
            List<ResourceFile> filteredResourceFiles) {
        // Only the attributes, the filtered files and the pack name, version and vendor are
        // carried into the copy.
        Component filteredComponent = new Component(
                component.getComponentAttributes(),
                filteredResourceFiles);
        filteredComponent.setPackName(component.getPackName());
        filteredComponent.setPackVersion(component.getPackVersion());
        filteredComponent.setPackVendor(component.getPackVendor());
        return filteredComponent;
    }

    private Component addAndResolveAllComponents(Map<FilterAttribute, String> filterCriteriaMap) {


        List<Component> filteredComponents;
        // Same release selection as getComponentList; the number of matches then decides the
        // result.
        switch (packVersionContext) {
            case PACKVERSION_LATEST:
                filteredComponents = getComponentsFromLatestPackVersions(
                        filterCriteriaMap);
                break;
            case PACKVERSION_FIXED:
                filteredComponents = getComponentsFromFixedPackVersions(
                        filterCriteriaMap, packContext);
                break;
            case PACKVERSION_ALL:
                filteredComponents = getComponentsFromAllPackVersions(
                        filterCriteriaMap);
                break;
            default:
                filteredComponents = getComponentsFromLatestPackVersions(
                        filterCriteriaMap);
                break;
        }
        if (filteredComponents.isEmpty()) {
            // No match gives a placeholder with null attributes and a null file list.
            Component componentResult = new Component(null, null);
            componentResult.setResolutionStatus(ComponentResolutionStatus.MISSING);
            return componentResult;

        } else if (filteredComponents.size() > 1) {
            // With several matches, the first in selection order is returned and its dependencies
            // are not resolved.
            Component component = filteredComponents.get(0);
            component.setResolutionStatus(ComponentResolutionStatus.MULTIPLE_COMPONENTS_FOUND);
            return component;
        } else if (filteredComponents.size() == 1) {
            Component component = filteredComponents.get(0);

            ComponentInformationMatcher componentInformationMatcher = new ComponentInformationMatcher();

            // Example: A needs B and B needs A. Resolving A pushes A, resolving B pushes B, then
            // B's dependency A is found on the stack and the exception is thrown. Presence is
            // judged by ComponentInformationMatcher, since every match is a fresh copy.
            if (componentInformationMatcher.componentIsAlreadyPresent(chainOfComponents, component)) {
                throw new InfiniteComponentRecursionException();
            }
            chainOfComponents.add(component);
            List<Component> resolvedDependentComponents = resolveDependentComponents(component, filterCriteriaMap);

            // need to set the default. If one dependecy doesn't not resolve, then it cascades throught the tree

            component.setResolutionStatus(ComponentResolutionStatus.RESOLVED);
            // The component is downgraded to UNRESOLVED by any dependent that is not RESOLVED. For
            // example, if A depends on B and C and C is MISSING, A becomes UNRESOLVED even though
            // B resolved, and A's own parent is then downgraded too.
            for (Component resolvedComponent : resolvedDependentComponents) {

                component.addDependentComponent(resolvedComponent);
                if (resolvedComponent.getResolutionStatus() != ComponentResolutionStatus.RESOLVED) {
                    component.setResolutionStatus(ComponentResolutionStatus.UNRESOLVED);
                }
            }
            // Pops this component so that siblings sharing a dependency are not mistaken for a
            // cycle. For example, if A needs B and C and both need D, D is pushed and popped each
            // time.
            chainOfComponents.remove(chainOfComponents.size() - 1);
            return component;

        }
            return null;

    }

    /*
        This method returns the list of solved dependent componets. This uses information from
        the component that is being resolved.
    */
    private List<Component> resolveDependentComponents(Component component,
            Map<FilterAttribute, String> filterCriteriaMap) {

        // The condition is read from the component's own pack and version, so dependencies are
        // looked up in the release where the component was found.
        String packName = component.getPackName();
        String packVersion = component.getPackVersion();

        Pack pack = packs.get(PackElementMapUtils.generateKeyFromInput(packName));
        PackRelease packRelease = (PackRelease) pack.getSpecificRelease(packVersion);

        String conditionId = PackElementMapUtils.generateKeyFromInput(component.getCondition());
        Map<String, Condition> conditionMap = packRelease.getConditionMap();

        // No condition means no dependencies. A condition ID missing from the release is an error
        // here, although the same case only drops a component during filtering.
        if (conditionId == null) {
            return Collections.emptyList();
        } else if (!conditionMap.containsKey(conditionId)) {
            throw new PackslibException("Invalid condition ID for component");
        }
        Condition condition = conditionMap.get(conditionId);

        ComponentInformationMatcher componentInformationMatcher = new ComponentInformationMatcher();
        ConditionInformationMatcher conditionInformationMatcher = new ConditionInformationMatcher();
        // Each rule returned by ConditionInformationMatcher describes one required component and
        // leads to one recursive lookup.
        List<ConditionRule> dependentComponentFilterInformationList = conditionInformationMatcher.getDependentComponentsRules(
                condition);

        List<Component> dependentComponents = new ArrayList<>();
        for (ConditionRule conditionRule : dependentComponentFilterInformationList) {
            ComponentAttributes componentAttributes = conditionRule.getComponentAttributes();

            // A new map for each rule: rule-related entries from the caller's criteria go in
            // first, then the rule's component attributes, which win on any shared key.
            Map<FilterAttribute, String> dependentComponentFilterCriteriaMap = new HashMap<>();

            dependentComponentFilterCriteriaMap.putAll(conditionInformationMatcher.extractRuleAttributesFromFilterCriteriaMap(filterCriteriaMap));
            dependentComponentFilterCriteriaMap.putAll(componentInformationMatcher.createFilterFromComponentAttributes(componentAttributes));

            // Recursion uses the same resolution, so each dependent is itself MISSING,
            // MULTIPLE_COMPONENTS_FOUND or resolved with its own dependents, and it shares this
            // instance's stack.
            dependentComponents.add(addAndResolveAllComponents(dependentComponentFilterCriteriaMap));
        }

        return dependentComponents;
    }
}
