/*
 * Serves as the single entry point for querying, updating and installing packs. Most queries first
 * make sure the remote index, the local repositories and the tool support data have been parsed,
 * then hand the call to a shared RepoContentManager. Index data from the UpdateManager and locally
 * compiled content are merged again only when a flag marks them as changed. A one-permit fair
 * semaphore serializes the parse, update and merge steps, and static atomic flags let only the
 * first caller run the initial parse of each kind. Installs go through PackInstaller after a
 * writability check, and downloaded archives are deleted afterwards.
 */
package com.microchip.packslib.parsers;

import com.microchip.crownking.io.FileUtils;
import com.microchip.crownking.io.FileUtilsException;
import com.microchip.crownking.io.OperationToken;
import com.microchip.packslib.FilterCriteria;
import com.microchip.packslib.IComponent;
import com.microchip.packslib.IDevice;
import com.microchip.packslib.IPack;
import com.microchip.packslib.IPackManager;
import com.microchip.packslib.IPackRelease;
import com.microchip.packslib.PackContext;
import com.microchip.packslib.packelements.InstallPackException;
import com.microchip.packslib.packelements.NonexistentPDSCFileException;
import com.microchip.packslib.packelements.PackslibException;
import com.microchip.packslib.packelements.ToolSupport;
import com.microchip.packslib.packutilities.PackContextExtractor;
import com.microchip.packslib.packutilities.PackInstaller;
import com.microchip.packslib.packutilities.PackslibLogger;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reached through getInstance, but the constructor is protected, so subclasses can create further
 * instances. Those would share the static managers, flags and stored exception, but each would
 * have its own semaphore and synchronization flag.
 */
public class PackManager implements IPackManager {

    private static final Logger LOGGER = PackslibLogger.getInstance().getLogger();
    private static final int MAX_AVAILABLE = 1;
    /**
     * With one permit the semaphore acts as a mutex over every parse, update and merge step, and
     * fairness grants it to waiting threads in arrival order. It is not reentrant, so a method
     * holding the permit may call only helpers that do not acquire it, or the thread blocks on
     * itself.
     */
    private final Semaphore available = new Semaphore(MAX_AVAILABLE, true);
    protected final static RepoContentManager CONTENT_MANAGER = new RepoContentManager();
    private final static PackInstaller PACK_INSTALLER = new PackInstaller();
    /**
     * Holds the remote index state; compileIndexFileInfo hands its remote pack map to the content
     * manager.
     */
    private final static UpdateManager UPDATE_MANAGER = new UpdateManager();
    /**
     * Set when a content compile fails. While it is non-null, checkAndPerformRepoInit rethrows it
     * instead of parsing, and only compileContentManager clears it, at the start of its next
     * attempt.
     */
    private static PackslibException parsingException = null;

    /**
     * A flag for the time when the whole set of installed packs has been
     * compiled into a unified Collection
     */
    protected final static AtomicBoolean HAS_PARSED = new AtomicBoolean(false);

    /**
     * Set when local or remote content has changed and both must be combined
     * again
     */
    private boolean contentSynchronizationRequired = false;

    /**
     * Becomes true once compileIndexFileInfo has run, even when configuration suppresses index
     * parsing and no remote packs were set.
     */
    protected final static AtomicBoolean HAS_PARSED_INDEX_FILE = new AtomicBoolean(false);
    /**
     * Becomes true after tool support data has been pushed to the content manager;
     * checkAndPerformRepoInit compiles it only while this is false.
     */
    protected final static AtomicBoolean HAS_PARSED_TOOL_SUPPORT_FILE = new AtomicBoolean(false);

    /**
     * Queried on each call for online mode and index suppression; no answer is cached here.
     */
    private ConfigParser configParser = new ConfigParser();

    /**
     * The last stream given to updateToolSupport; it stays stored, but compileToolSupportInfo
     * reads it only while toolSupportList is empty.
     */
    private Optional<InputStream> toolSupportFileInputStream = Optional.empty();
    /**
     * Parsed result of the current stream; empty means not yet parsed, which is the state
     * updateToolSupport resets it to.
     */
    private Optional<List<ToolSupport>> toolSupportList = Optional.empty();
    /**
     * Passed to the content manager on every tool support compile, even while still empty.
     */
    private Optional<Map<String, String>> toolCompatibilityTargets = Optional.empty();

    /**
     * Holder class idiom: INSTANCE is built when the JVM first initializes this class, which
     * happens once, lazily, on the first getInstance call.
     */
    private static class LazyPackManagerHolder {

