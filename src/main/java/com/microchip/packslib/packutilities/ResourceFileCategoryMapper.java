/*
 * Translates the category string of a resource file into a constant of one of two
 * ResourceFileCategory enums and checks whether a string is a recognised category. Both mapping
 * methods switch on the raw string, and any string without a case falls through to the enum's
 * other value. The constructor fills a list of recognised strings from the same constants the
 * switches use, so a new category needs a new constant, a list entry and a mapToCategory case to
 * be both mapped and reported as known.
 */
package com.microchip.packslib.packutilities;

import com.microchip.packslib.IResourceFile;
import com.microchip.packslib.packelements.ResourceFileCategory;

import java.util.ArrayList;
import java.util.List;

public class ResourceFileCategoryMapper {

    /**
     * Exact, case-sensitive strings used both as switch labels and as list entries; "sourceC" and
     * "sourcec" are different categories.
     */
    private static final String DOC = "doc";
    private static final String HEADER = "header";
    private static final String INCLUDE = "include";
    private static final String LIBRARY = "library";
    private static final String OBJECT = "object";
    private static final String SOURCE = "source";
    private static final String SOURCEC = "sourceC";
    private static final String SOURCECPP = "sourceCpp";
    private static final String SOURCEASM = "sourceAsm";
    private static final String LINKER_SCRIPT = "linkerScript";
    private static final String UTILITY = "utility";
    private static final String IMAGE = "image";
    private static final String OTHER = "other";
    private static final String LIBRARY_PREFIX = "libraryPrefix";
    /**
     * These six strings are handled by mapToCategory and the known list, but mapCategory has no
     * case for them and returns other.
     */
    private static final String PRE_INCLUDE_GLOBAL = "preIncludeGlobal";
    private static final String PRE_INCLUDE_LOCAL = "preIncludeLocal";
    private static final String GEN_SOURCE = "genSource";
    private static final String GEN_HEADER = "genHeader";
    private static final String GEN_PARAMS = "genParams";
    private static final String GEN_ASSET = "genAsset";

    /**
     * Filled once per instance in the constructor and not changed afterwards; it holds twenty
     * strings and is searched linearly by contains.
     */
    private final List<String> knownCategories = new ArrayList<>();

    public ResourceFileCategoryMapper() {

        //if you add any new category extract and add the literal to the list
        knownCategories.add(DOC);
        knownCategories.add(HEADER);
        knownCategories.add(INCLUDE);
        knownCategories.add(LIBRARY);
        knownCategories.add(OBJECT);
        knownCategories.add(SOURCE);
        knownCategories.add(SOURCEC);
        knownCategories.add(SOURCECPP);
        knownCategories.add(SOURCEASM);
        knownCategories.add(LINKER_SCRIPT);
        knownCategories.add(UTILITY);
        knownCategories.add(IMAGE);
        knownCategories.add(OTHER);
        knownCategories.add(LIBRARY_PREFIX);

        // The six later categories follow; mapToCategory has cases for them, mapCategory does not.
        knownCategories.add(PRE_INCLUDE_GLOBAL);
        knownCategories.add(PRE_INCLUDE_LOCAL);
        knownCategories.add(GEN_SOURCE);
        knownCategories.add(GEN_HEADER);
        knownCategories.add(GEN_PARAMS);
        knownCategories.add(GEN_ASSET);
    }

