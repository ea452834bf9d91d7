package com.microchip.packslib.packutilities;

import com.microchip.packslib.FilterAttribute;
import com.microchip.packslib.packelements.Component;
import com.microchip.packslib.packelements.ComponentAttributes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class matches components against each other, and extracts the validation attributes for components given filter criteria information.
 * 
 * 
 *
 */


public class ComponentInformationMatcher {

  /**
   * Return true if the components have the same cclass, cgroup, and cversion attributes.
   * 
   * @param component1 the first component
   * @param component2 the second component
   * @return true if the components have the same cclass, cgroup, and cversion attributes
   */
  public boolean componentsAreTheSame(Component component1, Component component2) {
    // Only cclass, cgroup and cversion are compared. Any of them null in component1 gives false,
    // so two components that both lack cversion are not the same. The check is not symmetric:
    // nulls in component2 only fail through equals.
    if (component1.getCclass() != null) {
      if (!component1.getCclass().equals(component2.getCclass())) {
        return false;
      }
      if (component1.getCgroup() != null) {
        if (!component1.getCgroup().equals(component2.getCgroup())) {
          return false;
        }
        if (component1.getCversion() != null) {
          if (!component1.getCversion().equals(component2.getCversion())) {
            return false;
          }
          return true;
        }
        return false;
      }
      return false;
    }
    return false;
  }

  /**
   * Return true if the component is in the list of components.
   * 
   * @param currentComponentList the current component list to evaluate
   * @param component the component to check for
   * @return true if the component is in the list of components
   */
  public boolean componentIsAlreadyPresent(List<Component> currentComponentList, Component component) {


    // Linear scan that returns false for an empty list. Each list element is passed as component1,
    // so an element with a null cclass, cgroup or cversion never matches.
    for (Component currentComponent : currentComponentList) {
      if (componentsAreTheSame(currentComponent, component)) {
        return true;
      }
    }

    return false;
  }


  /**
   * This method sets the dependent components to find using the required/dependent component attributes. Only non-null values from the component
   * attributes from the dependent component are needed to filter the list.
   * 
   * @param componentAttributes the component attributes of the dependent component
   * @return filter criteria map
   */
  public Map<FilterAttribute, String> createFilterFromComponentAttributes(ComponentAttributes componentAttributes) {

    // Only non-null attributes become criteria, so a missing attribute places no restriction.
    // Attributes that are all null give an empty map, and every component passes an empty map.
    Map<FilterAttribute, String> dependentComponentFilterCriteriaMap = new HashMap<>();

    // set non null values from the component attributes from the dependent component.
    // required for filter to find components
    if (componentAttributes.getCclass() != null) {
      dependentComponentFilterCriteriaMap.put(FilterAttribute.CCLASS, componentAttributes.getCclass());
    }

    if (componentAttributes.getCgroup() != null) {
      dependentComponentFilterCriteriaMap.put(FilterAttribute.CGROUP, componentAttributes.getCgroup());
    }

    if (componentAttributes.getCversion() != null) {
      dependentComponentFilterCriteriaMap.put(FilterAttribute.CVERSION, componentAttributes.getCversion());
    }

    if (componentAttributes.getCvendor() != null) {
      dependentComponentFilterCriteriaMap.put(FilterAttribute.CVENDOR, componentAttributes.getCvendor());
    }

    if (componentAttributes.getCsub() != null) {
      dependentComponentFilterCriteriaMap.put(FilterAttribute.CSUB, componentAttributes.getCsub());
    }

    if (componentAttributes.getCvariant() != null) {
      dependentComponentFilterCriteriaMap.put(FilterAttribute.CVARIANT, componentAttributes.getCvariant());
    }

    if (componentAttributes.getCapiVersion() != null) {
      dependentComponentFilterCriteriaMap.put(FilterAttribute.CAPIVERSION, componentAttributes.getCapiVersion());
    }

    if (componentAttributes.getCbundle() != null) {
      dependentComponentFilterCriteriaMap.put(FilterAttribute.CBUNDLE, componentAttributes.getCbundle());
    }

    return dependentComponentFilterCriteriaMap;
  }


  /**
   * Determine if a component meets a set of non null filter criteria. Validates the ComponentAttributes object, which contains the extracted component
   * attributes from an IComponent. The extracted component attributes are checked against filter criteria. If any of the attributes do not match, the
   * component fails, and the method returns false. Otherwise return true.
   * 
   * @param component the component to validate
   * @param filterCriteriaMap the filter criteria map
   * @return true if the component meets a set of non null filter criteria
   */
  public boolean validateComponentAttributes(Component component, Map<FilterAttribute, String> filterCriteriaMap) {

    // getComponentAttributes must not return null, or the getters below throw
    // NullPointerException.
    ComponentAttributes componentAttributes = component.getComponentAttributes();

    // The && chain stops at the first mismatch, so later attributes are not compared.
    boolean isValid = true;

    isValid = validateComponentAttribute(componentAttributes.getCclass(), FilterAttribute.CCLASS, filterCriteriaMap);
    isValid = isValid && validateComponentAttribute(componentAttributes.getCgroup(), FilterAttribute.CGROUP, filterCriteriaMap);
    isValid = isValid && validateComponentAttribute(componentAttributes.getCversion(), FilterAttribute.CVERSION, filterCriteriaMap);
    isValid = isValid && validateComponentAttribute(componentAttributes.getCvendor(), FilterAttribute.CVENDOR, filterCriteriaMap);
    isValid = isValid && validateComponentAttribute(componentAttributes.getCsub(), FilterAttribute.CSUB, filterCriteriaMap);
    isValid = isValid && validateComponentAttribute(componentAttributes.getCvariant(), FilterAttribute.CVARIANT, filterCriteriaMap);
    isValid = isValid && validateComponentAttribute(componentAttributes.getCapiVersion(), FilterAttribute.CAPIVERSION, filterCriteriaMap);
    isValid = isValid && validateComponentAttribute(componentAttributes.getCbundle(), FilterAttribute.CBUNDLE, filterCriteriaMap);

    return isValid;
  }

  /**
   * Validate component attribute. Only if the map contains the attribute is anything compared; otherwise the attribute passes validation.
   * 
   * @param attributeValue the attribute value
   * @param filterAttribute the filter attribute
   * @param filterCriteriaMap the filter criteria map
   * @return true if the component attribute passes validation
   */
  private boolean validateComponentAttribute(String attributeValue, FilterAttribute filterAttribute, Map<FilterAttribute, String> filterCriteriaMap) {

    // if the map has no entry for the attribute, validation passes. Otherwise compare and invalidate if they are not equal.
    if (filterCriteriaMap.containsKey(filterAttribute)) {
      // Values in the map must be non-null, or equals throws here. Maps built by
      // createFilterFromComponentAttributes hold only non-null values.
      String filterCriteriaValue = filterCriteriaMap.get(filterAttribute);
      // Exact, case-sensitive equals with no pattern matching. A criteria value never matches a
      // null attribute.
      if (!filterCriteriaValue.equals(attributeValue)) {
        return false;
      }
    }
    return true;
  }
}
