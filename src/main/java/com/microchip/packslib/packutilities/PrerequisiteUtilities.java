/*
 * Decides whether a component at a given version satisfies a prerequisite list. Entries whose
 * component name matches case-insensitively are gathered, and one accepting the version through
 * isVersionMatching is enough. With no matching entry the result is false, except for a single
 * literal component and pack name pair.
 */
package com.microchip.packslib.packutilities;

import com.microchip.packslib.IPrerequisite;

import java.util.ArrayList;
import java.util.List;

public class PrerequisiteUtilities {

    /**
     * Passes an empty pack name, so the compatibility exception can never apply through this
     * overload.
     */
    public static boolean meetsPrerequisitesForComponent(List<IPrerequisite> preRequisiteList, String component, String version) {
        return meetsPrerequisitesForComponent(preRequisiteList, component, version, "");
    }

    public static boolean meetsPrerequisitesForComponent(List<IPrerequisite> preRequisiteList, String component, String version, String packName) {
        boolean matchFound = false;
        // A null component or version gives false before the list is read.
        if (component == null || version == null) {
            return matchFound;
        }

        List<IPrerequisite> matchingPreRequisiteList = getPrerequisiteByComponent( preRequisiteList, component);
        if (matchingPreRequisiteList.isEmpty()) {
            // no prerequisite for the component; only the known compatibility exception is accepted
            matchFound = isCompatibilityException(component, packName);
        } else {
            // Stops at the first entry whose version check accepts; later entries are not
            // consulted.
            for (IPrerequisite prerequisite : matchingPreRequisiteList) {
                if (prerequisite.isVersionMatching(version)) {
                    matchFound = true;
                    break;
                }
            }
        }

        return matchFound;
    }

    private static List<IPrerequisite> getPrerequisiteByComponent(List<IPrerequisite> preRequisiteList, String component) {
        List<IPrerequisite> matchingPreRequisiteList = new ArrayList<>();

        for (IPrerequisite prerequisite : preRequisiteList) {
            // A case-insensitive comparison, so "abc" matches "ABC"; an entry with a null
            // component never matches.
            if (component.equalsIgnoreCase(prerequisite.getComponent())) {
                matchingPreRequisiteList.add(prerequisite);
            }
        }

        return matchingPreRequisiteList;
    }

    private static boolean isCompatibilityException(String component, String packName) {
        if (packName == null || packName.isEmpty()) {
            return false;
        }
        // Both names must match exactly, including case; any other pair, or an empty or null pack
        // name, yields false.
        return "MPLAB X IDE".equals(component) && "CMSIS".equals(packName);
    }

}
