/*
 * Builds the Apache Commons CLI option set that the command-line front end parses against, grouped
 * by concern: pack install and uninstall, dependency and component settings, listing filters, pack
 * description, verbosity and help. createOptions runs each private group builder once in a fixed
 * sequence. Each builder adds its Option objects to the single shared options field, and that same
 * field is returned. Options come in two styles: the four-argument constructor, which also gives a
 * short name, and the builder, which here gives only a long name. Whether and how many arguments
 * an option takes decides how the parser consumes the tokens that follow it.
 */
package com.microchip.packslib.packslibcli;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * Creates the actual options for command line parsing.
 */
public class OptionCreator {

	/**
	 * Shared accumulator filled by every create method; because it is a field, calling
	 * createOptions again adds the same keys to the same object, replacing entries with equal keys
	 * rather than adding new ones.
	 */
	private Options options = new Options();

	public OptionCreator() {

	}

	/**
	 * Creates the options.
	 * 
	 * @return the created options
	 */
	public Options createOptions() {
		// The sequence only decides the order in which options are added; no group reads options
		// made by another group.
		createPackInstallOptions();
		createDependencyOptions();
		createListingOptions();
		createPackDescribeOption();
		createVerbosityOptions();
		createHelpOptions();
		return options;
	}

	private void createPackInstallOptions() {
		createInstallOptions();
		createInstallFromDiskOptions();
		createInstallAllPacksOptions();
		createUpdatePacksOptions();
		createUninstallOptions();
	}

	private void createInstallOptions() {
		// Short name i plus a long name; the true flag means it takes an argument, and setArgs
		// below widens that to unlimited values, so following tokens are consumed as values until
		// one looks like an option.
		Option installOption = new Option("i", PackslibCLIOption.INSTALL_OPTION_LONG_NAME.toString(), true,
				"Deprecated, please use either --install-pack or --install-from-disk. "
						+ "Install a pack from the disk or from the remote repository.");
		installOption.setArgs(Option.UNLIMITED_VALUES);
		options.addOption(installOption);

		// With no short name, this option is reached only by its long form; hasArg with
		// numberOfArgs(1) requires exactly one value and leaves later tokens for other options.
		Option installPackOption = Option.builder()
										 .longOpt(PackslibCLIOption.INSTALL_PACK_OPTION_LONG_NAME.toString())
										 .hasArg()
										 .numberOfArgs(1)
										 .desc("Install a pack from the remote repository. The --version "
												 + "and --vendor options are optional.")
										 .build();
		options.addOption(installPackOption);

		// Version and vendor are independent options; these definitions do not tie them to the
		// install option, so the parser does not enforce the pairing described in the help text.
		Option versionOption = Option.builder()
									 .longOpt(PackslibCLIOption.VERSION_OPTION_LONG_NAME.toString())
									 .hasArg()
									 .numberOfArgs(1)
									 .desc("Set the version of the pack that will be installed. "
											 + "To be used in conjunction with --install-pack and --vendor. "
											 + "The latest version of the pack will be installed if this parameter is missing.")
									 .build();
		options.addOption(versionOption);

		Option vendorOption = Option.builder()
									.longOpt(PackslibCLIOption.VENDOR_OPTION_LONG_NAME.toString())
									.hasArg()
									.numberOfArgs(1)
									.desc("Set the vendor of the pack that will be installed. Defaults to 'Microchip'. "
											+ "To be used in conjunction with --install-pack and --version")
									.build();
		options.addOption(vendorOption);
	
		// One of the nine options InstallOptionValidator checks, so it cannot be combined with
		// another install or uninstall operation.
		Option installPackForDeviceOption = Option.builder()
												  .longOpt(PackslibCLIOption.INSTALL_PACK_FOR_DEVICE_OPTION_LONG_NAME.toString())
												  .hasArg()
												  .numberOfArgs(1)
												  .desc("Install the latest pack for a device.")
												  .build();
		options.addOption(installPackForDeviceOption);
	}

	private void createInstallFromDiskOptions() {
		Option installFromDiskOption = Option.builder()
											 .longOpt(PackslibCLIOption.INSTALL_FROM_DISK_OPTION_LONG_NAME.toString())
											 .hasArg()
											 .numberOfArgs(1)
											 .desc("Install a pack from and .atpack file located on the local disk")
											 .build();
		options.addOption(installFromDiskOption);

		// Short name l with a single value, since the constructor's true flag without setArgs
		// means one argument.
		Option locationOption = new Option("l", PackslibCLIOption.LOCATION_OPTION_LONG_NAME.toString(), true,
				"Selects the folder where a DFP from disk will be installed. Only works with --install-from-disk.");
		options.addOption(locationOption);
	}

	private void createInstallAllPacksOptions() {
		// The false flag makes this a plain switch with short name a; it also counts as an install
		// operation in InstallOptionValidator.
		Option installAllMissingPacksOption = new Option("a", PackslibCLIOption.INSTALL_ALL_MISSING_PACKS_DEPRECATED.toString(), false,
				"Install all packs that are currently not installed. Used internally by MPLAB XPRESS.");
		options.addOption(installAllMissingPacksOption);

		// No hasArg call, so this long-only option is a switch that takes no value.
		Option installAllPacksOption = Option.builder()
				.longOpt(PackslibCLIOption.INSTALL_ALL_MISSING_PACK_VERSIONS.toString())
				.desc("Install all pack versions that are available on the public pack repository. "
						+ "Used internally by MPLAB XPRESS.")
				.build();
options.addOption(installAllPacksOption);
	}

