/*
 * Answers the describe-pack command. When that option is present, it finds the named pack among
 * the manager's last known packs and prints its summary row through a PackListingHandler. For
 * device family packs or packs of unknown type, it then prints the devices covered and the tool
 * packs they depend on, and ends the process. The listing handler must be supplied through
 * setListingHandler before handling, or an error is raised. The lookup result is kept in fields
 * shared by the print steps, so those steps must run in their fixed sequence, and any
 * PackslibCLIException along the way is rethrown with a hint to use the verbose option.
 */
package com.microchip.packslib.packslibcli;

import com.microchip.packslib.IPack;
import com.microchip.packslib.IPackManager;
import com.microchip.packslib.IPackRelease;
import com.microchip.packslib.PackContext;
import com.microchip.packslib.PackType;
import com.microchip.packslib.packslibcli.utils.CLIDeviceSupportManagerHelper;
import com.microchip.packslib.packutilities.PackslibLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;

public class PackDescriberHandler {


	private static final Logger LOGGER = PackslibLogger.getInstance().getLogger();
	
	private IPackManager packManager;
	private CompatibilityHelper compatibilityHelper;
	private String packName;
	private IPack describedPack;
	/**
	 * Set true only by initializePackType and never cleared; it gates both the device summary and
	 * the tool summary.
	 */
	private boolean packTypeDFP = false;
	private PackListingHandler listingHandler;
	private CLIDeviceSupportManagerHelper deviceSupportHelper;

	public PackDescriberHandler(IPackManager packManager, CompatibilityHelper compatibilityHelper) {

		this.packManager = packManager;
		this.compatibilityHelper = compatibilityHelper;

		// Built once with the component id and version from the compatibility helper; the
		// described pack is added to it later in initializePackDevicesList.
		deviceSupportHelper = new CLIDeviceSupportManagerHelper(compatibilityHelper.getComponentId(),
				compatibilityHelper.getComponentVersion());

	}

	public void setListingHandler(PackListingHandler listingHandler) {
		this.listingHandler = listingHandler;
	}

	/**
	 * Does nothing when the describe option is absent, so callers may invoke it unconditionally;
	 * on success it never returns, because the process exits.
	 */
	public void handlePackDescribeOption(CommandLine line) {
		
		try {
			if (packDescribeOptionUsed(line)) {
				initializePackInfo(line);
				printPackSummary();
				printPackDevicesSummary();
				printToolPackDependenciesSummary();
				gracefullyTerminate();
			}
		} catch(PackslibCLIException ex) {
			// Only PackslibCLIException is rewrapped; its message is embedded in the new text, and
			// other exception types pass through unchanged.
			throw new PackslibCLIException(String.format("Unable to describe pack: %s. Please use %s option to have more info available.", 
					ex.getMessage(), PackslibCLIOption.VERBOSE_OPTION_LONG_NAME.toString()));
		}
	}
	
	public static boolean packDescribeOptionUsed(CommandLine line) {
		return line.hasOption(PackslibCLIOption.DESCRIBE_PACK_LONG_NAME.toString());
	}
	
	private void gracefullyTerminate() {
		// Status 0 ends the whole process right after printing, so no caller code after
		// handlePackDescribeOption runs on success.
		System.exit(0);
	}
	private void initializePackInfo(CommandLine line) {
		boolean packExists = false;
		packName = line.getOptionValue(PackslibCLIOption.DESCRIBE_PACK_LONG_NAME.toString());

		for(IPack pack : packManager.getLastKnownPackInformation()) {
			// Exact equals match on the name; the first matching pack wins and the loop stops, and
			// no match ends in an unknown-pack error.
			if(pack.getName().equals(packName)) {
				packExists = true;
				describedPack = pack;
				initializePackType(pack);
			    break;
			}
		}
		
		if(!packExists) {
			throw new PackslibCLIException(String.format("Unknown pack: %s", packName));
		}
	}

	private void initializePackType(IPack pack) {
		PackType type = pack.getPackType();
		// UNKNOWN is treated like a device family pack, so packs of unknown type still get the
		// device and tool summaries.
		if(type == PackType.DEVICE_FAMILY_PACK || type == PackType.UNKNOWN) {
			packTypeDFP = true;
		}
	}
	
	private void printPackSummary() {
		// Checked here rather than in the constructor because the listing handler is injected
		// later through the setter.
		if(listingHandler == null) {
			throw new PackslibCLIException("Internal error: PackListingHandler not initialized");
		}
		
		System.out.println("Pack Summary Information:");
		// The single pack is wrapped in a one-element list so the normal listPacks output is
		// reused for the summary row.
		listingHandler.listPacks(new ArrayList<IPack>(Arrays.asList(describedPack)));
	}

	private void printPackDevicesSummary() {
		// The pack is added to the device support helper for every pack type, and before the tool
		// summary, which reads dependent tools from the same helper; swapping the print calls
		// would query the helper before the pack is in it.
		initializePackDevicesList();
		if(packTypeDFP) {
			String deviceNamesListHumanReadable = getDeviceNamesHumanReadable();
			if(deviceNamesListHumanReadable != null) {
				System.out.println(String.format("\nDevice Summary for %s version %s:", describedPack.getName(), getLatestReleaseVersion(describedPack)));
				System.out.println(deviceNamesListHumanReadable);
			}
		}
	}
	
	private void initializePackDevicesList() {
		deviceSupportHelper.addPack(describedPack);
	}

	private String getDeviceNamesHumanReadable() {
		List<String> deviceNames = deviceSupportHelper.getDeviceNames();
		// An empty list gives null, which makes the caller skip the header too; e.g. the names A
		// and B give "A, B".
		if(deviceNames.size() > 0) {
			return String.join(", ", deviceNames);
		}

		return null;
	}
	
	private void printToolPackDependenciesSummary() {
		
		if(packTypeDFP) {
			String dependentToolsHumanReadable = toolPackListHumanReadable();
			if(dependentToolsHumanReadable != null) {
				System.out.println(String.format("\nDependent Tools Summary for %s version %s:", describedPack.getName(), getLatestReleaseVersion(describedPack)));
				System.out.println(dependentToolsHumanReadable);
			}
		}

	}

	private String toolPackListHumanReadable() {
		List<String> dependentToolsHumanReadable = new ArrayList<String>();
		// Each context becomes one "name (version)" entry; e.g. name X with version 1.2 gives "X
		// (1.2)", and several entries are joined with a comma and a space.
		deviceSupportHelper.getDependentToolsByContext()
					     .forEach( (PackContext context) -> {
					    	 dependentToolsHumanReadable.add(toolPackHumanReadable(context));
					     });
		
		if(dependentToolsHumanReadable.size() > 0) {
			return String.join(", ", dependentToolsHumanReadable);
		}

		return null;
	}
		
	private String toolPackHumanReadable(PackContext context) {
		return context.getPackName() + " (" + context.getPackVersion() + ")";  
	}
	
	private String getLatestReleaseVersion(IPack pack) {
		String message = null;
		// Version of the latest installed release, or the text None when nothing is installed, so
		// the summary headers never print null.
		IPackRelease packRelease = pack.getLatestInstalledRelease();
		if(packRelease != null) {
			message = packRelease.getVersion();
		} else {
			message = "None";
		}
		return message;
	}
}
