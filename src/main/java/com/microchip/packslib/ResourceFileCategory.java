package com.microchip.packslib;

/**
 * <p>The file Categories are doc, header, include, library, object, source, source_c, source_cpp, source_asm etc.</p>
 */

public enum ResourceFileCategory {
	/**file category doc.*/
	DOC,
	/**file category header.*/
	HEADER,
	/**file category include.*/
	INCLUDE,
	/**file category library.*/
	LIBRARY,
	/**file category object.*/
	OBJECT,
	/**file category source.*/
	SOURCE,
	/**file category source_c.*/
	SOURCE_C,
	/**file category source_cpp.*/
	SOURCE_CPP,
	/**file category source_asm.*/
	SOURCE_ASM,
	/**file category linker_script.*/
	LINKER_SCRIPT,
	/**file category utility.*/
	UTILITY,
	/**file category image.*/
	IMAGE,
	/**file category other.*/
	OTHER,
	/**file category library prefix.*/
	LIBRARY_PREFIX,
	/**file category pre_include_global.*/
	PRE_INCLUDE_GLOBAL,
	/**file category pre_include_local.*/
	PRE_INCLUDE_LOCAL,
	/**file category gen_source.*/
	GEN_SOURCE,
	/**file category gen_header.*/
	GEN_HEADER,
	/**file category gen_params.*/
	GEN_PARAMS,
	/**file category gen_asset.*/
	GEN_ASSET;
}
