package com.microchip.packslib.packutilities;

import com.microchip.packslib.FilterAttribute;
import com.microchip.packslib.packelements.Condition;
import com.microchip.packslib.packelements.ConditionRule;
import com.microchip.packslib.packelements.InfiniteConditionRecursionException;
import com.microchip.packslib.packelements.RuleAttributes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is the class that validates pack conditions against filter criteria, resolving reference conditions through a condition map.
 * 
 *
 */

public class ConditionValidator {

  /**
   * Keys must be in the form PackElementMapUtils.generateKeyFromInput produces. Otherwise
   * reference lookups below miss, and the rule fails.
   */
  private final Map<String, Condition> conditionMap;

  /** Condition IDs on the current reference condition chain. Used to detect infinite recursion. */
  private final List<String> conditionIdChain;

  /**
   * Constructor.
   *
   * @param conditionMap the condition map
   */
  public ConditionValidator(Map<String, Condition> conditionMap) {
    this.conditionMap = conditionMap;
    // Shared by all nested calls on this instance. One validator must not run validateCondition
    // from several threads at once, or their chains would mix.
    this.conditionIdChain = new ArrayList<>();
  }

  /**
   * Validate condition. Method used for public use.
   *
   * @param condition the condition to validate
   * @param filterCriteriaMap the filter criteria map
   * @return true, if condition is valid
   */
  public boolean validateCondition(Condition condition, Map<FilterAttribute, String> filterCriteriaMap) {

    // check for infinite recursion in reference conditions.
    if (conditionIdChain.contains(condition.getConditionId())) {
      // A reference loop such as A -> B -> A throws here instead of recursing until the stack
      // overflows. Reaching the same condition on two separate, non-nested branches is allowed,
      // because ids are removed on return.
      throw new InfiniteConditionRecursionException(condition.getConditionId());
    }

    // Added before the rules run so that reference conditions reached from this condition see it
    // in the chain, and removed once the result is known.
    conditionIdChain.add(condition.getConditionId());

    // validate condition
    boolean validationResult;
    try {
      validationResult = validateDenyRules(condition.getDenyRules(), filterCriteriaMap) == false
          && validateAcceptRules(condition.getAcceptRules(), filterCriteriaMap) && validateRequireRules(condition.getRequireRules(), filterCriteriaMap);
    } finally {
      // remove last element from chain, also when a rule throws.
      conditionIdChain.remove(conditionIdChain.size() - 1);
    }

    // Valid means no deny rule matched, at least one accept rule matched or there are none, and
    // every require rule matched. Deny is evaluated first, so a deny match skips the accept and
    // require rules and their references.
    return validationResult;
  }

  /**
   * Checks to see if patterns in accept rules match filter criteria. At least one attribute set must match the user's filter criteria for the
   * accept rule to succeed. If there are no rules, this method assumes validation succeeds.
   * 
   * @param acceptRules the list containing all accept rules to filter
   * @param filterCriteriaMap the filter criteria map
   * @return true, if successful
   */
  private boolean validateAcceptRules(List<ConditionRule> acceptRules, Map<FilterAttribute, String> filterCriteriaMap) {

    // No accept rules places no restriction.
    if (acceptRules.isEmpty()) {
      return true;
    }

    // Rules are tried in order. After the first match, the later rules and their reference
    // conditions are not visited.
    for (ConditionRule conditionRule : acceptRules) {
      // if any of the accept rules match, return true. If none match, return false.
      if (validateConditionRule(conditionRule, filterCriteriaMap)) {
        return true;
      }
    }


    return false;
  }

  /**
   * Checks to see if patterns in require rules match filter criteria. All attributes need to match the filter criteria. If there are no rules, this
   * method assumes validation succeeds.
   *
   * @param requireRules the list containing all required rules to filter
   * @param filterCriteriaMap the filter criteria map
   * @return true, if true if all attributes match the filter criteria or there are no attributes.
   */
  private boolean validateRequireRules(List<ConditionRule> requireRules, Map<FilterAttribute, String> filterCriteriaMap) {

    // No require rules places no restriction.
    if (requireRules.isEmpty()) {
      return true;
    }

    for (ConditionRule conditionRule : requireRules) {
      // if any of the require rules fails, return false. If all match, return true.
      if (!validateConditionRule(conditionRule, filterCriteriaMap)) {
        return false;
      }
    }


    return true;
  }


