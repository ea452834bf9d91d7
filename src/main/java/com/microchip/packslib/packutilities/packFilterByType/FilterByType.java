/*
 * Decides whether a pack or a pack release belongs to one category chosen by FilterType. The
 * constructor picks one inner predicate and stores it in just one of two fields: NEW_PACK types
 * fill the IPack filter, UPDATE_PACK types and DEPRECATED_PACK_ALL fill the IPackRelease filter.
 * Each match overload returns false when its field was left null, so a filter built for releases
 * rejects every pack and the reverse. The DFP and tool variants wrap the matching "all" predicate
 * and add a pack type check.
 */
package com.microchip.packslib.packutilities.packFilterByType;

import com.microchip.packslib.IPack;
import com.microchip.packslib.IPackRelease;
import com.microchip.packslib.PackType;

public class FilterByType {        
    /**
     * Set only for the three NEW_PACK types; null otherwise, which makes match(IPack) return
     * false.
     */
    private INewPackFilter filterNewPacks = null;
    /**
     * Set only for the update and deprecated types; null otherwise.
     */
    private IPackFilterByRelease filterPacksByRelease = null;
    
    /**
     * Base rule reused by both new-pack variants: the pack must be new and not deprecated.
     */
    private class NewPackFilterAll implements INewPackFilter{            
            @Override
            public boolean match(IPack pack) {
                return (pack.isNewPack() && !pack.isDeprecated());
            }
    }
    
    private class NewPackToolFilter implements INewPackFilter{                        
            private final NewPackFilterAll filter = new NewPackFilterAll();
            
            @Override
            public boolean match(IPack pack) {
                return (filter.match(pack) && pack.getPackType() == PackType.TOOL_PACK);
            }
    }    
    
    private class NewPackDfpFilter implements INewPackFilter{            
            private final NewPackFilterAll filter = new NewPackFilterAll();
            
            @Override
            public boolean match(IPack pack) {
                PackType type = pack.getPackType();
                // UNKNOWN counts as a device family pack, so packs of unknown type show in DFP
                // results but never in tool results.
                return (filter.match(pack) && (type == PackType.DEVICE_FAMILY_PACK || type == PackType.UNKNOWN));
            }
    }
    
    private class UpdatePackFilterAll implements IPackFilterByRelease{
        
            @Override
            public boolean match(IPackRelease packRelease) {
                // Base rule reused by both update variants: the release must be an update and not
                // deprecated.
                return (packRelease.isPackUpdate() && !packRelease.isDeprecated());
            }    
    }
    
    private class UpdatePackToolFilter implements IPackFilterByRelease{
        
            private final UpdatePackFilterAll filter = new UpdatePackFilterAll();
            
            @Override
            public boolean match(IPackRelease packRelease) {
                return (filter.match(packRelease) && packRelease.getPackReleaseType() == PackType.TOOL_PACK);
            }    
    }
    
    private class UpdatePackDfpFilter implements IPackFilterByRelease{
        
            private final UpdatePackFilterAll filter = new UpdatePackFilterAll();
            
            @Override
            public boolean match(IPackRelease packRelease) {
                PackType type = packRelease.getPackReleaseType();
                // As for new packs, releases of UNKNOWN type are grouped with device family packs.
                return (filter.match(packRelease) && (type == PackType.DEVICE_FAMILY_PACK || type == PackType.UNKNOWN));
            }    
    }
   
    private class DeprecatedPacksFilter implements IPackFilterByRelease{

            @Override
            public boolean match(IPackRelease packRelease) {            
                // Unlike the update filters, this ignores isPackUpdate and accepts any deprecated
                // release.
                return packRelease.isDeprecated();
            }        
    }     
    
    public FilterByType(FilterType type){
        switch(type){
            case NEW_PACK_ALL:
                filterNewPacks = new NewPackFilterAll();  
                break;
            case NEW_PACK_DFP:
                filterNewPacks = new NewPackDfpFilter();                 
                break;
            case NEW_PACK_TOOL:
                filterNewPacks = new NewPackToolFilter();                
                break;
                
            case UPDATE_PACK_ALL:
                filterPacksByRelease = new UpdatePackFilterAll();                             
                break;
            case UPDATE_PACK_DFP:
                filterPacksByRelease = new UpdatePackDfpFilter(); 
                break;
            case UPDATE_PACK_TOOL:
                filterPacksByRelease = new UpdatePackToolFilter();
                break;
                
            case DEPRECATED_PACK_ALL:
                filterPacksByRelease = new DeprecatedPacksFilter();
                break;                
            
            default:
                // Reached by any FilterType constant not listed above.
                throw new RuntimeException("Error: Unknown FilterType");
        }
    }
    
    public boolean match(IPack pack){
        if(filterNewPacks == null){
           return false;    
        }
        
        return filterNewPacks.match(pack) ;
    }
    
    /**
     * Release counterpart of match(IPack); the two overloads never both return true for one
     * instance.
     */
    public boolean match(IPackRelease release){
        if(filterPacksByRelease == null){
           return false; 
        }
        return filterPacksByRelease.match(release);     
    }
}
