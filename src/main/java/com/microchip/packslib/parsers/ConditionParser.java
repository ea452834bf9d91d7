/*
 * Converts the condition elements found under one DOM node into Condition objects. parseConditions
 * finds the first conditions child, passes each condition child to parseCondition, and collects
 * the results. parseCondition reads the id and description and groups the accept, require and deny
 * children, each of which parseRule turns into a ConditionRule. A ConditionRule holds the rule's
 * RuleAttributes, its ComponentAttributes and an optional referenced condition id. The only state
 * is the node given at construction, so each parseConditions call reads the DOM again and builds
 * new objects.
 */
package com.microchip.packslib.parsers;

import com.microchip.crownking.FDOM;
import com.microchip.packslib.packelements.ComponentAttributes;
import com.microchip.packslib.packelements.Condition;
import com.microchip.packslib.packelements.ConditionRule;
import com.microchip.packslib.packelements.RuleAttributes;
import com.microchip.packslib.packutilities.PackslibLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.w3c.dom.Node;

public class ConditionParser {

    //Condition attributes
    private static final String CONDITION_ID = "id";
    //Condition elements
    private static final String CONDITION_DESCRIPTION = "description";
    //Condition rule elements to be grouped
    private static final String RULE_ACCEPT = "accept";
    /**
     * These are element names. Each matching child of a condition becomes one rule in the list of
     * that kind.
     */
    private static final String RULE_REQUIRE = "require";
    private static final String RULE_DENY = "deny";

    //Rule individual attributes
    //RuleAttributes
    private static final String RULE_DFAMILY = "Dfamily";
    /**
     * These are attribute names on a rule element and are matched exactly as written, including
     * case.
     */
    private static final String RULE_DSUBFAMILY = "DsubFamily";
    private static final String RULE_DVARIANT = "Dvariant";
    private static final String RULE_DVENDOR = "Dvendor";
    private static final String RULE_DNAME = "Dname";
    private static final String RULE_PNAME = "Pname";
    private static final String RULE_DCORE = "Dcore";
    private static final String RULE_DFPU = "Dfpu";
    private static final String RULE_DMPU = "Dmpu";
    private static final String RULE_DTZ = "Dtz";
    private static final String RULE_DSECURE = "Dsecure";
    private static final String RULE_DDSP = "Ddsp";
    private static final String RULE_DENDIAN = "Dendian";

    //CompilerAttributes
    private static final String COMPILER_TCOMPILER = "Tcompiler";
    /**
     * Compiler attributes are read from the same rule element and are stored in RuleAttributes,
     * not in a separate object.
     */
    private static final String COMPILER_TOPTIONS = "Toptions";
    private static final String COMPILER_TOUTPUT = "Toutput";

    //ComponentAttributes
    private static final String COMPONENT_CVENDOR = "Cvendor";
    /**
     * These are also read from the rule element and go into ComponentAttributes.
     */
    private static final String COMPONENT_CBUNDLE = "Cbundle";
    private static final String COMPONENT_CCLASS = "Cclass";
    private static final String COMPONENT_CGROUP = "Cgroup";
    private static final String COMPONENT_CSUB = "Csub";
    private static final String COMPONENT_CVARIANT = "Cvariant";
    private static final String COMPONENT_CVERSION = "Cversion";
    private static final String COMPONENT_CAPIVERSION = "Capiversion";

    //Condition reference as an attribute in a Rule element
    private static final String REFERENCE_CONDITION = "condition";

    /**
     * CONDITION has the same text as REFERENCE_CONDITION. Here it names the child elements of
     * conditions, while REFERENCE_CONDITION names an attribute on a rule.
     */
    private static final String CONDITIONS = "conditions";
    private static final String CONDITION = "condition";

    /**
     * The node under which the conditions element is searched for. It is never reassigned, so
     * every parse starts from the same node.
     */
    private final Node pdscNode;

    /**
     * Only stores the node; no parsing happens until parseConditions is called.
     */
    public ConditionParser(Node pdscNode) {
        this.pdscNode = pdscNode;
    }

    /**
     * Method to parse Conditions
     *
     * @return List of Condition objects
     */
    public List<Condition> parseConditions() {
        // The list is always returned and never null. It stays empty when there is no conditions
        // element or no condition has an id.
        List<Condition> conditionList = new ArrayList<>();
        // Only the first conditions child is used; any later conditions elements are ignored.
        Node conditionsNode = FDOM.first(pdscNode, CONDITIONS);
        if (conditionsNode != null) {
            for (Node conditionNode : FDOM.children(conditionsNode, CONDITION)) {
                Condition condition = parseCondition(conditionNode);
                // parseCondition returns null only for a condition without an id. Such conditions
                // are left out, so the list can be shorter than the number of condition elements.
                if (condition != null) {
                    conditionList.add(condition);
                }
            }
        }
        return conditionList;
    }

