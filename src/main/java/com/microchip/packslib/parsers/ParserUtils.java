package com.microchip.packslib.parsers;

import com.microchip.packslib.PackContext;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.w3c.dom.Element;

/**
 * This class is an utility for other parsers
 * 
 */
public class ParserUtils {
    
    private ParserUtils() {
        // Throws so that even reflective construction fails. Only the static methods are meant to
        // be used.
        throw new IllegalStateException("Utility class");
    }
    
    public static String getCodeSourcePath(Class inputClass) {
        String path = inputClass.getProtectionDomain().getCodeSource().getLocation().getFile();
        // The location is cleaned by cleanPath, so a jar URL becomes a plain file path.
        return cleanPath(path);
    }

    public static Path formatSystemPath(String inputPath) {
        String desiredFolderSeparator = File.separator;
        
        // Windows only, for example "/C:/x/y" becomes "C:\x\y". Other platforms use the input
        // unchanged.
        if(desiredFolderSeparator.equals("\\")) {
            if(inputPath.startsWith("/")) {
                inputPath = inputPath.substring(1);
            }
            inputPath = inputPath.replace("/", "\\");
        }
        return Paths.get(inputPath);
    }
    
    public static String cleanPath(String inputPath){       
        // Only %20 is decoded. Other percent escapes stay as they are.
        inputPath = inputPath.replace("%20", " ");
        
        if(inputPath.startsWith("file:")){
            inputPath = inputPath.substring("file:".length());
        }
        
        // Cuts from the last '!', for example "file:/a/b.jar!/pkg" becomes "/a/b.jar".
        int indexOfLastBang = inputPath.lastIndexOf('!');
        if(indexOfLastBang >= 0){
            inputPath = inputPath.substring(0, inputPath.lastIndexOf('!'));
        }  
        
        return inputPath;
    }
    
    public static Path deriveDefaultUserRepositoryPath(){
        String homeDir = System.getProperty("user.home");        
        return Paths.get(homeDir);
    }
    
    public static String getAttributeFromElement(Element element, String attributeName) {
        if(element.hasAttribute(attributeName)) {
            return element.getAttribute(attributeName);
        }
        
        // Returns null rather than "", so an absent attribute can be told apart from an empty one.
        return null;
    }
    
    /**
     * Extracts a PackContext object from a string of the form `vendor.name`
     * or `name`. The version is left unset.
     *
     * Examples:
     *
     * String inputString = "PIC8-bit_DFP"; extractPackContext(inputString) ->
     * PackContext(vendor = null name = `PIC8-bit_DFP`);
     *
     * String inputString = "Microchip.SAME70_DFP";
     * extractPackContext(inputString) ->
     * PackContext(vendor = `Microchip` name = `SAME70_DFP`)
     *
     * @param inputString the pack context string
     * @return the pack context, or null if inputString is null
     */
    public static PackContext extractPackContext(final String inputString) {
        if(inputString == null) {
            return null;
        }
        
        String[] packContextTokens = inputString.split("\\.");
        String packName = packContextTokens[0];
        String packVendor = null;

        // Extra tokens are dropped, for example "Microchip.SAME70_DFP.x" gives vendor "Microchip"
        // and name "SAME70_DFP".
        if (packContextTokens.length > 1) {
            packName = packContextTokens[1];
            packVendor = packContextTokens[0];
        }
        return new PackContext(packName, packVendor, null);
    }
}