        static final PackManager INSTANCE = new PackManager();
    }

    protected PackManager() {
        // Lets records from this logger also reach the parent handlers.
        PackManager.LOGGER.setUseParentHandlers(true);
    }

    /**
     * @return Singleton instance of PackManager
     */
    public static IPackManager getInstance() {
        return LazyPackManagerHolder.INSTANCE;
    }

    @Override
    public Path getSystemRepoLocation() {
        return CONTENT_MANAGER.getSystemRepoLocation();
    }

    @Override
    public Path getUserRepoLocation() {
        return CONTENT_MANAGER.getUserRepoLocation();
    }

    @Override
    public URL getPublicRemoteRepoURL() {
        return UPDATE_MANAGER.getRemoteRepoURL();
    }

    @Override
    public List<Path> getRepoLocations() {
        // Runs the cache init first, unlike the single location getters around it.
        checkAndPerformCacheInit();
        return CONTENT_MANAGER.getRepoLocations();
    }

    @Override
    public void setSystemRepoLocation(Path newRepoLocation) {
        // Only stores the location and does not reparse; content is recompiled by
        // performRepoUpdate, which updateCache reaches.
        CONTENT_MANAGER.setSystemRepoLocation(newRepoLocation);
    }

    @Override
    public Path getRepoLocation() {
        return CONTENT_MANAGER.getRepoLocation();
    }

    @Override
    public List<IPack> getInstalledPacks() {
        checkAndPerformCacheInit();
        // The raw cast relies on the content manager returning an ArrayList; any other list type
        // would throw ClassCastException here.
        return (ArrayList) CONTENT_MANAGER.getInstalledPacks();
    }

    @Override
    public int getNumberOfInstalledPacks() {
        checkAndPerformCacheInit();
        return CONTENT_MANAGER.getNumberOfInstalledPacks();
    }

    @Override
    public int getNumberOfInstalledDevices() {
        checkAndPerformCacheInit();
        return CONTENT_MANAGER.getNumberOfInstalledDevices();
    }

    @Override
    public int getNewPacksCount() {
        int count = 0;
        // The cache init sits inside the try here, so a RuntimeException from parsing also yields
        // 0 and a SEVERE log. The sibling count methods run the init before their try, so init
        // failures propagate from them.
        try {
            checkAndPerformCacheInit();
            count = CONTENT_MANAGER.getNewPacksCount();
        } catch (RuntimeException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }

        return count;
    }

    @Override
    public int getNewDfpPacksCount() {
        int count = 0;
        checkAndPerformCacheInit();
        try {
            count = CONTENT_MANAGER.getNewDfpPacksCount();
        } catch (RuntimeException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }

        return count;
    }

    @Override
    public int getNewToolPacksCount() {
        int count = 0;
        checkAndPerformCacheInit();
        try {
            count = CONTENT_MANAGER.getNewToolPacksCount();
        } catch (RuntimeException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }

        return count;
    }

    @Override
    public int getPackUpdatesCount() {
        int count = 0;
        checkAndPerformCacheInit();
        try {
            count = CONTENT_MANAGER.getPackUpdatesCount();
        } catch (RuntimeException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }

        return count;
    }

    @Override
    public int getDfpPackUpdatesCount() {
        int count = 0;
        checkAndPerformCacheInit();
        try {
            count = CONTENT_MANAGER.getDfpPackUpdatesCount();
        } catch (RuntimeException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }

        return count;
    }

    @Override
    public int getToolPackUpdatesCount() {
        int count = 0;
        checkAndPerformCacheInit();
        try {
            count = CONTENT_MANAGER.getToolPackUpdatesCount();
        } catch (RuntimeException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }

        return count;
    }

    @Override
    public int getDeprecatedPacksCount() {
        int count = 0;
        checkAndPerformCacheInit();
        try {
            count = CONTENT_MANAGER.getDeprecatedPacksCount();
        } catch (RuntimeException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }

        return count;
    }

    @Override
    public List<IPackRelease> getPackUpdates() {
        checkAndPerformCacheInit();
        return CONTENT_MANAGER.getPackUpdates();
    }

    @Override
    public IDevice getLatestVersionOfDevice(String deviceName) {
        // Optional.of needs a non-null device name; a null one throws NullPointerException before
        // any init. The name is passed on to the index and content compile when this call performs
        // the first parse.
        checkAndPerformCacheInit(Optional.of(deviceName));
        return CONTENT_MANAGER.getLatestVersionOfDevice(deviceName);
    }

