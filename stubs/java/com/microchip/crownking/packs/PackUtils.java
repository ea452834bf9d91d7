/*
 * Stand-in for the outside library com.microchip.crownking, which no registry serves.
 * Written from its callers in this project. Rule: the system packs folder is the folder named
 * "packs" beside the code source, that is in the folder that holds the jar (or the classes
 * folder). A folder that does not exist contributes no packs.
 */
package com.microchip.crownking.packs;

public final class PackUtils {

    private PackUtils() {
    }

    public static String derivePacksFolderPath(String codeSourcePath, String separator) {
        String path = codeSourcePath;
        while (path.endsWith(separator) || path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        int parentEnd = Math.max(path.lastIndexOf(separator), path.lastIndexOf('/'));
        return path.substring(0, parentEnd + 1) + "packs";
    }
}
