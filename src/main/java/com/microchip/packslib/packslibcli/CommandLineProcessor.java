/*
 * Dispatches a parsed command line for the pack manager CLI. It either prints filtered help, or
 * runs these steps in order: validate, optionally refresh remote pack data, set up compatibility,
 * then run the describe, install and listing handlers. Every handler shares the single pack
 * manager from PackManager.getInstance() and one CompatibilityHelper built around it. Validation
 * runs before the remote refresh, so a bad option combination fails before any update starts.
 */
package com.microchip.packslib.packslibcli;

import com.microchip.packslib.IPackManager;
import com.microchip.packslib.packutilities.PackslibLogger;
import com.microchip.packslib.parsers.PackManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class CommandLineProcessor {

    /**
     * Shared library logger; --verbose raises its level to INFO, which lets the INFO message
     * logged before a validation failure show.
     */
    private static final Logger LOGGER = PackslibLogger.getInstance().getLogger();
    private IPackManager packManager;
    private CompatibilityHelper compatibilityHelper;

    /**
     * CTOR
     *
     */
    public CommandLineProcessor() {
        // The compatibility helper is built from packManager, so the pack manager must be set
        // first or the helper would receive null.
        initializePackManager();
        initializeCompatibilityHelper();
    }

    /**
     * Initialize the Pack Manager
     */
    private void initializePackManager() {
        packManager = PackManager.getInstance();
    }

    /**
     * Initialize the compatibility status Helper
     */
    private void initializeCompatibilityHelper() {
        compatibilityHelper = new CompatibilityHelper(packManager);
    }

    /**
     * Process the command line
     *
     * @param options the command line options
     * @param line the command line
     */
    public void handleCommandLine(Options options, CommandLine line) {
        // Help wins over everything: with --help present, every other option is ignored, and an
        // empty command line also prints help.
        if (line.hasOption("help") || line.getOptions().length == 0) {
            handleHelpOption(options);
        } else {
            // Verbose runs before validation so any message logged by the validators is emitted at
            // the raised level.
            handleVerboseOption(line);

            // Each validator throws PackslibCLIException on a bad combination, which ends
            // processing before the remote refresh and before any handler runs.
            validatePackDescriberOption(line);
            validateInstallOptions(line);
            validatePackListingOptions(line);

            // Installing from disk skips the remote refresh; every other path fetches updated pack
            // information first.
            if (!InstallOptionValidator.installFromDisk(line)) {
                updatePackInformationFromRemote();
            }

            // Compatibility state must be set before the handlers below, because each one receives
            // compatibilityHelper and reads what this step stored.
            handleCompatibilityOptions(line);

            // All three handlers are called in turn; describe and listing check for their own
            // options, and validation already keeps describe from being combined with the others.
            handlePackDescOption(line);
            handlePackInstallOptions(line);
            handlePackListingOptions(line);
        }
    }

    /**
     * Handle --help option
     *
     * @param options the CLI options
     */
    private void handleHelpOption(Options options) {
        HelpFormatter formatter = new HelpFormatter();
        Options helpOptions = getHelpOptions(options);
        String header = "PackManager command line interface\n\n";
        String footer = getUsageExamples();

        // Widens the help output to 120 columns so the long option descriptions and the examples
        // wrap less.
        formatter.setWidth(120);
        formatter.printHelp("packslibcli", header, helpOptions, footer);
    }

    /**
     * Filter out non-user friendly options
     *
     * @param options the CLI options
     * @return the filtered options
     */
    private Options getHelpOptions(Options options) {
        Options helpOptions = new Options();
        List<String> optionsToExclude = getOptionsToExcludeFromHelp();

        // Options are matched by long name; an option without a long name yields null, which is
        // not in the exclusion list, so it stays in the help.
        for (Option option : options.getOptions()) {
            if (!optionsToExclude.contains(option.getLongOpt())) {
                helpOptions.addOption(option);
            }
        }

        return helpOptions;
    }

    /**
     * Helper function for filtering out non-user friendly options.
     *
     * @return the list of options to exclude from the filtered list.
     */
    private List<String> getOptionsToExcludeFromHelp() {
        List<String> optionsToExclude = new ArrayList<>();
        // These names are hidden from help but stay fully usable on the command line, since
        // filtering only affects the printed copy.
        optionsToExclude.add(PackslibCLIOption.INSTALL_OPTION_LONG_NAME.toString());
        optionsToExclude.add(PackslibCLIOption.UNINSTALL_OPTION_LONG_NAME.toString());
        optionsToExclude.add(PackslibCLIOption.INSTALL_ALL_MISSING_PACKS_DEPRECATED.toString());
        optionsToExclude.add(PackslibCLIOption.INSTALL_ALL_MISSING_PACK_VERSIONS.toString());
        return optionsToExclude;
    }
    
    /**
     * Get usage examples for various options
     *
     * @return the usage examples
     */
    private String getUsageExamples() {
        // Built as the help footer; the angle-bracket placeholders are printed verbatim for the
        // user to substitute.
        return "\nUsage examples:\n\n"
                .concat("Listing available packs:\n")
                .concat("<packmanagercli_cmd> --list-packs\n\n")
                .concat("<packmanagercli_cmd> --list-packs --all\n\n")
                .concat("<packmanagercli_cmd> --list-packs --all --dfps\n\n")
                .concat("<packmanagercli_cmd> --list-packs --updates\n\n")

                .concat("Listing available packs for a device (only-installed / all / updates):\n")
                .concat("<packmanagercli_cmd> --list-packs --device-name ATA5505\n\n")
                .concat("<packmanagercli_cmd> --list-packs --device-name ATA5505 --all\n\n")
                .concat("<packmanagercli_cmd> --list-packs --device-name ATA5505 --updates\n\n")

                .concat("Listing available packs with pagination:\n")
                .concat("Windows (DOS): <packmanagercli_cmd> --list-packs --all | more\n\n")
                .concat("Unix: <packmanagercli_cmd> --list-packs --all | less\n\n")

                .concat("Describe a pack by name:\n")
                .concat("<packmanagercli_cmd> --desc-pack <pack-name>\n\n")

                .concat("Installing a pack for a device:\n")
                .concat("<packmanagercli_cmd> --install-pack-for-device CEC1702\n\n")

                .concat("Installing a pack for a device with dependencies:\n")
                .concat("<packmanagercli_cmd> --install-pack-for-device CEC1702 --with-dependencies\n\n")

                .concat("Installing a pack:\n")
                .concat("<packmanagercli_cmd> --install-pack CEC_DFP --version 1.0.56 --vendor Microchip\n\n")
                .concat("Installing the latest pack version:\n")
                .concat("<packmanagercli_cmd> --install-pack CEC_DFP\n\n")

                .concat("Installing a pack with dependencies:\n")
                .concat("<packmanagercli_cmd> --install-pack CEC_DFP --version 1.0.56 --vendor Microchip "
                        + "--with-dependencies\n\n")

                .concat("Installing a pack with dependencies and specify "
                        + "compatibility information (advanced usage):\n")
                .concat("<packmanagercli_cmd> --install-pack CEC_DFP --version 1.0.56 --vendor Microchip ")
                .concat("--with-dependencies --component-id MPLAB X IDE --component-version 5.45 ")
                .concat("--tool-support-path <tool_support.xml-path>\n\n")

                .concat("Installing a pack from disk:\n")
                .concat("<packmanagercli_cmd> --install-from-disk <pack-path> --location <folder-path>\n\n")

                .concat("Updating installed packs:\n")
                .concat("<packmanagercli_cmd> --update-packs\n\n")

                .concat("Updating installed packs with dependecies:\n")
                .concat("<packmanagercli_cmd> --update-packs --with-dependencies\n\n")

                .concat("Updating installed packs with dependecies and specify "
                        + "compatibility information (advanced usage):\n")
                .concat("<packmanagercli_cmd> --update-packs --with-dependencies ")
                .concat("--component-id MPLAB X IDE --component-version 5.45 ")
                .concat("--tool-support-path <tool_support.xml-path>\n\n");
    }

    /**
     * Handle verbose option
     *
     * @param line the command line
     */
    private void handleVerboseOption(CommandLine line) {
        // Only raises the level; without --verbose the logger keeps whatever level it already had.
        if (line.hasOption(PackslibCLIOption.VERBOSE_OPTION_LONG_NAME.toString())
                && line.getOptions().length != 0) {
            LOGGER.setLevel(Level.INFO);
        }
    }

    /**
     * Update the pack information from remote
     */
    private void updatePackInformationFromRemote() {
        System.out.println("Updating pack information...");
        // Sets a process-wide system property just before the fetch; it is not cleared afterwards,
        // so it stays set for the rest of the run.
        setSkipPacksFolderEmptinessCheck();
        packManager.getUpdatedPackInformation();
    }

    /**
     * Set a flag in some system properties to skip the "empty packs folder" check
     */
    private void setSkipPacksFolderEmptinessCheck() {
        Properties props = System.getProperties();
        props.setProperty("packslib.skipPacksFolderEmptyCheck", "true");
    }

    /**
     * Validate --desc-pack option
     *
     * @param line the command line
     */
    private void validatePackDescriberOption(CommandLine line) {
        // Describe must stand alone: combining it with any listing or install option throws after
        // logging the message.
        if (PackDescriberHandler.packDescribeOptionUsed(line)
                && (PackListingHandler.packListingOptionUsed(line)
                || InstallOptionValidator.atLeastOneInstallOptionIsPresent(line))) {
            String msg = String.format("Usage of %s does not allow other options to be used.",
                    PackslibCLIOption.DESCRIBE_PACK_LONG_NAME);
            LOGGER.info(msg);
            throw new PackslibCLIException(msg);
        }
    }

    /**
     * Validate options for install/uninstall
     *
     * @param line the command line
     */
    private void validateInstallOptions(CommandLine line) {
        InstallOptionValidator.validateInstallOptions(line);
    }

    /**
     * Validates most of the listing options.
     *
     * @param line the command line
     */
    private void validatePackListingOptions(CommandLine line) {
        // Because && binds tighter than ||, this passes when none of the five listing modifiers is
        // present, or when --list-packs is. For example, --all alone fails both tests and reaches
        // the throw below, while --list-packs --all passes.
        if (!line.hasOption(PackslibCLIOption.ALL.toString())
                && !line.hasOption(PackslibCLIOption.DFPS.toString())
                && !line.hasOption(PackslibCLIOption.TPS.toString())
                && !line.hasOption(PackslibCLIOption.DEVICE_NAME.toString())
                && !line.hasOption(PackslibCLIOption.UPDATES.toString())
                || line.hasOption(PackslibCLIOption.LIST_PACKS.toString())) {
            // Even with --list-packs, --all and --updates cannot be combined; --list-packs --all
            // --updates throws here.
            if (line.hasOption(PackslibCLIOption.ALL.toString())
                    && line.hasOption(PackslibCLIOption.UPDATES.toString())) {
                throw new PackslibCLIException(String.format("Options --%s and --%s are exclusive",
                        PackslibCLIOption.ALL.toString(), PackslibCLIOption.UPDATES.toString()));
            }
            return;
        }

        // Reached only when a listing modifier such as --device-name is given without
        // --list-packs.
        throw new PackslibCLIException(String.format("Selected options require %s",
                PackslibCLIOption.LIST_PACKS));
    }

    /**
     * Handles the compatibility option settings and information initialization
     *
     * @param line the command line
     */
    private void handleCompatibilityOptions(CommandLine line) {
        compatibilityHelper.initializeCompatibilityOptions(line);
    }

    /**
     * Handle --desc-pack option
     *
     * @param line the command line
     */
    private void handlePackDescOption(CommandLine line) {
        if (PackDescriberHandler.packDescribeOptionUsed(line)) {
            // The describe handler is given its own listing handler, built with the same pack
            // manager and compatibility helper.
            PackDescriberHandler handler = new PackDescriberHandler(packManager, compatibilityHelper);
            handler.setListingHandler(new PackListingHandler(packManager, compatibilityHelper));
            handler.handlePackDescribeOption(line);
        }
    }

    /**
     * Handle install options
     *
     * @param line the command line
     */
    private void handlePackInstallOptions(CommandLine line) {
        // Built on every run without an option check; the helper and its installer and uninstaller
        // decide whether any install or uninstall option applies.
        InstallOperationsHelper installOperationsHelper = new InstallOperationsHelper(packManager,
                compatibilityHelper);
        installOperationsHelper.handleInstallOptions(line);
    }

    /**
     * Handle listing options
     *
     * @param line the command line
     */
    private void handlePackListingOptions(CommandLine line) {
        // Listing runs only when a listing option was used, matching the test in the describe
        // validation.
        if (PackListingHandler.packListingOptionUsed(line)) {
            PackListingHandler packListingHandler = new PackListingHandler(packManager, compatibilityHelper);
            packListingHandler.handlePackListingOptions(line);
        }
    }
}
