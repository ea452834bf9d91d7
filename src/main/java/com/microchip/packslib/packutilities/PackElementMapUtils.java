package com.microchip.packslib.packutilities;

public class PackElementMapUtils {

    private PackElementMapUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Method to generate the key value to be used in the Map Collection by using the input string value to search 
     * on
     * @param inputValue    The String value to be used as a key to search on in the Map Object.
     *
     * @return A String for the lowercase value of the String.
     */
    public static String generateKeyFromInput (String inputValue) {
        // toLowerCase uses the JVM default locale, so keys built under different locales may
        // differ. A null input gives null.
        if (inputValue != null)
            return inputValue.toLowerCase();
        else
            return null;
    }
}
