/*
 * Tests how conditions are judged against a map of device criteria. It covers how the accept,
 * require and deny rule lists combine, and how a criterion matches a rule's family as a glob over
 * the whole value. It also checks that a rule naming another condition is resolved through the
 * validator's condition map, including an id that is missing and one that refers to itself.
 */
package com.microchip.packslib.packutilities;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.packslib.FilterAttribute;
import com.microchip.packslib.packelements.Condition;
import com.microchip.packslib.packelements.ConditionRule;
import com.microchip.packslib.packelements.InfiniteConditionRecursionException;
import com.microchip.packslib.packelements.RuleAttributes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The condition rules that decide which components a device gets.
 */
class ConditionValidatorTest {

    /**
     * A rule that tests only the device family, with the other two constructor arguments null.
     */
    static ConditionRule family(String dfamily) {
        return new ConditionRule(new RuleAttributes.RuleAttributesBuilder().dfamily(dfamily).build(), null, null);
    }

    /**
     * A rule with no attributes that only points at the condition with the given id.
     */
    static ConditionRule reference(String conditionId) {
        return new ConditionRule(null, null, conditionId);
    }

    /**
     * Criteria of device TEST1A in family TEST1, shared by several tests.
     */
    static final Map<FilterAttribute, String> TEST1A = Map.of(FilterAttribute.DNAME, "TEST1A", FilterAttribute.DFAMILY, "TEST1");

    @Test
    void acceptRequireAndDenyRules() {
        ConditionValidator validator = new ConditionValidator(new HashMap<>());
        // Any accept rule is enough, every require rule must hold, and a deny rule vetoes.
        assertTrue(validator.validateCondition(new Condition("a", "", List.of(family("TEST2"), family("TEST1")), List.of(), List.of()), TEST1A));
        // Accept rules are present but none matches, so the condition fails.
        assertFalse(validator.validateCondition(new Condition("b", "", List.of(family("TEST2")), List.of(), List.of()), TEST1A));
        // Require rules for TEST1 and TEST2 cannot both hold for one family.
        assertFalse(validator.validateCondition(new Condition("c", "", List.of(), List.of(family("TEST1"), family("TEST2")), List.of()), TEST1A));
        // A matching deny rule wins over a matching accept rule.
        assertFalse(validator.validateCondition(new Condition("d", "", List.of(family("TEST1")), List.of(), List.of(family("TEST1"))), TEST1A));
        // With no accept or require rules, only the deny list counts, and TEST2 does not match.
        assertTrue(validator.validateCondition(new Condition("e", "", List.of(), List.of(), List.of(family("TEST2"))), TEST1A));
        // A rule attribute whose criterion is missing does not match.
        assertFalse(validator.validateCondition(new Condition("f", "", List.of(family("TEST1")), List.of(), List.of()), Map.of()));
    }

    /**
     * Judges a condition with one accept rule for the given family against criteria that hold only
     * a family pattern.
     */
    static boolean familyMatches(String dfamily, String criterion) {
        return new ConditionValidator(new HashMap<>()).validateCondition(new Condition("g", "", List.of(family(dfamily)), List.of(), List.of()),
                Map.of(FilterAttribute.DFAMILY, criterion));
    }

    @Test
    void criteriaAreGlobsThatMatchTheWholeValue() {
        assertTrue(familyMatches("TEST1", "TEST*"));
        assertTrue(familyMatches("TEST1", "*1"));
        assertTrue(familyMatches("TEST1", "TES?[12]"));
        // The criterion is the pattern and the rule's family is the subject, so TEST1* needs at
        // least TEST1.
        assertFalse(familyMatches("TEST", "TEST1*"));
        // ES? would match only a three-character value, so a match inside the value does not
        // count.
        assertFalse(familyMatches("TEST1", "ES?"));
        // A dot is literal here, not a regex wildcard, so TEST.* needs a real dot after TEST.
        assertFalse(familyMatches("TEST1", "TEST.*"));
    }

    @Test
    void referencedConditionsAreFollowedAndLoopsRefused() {
        Map<String, Condition> conditions = new HashMap<>();
        // The key is lower case but the reference below names TEST1 family, and the test passes
        // only if it resolves here, so the look-up does not depend on exact case.
        conditions.put("test1 family", new Condition("TEST1 family", "", List.of(family("TEST1")), List.of(), List.of()));
        conditions.put("loop", new Condition("loop", "", List.of(reference("loop")), List.of(), List.of()));
        ConditionValidator validator = new ConditionValidator(conditions);
        assertTrue(validator.validateCondition(new Condition("x", "", List.of(), List.of(reference("TEST1 family")), List.of()), TEST1A));
        // A reference to an id that is not in the map makes its rule fail instead of throwing.
        assertFalse(validator.validateCondition(new Condition("y", "", List.of(), List.of(reference("missing")), List.of()), TEST1A));
        // A condition that refers to itself must throw instead of recursing without end.
        assertThrows(InfiniteConditionRecursionException.class, () -> validator.validateCondition(conditions.get("loop"), TEST1A));
    }
}
