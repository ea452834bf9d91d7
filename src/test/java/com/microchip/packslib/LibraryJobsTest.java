/*
 * Drives one shared IPackManager through the calls an IDE makes, against a temporary user pack
 * folder and a local repository server serving stubs/pack-repo. installSamplePacks sets the folder
 * and repository properties before getInstance and records which packs a first device look-up
 * parsed. It then fetches remote information and updates the cache, so later tests see both
 * installed and known packs. Tests that install into the user folder uninstall again afterwards,
 * keeping TEST1_DFP 1.9.0 and TEST_TP 1.2.0 as the installed packs the counts and look-ups rely
 * on.
 */
package com.microchip.packslib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.crownking.io.OperationToken;
import com.microchip.packslib.parsers.PackManager;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The library jobs, called as an IDE calls them. Installed: TEST1_DFP 1.9.0 and TEST_TP 1.2.0; the
 * stand-in repository adds TEST1_DFP 1.10.0 and TEST2_DFP 1.0.0. PackManager is a process-wide
 * singleton, so this class runs in a JVM of its own.
 */
class LibraryJobsTest {

    /**
     * Client component name, passed with a client version to every compatibility query below.
     */
    static final String CLIENT = "MPLAB X IDE";
    static HttpServer repository;
    static Path userFolder;
    static IPackManager packManager;
    /**
     * Captured in setup before any refresh, so deviceLookUps can check what a look-up parses on
     * its own.
     */
    static IDevice firstLookUp;
    static Set<String> packsParsedForFirstLookUp;

    @BeforeAll
    static void installSamplePacks() throws Exception {
        repository = SamplePacks.serve();
        userFolder = Files.createTempDirectory("user");
        SamplePacks.install(userFolder, "TEST1_DFP", "1.9.0");
        SamplePacks.install(userFolder, "TEST_TP", "1.2.0");
        // Device index naming TEST1_DFP as the pack that holds TEST1A, which lets the first
        // look-up narrow its parsing to that pack.
        Files.writeString(userFolder.resolve("packDeviceIndex.xml"),
                "<packs><pack name=\"TEST1_DFP\" path=\"Microchip/TEST1_DFP\"><device name=\"TEST1A\"/></pack></packs>");
        System.setProperty("packslib.userpacksfolder", userFolder.toString());
        System.setProperty("packslib.packsfolder", Files.createTempDirectory("system").toString());
        // Address with the port the server actually bound, since serve asks for port 0.
        System.setProperty("packslib.remoterepository", SamplePacks.address(repository));

        packManager = PackManager.getInstance();
        // The first look-up parses only the packs packDeviceIndex.xml names for the device.
        firstLookUp = packManager.getLatestVersionOfDevice("TEST1A");
        // Read right after the look-up and before the refresh calls below, so the set holds only
        // what that look-up caused to be parsed.
        packsParsedForFirstLookUp = names(packManager.getInstalledPacks());
        // The counts of new packs and updates asserted later compare the installed releases with
        // the remote information fetched here.
        packManager.getUpdatedPackInformation();
        packManager.updateCache();
    }

    @AfterAll
    static void stopRepository() {
        repository.stop(0);
    }

    /**
     * A set, so order and repeated releases of one pack do not matter.
     */
    static Set<String> names(List<IPack> packs) {
        return packs.stream().map(IPack::getName).collect(Collectors.toSet());
    }

    /**
     * Sorted, so list assertions do not depend on the order the library returns devices in.
     */
    static List<String> deviceNames(List<IDevice> devices) {
        return devices.stream().map(IDevice::getName).sorted().collect(Collectors.toList());
    }

    @Test
    void installedAndKnownPacksWithTheirCounts() {
        // Installed holds only the two packs on disk; last known also includes TEST2_DFP from the
        // repository.
        assertEquals(Set.of("TEST1_DFP", "TEST_TP"), names(packManager.getInstalledPacks()));
        assertEquals(Set.of("TEST1_DFP", "TEST2_DFP", "TEST_TP"), names(packManager.getLastKnownPackInformation()));
        assertEquals(2, packManager.getNumberOfInstalledPacks());
        // Two devices, TEST1A and TEST1B from TEST1_DFP 1.9.0; the tool pack adds none.
        assertEquals(2, packManager.getNumberOfInstalledDevices());
        // One new pack, TEST2_DFP, which is a device pack, and one update, TEST1_DFP 1.10.0 over
        // 1.9.0. TEST_TP 1.2.0 is installed, so no tool pack counts as new or updated.
        assertEquals(1, packManager.getNewPacksCount());
        assertEquals(1, packManager.getNewDfpPacksCount());
        assertEquals(0, packManager.getNewToolPacksCount());
        assertEquals(1, packManager.getPackUpdatesCount());
        assertEquals(1, packManager.getDfpPackUpdatesCount());
        assertEquals(0, packManager.getToolPackUpdatesCount());
        assertEquals(0, packManager.getDeprecatedPacksCount());
        List<IPackRelease> updates = packManager.getPackUpdates();
        assertEquals(1, updates.size());
        assertEquals("1.10.0", updates.get(0).getVersion());
    }

