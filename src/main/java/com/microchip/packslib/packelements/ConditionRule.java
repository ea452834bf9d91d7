/*
 * Pairs a rule's RuleAttributes with the ComponentAttributes it describes and the id of a
 * referenced condition. All three are set once in the constructor without checks, so any of them
 * may be null.
 */
package com.microchip.packslib.packelements;

public class ConditionRule {

    private final RuleAttributes ruleAttributes;
    private final ComponentAttributes componentAttributes;
    private final String referenceCondition;

    public ConditionRule(RuleAttributes ruleAttributes, ComponentAttributes componentAttributes, String referenceCondition) {
        this.ruleAttributes = ruleAttributes;
        this.componentAttributes = componentAttributes;
        this.referenceCondition = referenceCondition;
    }

    public RuleAttributes getRuleAttributes() {
        return ruleAttributes;
    }

    public ComponentAttributes getComponentAttributes() {
        return componentAttributes;
    }

    public String getReferenceCondition() {
        return referenceCondition;
    }

}
