package com.microchip.packslib;

/** <p> This class defines a filter criteria, which in turn consist of a filter attribute and its value. </p>*/
public class FilterCriteria {
    /** <p> Filter of type {@link FilterAttribute}. </p>*/
    FilterAttribute filterAttribute;
    /** <p> Value of a given {@link FilterAttribute}. </p>*/
    String attributeValue;

    /**
     * Create a filter criteria.
     * @param filterAttribute filter attribute, an object of type {@link FilterAttribute}.
     * @param attributeValue value of a given filter attribute.
     */
	public FilterCriteria(FilterAttribute filterAttribute, String attributeValue) {
        // Neither argument is checked, so null is stored as given. The fields are package-private,
        // so classes in this package can change them after construction.
        this.filterAttribute = filterAttribute;
        this.attributeValue = attributeValue;
    }
    
    /**
     * Get the filter attribute type.
     * @return filter attribute.
     */
	public FilterAttribute getFilterAttribute() {
        return filterAttribute;
    }
    
    /**
     * Get the value for the filter attribute.
     * @return attribute value.
     */
	public String getAttributeValue() {
        return attributeValue;
    }
}
