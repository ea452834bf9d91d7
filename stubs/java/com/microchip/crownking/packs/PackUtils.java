/*
 * Stand-in for the outside library com.microchip.crownking, which no registry serves.
 * Written from its callers in this project. Rule: the system packs folder is the folder named
 * "packs" beside the code source, that is in the folder that holds the jar (or the classes
 * folder). A folder that does not exist contributes no packs.
 */
package com.microchip.crownking.packs;

import java.nio.file.Paths;

public final class PackUtils {

    private PackUtils() {
    }

    public static String derivePacksFolderPath(String codeSourcePath, String separator) {
        return Paths.get(codeSourcePath).resolveSibling("packs").toString();
    }
}
