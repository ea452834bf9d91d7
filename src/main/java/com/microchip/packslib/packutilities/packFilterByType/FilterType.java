/*
 * Categories FilterByType selects: new, update or deprecated packs, optionally by type.
 */
package com.microchip.packslib.packutilities.packFilterByType;

public enum FilterType {
   NEW_PACK_ALL, 
   NEW_PACK_DFP, 
   NEW_PACK_TOOL, 
   UPDATE_PACK_ALL, 
   UPDATE_PACK_DFP, 
   UPDATE_PACK_TOOL, 
   DEPRECATED_PACK_ALL    
}