    @Override
    public IDevice getLatestVersionOfCompatibleDevice(String deviceName, String component, String version) {
        checkAndPerformCacheInit(Optional.of(deviceName));
        return CONTENT_MANAGER.getLatestVersionOfCompatibleDevice(deviceName, component, version);
    }

    @Override
    public IDevice getVersionOfDevice(String deviceName, String version) {
        checkAndPerformCacheInit(Optional.of(deviceName));
        return CONTENT_MANAGER.getVersionOfDevice(deviceName, version);
    }

    @Override
    public IDevice getVersionOfDevice(String deviceName, String packName, String vendor, String version) {
        checkAndPerformCacheInit(Optional.of(deviceName));
        return CONTENT_MANAGER.getVersionOfDevice(deviceName, packName, vendor, version);
    }

    @Override
    public IDevice getVersionOfDevice(String deviceName, String packName, String version) {
        checkAndPerformCacheInit(Optional.of(deviceName));
        return CONTENT_MANAGER.getVersionOfDevice(deviceName, packName, version);
    }

    @Override
    public List<IDevice> getDeviceListFromSpecificPackVersion(String packName, String releaseVersion) {
        checkAndPerformCacheInit();
        return (ArrayList) CONTENT_MANAGER.getDeviceListFromSpecificPackVersion(packName, releaseVersion);
    }

    @Override
    public List<IDevice> getDeviceListFromLatestPackVersion() {
        checkAndPerformCacheInit();
        return (ArrayList) CONTENT_MANAGER.getDeviceListFromLatestPackVersion();
    }

    @Override
    public IPack getPackByNameAndVendor(String packName, String packVendor) {
        checkAndPerformCacheInit();
        return CONTENT_MANAGER.getPackByNameAndVendor(packName, packVendor);
    }

    @Override
    public IPackRelease getPackRelease(String packName, String packVendor, String packVersion) {
        checkAndPerformCacheInit();
        return CONTENT_MANAGER.getPackRelease(packName, packVendor, packVersion);
    }

    @Override
    public IPackRelease getPackReleaseFromAllPacks(String packName, String packVendor, String packVersion) {
        checkAndPerformCacheInit();
        return CONTENT_MANAGER.getPackReleaseFromAllPacks(packName, packVendor, packVersion);
    }

    @Override
    public List<IComponent> getComponentsFromLatestPackVersions(List<FilterCriteria> filterCriteriaList) {
        checkAndPerformCacheInit();
        return CONTENT_MANAGER.getComponentsFromLatestPackVersions(filterCriteriaList);
    }

    @Override
    public List<IComponent> getComponentsFromAllPackVersions(List<FilterCriteria> filterCriteriaList) {
        checkAndPerformCacheInit();
        return CONTENT_MANAGER.getComponentsFromAllPackVersions(filterCriteriaList);
    }

    @Override
    public List<IComponent> getComponentsWithPackContext(List<FilterCriteria> filterCriteriaList, List<PackContext> packContextList) {
        checkAndPerformCacheInit();
        return CONTENT_MANAGER.getComponentsWithPackContext(filterCriteriaList, packContextList);
    }

    @Override
    public IComponent resolveComponent(List<FilterCriteria> filterCriteriaList) {
        checkAndPerformCacheInit();
        return CONTENT_MANAGER.resolveComponent(filterCriteriaList);
    }

    @Override
    public IComponent resolveComponentFromLatestPackVersions(List<FilterCriteria> filterCriteriaList) {
        checkAndPerformCacheInit();
        return CONTENT_MANAGER.resolveComponentFromLatestPackVersions(filterCriteriaList);
    }

    @Override
    public IComponent resolveComponentWithPackContext(List<FilterCriteria> filterCriteriaList, List<PackContext> packContextList) {
        checkAndPerformCacheInit();
        return CONTENT_MANAGER.resolveComponentWithPackContext(filterCriteriaList, packContextList);
    }

    @Override
    public void downloadLatestIndexFile() {
        // Only downloads; the new index is not parsed or merged until performIndexUpdate runs, for
        // example from updateCache or getUpdatedPackInformation.
        UPDATE_MANAGER.downloadLatestIndexFile();
    }