  /**
   * Checks to see if patterns in deny rules matches filter criteria. If ANY deny rule matches, it will return true immediately, invalidating the
   * validateCondition method. If there are no rules, this method returns false.
   *
   * @param denyRules the list containing all deny rules to filter
   * @param filterCriteriaMap the filter criteria map
   * @return true, if at least one deny rule matches the filter condition
   */
  private boolean validateDenyRules(List<ConditionRule> denyRules, Map<FilterAttribute, String> filterCriteriaMap) {

    // No deny rules means nothing is denied. The caller negates this result.
    if (denyRules.isEmpty()) {
      return false;
    }

    for (ConditionRule conditionRule : denyRules) {
      // if any of the deny rules match, return true. If none match, return false.
      if (validateDenyConditionRule(conditionRule, filterCriteriaMap)) {
        return true;
      }
    }


    return false;
  }

  /**
   * Validate condition rule. A rule is valid if the rule attributes (if exist) match the filter criteria and the reference condition (if exists) is
   * valid for the filter criteria. A non-null rule attribute whose filter criteria is missing does not match.
   *
   * @param conditionRule the condition rule
   * @param filterCriteriaMap the filter criteria map
   * @return true, if the ConditionRule is valid.
   */
  private boolean validateConditionRule(ConditionRule conditionRule, Map<FilterAttribute, String> filterCriteriaMap) {
    // Check rule attributes validity (if exists)
    RuleAttributes ruleAttributes = conditionRule.getRuleAttributes();
    boolean isValid = true;

    // A rule without attributes passes this step and depends on its reference alone. A rule with
    // neither attributes nor a reference is valid.
    if (ruleAttributes != null) {
      isValid = validateRuleAttributes(ruleAttributes, filterCriteriaMap);
    }

    // Check reference condition validity

    if (isValid && conditionRule.getReferenceCondition() != null) {

      // The reference is only followed when the attributes matched. An id missing from
      // conditionMap makes the rule fail rather than being ignored.
      String referenceConditionId = PackElementMapUtils.generateKeyFromInput(conditionRule.getReferenceCondition());

      if (conditionMap.containsKey(referenceConditionId)) {
        Condition referenceCondition = conditionMap.get(referenceConditionId);
        // Recurses through validateCondition, which records the referenced id for loop detection.
        return validateCondition(referenceCondition, filterCriteriaMap);
      } else {
        // invalid reference condition, return false.
        return false;
      }
    }

    return isValid; // If reference condition doesn't exist we return the result. If the reference condition exists we need to check the result of that
                    // method.

  }

  /**
   * Validate rule attributes. Returns true if each rule attribute is null or matches the corresponding filter attribute.
   *
   * @param ruleAttributes the rule attributes
   * @param filterCriteriaMap the filter criteria map
   * @return true, if rule attributes are valid
   */
  private boolean validateRuleAttributes(RuleAttributes ruleAttributes, Map<FilterAttribute, String> filterCriteriaMap) {

    // Check to see if filterCriteriaMap contains the rule attributes, and match them if it does.
    return validateRuleAttribute(ruleAttributes.getDname(), FilterAttribute.DNAME, filterCriteriaMap)
        && validateRuleAttribute(ruleAttributes.getTcompiler(), FilterAttribute.TCOMPILER, filterCriteriaMap)
        && validateRuleAttribute(ruleAttributes.getDvendor(), FilterAttribute.DVENDOR, filterCriteriaMap)
        && validateRuleAttribute(ruleAttributes.getDfamily(), FilterAttribute.DFAMILY, filterCriteriaMap)
        && validateRuleAttribute(ruleAttributes.getDsubFamily(), FilterAttribute.DSUBFAMILY, filterCriteriaMap)
        && validateRuleAttribute(ruleAttributes.getDvariant(), FilterAttribute.DVARIANT, filterCriteriaMap)
        && validateRuleAttribute(ruleAttributes.getPname(), FilterAttribute.PNAME, filterCriteriaMap)
        && validateRuleAttribute(ruleAttributes.getDcore(), FilterAttribute.DCORE, filterCriteriaMap)
        && validateRuleAttribute(ruleAttributes.getDfpu(), FilterAttribute.DFPU, filterCriteriaMap)
        && validateRuleAttribute(ruleAttributes.getDmpu(), FilterAttribute.DMPU, filterCriteriaMap)
        && validateRuleAttribute(ruleAttributes.getDtz(), FilterAttribute.DTZ, filterCriteriaMap)
        && validateRuleAttribute(ruleAttributes.getDsecure(), FilterAttribute.DSECURE, filterCriteriaMap)
        && validateRuleAttribute(ruleAttributes.getDdsp(), FilterAttribute.DDSP, filterCriteriaMap)
        && validateRuleAttribute(ruleAttributes.getDendian(), FilterAttribute.DENDIAN, filterCriteriaMap)
        && validateRuleAttribute(ruleAttributes.getToptions(), FilterAttribute.TOPTIONS, filterCriteriaMap)
        && validateRuleAttribute(ruleAttributes.getToutput(), FilterAttribute.TOUTPUT, filterCriteriaMap);

  }

