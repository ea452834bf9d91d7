/*
 * Deprecated enum of fourteen resource file category constants; ordinal values follow declaration
 * order.
 */
package com.microchip.packslib.packelements;

@Deprecated
public enum ResourceFileCategory {
    doc,
    header, 
    include,    
    library, 
    object, 
    source, 
    sourceC, 
    sourceCpp, 
    sourceAsm, 
    linkerScript, 
    utility, 
    image, 
    other,
    libraryPrefix

}