    @Test
    void deviceLookUps() {
        // Only TEST1_DFP was parsed, the one pack the device index names for TEST1A.
        assertEquals(Set.of("TEST1_DFP"), packsParsedForFirstLookUp);
        assertEquals("1.9.0", firstLookUp.getPackVersion());
        IDeviceBook book = firstLookUp.getBookList().get(0);
        assertEquals("TEST1A Data Sheet", book.getTitle());
        assertEquals("doc/TEST1A.txt", book.getLocation());

        // Device names match regardless of case: test1b finds TEST1B.
        assertEquals("TEST1_DFP", packManager.getLatestVersionOfDevice("test1b").getPackName());
        assertEquals("1.9.0", packManager.getLatestVersionOfCompatibleDevice("TEST1A", CLIENT, "6.20").getPackVersion());
        // With client version 5.00 outside the device's prerequisite range, the compatible look-up
        // returns null rather than an older release.
        assertNull(packManager.getLatestVersionOfCompatibleDevice("TEST1A", CLIENT, "5.00"));
        assertEquals("TEST1A", packManager.getVersionOfDevice("TEST1A", "1.9.0").getName());
        assertEquals("TEST1A", packManager.getVersionOfDevice("TEST1A", "TEST1_DFP", "1.9.0").getName());
        assertEquals("TEST1A", packManager.getVersionOfDevice("TEST1A", "TEST1_DFP", "Microchip", "1.9.0").getName());
        assertEquals("TEST1A", packManager.getDevice("TEST1A").getName());
        // Release 1.9.0 holds only TEST1A and TEST1B (see below), so TEST1C and TEST2A must come
        // from releases known from the repository but not installed.
        assertEquals(List.of("TEST1A", "TEST1B", "TEST1C", "TEST2A"), deviceNames(packManager.getDeviceList()));
        assertEquals(List.of("TEST1A", "TEST1B", "TEST1C", "TEST2A"), deviceNames(packManager.getCompatibleDeviceList(CLIENT, "6.20")));
        // No device at all is compatible with client version 5.00.
        assertTrue(packManager.getCompatibleDeviceList(CLIENT, "5.00").isEmpty());
        assertEquals(List.of("TEST1A", "TEST1B"), deviceNames(packManager.getDeviceListFromSpecificPackVersion("TEST1_DFP", "1.9.0")));
        // Latest pack version means the latest installed release here: 1.9.0 yields only TEST1A
        // and TEST1B, not the devices of the repository's 1.10.0.
        assertEquals(List.of("TEST1A", "TEST1B"), deviceNames(packManager.getDeviceListFromLatestPackVersion()));
    }

    @Test
    void componentsResolvedByFilterAndPackContext() {
        // Criteria for device TEST1A and component group Startup, reused by the calls below.
        List<FilterCriteria> test1a = List.of(new FilterCriteria(FilterAttribute.DNAME, "TEST1A"),
                new FilterCriteria(FilterAttribute.CGROUP, "Startup"));
        IComponent latest = packManager.resolveComponentFromLatestPackVersions(test1a);
        assertEquals("1.9.0", latest.getCversion());
        // The component's file resolves to an absolute path inside the installed release, ending
        // in include/test1.h.
        assertTrue(latest.getFileList().get(0).getAbsolutePath().endsWith(Paths.get("include", "test1.h")));
        // Exactly one match across all versions, since 1.9.0 is the only installed release of
        // TEST1_DFP.
        assertEquals(1, packManager.getComponentsFromAllPackVersions(test1a).size());
        // TEST2A belongs to a pack that is not installed, so no Startup component resolves for it.
        assertTrue(packManager.getComponentsFromLatestPackVersions(List.of(new FilterCriteria(FilterAttribute.DNAME, "TEST2A"),
                new FilterCriteria(FilterAttribute.CGROUP, "Startup"))).isEmpty());

        // A FIXED context pins resolution to release 1.9.0 of TEST1_DFP.
        PackContext fixed = new PackContext("TEST1_DFP", PackContext.PackVersionType.FIXED, "1.9.0");
        assertEquals("1.9.0", packManager.resolveComponentWithPackContext(test1a, List.of(fixed)).getCversion());
        // A context giving only the pack name still resolves to 1.9.0, the newest installed
        // release.
        List<IComponent> fromLatest = packManager.getComponentsWithPackContext(test1a, List.of(new PackContext("TEST1_DFP")));
        assertEquals(1, fromLatest.size());
        assertEquals("1.9.0", fromLatest.get(0).getCversion());
    }

