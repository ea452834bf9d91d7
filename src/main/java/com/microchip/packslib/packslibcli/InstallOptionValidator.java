package com.microchip.packslib.packslibcli;

import java.util.stream.Stream;

import org.apache.commons.cli.CommandLine;

/**
 * Verify the options that are specific to install operations are only selected
 * once and with only one position.
 */
public class InstallOptionValidator {
	
	/**
	 * Validate that the user has *not* selected to perform more than one
	 * install operation.
	 * 
	 * @param line the parsed command line
	 * @throws PackslibCLIException -
	 *             if the validation fails, aka more than one install options
	 *             are present in the CLI.
	 */
	public static void validateInstallOptions(CommandLine line) {
		// A command line with no install option passes. onlyOneInstallOptionIsPresent returns
		// false on zero matches, so this guard is what lets non-install commands through.
		if (atLeastOneInstallOptionIsPresent(line) 
				&& !onlyOneInstallOptionIsPresent(line)) {
			throw new PackslibCLIException("Please select only one type of install operation!");
		}
	}
	
	/**
	 * Checks whether any install options (be it install/uninstall/update etc.)
	 * are present in the line.
	 * 
	 * @param line the parsed command line
	 * @return boolean true if a pre-scribed install option is read from the line.
	 */
	public static boolean atLeastOneInstallOptionIsPresent(CommandLine line) {
	
		return line.hasOption(PackslibCLIOption.INSTALL_PACK_OPTION_LONG_NAME.toString())
				|| line.hasOption(PackslibCLIOption.UPDATE_PACKS_OPTION_LONG_NAME.toString())
				|| line.hasOption(PackslibCLIOption.INSTALL_FROM_DISK_OPTION_LONG_NAME.toString())
				|| line.hasOption(PackslibCLIOption.INSTALL_ALL_MISSING_PACKS_DEPRECATED.toString())
				|| line.hasOption(PackslibCLIOption.INSTALL_ALL_MISSING_PACK_VERSIONS.toString())
				|| line.hasOption(PackslibCLIOption.UNINSTALL_OPTION_LONG_NAME.toString())
				|| line.hasOption(PackslibCLIOption.UNINSTALL_PACK_OPTION_LONG_NAME.toString())
				|| line.hasOption(PackslibCLIOption.INSTALL_OPTION_LONG_NAME.toString())
				|| line.hasOption(PackslibCLIOption.INSTALL_PACK_FOR_DEVICE_OPTION_LONG_NAME.toString());

	}
	
	/**
	 * Exactly one of the following options present in the command line.
	 * 
	 * @param line the parsed command line
	 * @return true if exactly one install option is present
	 */
	private static boolean onlyOneInstallOptionIsPresent(CommandLine line) {
		
		// Counts distinct options, not occurrences. hasOption is asked once per option, so
		// repeating the same option still counts as one. This list must stay in step with the one
		// in atLeastOneInstallOptionIsPresent, or a new option would be missed by one check.
		return Stream.of(PackslibCLIOption.INSTALL_PACK_OPTION_LONG_NAME,
				PackslibCLIOption.UPDATE_PACKS_OPTION_LONG_NAME,
				PackslibCLIOption.INSTALL_FROM_DISK_OPTION_LONG_NAME,
				PackslibCLIOption.INSTALL_ALL_MISSING_PACKS_DEPRECATED,
				PackslibCLIOption.INSTALL_ALL_MISSING_PACK_VERSIONS,
				PackslibCLIOption.UNINSTALL_OPTION_LONG_NAME,
				PackslibCLIOption.UNINSTALL_PACK_OPTION_LONG_NAME,
				PackslibCLIOption.INSTALL_OPTION_LONG_NAME,
				PackslibCLIOption.INSTALL_PACK_FOR_DEVICE_OPTION_LONG_NAME)
				.filter(option -> line.hasOption(option.toString()))
				.count() == 1;
	}
	
	/**
	 * Only reports presence. It does not itself ensure that no other install option was given.
	 */
	public static boolean installFromDisk(CommandLine line) {
		return line.hasOption(PackslibCLIOption.INSTALL_FROM_DISK_OPTION_LONG_NAME.toString());
	}
}
