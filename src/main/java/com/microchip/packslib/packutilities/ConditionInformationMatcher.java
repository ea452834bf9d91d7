package com.microchip.packslib.packutilities;

import com.microchip.packslib.FilterAttribute;
import com.microchip.packslib.packelements.Condition;
import com.microchip.packslib.packelements.ConditionRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class extracts the dependent component rules of conditions, and the rule attributes from filter criteria.
 * 
 *
 */
public class ConditionInformationMatcher {

  /**
   * Gets the dependent components rules from the require rules of the condition. A rule is only added to the list if its component attributes are not
   * missing condition attributes.
   *
   * @param condition the condition
   * @return the dependent components rules
   */
  public List<ConditionRule> getDependentComponentsRules(Condition condition) {
    List<ConditionRule> conditionRuleList = new ArrayList<>();

    List<ConditionRule> requireRules = condition.getRequireRules();
    for (ConditionRule conditionRule : requireRules) {
      // Only require rules are considered; accept and deny rules are ignored.
      // getComponentAttributes must not return null for any require rule.
      if (!conditionRule.getComponentAttributes().isMissingConditionAttributes()) {
        conditionRuleList.add(conditionRule);
      }
    }
    return conditionRuleList;
  }

  /**
   * Extract rule attributes from <code> FilterAttributesMap</code> containing keys and values for filtering.
   *
   * @param filterCriteriaMap the filter criteria map
   * @return rule attributes map
   */
  public Map<FilterAttribute, String> extractRuleAttributesFromFilterCriteriaMap(Map<FilterAttribute, String> filterCriteriaMap) {


    // A new extractor is built on each call, so no state is kept between calls.
    RuleAttributesExtractor ruleAttributesExtractor = new RuleAttributesExtractor(filterCriteriaMap);

    return ruleAttributesExtractor.extractRuleAttributes();
  }


}
