/*
 * Holds one condition as an id, a description and three lists of ConditionRule grouped as accept,
 * require and deny. Each list is stored by reference and returned as is from its getter, and no
 * null check is made. Nothing in this type evaluates the rules.
 */
package com.microchip.packslib.packelements;

import java.util.List;

public class Condition {

    private final String conditionId;
    private final String conditionDescription;
    private final List<ConditionRule> acceptRules;
    private final List<ConditionRule> requireRules;
    private final List<ConditionRule> denyRules;

    public Condition(String conditionId, String conditionDescription,
            List<ConditionRule> acceptRules, List<ConditionRule> requireRules,
            List<ConditionRule> denyRules) {

        this.conditionId = conditionId;
        this.conditionDescription = conditionDescription;
        this.acceptRules = acceptRules;
        this.requireRules = requireRules;
        this.denyRules = denyRules;

    }

    public String getConditionId() {
        return conditionId;
    }

    public String getConditionDescription() {
        return conditionDescription;
    }

    public List<ConditionRule> getAcceptRules() {
        return acceptRules;
    }

    public List<ConditionRule> getRequireRules() {
        return requireRules;
    }

    public List<ConditionRule> getDenyRules() {
        return denyRules;
    }
}