    /**
     * Maps to the packelements enum; a null file gives null, and only the first fourteen strings
     * get their own constants.
     */
    @Deprecated
    public ResourceFileCategory mapCategory(IResourceFile resourceFile) {

        if (resourceFile == null) {
            return null;
        }

        // A switch on a String compares with equals, so a null category from the file makes this
        // throw NullPointerException; callers must supply a file whose category is set.
        switch (resourceFile.getCategory()) {
            case DOC:
                return ResourceFileCategory.doc;
            case HEADER:
                return ResourceFileCategory.header;
            case INCLUDE:
                return ResourceFileCategory.include;
            case LIBRARY:
                return ResourceFileCategory.library;
            case OBJECT:
                return ResourceFileCategory.object;
            case SOURCE:
                return ResourceFileCategory.source;
            case SOURCEC:
                return ResourceFileCategory.sourceC;
            case SOURCECPP:
                return ResourceFileCategory.sourceCpp;
            case SOURCEASM:
                return ResourceFileCategory.sourceAsm;
            case LINKER_SCRIPT:
                return ResourceFileCategory.linkerScript;
            case UTILITY:
                return ResourceFileCategory.utility;
            case IMAGE:
                return ResourceFileCategory.image;
            case LIBRARY_PREFIX:
                return ResourceFileCategory.libraryPrefix;
            case OTHER:
                return ResourceFileCategory.other;
            // An unlisted string such as "readme", or "genSource" here, returns other, the same
            // result as the explicit OTHER case.
            default:
                return ResourceFileCategory.other;
        }
    }

    /**
     * Maps to the top-level ResourceFileCategory enum and covers all twenty known strings; a null
     * file gives null.
     */
    public com.microchip.packslib.ResourceFileCategory mapToCategory(IResourceFile resourceFile) {

        if (resourceFile == null) {
            return null;
        }

        switch (resourceFile.getCategory()) {
            case DOC:
                return com.microchip.packslib.ResourceFileCategory.DOC;
            case HEADER:
                return com.microchip.packslib.ResourceFileCategory.HEADER;
            case INCLUDE:
                return com.microchip.packslib.ResourceFileCategory.INCLUDE;
            case LIBRARY:
                return com.microchip.packslib.ResourceFileCategory.LIBRARY;
            case OBJECT:
                return com.microchip.packslib.ResourceFileCategory.OBJECT;
            case SOURCE:
                return com.microchip.packslib.ResourceFileCategory.SOURCE;
            case SOURCEC:
                return com.microchip.packslib.ResourceFileCategory.SOURCE_C;
            case SOURCECPP:
                return com.microchip.packslib.ResourceFileCategory.SOURCE_CPP;
            case SOURCEASM:
                return com.microchip.packslib.ResourceFileCategory.SOURCE_ASM;
            case LINKER_SCRIPT:
                return com.microchip.packslib.ResourceFileCategory.LINKER_SCRIPT;
            case UTILITY:
                return com.microchip.packslib.ResourceFileCategory.UTILITY;
            case IMAGE:
                return com.microchip.packslib.ResourceFileCategory.IMAGE;
            case LIBRARY_PREFIX:
                return com.microchip.packslib.ResourceFileCategory.LIBRARY_PREFIX;

            // For example "genSource" yields GEN_SOURCE here, while mapCategory returns other for
            // it.
            case PRE_INCLUDE_GLOBAL:
                return com.microchip.packslib.ResourceFileCategory.PRE_INCLUDE_GLOBAL;
            case PRE_INCLUDE_LOCAL:
                return com.microchip.packslib.ResourceFileCategory.PRE_INCLUDE_LOCAL;
            case GEN_SOURCE:
                return com.microchip.packslib.ResourceFileCategory.GEN_SOURCE;
            case GEN_HEADER:
                return com.microchip.packslib.ResourceFileCategory.GEN_HEADER;
            case GEN_PARAMS:
                return com.microchip.packslib.ResourceFileCategory.GEN_PARAMS;
            case GEN_ASSET:
                return com.microchip.packslib.ResourceFileCategory.GEN_ASSET;

            case OTHER:
                return com.microchip.packslib.ResourceFileCategory.OTHER;

            // An unrecognised string becomes OTHER, so the result alone cannot tell "other" from
            // an unknown category; fileCatergoryIsKnown separates the two.
            default:
                // not known category mapped to other
                return com.microchip.packslib.ResourceFileCategory.OTHER;
        }
    }

    /**
     * Exact list membership: "doc" is known but "Doc" is not, and null gives false because the
     * list holds no null entry.
     */
    public boolean fileCatergoryIsKnown(String category) {
        return knownCategories.contains(category);
    }
}
