package com.microchip.packslib.packslibcli;

import com.microchip.packslib.IPackManager;

import org.apache.commons.cli.CommandLine;

/**
 * Runs install, then uninstall, for one command line; each helper reads its own options from the
 * line.
 */
public class InstallOperationsHelper {

    private IPackManager packManager;
    private CompatibilityHelper compatibilityHelper;

    /**
     * CTOR
     *
     * @param packManager the pack manager to use
     * @param compatibilityHelper the compatibility helper to use
     */
    public InstallOperationsHelper(IPackManager packManager, CompatibilityHelper compatibilityHelper) {
        this.packManager = packManager;
        this.compatibilityHelper = compatibilityHelper;
    }

    /**
     * Handle install/uninstall packs
     *
     * @param line the command line
     */
    public void handleInstallOptions(CommandLine line) {
        // Install runs before uninstall, so a line asking for both installs first.
        PackInstaller packInstallHelper = new PackInstaller(packManager, compatibilityHelper);
        packInstallHelper.handlePackInstallOptions(line);

        PackUninstaller packUninstallHelper = new PackUninstaller(packManager);
        packUninstallHelper.handlePackUninstallOptions(line);
    }
}