  /**
   * Validate a single rule attribute. A non null rule attribute is valid only if the corresponding filter criteria value matches it using pattern
   * matching (which includes string matching).
   * 
   * @param attributeValue the attribute value
   * @param filterAttribute the filter attribute
   * @param filterCriteriaMap the filter criteria map
   * @return true if the rule attribute is validated
   */
  private boolean validateRuleAttribute(String attributeValue, FilterAttribute filterAttribute, Map<FilterAttribute, String> filterCriteriaMap) {

    // if the rule attribute is null validation passes. If the filter criteria is missing, a non null attribute fails.
    if (attributeValue != null) {
      // Missing criteria stay null, which isPatternMatching treats as no match. For example, a
      // rule naming a device name fails when no device name is given in the filter map.
      String filterCriteriaValue = null;


      if (filterCriteriaMap.containsKey(filterAttribute)) {
        filterCriteriaValue = filterCriteriaMap.get(filterAttribute);
      }

      // The criteria value is the pattern and the rule attribute is the text it is matched
      // against.
      if (!isPatternMatching(attributeValue, filterCriteriaValue)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Validate deny condition rule. DenyRule can be either invalidation method 1: matches a rule attribute value and filter criteria, invalidation of
   * method 2: the reference condition can be validated with the filter criteria.
   *
   * @param conditionRule the condition rule
   * @param filterCriteriaMap the filter criteria map
   * @return true, if successful
   */
  private boolean validateDenyConditionRule(ConditionRule conditionRule, Map<FilterAttribute, String> filterCriteriaMap) {

    // Check rule attributes validity (if exists)
    RuleAttributes ruleAttributes = conditionRule.getRuleAttributes();

    if (ruleAttributes != null) {

      // In deny rules, one matching attribute is enough. Accept and require rules need every
      // non-null attribute to match.
      boolean matchedAtLeastOne = validateDenyRuleAttributes(ruleAttributes, filterCriteriaMap);
      if (matchedAtLeastOne) {
        return true;
      }
    }

    // Reached when the rule has no attributes or none of them matched. The rule then denies only
    // through its reference.
    if (conditionRule.getReferenceCondition() != null) {

      String referenceConditionId = PackElementMapUtils.generateKeyFromInput(conditionRule.getReferenceCondition());

      if (conditionMap.containsKey(referenceConditionId)) {
        Condition referenceCondition = conditionMap.get(referenceConditionId);
        // The rule denies when the referenced condition as a whole validates.
        return validateCondition(referenceCondition, filterCriteriaMap);
      } else {
        // invalid reference condition, return false.
        return false;
      }
    }

    // A rule with no matching attribute and no reference never denies.
    return false;
  }

  /**
   * Validate deny rule attributes. Returns true if any filter criteria matches the corresponding rule attribute. Null rule attributes and missing
   * filter criteria never match.
   *
   * @param ruleAttributes the rule attributes
   * @param filterCriteriaMap the filter criteria map
   * @return true if any filter attributes match any rule attributes.
   */
  private boolean validateDenyRuleAttributes(RuleAttributes ruleAttributes, Map<FilterAttribute, String> filterCriteriaMap) {
    // Check to see if filterCriteriaMap contains the rule attributes, and match them if it does.
    return (validateDenyRuleAttribute(ruleAttributes.getDname(), FilterAttribute.DNAME, filterCriteriaMap)
        || validateDenyRuleAttribute(ruleAttributes.getTcompiler(), FilterAttribute.TCOMPILER, filterCriteriaMap)
        || validateDenyRuleAttribute(ruleAttributes.getDvendor(), FilterAttribute.DVENDOR, filterCriteriaMap)
        || validateDenyRuleAttribute(ruleAttributes.getDfamily(), FilterAttribute.DFAMILY, filterCriteriaMap)
        || validateDenyRuleAttribute(ruleAttributes.getDsubFamily(), FilterAttribute.DSUBFAMILY, filterCriteriaMap)
        || validateDenyRuleAttribute(ruleAttributes.getDvariant(), FilterAttribute.DVARIANT, filterCriteriaMap)
        || validateDenyRuleAttribute(ruleAttributes.getPname(), FilterAttribute.PNAME, filterCriteriaMap)
        || validateDenyRuleAttribute(ruleAttributes.getDcore(), FilterAttribute.DCORE, filterCriteriaMap)
        || validateDenyRuleAttribute(ruleAttributes.getDfpu(), FilterAttribute.DFPU, filterCriteriaMap)
        || validateDenyRuleAttribute(ruleAttributes.getDmpu(), FilterAttribute.DMPU, filterCriteriaMap)
        || validateDenyRuleAttribute(ruleAttributes.getDtz(), FilterAttribute.DTZ, filterCriteriaMap)
        || validateDenyRuleAttribute(ruleAttributes.getDsecure(), FilterAttribute.DSECURE, filterCriteriaMap)
        || validateDenyRuleAttribute(ruleAttributes.getDdsp(), FilterAttribute.DDSP, filterCriteriaMap)
        || validateDenyRuleAttribute(ruleAttributes.getDendian(), FilterAttribute.DENDIAN, filterCriteriaMap)
        || validateDenyRuleAttribute(ruleAttributes.getToptions(), FilterAttribute.TOPTIONS, filterCriteriaMap)
        || validateDenyRuleAttribute(ruleAttributes.getToutput(), FilterAttribute.TOUTPUT, filterCriteriaMap));

  }

  /**
   * Validate deny rule attribute. Only if the filter criteria value matches the rule attribute value do we return true.
   *
   * @param attributeValue the attribute value
   * @param filterAttribute the filter attribute
   * @param filterCriteriaMap the filter criteria map
   * @return true, if successful
   */
  private boolean validateDenyRuleAttribute(String attributeValue, FilterAttribute filterAttribute, Map<FilterAttribute, String> filterCriteriaMap) {
    // if the attribute value is null or the filter criteria key does not exist return false.
    if (attributeValue != null) {
      String filterCriteriaValue = null;


      // A null rule attribute or absent criteria never matches, so it cannot deny.
      if (filterCriteriaMap.containsKey(filterAttribute)) {
        filterCriteriaValue = filterCriteriaMap.get(filterAttribute);
      }

      if (isPatternMatching(attributeValue, filterCriteriaValue)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Checks if pattern matching string values.
   * 
   * @param attributeValue is the value found from a pdsc file
   * @param filterCriteriaValue is the filter criteria to match against
   * @return true, if pattern matching produces a match
   */
  private boolean isPatternMatching(String attributeValue, String filterCriteriaValue) {
    // If filter criteria key does not exist, return false.

    if (filterCriteriaValue == null) {
      // Absent criteria never match, whatever the attribute value.
      return false;
    }
    // Compile regular expression. (user could provide glob wildcards in filter criteria value)
    String pattern;

    // if filter criteria doesn't have pattern matching characters, the values must be equal
    if (!filterCriteriaValue.contains("*") && !filterCriteriaValue.contains("[") && !filterCriteriaValue.contains("?")) {
      // Without *, [ or ?, the comparison is exact and case-sensitive. For example, "ARMCM3"
      // matches only "ARMCM3".
      return filterCriteriaValue.equals(attributeValue);
    } else {
      // The criteria value is a glob: "*" stands for any text, "?" for one character and
      // "[...]" for one of a set. Other regex characters are escaped.
      pattern = filterCriteriaValue.replaceAll("[\\\\.^$|+(){}]", "\\\\$0").replace("*", ".*").replace("?", ".");
    }

    // Compiled on every call. A malformed pattern such as "[abc" throws PatternSyntaxException.
    Pattern compiledPattern = Pattern.compile(pattern);

    // Match filter criteria with attribute
    Matcher matcher = compiledPattern.matcher(attributeValue);
    // The whole attribute must match, so "ARMCM*" matches "ARMCM3" but not "xARMCM3".
    return matcher.matches();
  }


}