    @Override
    public List<IPack> getUpdatedPackInformation() {
        checkAndPerformCacheInit();
        // Order matters: the update manager refreshes its stored pack information, then the index
        // is recompiled and handed to the content manager. The merge then runs because
        // compileIndexFileInfo sets the synchronization flag.
        UPDATE_MANAGER.updateAndStorePackInformation();
        performIndexUpdate();
        combineLocalAndRemoteContent();
        return CONTENT_MANAGER.getPackList();
    }

    @Override
    public void installAllMissingPacks() {
        // Uses refreshed remote information, so releases listed in the index but not installed
        // locally are included; each is installed with overwrite off.
        List<IPack> allPacks = getUpdatedPackInformation();
        for (IPack pack : allPacks) {
            updatePack(pack);
        }
    }

    private void updatePack(IPack pack) {
        String packName = pack.getName();
        List<IPackRelease> packReleases = pack.getListOfReleases();
        for (IPackRelease packRelease : packReleases) {
            updatePackRelease(packName, packRelease);
        }
    }

    private void updatePackRelease(String packName, IPackRelease packRelease) {
        // Only releases reporting themselves as not installed are downloaded; installed ones are
        // left untouched.
        boolean releaseIsNew = !packRelease.isInstalled();
        if (releaseIsNew) {
            PackContext packContext = new PackContext(packName, packRelease.getVendor(), packRelease.getVersion());
            downloadAndInstallPack(packContext, false);
        }
    }

    @Override
    public List<IPack> getLastKnownPackInformation() {
        checkAndPerformCacheInit();
        return CONTENT_MANAGER.getPackList();
    }

    @Override
    public List<IPack> getLastKnownPackInformation(Optional<String> deviceName) {
        // An empty Optional behaves exactly like the no-argument init.
        checkAndPerformCacheInit(deviceName);
        return CONTENT_MANAGER.getPackList();
    }

    @Override
    public void updateCache() {
        toolSupportUpdate();
        performRepoUpdate();
        performIndexUpdate();
        combineLocalAndRemoteContent();
    }

    @Override
    public void installPack(Path pack) {
        installPack(pack, false);
    }

    @Override
    public void downloadAndInstallPack(PackContext packContext, boolean overwrite) {
        downloadAndInstallPack(packContext, overwrite, new OperationToken());
    }

    @Override
    public void downloadAndInstallPack(PackContext packContext, boolean overwrite, OperationToken cancel) {
        // Checked before any download, so an unwritable user repository throws
        // InstallPackException without network traffic; Files.isWritable also returns false for a
        // path that does not exist.
        abortIfInstallLocationIsNotWritable(CONTENT_MANAGER.getUserRepoLocation());
        // getPackRelease runs the cache init, so this lookup also triggers the first parse if none
        // has happened yet.
        boolean packReleaseInstalled = (getPackRelease(packContext.getPackName(), packContext.getPackVendor(), packContext.getPackVersion()) != null);
        // Downloads when the release is missing, or when it exists and overwrite is set. Example:
        // installed with overwrite false goes to the log branch, while not installed comes here
        // whatever overwrite is.
        if (packReleaseInstalled && overwrite || !packReleaseInstalled) {
            // An empty result means nothing is installed and nothing is reported here.
            Optional<Path> downloadedPack = UPDATE_MANAGER.downloadPack(packContext, CONTENT_MANAGER);
            downloadedPack.ifPresent(pack -> {
                handleInstallPack(pack, overwrite, cancel);

            });
        } else if (packReleaseInstalled && !overwrite) {
            String message = String.format("Pack %s version %s already exists and will not be overwritten (overwrite flag is set to false)", packContext.getPackName(), packContext.getPackVersion());
            LOGGER.info(message);
        }
    }

    private void handleInstallPack(Path downloadedPack, boolean overwrite) {
        handleInstallPack(downloadedPack, overwrite, new OperationToken());
    }

    /**
     * Installs, then always removes the archive, even when installation fails or is cancelled
     * through the token.
     */
    private void handleInstallPack(Path downloadedPack, boolean overwrite, OperationToken cancel) {
        try {
            PACK_INSTALLER.installPack(downloadedPack, CONTENT_MANAGER.getUserRepoLocation(), overwrite, cancel);
        } finally {
            // If both install and cleanup throw, the cleanup's InstallPackException replaces the
            // install exception, as Java's finally semantics dictate.
            removeDownloadedPackArchive(downloadedPack);
        }
    }

