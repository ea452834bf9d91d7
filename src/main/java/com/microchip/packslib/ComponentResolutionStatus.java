package com.microchip.packslib;

/** <p> Class that implements requested C-Build components list from {@link IComponent} based on their resolution status. </p>*/
public enum ComponentResolutionStatus {
    /** Resolved component. */
	RESOLVED,
	/** Missing component. */
    MISSING,
    /** Unresolved component. */
    UNRESOLVED,
    /** Multiple components found matching a partially defined lookup criteria. */
    MULTIPLE_COMPONENTS_FOUND
}
