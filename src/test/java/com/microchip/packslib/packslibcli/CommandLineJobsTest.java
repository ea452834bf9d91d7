/*
 * Runs each packslibcli job through ProgramRun, with fresh temporary user and system pack folders
 * per test and one local repository server for the whole class, then checks the exit status and
 * output text. Helpers pass the folders and repository address as name=value settings, place
 * sample releases in the user folder, and download archives from the server. Each test seeds the
 * folders it needs, runs one or more commands, and checks both the output and the resulting pack
 * folders.
 */
package com.microchip.packslib.packslibcli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.packslib.SamplePacks;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;


/**
 * The jobs of the command-line program, each run through its main in a JVM of its own, against
 * the stand-in repository serving stubs/pack-repo.
 */
class CommandLineJobsTest {

    static HttpServer repository;
    /**
     * Used as the repository address where a run must not need the network. The last test shows
     * that a run which does contact it fails.
     */
    static final String UNREACHABLE = "http://127.0.0.1:1/";

    /**
     * A new folder for each test, so every test starts with empty pack folders.
     */
    @TempDir
    Path userFolder;
    @TempDir
    Path systemFolder;

    @BeforeAll
    static void startRepository() throws IOException {
        repository = SamplePacks.serve();
    }

    @AfterAll
    static void stopRepository() {
        repository.stop(0);
    }

    /**
     * Runs against the local server as the repository.
     */
    ProgramRun packslibcli(String... args) throws Exception {
        return packslibcliWithRepository(SamplePacks.address(repository), args);
    }

    /**
     * Passes the user folder, system folder and repository address as name=value settings ahead of
     * the program arguments.
     */
    ProgramRun packslibcliWithRepository(String repositoryAddress, String... args) throws Exception {
        return ProgramRun.run(List.of("packslib.userpacksfolder=" + userFolder,
                "packslib.packsfolder=" + systemFolder, "packslib.remoterepository=" + repositoryAddress), args);
    }

    void installed(String name, String version) throws IOException {
        SamplePacks.install(userFolder, name, version);
    }

    Path pack(String name, String version) {
        return SamplePacks.release(userFolder, name, version);
    }

    Path download(String fileName) throws IOException {
        return SamplePacks.download(repository, fileName);
    }

    /**
     * Expects exit status 0 and each given line anywhere in the output. The whole output serves as
     * the failure message.
     */
    static void assertSucceeded(ProgramRun run, String... lines) {
        assertEquals(0, run.exitStatus, run.output);
        for (String line : lines) {
            assertTrue(run.output.contains(line), () -> "missing \"" + line + "\" in:\n" + run.output);
        }
    }

    /**
     * Expects exit status 1, which main returns after printing the message of a parse or runtime
     * error, and that message in the output.
     */
    static void assertFailed(ProgramRun run, String message) {
        assertEquals(1, run.exitStatus, run.output);
        assertTrue(run.output.contains(message), () -> "missing \"" + message + "\" in:\n" + run.output);
    }

    @Test
    void helpListsTheUserOptionsAndExamplesWithoutTouchingTheNetwork() throws Exception {
        // An unreachable repository: help must not try it.
        for (String[] args : new String[][] {{"--help"}, {}}) {
            ProgramRun run = packslibcliWithRepository(UNREACHABLE, args);
            assertSucceeded(run, "usage: packslibcli", "--install-pack-for-device", "--list-packs", "Usage examples:");
            // --install-all-missing-pack-versions is left out of the listing, and no pack
            // information is refreshed.
            assertFalse(run.output.contains("--install-all-missing-pack-versions"), run.output);
            assertFalse(run.output.contains("Updating pack information"), run.output);
            // Text from the advanced usage heading up to the disk install heading. indexOf gives
            // -1 if either heading is missing, which makes substring throw.
            String advancedExample = run.output.substring(run.output.indexOf("(advanced usage)"),
                    run.output.indexOf("Installing a pack from disk:"));
            assertTrue(advancedExample.contains("--with-dependencies"), advancedExample);
        }
    }