    /**
     * Deletes the archive's whole parent directory, not just the file, so the archive must sit in
     * a directory of its own. Nothing is deleted when the path is not a regular file.
     */
    private void removeDownloadedPackArchive(Path downloadedPack) {
        if (downloadedPack.toFile().isFile()) {
            try {
                FileUtils.recursiveDelete(downloadedPack.getParent().toFile());
            } catch (FileUtilsException ex) {
                throw new InstallPackException("Unable to remove downloaded pack archive", ex);
            }
        }
    }

    @Override
    public void installPack(Path pack, boolean overwrite) {
        // Installs a local archive straight into the user repository, with no cache init and no
        // download.
        abortIfInstallLocationIsNotWritable(CONTENT_MANAGER.getUserRepoLocation());
        PACK_INSTALLER.installPack(pack, CONTENT_MANAGER.getUserRepoLocation(), overwrite);
    }

    @Override
    public void installPack(Path pack, boolean overwrite, Path installLocation) {
        // Checks the given location rather than the user repository.
        abortIfInstallLocationIsNotWritable(installLocation);
        PACK_INSTALLER.installPack(pack, installLocation, overwrite);
    }

    @Override
    public Path peekPackArchive(Path packArchive) {
        return PACK_INSTALLER.peekPackArchive(packArchive);
    }

    @Override
    public boolean packIsValid(Path pack) {
        return PACK_INSTALLER.packIsValid(pack);
    }

    private void abortIfInstallLocationIsNotWritable(Path installLocation) {
        if (!Files.isWritable(installLocation)) {
            throw new InstallPackException("Unable to write to the configured install location: " + installLocation);
        }
    }

    @Override
    public void uninstallPack(String packName, String vendor, String version) {
        // Unlike the install paths, no writability check runs before uninstalling from the user
        // repository.
        PACK_INSTALLER.uninstallPack(packName, vendor, version, CONTENT_MANAGER.getUserRepoLocation());
    }

    @Override
    public IPackRelease getPackReleaseFromPDSCFile(Path pdscFilePath) {
        // Fails early with NonexistentPDSCFileException for a missing file. The parse uses a fresh
        // parser and bypasses the shared cache.
        checkPDSCFileIntegrity(pdscFilePath);
        PDSCDOMParser pdscDOMParser = new PDSCDOMParser();
        pdscDOMParser.parseFile(pdscFilePath);
        return pdscDOMParser.getPackRelease();
    }

    private void checkPDSCFileIntegrity(Path pdscFilePath) {
        if (!pdscFilePath.toFile().exists()) {
            throw new NonexistentPDSCFileException(pdscFilePath.toString());
        }
    }

    @Override
    public PackContext getLatestPackContextFromRemote(String deviceName) {
        // Goes through getPackInformationFromRemote, so the index is refreshed, with the local
        // cache as a fallback.
        List<IPack> remotePackList = getPackInformationFromRemote();
        PackContextExtractor packContextExtractor = new PackContextExtractor(deviceName, remotePackList);
        return packContextExtractor.getLatestPackContext();
    }

    @Override
    public PackContext getLatestPackContextFromRemote(String deviceName, String component, String version) {
        List<IPack> remotePackList = getPackInformationFromRemote();
        PackContextExtractor packContextExtractor = new PackContextExtractor(deviceName, remotePackList, component, version);
        return packContextExtractor.getLatestPackContext();
    }

    @Override
    public List<IPack> getPackInformationFromRemote() {
        //Exception caught over here
        List<IPack> remotePackList = new ArrayList<>();
        try {
            // A PackslibException from refreshing falls back to the last merged list, while other
            // exceptions propagate. The fallback runs the cache init too, so a stored parsing
            // exception is rethrown from there.
            remotePackList = getUpdatedPackInformation();
        } catch (PackslibException e) {
            remotePackList = getLastKnownPackInformation();
        }
        return remotePackList;
    }

    @Override
    public PackContext getLatestPackContextFromLocal(String deviceName, String component, String version) {
        checkAndPerformCacheInit(Optional.of(deviceName));
        return CONTENT_MANAGER.getLatestPackContextFromLocal(deviceName, component, version);
    }

    @Override
    public List<IDevice> getCompatibleDeviceList(String component, String version) {
        checkAndPerformCacheInit();
        return CONTENT_MANAGER.getCompatibleDeviceList(component, version);
    }

    @Override
    public List<IDevice> getDeviceList() {
        checkAndPerformCacheInit();
        return CONTENT_MANAGER.getDeviceList();
    }