    @Test
    void toolPackCompatibility() throws Exception {
        // Each tool support file given replaces the one before.
        packManager.updateToolSupport(new ByteArrayInputStream("<tools><tool tool_id=\"TESTTOOL\" version=\"2\" tool_names=\"TESTTOOL\"/></tools>".getBytes()),
                Map.of(CLIENT, "6.20"));
        // Under the first support file, version 2 of TESTTOOL is supported, so 2.0.0 passes.
        assertTrue(packManager.isToolSupportCompatible("TESTTOOL", "2.0.0"));
        // The stub file is read relative to the working directory. Once it is loaded, support
        // follows it alone: 1.2.0 passes, 2.0.0 no longer does, and the keywords and sub-tool
        // names come from it.
        try (InputStream toolSupport = Files.newInputStream(Paths.get("stubs", "host", "mplabinfo", "xml", "tool_support.xml"))) {
            packManager.updateToolSupport(toolSupport, Map.of(CLIENT, "6.20"));
        }
        assertTrue(packManager.isToolSupportCompatible("TESTTOOL", "1.2.0"));
        assertFalse(packManager.isToolSupportCompatible("TESTTOOL", "2.0.0"));
        assertEquals(Set.of("TESTTOOL", "TESTTOOL_DEBUG"), packManager.getAllToolKeywords());
        assertEquals(List.of("TESTTOOL", "TESTTOOL_DEBUG"), packManager.getSubToolNames("TESTTOOL"));
        // The same tool pack counts as compatible for TEST1A under client version 6.20 but not
        // under 6.10.
        assertEquals(List.of("TEST_TP"), packManager.getCompatibleToolPacks("TEST1A", CLIENT, "6.20"));
        assertTrue(packManager.getCompatibleToolPacks("TEST1A", CLIENT, "6.10").isEmpty());
        PackContext toolPack = new PackContext("TEST_TP", "Microchip", "1.2.0");
        assertEquals(List.of(toolPack), packManager.getLatestCompatibleToolPacks("TEST1A", CLIENT, "6.20"));
        assertEquals(toolPack, packManager.getLatestCompatibleToolPack("TEST1A", "TESTTOOL", CLIENT, "6.20"));
        assertTrue(packManager.isCompatibleToolPackInstalled("TEST1A", "TESTTOOL", CLIENT, "6.20"));
        assertTrue(packManager.isCompatibleSupportInstalled("TEST1A", CLIENT, "6.20"));
        // TEST1C is in no installed release, so its support is not installed.
        assertFalse(packManager.isCompatibleSupportInstalled("TEST1C", CLIENT, "6.20"));
        // Latest compatible support lists the device pack first, at the repository's 1.10.0 rather
        // than the installed 1.9.0, then the tool pack.
        assertEquals(List.of(new PackContext("TEST1_DFP", "Microchip", "1.10.0"), toolPack),
                packManager.getLatestCompatibleSupport("TEST1A", CLIENT, "6.20"));
    }