    @Test
    void listPacksFiltersInstalledAllUpdatesTypesAndDevice() throws Exception {
        // With an empty user folder the listing still refreshes pack information and then finds
        // nothing to show.
        assertSucceeded(packslibcli("--list-packs"), "Updating pack information...",
                "No packs match current filtering criteria!");
        installed("TEST1_DFP", "1.9.0");

        ProgramRun run = packslibcli("--list-packs");
        // By default only installed packs are listed, each with its installed and latest version
        // side by side.
        assertSucceeded(run, "List of installed packs compatible with MPLAB X IDE version 6.20:",
                "TEST1_DFP Installed     1.9.0  Latest    1.10.0 Device Family Pack");
        assertFalse(run.output.contains("TEST2_DFP"), run.output);

        // --updates lists installed packs that have a newer release in the repository.
        assertSucceeded(packslibcli("--list-packs", "--updates"), "List of available pack updates for packs",
                "TEST1_DFP Installed     1.9.0  Latest    1.10.0");

        // --all with --tps lists every tool pack, installed or not, and no device packs.
        run = packslibcli("--list-packs", "--all", "--tps");
        assertSucceeded(run, "List of all Tool Packs", "TEST_TP Installed      None  Latest     1.2.0 Tool Pack");
        assertFalse(run.output.contains("TEST1_DFP"), run.output);

        // Filtered by device, --all gives one line per release holding TEST1A, installed or not.
        assertSucceeded(packslibcli("--list-packs", "--device-name", "TEST1A", "--all"),
                "TEST1_DFP Not-Installed    1.10.0 Device Family Pack", "TEST1_DFP Installed     1.9.0 Device Family Pack");
    }

    @Test
    void describePackSummarisesItsDevices() throws Exception {
        installed("TEST1_DFP", "1.9.0");
        // Describes an installed pack: its devices, and the tool packs it depends on with their
        // versions.
        ProgramRun run = packslibcli("--desc-pack", "TEST1_DFP");
        assertSucceeded(run, "Pack Summary Information:", "Device Summary for TEST1_DFP version 1.9.0:", "TEST1A",
                "Dependent Tools Summary for TEST1_DFP version 1.9.0:", "TEST_TP (1.2.0)");
    }

    @Test
    void installPackFromTheRepository() throws Exception {
        // Version and vendor given, so exactly that release is installed.
        assertSucceeded(packslibcli("--install-pack", "TEST1_DFP", "--version", "1.9.0", "--vendor", "Microchip"),
                "Installed TEST1_DFP 1.9.0");
        assertTrue(Files.isRegularFile(pack("TEST1_DFP", "1.9.0").resolve("Microchip.TEST1_DFP.pdsc")));
        // Without --version the latest compatible version is chosen.
        assertSucceeded(packslibcli("--install-pack", "TEST1_DFP"), "Installed TEST1_DFP 1.10.0");
        assertTrue(Files.isDirectory(pack("TEST1_DFP", "1.10.0")));
    }

    @Test
    void installPackForDeviceTakesTheNewestReleaseHoldingIt() throws Exception {
        // Nothing is installed beforehand; the newest repository release that holds the device is
        // chosen.
        assertSucceeded(packslibcli("--install-pack-for-device", "TEST1A"), "Installed TEST1_DFP 1.10.0");
        assertTrue(Files.isDirectory(pack("TEST1_DFP", "1.10.0")));
    }

    @Test
    void installFromDiskIntoAnotherLocationWithoutTheRepository(@TempDir Path location) throws Exception {
        Path atpack = download("Microchip.TEST2_DFP.1.0.0.atpack");
        // Installs a local archive into --location while the repository is unreachable. Nothing is
        // refreshed, and the files land under vendor, name and version folders inside that
        // location.
        ProgramRun run = packslibcliWithRepository(UNREACHABLE, "--install-from-disk", atpack.toString(), "--location", location.toString());
        assertSucceeded(run);
        assertFalse(run.output.contains("Updating pack information"), run.output);
        assertTrue(Files.isRegularFile(location.resolve(Paths.get("Microchip", "TEST2_DFP", "1.0.0", "edc", "TEST2A.PIC"))));
    }