    @Override
    public boolean isWorkingOnline() {
        // Read from configuration on every call; getLatestCompatibleDFP branches on the same
        // setting.
        return configParser.workOnline();
    }

    @Override
    public IDevice getDevice(String deviceName) {
        checkAndPerformCacheInit(Optional.of(deviceName));
        return CONTENT_MANAGER.getDevice(deviceName);
    }

    @Override
    public boolean newPacksAvailable(String component, String version) {
        checkAndPerformCacheInit();
        return CONTENT_MANAGER.newPacksAvailable(component, version);
    }

    @Override
    public boolean packUpdatesAvailable(String component, String version) {
        checkAndPerformCacheInit();
        return CONTENT_MANAGER.packUpdatesAvailable(component, version);
    }

    /**
     * Updates internal data structure for tool evaluation
     *
     * @param toolSupportFileInputStream stream of the tool support file
     * @param toolCompatibilityTargets tool compatibility targets
     */
    @Override
    public void updateToolSupport(InputStream toolSupportFileInputStream, Map<String, String> toolCompatibilityTargets) {
        // The stream and targets are kept for later init calls. The list parsed from an earlier
        // stream is dropped, so this stream is parsed. Content parsed before is parsed again and
        // combined on the next call, so its tool packs get the compatibility from the targets.
        this.toolSupportFileInputStream = Optional.of(toolSupportFileInputStream);
        this.toolSupportList = Optional.empty();
        this.toolCompatibilityTargets = Optional.of(toolCompatibilityTargets);
        toolSupportUpdate();
        // Before any content parse there is nothing to recompile; the first repo init then
        // compiles content with this tool data already set.
        if (HAS_PARSED.get()) {
            performRepoUpdate();
            contentSynchronizationRequired = true;
        }
    }

    @Override
    public boolean isToolSupportCompatible(String platformID, String version) {
        checkAndPerformCacheInit();
        return CONTENT_MANAGER.isToolSupportCompatible(platformID, version);
    }

    @Override
    public Set<String> getAllToolKeywords() {
        checkAndPerformCacheInit();
        return CONTENT_MANAGER.getAllToolKeywords();
    }

    @Override
    public List<String> getSubToolNames(String toolName) {
        //no pack file resources used
        return CONTENT_MANAGER.getSubToolNames(toolName);
    }

    @Override
    public List<String> getCompatibleToolPacks(String deviceName, String component, String version) {
        checkAndPerformCacheInit(Optional.of(deviceName));
        return CONTENT_MANAGER.getCompatibleToolPacks(deviceName, component, version);
    }

    @Override
    public IPackRelease getLatestInstalledCompatibleToolPackRelease(String deviceName, String toolName, String component, String version) {
        checkAndPerformCacheInit(Optional.of(deviceName));
        return CONTENT_MANAGER.getLatestInstalledCompatibleToolPackRelease(deviceName, toolName, component, version);
    }

    @Override
    public PackContext getLatestCompatibleToolPack(String deviceName, String toolName, String component, String version) {
        checkAndPerformCacheInit(Optional.of(deviceName));
        return CONTENT_MANAGER.getLatestCompatibleToolPack(deviceName, toolName, component, version);
    }

    @Override
    public boolean isCompatibleDfpInstalled(String deviceName, String component, String version) {
        checkAndPerformCacheInit(Optional.of(deviceName));
        return CONTENT_MANAGER.isCompatibleDfpInstalled(deviceName, component, version);
    }

    @Override
    public boolean isCompatibleToolPackInstalled(String deviceName, String toolName, String component, String version) {
        checkAndPerformCacheInit(Optional.of(deviceName));
        return CONTENT_MANAGER.isCompatibleToolPackInstalled(deviceName, toolName, component, version);
    }

    @Override
    public boolean areCompatibleToolPacksInstalled(String deviceName, String component, String version) {
        checkAndPerformCacheInit(Optional.of(deviceName));
        return CONTENT_MANAGER.areCompatibleToolPacksInstalled(deviceName, component, version);
    }

    @Override
    public List<PackContext> getLatestCompatibleToolPacks(String deviceName, String component, String version) {
        checkAndPerformCacheInit(Optional.of(deviceName));
        return CONTENT_MANAGER.getLatestCompatibleToolPacks(deviceName, component, version);
    }