    /**
     * Method to parse a Condition element
     *
     * @param conditionNode the condition node whose contents are parsed
     * @return a Condition object
     */
    private Condition parseCondition(Node conditionNode) {

        // null is passed as the default to get2, so a missing id surfaces as null and is caught by
        // the check below.
        final String defaultValue = null;

        //Obtain Condition ID
        String conditionId = FDOM.get2(conditionNode, CONDITION_ID, defaultValue);
        // A condition without an id is logged at severe level and skipped rather than stopping the
        // parse of the other conditions.
        if (conditionId == null) {
            Logger loggerInstance = PackslibLogger.getInstance().getLogger();
            loggerInstance.severe("Condition missing ID!");
            return null;
        }

        //Obtain Condition Description
        Node conditionDescriptionNode = FDOM.first(conditionNode, CONDITION_DESCRIPTION);
        // Stays null when the condition has no description element. When several exist, only the
        // first one's text is used.
        String conditionDescription = null;
        if (conditionDescriptionNode != null) {
            conditionDescription = conditionDescriptionNode.getTextContent();
        }

        //Obtain Accept List
        List<ConditionRule> acceptRules = new ArrayList<>();
        // Rules keep document order within each kind. For example, a condition with two accept
        // children and one deny child yields lists of sizes 2, 0 and 1.
        for (Node ruleNode : FDOM.children(conditionNode, RULE_ACCEPT)) {
            ConditionRule acceptRule = parseRule(ruleNode);
            acceptRules.add(acceptRule);
        }

        //Obtain require Rules
        List<ConditionRule> requireRules = new ArrayList<>();
        for (Node ruleNode : FDOM.children(conditionNode, RULE_REQUIRE)) {
            ConditionRule requireRule = parseRule(ruleNode);
            requireRules.add(requireRule);
        }

        //Obtain deny Rules
        List<ConditionRule> denyRules = new ArrayList<>();
        for (Node ruleNode : FDOM.children(conditionNode, RULE_DENY)) {
            ConditionRule denyRule = parseRule(ruleNode);
            denyRules.add(denyRule);
        }

        // Any of the three rule lists may be empty. Every rule element yields a rule, because
        // parseRule does not return null.
        return new Condition(conditionId, conditionDescription, acceptRules, requireRules, denyRules);

    }

    /**
     * Method to parse a condition rule
     *
     * @param ruleNode the rule node whose contents are parsed
     * @return a ConditionRule object
     */
    private ConditionRule parseRule(Node ruleNode) {
        // Every attribute lookup below uses this null default, so each absent attribute reaches
        // the builders as null.
        final String defaultValue = null;
        RuleAttributes ruleAttributes;
        ComponentAttributes compAttributes;
        //Retrieve attributes related with a rule except for Dslice element
        String dfamily = FDOM.get2(ruleNode, RULE_DFAMILY, defaultValue);
        String dsubFamily = FDOM.get2(ruleNode, RULE_DSUBFAMILY, defaultValue);
        String dvariant = FDOM.get2(ruleNode, RULE_DVARIANT, defaultValue);
        String dvendor = FDOM.get2(ruleNode, RULE_DVENDOR, defaultValue);
        String dname = FDOM.get2(ruleNode, RULE_DNAME, defaultValue);
        String pname = FDOM.get2(ruleNode, RULE_PNAME, defaultValue);
        String dcore = FDOM.get2(ruleNode, RULE_DCORE, defaultValue);
        String dfpu = FDOM.get2(ruleNode, RULE_DFPU, defaultValue);
        String dmpu = FDOM.get2(ruleNode, RULE_DMPU, defaultValue);
        String dtz = FDOM.get2(ruleNode, RULE_DTZ, defaultValue);
        String dsecure = FDOM.get2(ruleNode, RULE_DSECURE, defaultValue);
        String ddsp = FDOM.get2(ruleNode, RULE_DDSP, defaultValue);
        String dendian = FDOM.get2(ruleNode, RULE_DENDIAN, defaultValue);

        // These three values are added to the same RuleAttributes builder as the attributes above.
        String tcompiler = FDOM.get2(ruleNode, COMPILER_TCOMPILER, defaultValue);
        String toptions = FDOM.get2(ruleNode, COMPILER_TOPTIONS, defaultValue);
        String toutput = FDOM.get2(ruleNode, COMPILER_TOUTPUT, defaultValue);

        ruleAttributes = new RuleAttributes.RuleAttributesBuilder()
                .dfamily(dfamily)
                .dsubFamily(dsubFamily)
                .dvariant(dvariant)
                .dvendor(dvendor)
                .dname(dname)
                .pname(pname)
                .dcore(dcore)
                .dfpu(dfpu)
                .dmpu(dmpu)
                .dtz(dtz)
                .dsecure(dsecure)
                .ddsp(ddsp)
                .dendian(dendian)
                .tcompiler(tcompiler)
                .toptions(toptions)
                .toutput(toutput)
                .build();

        //Retrieve attributes related with component
        String cvendor = FDOM.get2(ruleNode, COMPONENT_CVENDOR, defaultValue);
        String cbundle = FDOM.get2(ruleNode, COMPONENT_CBUNDLE, defaultValue);
        String cclass = FDOM.get2(ruleNode, COMPONENT_CCLASS, defaultValue);
        String cgroup = FDOM.get2(ruleNode, COMPONENT_CGROUP, defaultValue);
        String csub = FDOM.get2(ruleNode, COMPONENT_CSUB, defaultValue);
        String cvariant = FDOM.get2(ruleNode, COMPONENT_CVARIANT, defaultValue);
        String cversion = FDOM.get2(ruleNode, COMPONENT_CVERSION, defaultValue);
        String capiVersion = FDOM.get2(ruleNode, COMPONENT_CAPIVERSION, defaultValue);

        // cclass, cgroup and cversion go to the builder constructor, while the other five are set
        // through builder methods. All eight may be null when absent.
        compAttributes = new ComponentAttributes.ComponentAttributesBuilder(cclass, cgroup, cversion)
                .cvendor(cvendor)
                .csub(csub)
                .cvariant(cvariant)
                .capiVersion(capiVersion)
                .cbundle(cbundle)
                .build();

        //Obtain reference Condition, if any as attribute
        String referenceCondition = FDOM.get2(ruleNode, REFERENCE_CONDITION, defaultValue);

        // referenceCondition is null when the rule has no condition attribute; it holds only the
        // id text and is not resolved against the parsed conditions here.
        return new ConditionRule(ruleAttributes, compAttributes, referenceCondition);
    }

}