    @Test
    void packFilesParsedValidatedInstalledAndUninstalled() throws Exception {
        // Reads a release straight from a .pdsc in the sample repository, without installing
        // anything.
        Path pdsc = SamplePacks.REPOSITORY.resolve(Paths.get("Microchip.TEST2_DFP.1.0.0", "Microchip.TEST2_DFP.pdsc"));
        IPackRelease release = packManager.getPackReleaseFromPDSCFile(pdsc);
        assertEquals("TEST2_DFP", release.getName());
        assertEquals("1.0.0", release.getVersion());
        assertEquals(List.of("TEST2A"), deviceNames(release.getDevices()));

        Path archive = SamplePacks.download(repository, "Microchip.TEST2_DFP.1.0.0.atpack");
        // peekPackArchive returns a folder in which the archive's .pdsc is a regular file.
        assertTrue(Files.isRegularFile(packManager.peekPackArchive(archive).resolve("Microchip.TEST2_DFP.pdsc")));
        assertTrue(packManager.packIsValid(SamplePacks.REPOSITORY.resolve("Microchip.TEST2_DFP.1.0.0")));
        // The user pack folder itself holds no .pdsc at its top, so it is not a valid pack folder.
        assertFalse(packManager.packIsValid(userFolder));
        Path elsewhere = Files.createTempDirectory("elsewhere");
        // Installs into a given folder instead of the user pack folder, laid out as vendor, name
        // and version folders.
        packManager.installPack(archive, false, elsewhere);
        assertTrue(Files.isDirectory(SamplePacks.release(elsewhere, "TEST2_DFP", "1.0.0")));

        // A pack folder is installed from where it lies, and stays there, also when its version
        // is already installed.
        Path folder = Files.createTempDirectory("source");
        SamplePacks.install(folder, "TEST2_DFP", "1.0.0");
        Path source = SamplePacks.release(folder, "TEST2_DFP", "1.0.0");
        Path fromFolder = Files.createTempDirectory("fromFolder");
        packManager.installPack(source, false, fromFolder);
        packManager.installPack(source, false, fromFolder);
        assertTrue(Files.isDirectory(SamplePacks.release(fromFolder, "TEST2_DFP", "1.0.0")));
        assertTrue(Files.isRegularFile(source.resolve("Microchip.TEST2_DFP.pdsc")));

        // The one-argument install goes to the user pack folder. The uninstall right after returns
        // that shared folder to its starting packs for the other tests.
        packManager.installPack(archive);
        assertTrue(Files.isDirectory(SamplePacks.release(userFolder, "TEST2_DFP", "1.0.0")));
        packManager.uninstallPack("TEST2_DFP", "Microchip", "1.0.0");
        assertFalse(Files.exists(SamplePacks.release(userFolder, "TEST2_DFP", "1.0.0")));
    }

    @Test
    void overwritingAnInstalledReleaseReplacesItsFilesUnlessCancelled() throws Exception {
        Path installed = SamplePacks.release(userFolder, "TEST1_DFP", "1.9.0");
        // A file that is not part of the release, used to see whether an overwrite clears out the
        // old folder.
        Path stale = Files.writeString(installed.resolve("stale.txt"), "left from before");
        PackContext release = new PackContext("TEST1_DFP", "Microchip", "1.9.0");
        // Backup folder the overwrite creates beside the release; the token below watches for it.
        Path backup = installed.resolveSibling("1.9.0_backup");
        // Cancelled as soon as the copy runs over the backed-up release.
        packManager.downloadAndInstallPack(release, true, new OperationToken() {
            @Override
            public void throwIfSet() {
                if (Files.exists(backup)) {
                    throw new OperationException();
                }
            }
        });
        // After the cancel the stale file is back and no backup is left, so the old release was
        // restored in place.
        assertTrue(Files.exists(stale));
        assertFalse(Files.exists(backup));

        // Without a token the overwrite runs to the end: the stale file is gone and the release
        // files are present again.
        packManager.downloadAndInstallPack(release, true);
        assertFalse(Files.exists(stale));
        assertTrue(Files.isRegularFile(installed.resolve("edc").resolve("TEST1A.PIC")));
    }

    @Test
    void remoteRepository() {
        // downloadLatestIndexFile stores index.idx in the user pack folder.
        assertTrue(packManager.remoteRepositoryHTTPStatusIsReachable());
        packManager.downloadLatestIndexFile();
        assertTrue(Files.isRegularFile(userFolder.resolve("index.idx")));
        assertEquals(Set.of("TEST1_DFP", "TEST2_DFP", "TEST_TP"), names(packManager.getUpdatedPackInformation()));
        assertEquals(Set.of("TEST1_DFP", "TEST2_DFP", "TEST_TP"), names(packManager.getPackInformationFromRemote()));
        // TEST2A is found in the remote information as TEST2_DFP 1.0.0, although that pack is not
        // installed.
        assertEquals(new PackContext("TEST2_DFP", "Microchip", "1.0.0"), packManager.getLatestPackContextFromRemote("TEST2A"));

        packManager.downloadAndInstallPack(new PackContext("TEST2_DFP", "Microchip", "1.0.0"), false);
        // The finally uninstalls and refreshes the cache even when the assertion fails, so the
        // other tests still see the starting packs.
        try {
            assertTrue(Files.isRegularFile(SamplePacks.release(userFolder, "TEST2_DFP", "1.0.0").resolve("edc").resolve("TEST2A.PIC")));
        } finally {
            packManager.uninstallPack("TEST2_DFP", "Microchip", "1.0.0");
            packManager.updateCache();
        }
    }
}