    @Override
    public IPackRelease getSpecificToolPackRelease(String deviceName, String toolName, String packVersion) {
        checkAndPerformCacheInit(Optional.of(deviceName));
        return CONTENT_MANAGER.getSpecificToolPackRelease(deviceName, toolName, packVersion);
    }

    @Override
    public boolean isToolPackAvailableForTool(String toolName) {
        checkAndPerformCacheInit();
        return CONTENT_MANAGER.isToolPackAvailableForTool(toolName);
    }

    @Override
    public List<PackContext> getLatestCompatibleSupport(String deviceName, String toolName, String component, String version) {
        List<PackContext> packs = new ArrayList<>();
        // The DFP comes first and the tool pack second, and either is left out when not found, so
        // the list holds zero to two entries.
        Optional<PackContext> dfp = getLatestCompatibleDFP(deviceName, component, version);
        if (dfp.isPresent()) {
            packs.add(dfp.get());
        }
        Optional<PackContext> tp = Optional.ofNullable(getLatestCompatibleToolPack(deviceName, toolName, component, version));
        if (tp.isPresent()) {
            packs.add(tp.get());
        }
        return packs;
    }

    @Override
    public List<PackContext> getLatestCompatibleSupport(String deviceName, String component, String version) {
        List<PackContext> packs = new ArrayList<>();
        Optional<PackContext> dfp = getLatestCompatibleDFP(deviceName, component, version);
        if (dfp.isPresent()) {
            packs.add(dfp.get());
        }
        // Tool packs are appended after the DFP, in the order the content manager returns them.
        List<PackContext> tps = getLatestCompatibleToolPacks(deviceName, component, version);
        for (PackContext tp : tps) {
            packs.add(tp);
        }
        return packs;
    }

    private Optional<PackContext> getLatestCompatibleDFP(String deviceName, String component, String version) {
        Optional<PackContext> dfp = Optional.empty();
        // Online, the DFP comes from refreshed remote information, which may contact the remote
        // repository. Offline, it comes from the latest compatible device in the locally parsed
        // content.
        if (configParser.workOnline()) {
            dfp = Optional.ofNullable(getLatestPackContextFromRemote(deviceName, component, version));
        } else {
            Optional<IDevice> device = Optional.ofNullable(getLatestVersionOfCompatibleDevice(deviceName, component, version));
            if (device.isPresent()) {
                dfp = Optional.of(device.get().getPackContext());
            }
        }
        return dfp;
    }

    @Override
    public boolean isCompatibleSupportInstalled(String deviceName, String toolName, String component, String version) {
        // The && short-circuits, so the tool pack check runs only when a compatible DFP is
        // installed.
        return (isCompatibleDfpInstalled(deviceName, component, version)
                && isCompatibleToolPackInstalled(deviceName, toolName, component, version));
    }

    @Override
    public boolean isCompatibleSupportInstalled(String deviceName, String component, String version) {
        return (isCompatibleDfpInstalled(deviceName, component, version)
                && areCompatibleToolPacksInstalled(deviceName, component, version));
    }

    @Override
    public boolean remoteRepositoryHTTPStatusIsReachable() {
        return UPDATE_MANAGER.remoteRepositoryHTTPStatusIsReachable();
    }

    @Override
    public Optional<PackContext> getLatestCompatiblePackContext(String packName, String packVendor, String component, String version) {
        checkAndPerformCacheInit();
        return CONTENT_MANAGER.getLatestCompatiblePackContext(packName, packVendor, component, version);
    }

    @Override
    public void checkAndPerformCacheInit() {
        // Each step takes and releases the permit on its own, so another thread may run between
        // them. The merge does work only when the index or repo step, in this call or an earlier
        // one, has set the synchronization flag.
        checkAndPerformIndexInit(Optional.empty());
        checkAndPerformRepoInit(Optional.empty());
        combineLocalAndRemoteContent();
    }

    @Override
    public void checkAndPerformCacheInit(Optional<String> deviceName) {
        checkAndPerformIndexInit(deviceName);
        checkAndPerformRepoInit(deviceName);
        combineLocalAndRemoteContent();
    }