	private void createUpdatePacksOptions() {
		Option updatePacksOption = Option.builder()
									.longOpt(PackslibCLIOption.UPDATE_PACKS_OPTION_LONG_NAME.toString())
									.desc("Update packs already installed to their latest available version.")
									.build();
		options.addOption(updatePacksOption);
	}

	private void createUninstallOptions() {
		// Same shape as the i option: short name u with unlimited values, kept alongside the
		// single-value uninstall option defined next.
		Option uninstallOption = new Option("u", PackslibCLIOption.UNINSTALL_OPTION_LONG_NAME.toString(), true,
				"Deprecated, please use --uninstall-pack. "
						+ "Uninstall a pack");
		uninstallOption.setArgs(Option.UNLIMITED_VALUES);
		options.addOption(uninstallOption);

		Option uninstallPackOption = Option.builder()
				.longOpt(PackslibCLIOption.UNINSTALL_PACK_OPTION_LONG_NAME.toString())
				.hasArg()
				.numberOfArgs(1)
				.desc("Uninstall a pack. The --version option is mandatory in this scenario, while --vendor is optional.")
				.build();
options.addOption(uninstallPackOption);
	}

	private void createDependencyOptions() {
		// Plain switch; it is not in InstallOptionValidator's list, so it can appear together with
		// one install operation.
		Option withDependenciesOption = Option.builder()
				.longOpt(PackslibCLIOption.WITH_DEPENDENCIES_OPTION_LONG_NAME.toString())
				.desc("Install packs together with their dependencies."
						+ " This option can be used with --install-pack or --update-packs.")
				.build();
		options.addOption(withDependenciesOption);

		Option componentIdOption = new Option("ci", PackslibCLIOption.COMPONENT_ID_LONG_NAME.toString(), true,
				"Component to use with install pack option (default: 'MPLAB X IDE', taken from IDE environment if present). ");
		componentIdOption.setArgs(Option.UNLIMITED_VALUES);
		// With a space as value separator, one quoted token is split into several values, e.g. the
		// token "A B C" becomes the values A, B and C.
		componentIdOption.setValueSeparator(' ');
		options.addOption(componentIdOption);

		// Same unlimited-value setup as the component id, but without a separator, so each token
		// stays one whole value.
		Option componentVersionOption = new Option("cv", PackslibCLIOption.COMPONENT_VERSION_LONG_NAME.toString(), true,
				"Component version to use with install pack option (example: '5.45', default taken from IDE environment if present)");
		componentVersionOption.setArgs(Option.UNLIMITED_VALUES);
		options.addOption(componentVersionOption);

		Option toolSupportPathOption = new Option("ts", PackslibCLIOption.TOOL_SUPPORT_FILE_PATH_LONG_NAME.toString(), true,
				"Path for tool_support.xml with tools device support data to be used with install pack option (default value is extracted from mplabinfo.jar if present).");
		toolSupportPathOption.setArgs(Option.UNLIMITED_VALUES);
		options.addOption(toolSupportPathOption);
	}

	private void createListingOptions() {
		Option listPacksOption = Option.builder()
									   .longOpt(PackslibCLIOption.LIST_PACKS.toString())
									   .desc("List all available packs. By default this will list only installed packs.")
									   .build();
		options.addOption(listPacksOption);

		Option allOption = Option.builder()
								 .longOpt(PackslibCLIOption.ALL.toString())
								 .desc("Include all available packs in the listing. Works with the --list-packs option.")
								 .build();
		options.addOption(allOption);

		Option updatesOption = Option.builder()
									 .longOpt(PackslibCLIOption.UPDATES.toString())
									 .desc("List only packs that have updates. Works with the --list-packs option.")
									 .build();
		options.addOption(updatesOption);

		Option dfpsOption = Option.builder()
								  .longOpt(PackslibCLIOption.DFPS.toString())
								  .desc("Filter Device Family Packs. Works with the --list-packs option.")
								  .build();
		options.addOption(dfpsOption);

		Option tpsOption = Option.builder()
								 .longOpt(PackslibCLIOption.TPS.toString())
								 .desc("Filter Tool Packs. Works with the --list-packs option.")
								 .build();
		options.addOption(tpsOption);

		// Unlike the other listing filters, which are switches, this one needs exactly one value:
		// the device name.
		Option deviceNameOption = Option.builder()
										.longOpt(PackslibCLIOption.DEVICE_NAME.toString())
										.hasArg()
										.numberOfArgs(1)
										.desc("Filter by Device Name. Works with the --list-packs option.")
										.build();
		options.addOption(deviceNameOption);
	}

	private void createPackDescribeOption() {
		// The single value is the pack name that PackDescriberHandler reads with getOptionValue
		// and matches against the known packs.
		Option descPacksOption = Option.builder()
									   .longOpt(PackslibCLIOption.DESCRIBE_PACK_LONG_NAME.toString())
									   .hasArg()
									   .numberOfArgs(1)
									   .desc("Describe a given pack by name")
									   .build();
		options.addOption(descPacksOption);
	}

	private void createVerbosityOptions() {
		// Switch with short name v; PackDescriberHandler names this option in its error message
		// when a describe fails.
		Option verboseOption = new Option("v", PackslibCLIOption.VERBOSE_OPTION_LONG_NAME.toString(), false,
				"Run the PackManagerCLI with increased verbosity");
		options.addOption(verboseOption);
	}

	private void createHelpOptions() {
		// The only option whose long name is a literal rather than a PackslibCLIOption constant.
		Option helpOption = new Option("h", "help", false, "Display the help screen");
		options.addOption(helpOption);
	}
	
}