    @Test
    void updatePacksInstallsTheNewestRelease() throws Exception {
        installed("TEST1_DFP", "1.9.0");
        installed("TEST2_DFP", "1.0.0");
        // Only packs with a newer release are updated. TEST2_DFP 1.0.0 is already its newest
        // release, so no install line appears for it.
        ProgramRun run = packslibcli("--update-packs");
        assertSucceeded(run, "Installed TEST1_DFP 1.10.0");
        assertFalse(run.output.contains("Installed TEST2_DFP"), run.output);
        assertTrue(Files.isDirectory(pack("TEST1_DFP", "1.10.0")));
    }

    @Test
    void uninstallPackRemovesItsFolder() throws Exception {
        installed("TEST1_DFP", "1.9.0");
        // --version is required when uninstalling.
        assertSucceeded(packslibcli("--uninstall-pack", "TEST1_DFP", "--version", "1.9.0"), "Uninstalled TEST1_DFP 1.9.0");
        assertFalse(Files.exists(pack("TEST1_DFP", "1.9.0")));
    }

    @Test
    void packNameTypedInAnotherCaseActsOnTheFoundPack() throws Exception {
        // The lower-case name resolves to TEST1_DFP, and the message and folder use the found
        // name.
        assertSucceeded(packslibcli("--install-pack", "test1_dfp", "--version", "1.9.0"), "Installed TEST1_DFP 1.9.0");
        assertTrue(Files.isDirectory(pack("TEST1_DFP", "1.9.0")));
        // The deprecated -u option takes vendor, name and version joined by commas.
        assertSucceeded(packslibcli("-u", "Microchip,test1_dfp,1.9.0"), "Uninstalled TEST1_DFP 1.9.0");
        assertFalse(Files.exists(pack("TEST1_DFP", "1.9.0")));
    }

    @Test
    void listingAfterUninstallInOneRunNoLongerShowsThePack() throws Exception {
        installed("TEST1_DFP", "1.9.0");
        // Both jobs run in one invocation, and the listing after the uninstall no longer sees the
        // pack.
        ProgramRun run = packslibcli("--uninstall-pack", "TEST1_DFP", "--version", "1.9.0", "--list-packs");
        assertSucceeded(run, "Uninstalled TEST1_DFP 1.9.0", "No packs match current filtering criteria!");
    }

    @Test
    void deprecatedInstallAndUninstallOptions() throws Exception {
        // -i accepts the same comma form, or a path to an archive as below.
        assertSucceeded(packslibcli("-i", "Microchip,TEST2_DFP,1.0.0"));
        assertTrue(Files.isDirectory(pack("TEST2_DFP", "1.0.0")));
        assertSucceeded(packslibcli("-u", "Microchip,TEST2_DFP,1.0.0"), "Uninstalled TEST2_DFP 1.0.0");
        assertFalse(Files.exists(pack("TEST2_DFP", "1.0.0")));
        assertSucceeded(packslibcli("-i", download("Microchip.TEST2_DFP.1.0.0.atpack").toString()));
        assertTrue(Files.isDirectory(pack("TEST2_DFP", "1.0.0")));
    }

    @Test
    void installAllMissingPackVersions() throws Exception {
        installed("TEST2_DFP", "1.0.0");
        // With TEST2_DFP already installed, every other release in the repository gets installed:
        // both TEST1_DFP releases and the tool pack.
        assertSucceeded(packslibcli("--install-all-missing-pack-versions"));
        for (Path release : List.of(pack("TEST1_DFP", "1.9.0"), pack("TEST1_DFP", "1.10.0"), pack("TEST_TP", "1.2.0"))) {
            assertTrue(Files.isDirectory(release), release.toString());
        }
    }

    @Test
    void installWithDependenciesAddsTheCompatibleToolPack() throws Exception {
        // --with-dependencies also installs the tool pack the release depends on.
        ProgramRun run = packslibcli("--install-pack", "TEST1_DFP", "--version", "1.9.0", "--with-dependencies");
        assertSucceeded(run, "Installed TEST1_DFP 1.9.0", "Installing tool dependency Microchip.TEST_TP-1.2.0");
        assertTrue(Files.isDirectory(pack("TEST_TP", "1.2.0")));

        // The client name arrives as three separate arguments after --component-id, and
        // --component-version is paired with --tool-support-path. TEST_TP is skipped because the
        // run above already installed it in this test's folder.
        run = packslibcli("--update-packs", "--with-dependencies", "--component-id", "MPLAB", "X", "IDE",
                "--component-version", "6.20", "--tool-support-path", "stubs/host/mplabinfo/xml/tool_support.xml");
        assertSucceeded(run, "Installed TEST1_DFP 1.10.0", "install was skipped (previously installed)", "TEST_TP");
    }

