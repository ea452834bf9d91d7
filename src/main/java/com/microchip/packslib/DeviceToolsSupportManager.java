package com.microchip.packslib;

import com.microchip.packslib.packutilities.DeviceToolSupportManagerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is provided to allow interfacing with the packs library to set up device tool support.
 * User can implement their own code to install and update tool packs.
 * During DFP installation process, if {@link #installOrUpgradeDevicesSupportedTools()} is called by the user as part of getting latest packs,
 * methods for components updates at various stages of tool packs installation are called.
 * These are:
 * <li> {@link #updateComponentAtDependencyInstallCompletion()} method is called after the whole installation process is completed. 
 * Implement to update other components after all the tool packs are installed.</li>
 * <li> {@link #updateComponentAtToolPackInstall(PackContext)} method is called during the process before tool pack installation starts. 
 * Implement to update related components with given tool pack information before each pack is installed.</li>
 *
 * @param <T> Type of object to implement so it can be modified given the needed information by this class.
 * This can be any object depending on what the user needs to modify (e.g.: list, map, lists of lists)
 */
public abstract class DeviceToolsSupportManager<T> extends DeviceToolSupportManagerHelper {
    /**
     * Null until setObserverObject is called; the two abstract hooks are where it is expected to
     * change.
     */
    public T observerObject;
    private List<PackContext> skipInstallToolContexts;

    /**
     * The skip list starts empty, so getSkipInstallToolContexts never returns null, even before
     * any install run.
     */
    public DeviceToolsSupportManager(String clientComponentId, String clientComponentVersion) {
        super(clientComponentId, clientComponentVersion);
        skipInstallToolContexts = new ArrayList<>();
    }

    /**
     * Update the object to be modified.
     * @param observerObject object to be passed for update.
     */
    public void setObserverObject(T observerObject) {
        this.observerObject = observerObject;
    }

    /**
     * Get the updated object after the update process.
     * @return updated object
     */
    public T getObserverObject() {
        return observerObject;
    }

    /**
     * Find all the tool packs needed to support the device (see {@link DeviceToolSupportManagerHelper#getKnownToolsContexts()})
     * and install them. Before each tool pack that is not yet installed gets installed, related information is updated.
     * This is achieved by calling {@link #updateComponentAtToolPackInstall(PackContext)} abstract method.
     * (The user should implement this abstract method to provide the functionality to update object related information 
     * given a tool pack that is either installed or upgraded to support the device.)
     * <br> All compatible and needed found tool packs missing in the local cache are downloaded and installed.
     */

    public void installOrUpgradeDevicesSupportedTools() {
        List<PackContext> toolPackContexts = getKnownToolsContexts();
        // A new list is made on each run, so the skip list reflects only the latest call. A list
        // handed out earlier keeps its old contents and no longer grows.
        skipInstallToolContexts = new ArrayList<>();
        // When no tool contexts are known, updateComponentAtDependencyInstallCompletion is not
        // called at all.
        if (toolPackContexts.isEmpty()) {
            LOGGER.info("No tool packs installs or upgrades required for the new device pack installed.");
        } else {
            LOGGER.info("Starting to install, or upgrade tool packs for new device pack installed.");
            for (PackContext toolPackContext : toolPackContexts) {
                installToolPackByContext(toolPackContext);
            }

            // Called once, after every context was either installed or skipped. It is not reached
            // if an install throws part way through.
            updateComponentAtDependencyInstallCompletion();
        }
    }

    /**
     * Return list of tool contexts for which {@link IPackManager#downloadAndInstallPack(PackContext, boolean)}
     * was not executed since they were already installed.
     * @return list of {@link PackContext} objects corresponding to already installed tool packs.
     */
    public List<PackContext> getSkipInstallToolContexts() {
        return skipInstallToolContexts;
    }

    /**
     * Installs one tool pack unless that exact name, vendor and version is already installed. In
     * that case the context is only recorded in the skip list.
     */
    private void installToolPackByContext(PackContext toolPackContext) {
        IPackRelease packRelease = getPackRelease(toolPackContext);
        if (packRelease.isInstalled()) {
            skipInstallToolContexts.add(toolPackContext);
            LOGGER.info(String.format("Tool pack already installed, skipping %s version %s", toolPackContext.getPackName(), toolPackContext.getPackVersion()));
        } else {
            // The hook runs before the download, so the observer object sees each pack before it
            // is installed. Packs that were skipped never reach this hook.
            updateComponentAtToolPackInstall(toolPackContext);
            // false means the remote repository is not forced to be checked for the latest
            // release.
            packManager.downloadAndInstallPack(toolPackContext, false);
            LOGGER.info(String.format("Installed tool pack %s version %s", toolPackContext.getPackName(), toolPackContext.getPackVersion()));
        }
    } 

    /**
     * Looks the release up by the context's name, vendor and version. The context's version type
     * takes no part in the lookup.
     */
    private IPackRelease getPackRelease(PackContext packContext) {
        return packManager.getPackReleaseFromAllPacks(packContext.getPackName(),
                packContext.getPackVendor(), packContext.getPackVersion());
    }

    /**
     * Update related components with given tool pack information.
     * This is called before a tool pack is installed.
     * @param packContext context with attributes defining the tool pack.
     */
    public abstract void updateComponentAtToolPackInstall(PackContext packContext);

    /**
     * Update other components after all the tool packs are installed after they were searched for and found needed for the device.
     */
    public abstract void updateComponentAtDependencyInstallCompletion();
}