    private void checkAndPerformRepoInit(Optional<String> deviceName) {
        // After a failed compile, every call fails fast with the same exception until a later
        // compileContentManager call, reached through updateCache or updateToolSupport, clears it.
        if (parsingException == null) { //if an exception occurred, stop further parsing
            try {
                available.acquireUninterruptibly();
                // Calls the non-acquiring compileToolSupportInfo because the permit is already
                // held; toolSupportUpdate would block on it.
                if (!HAS_PARSED_TOOL_SUPPORT_FILE.get()) {
                    compileToolSupportInfo();
                }
                // The CAS sets HAS_PARSED before compiling, so it stays true even when compilation
                // throws and this branch is not taken again; the stored exception covers later
                // calls.
                if (HAS_PARSED.compareAndSet(false, true)) { //true only for the first caller
                    compileContentManager(deviceName);
                    contentSynchronizationRequired = true;
                }
            } finally {
                available.release();
            }
        } else {
            throw parsingException;
        }

    }

    private void performRepoUpdate() {
        try {
            available.acquireUninterruptibly();
            // Ignores HAS_PARSED and any device name and recompiles all content. It does not set
            // the synchronization flag itself, so callers set it or follow with an index step that
            // does.
            compileContentManager(Optional.empty()); //update must redo entire list
        } finally {
            available.release();
        }
    }

    /**
     * Both callers already hold the permit when this runs; the monitor on CONTENT_MANAGER is taken
     * inside it.
     */
    private static void compileContentManager(Optional<String> deviceName) {
        parsingException = null;
        synchronized (CONTENT_MANAGER) { //suppress race condition
            try {
                CONTENT_MANAGER.recompileContent(deviceName);
                // Also set when reached through performRepoUpdate, so if updateCache runs before
                // any init, the later first init skips its own compile.
                HAS_PARSED.set(true);

            } catch (PackslibException e) {
                // Stored before rethrowing, so the failure outlives this call and blocks later
                // repo inits.
                parsingException = e;
                throw e;
            }
        }
    }

    private void toolSupportUpdate() {
        try {
            available.acquireUninterruptibly();
            // Unlike the first-init path this always runs, but the stream is parsed again only
            // when toolSupportList has been cleared.
            compileToolSupportInfo();
        } finally {
            available.release();
        }
    }

    private void compileToolSupportInfo() {
        // Each stream is parsed at most once. updateToolSupport drops the list, so a new stream
        // is parsed here.
        if (toolSupportFileInputStream.isPresent() && !toolSupportList.isPresent()) {
            //parse and store
            ToolSupportParser toolSupportParser = new ToolSupportParser(toolSupportFileInputStream.get());
            toolSupportParser.parse();
            toolSupportList = toolSupportParser.getToolSupportList();
        }
        if (toolSupportList.isPresent()) {
            // With no list, setToolSupport is not called, so tool support the content manager
            // already holds is left as it is.
            CONTENT_MANAGER.setToolSupport(toolSupportList.get());
        }
        CONTENT_MANAGER.setToolCompatibilityTarget(toolCompatibilityTargets);
        // Set even when no stream was ever given, so the repo init does not try again.
        HAS_PARSED_TOOL_SUPPORT_FILE.getAndSet(true);
    }

    private void checkAndPerformIndexInit(Optional<String> deviceName) {
        try {
            available.acquireUninterruptibly();
            // The CAS runs under the permit, and only the first caller compiles; later callers see
            // true and skip.
            if (HAS_PARSED_INDEX_FILE.compareAndSet(false, true)) { //true only for the first caller
                compileIndexFileInfo(deviceName);
            }
        } finally {
            available.release();
        }
    }

    private void performIndexUpdate() {
        try {
            available.acquireUninterruptibly();
            // Always recompiles, with no device name.
            compileIndexFileInfo(Optional.empty());

        } finally {
            available.release();
        }
    }

    private void compileIndexFileInfo(Optional<String> deviceName) {
        // With parsing suppressed the remote packs are not replaced, yet both flags are still set,
        // so init does not retry and a merge still runs.
        if (!configParser.isIndexFileParsingSuppressed()) {
            UPDATE_MANAGER.compileIndexFileInformation(deviceName);
            CONTENT_MANAGER.setRemotePacks(UPDATE_MANAGER.getRemotePackMap());

        }
        contentSynchronizationRequired = true; //let combineLocalAndRemoteContent() know
        HAS_PARSED_INDEX_FILE.set(true);
    }

    private void combineLocalAndRemoteContent() {
        // The flag is read before taking the permit and cleared only after a successful merge. A
        // merge that throws leaves it set, so the next call retries.
        if (contentSynchronizationRequired) {
            try {
                available.acquireUninterruptibly();
                CONTENT_MANAGER.combineLocalAndRemoteContent();
                contentSynchronizationRequired = false;
            } finally {
                available.release();
            }
        }
    }

}