    @Test
    void refreshStoresTheIndexAndSkipsItWhileUnchanged() throws Exception {
        // The first run stores index.idx and records the ETag in metapm.xml. The verbose second
        // run sees the same ETag and skips the download.
        assertSucceeded(packslibcli("--list-packs"));
        assertTrue(Files.isRegularFile(userFolder.resolve("index.idx")));
        assertTrue(Files.readString(userFolder.resolve("metapm.xml")).contains("name=\"ETag\""));
        assertSucceeded(packslibcli("--list-packs", "-v"), "No change in ETag since previous connection, skipping file download");
    }

    @Test
    void verboseShowsInformationLines() throws Exception {
        // INFO: lines appear only with --verbose.
        assertFalse(packslibcli("--list-packs").output.contains("INFO:"));
        assertSucceeded(packslibcli("--list-packs", "--verbose"), "INFO:");
    }

    @Test
    void conflictingOptionsEndBeforeAnyWork() throws Exception {
        // Each conflicting combination ends with status 1 and its own message.
        assertFailed(packslibcli("--install-pack", "TEST1_DFP", "--update-packs"), "Please select only one type of install operation!");
        assertFailed(packslibcli("--desc-pack", "TEST1_DFP", "--list-packs"), "Usage of desc-pack does not allow other options to be used.");
        assertFailed(packslibcli("--all"), "Selected options require list-packs");
        assertFailed(packslibcli("--list-packs", "--all", "--updates"), "Options --all and --updates are exclusive");
        // None of these runs stored an index, so they ended before contacting the repository.
        assertFalse(Files.exists(userFolder.resolve("index.idx")));
        // --component-version without --tool-support-path is refused.
        assertFailed(packslibcli("--install-pack", "TEST1_DFP", "--component-version", "6.20"),
                "Please specify both --component-version and --tool-support-path options");
    }

    @Test
    void packChecksEndWithTheirMessage() throws Exception {
        installed("TEST2_DFP", "1.0.0");
        // Each check ends with status 1: a release the repository lacks, a release already
        // installed, an uninstall without a version, an uninstall of a version that is not
        // installed, and a description of an unknown pack.
        assertFailed(packslibcli("--install-pack", "NOPE_DFP", "--version", "1.0.0"), "Selected pack version is not available: NOPE_DFP version 1.0.0");
        assertFailed(packslibcli("--install-pack", "TEST2_DFP", "--version", "1.0.0"), "Pack TEST2_DFP version 1.0.0 is already installed!");
        assertFailed(packslibcli("--uninstall-pack", "TEST2_DFP"), "Pack version is required when uninstalling a pack.");
        assertFailed(packslibcli("--uninstall-pack", "TEST2_DFP", "--version", "9.9.9"), "Selected pack version is not installed: TEST2_DFP version 9.9.9");
        assertFailed(packslibcli("--desc-pack", "NOPE_DFP"), "Unknown pack: NOPE_DFP");
    }

    @Test
    void invalidPackFileIsRefused() throws Exception {
        // A file named as an .atpack that is not a zip archive.
        Path notAPack = Files.writeString(userFolder.resolve("broken.atpack"), "not a zip");
        assertFailed(packslibcli("--install-from-disk", notAPack.toString()), "The location provided is not valid");
        // Refused before anything is written under the user folder.
        assertFalse(Files.exists(userFolder.resolve("Microchip")));
    }

    @Test
    void parseErrorsEndWithTheirMessage() throws Exception {
        // Errors from the option parser reach main's catch and end with status 1.
        assertFailed(packslibcli("--bogus"), "Unrecognized option: --bogus");
        assertFailed(packslibcli("--install-pack"), "Missing argument for option: install-pack");
    }

    @Test
    void unreachableRepositoryEndsTheRun() throws Exception {
        // Listing needs the repository, so an unreachable address ends the run with status 1.
        assertFailed(packslibcliWithRepository(UNREACHABLE, "--list-packs"), "Unable to get the Response Code from the HTTP connection");
    }
}
