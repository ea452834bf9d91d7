/*
 * Copies a fixed set of sixteen attributes, covering device, pack and toolchain keys, from a
 * filter-criteria map into a separate result map and leaves all other keys out. The source map is
 * only read, through the reference given to the constructor. The result is one field filled by
 * extractRuleAttributes and returned directly, so repeated calls build on the same map.
 */
package com.microchip.packslib.packutilities;

import com.microchip.packslib.FilterAttribute;

import java.util.HashMap;
import java.util.Map;

/**
 * From filter criterion extract pack rule Attributes
 */
public class RuleAttributesExtractor {

    /**
     * Filled only by put, never cleared: a second call overwrites keys still present in the source
     * with their current values but keeps any key since removed from the source.
     */
    private final Map<FilterAttribute, String> ruleAttributesFilterCriteriaMap = new HashMap<>();
    private final Map<FilterAttribute, String> filterCriteriaMap;

    public RuleAttributesExtractor(Map<FilterAttribute, String> filterCriteriaMap) {
        this.filterCriteriaMap = filterCriteriaMap;
    }

    /**
     * The sixteen calls are independent and their order does not affect the result; the returned
     * map is the internal field itself, so changes a caller makes to it remain in later results.
     */
    public Map<FilterAttribute, String> extractRuleAttributes() {
        extractRuleAttributesFromFilterCriteria(FilterAttribute.DFAMILY);
        extractRuleAttributesFromFilterCriteria(FilterAttribute.DSUBFAMILY);
        extractRuleAttributesFromFilterCriteria(FilterAttribute.DVARIANT);
        extractRuleAttributesFromFilterCriteria(FilterAttribute.DVENDOR);
        extractRuleAttributesFromFilterCriteria(FilterAttribute.DNAME);
        extractRuleAttributesFromFilterCriteria(FilterAttribute.PNAME);
        extractRuleAttributesFromFilterCriteria(FilterAttribute.DCORE);
        extractRuleAttributesFromFilterCriteria(FilterAttribute.DFPU);
        extractRuleAttributesFromFilterCriteria(FilterAttribute.DMPU);
        extractRuleAttributesFromFilterCriteria(FilterAttribute.DTZ);
        extractRuleAttributesFromFilterCriteria(FilterAttribute.DSECURE);
        extractRuleAttributesFromFilterCriteria(FilterAttribute.DDSP);
        extractRuleAttributesFromFilterCriteria(FilterAttribute.DENDIAN);
        extractRuleAttributesFromFilterCriteria(FilterAttribute.TCOMPILER);
        extractRuleAttributesFromFilterCriteria(FilterAttribute.TOPTIONS);
        extractRuleAttributesFromFilterCriteria(FilterAttribute.TOUTPUT);
        return ruleAttributesFilterCriteriaMap;
    }

    private void extractRuleAttributesFromFilterCriteria(FilterAttribute filterAttribute) {
        // containsKey, not a null check on get, decides copying, so a key mapped to null is copied
        // with a null value, while an absent key is not added.
        if (filterCriteriaMap.containsKey(filterAttribute)) {
            ruleAttributesFilterCriteriaMap.put(filterAttribute, filterCriteriaMap.get(filterAttribute));
        }
    }
}
