package com.microchip.packslib.packslibcli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the command-line program, each run through its main in a JVM of its own.
 */
class CommandLineJobsTest {

    @TempDir
    Path userFolder;

    @Test
    void helpListsTheUserOptionsAndExamplesWithoutTouchingTheNetwork() throws Exception {
        // An unreachable repository: help must not try it.
        List<String> properties = List.of("packslib.userpacksfolder=" + userFolder,
                "packslib.remoterepository=http://127.0.0.1:1/");
        for (String[] args : new String[][] {{"--help"}, {}}) {
            ProgramRun run = ProgramRun.run(properties, args);
            assertEquals(0, run.exitStatus, run.output);
            assertTrue(run.output.contains("usage: packslibcli"), run.output);
            assertTrue(run.output.contains("--install-pack-for-device"), run.output);
            assertTrue(run.output.contains("Usage examples:"), run.output);
            assertFalse(run.output.contains("--install-all-missing-pack-versions"), run.output);
            assertFalse(run.output.contains("Updating pack information"), run.output);
        }
    }

    @Test
    void unknownOptionEndsWithItsMessage() throws Exception {
        ProgramRun run = ProgramRun.run(List.of("packslib.userpacksfolder=" + userFolder), "--bogus");
        assertEquals(1, run.exitStatus);
        assertTrue(run.output.contains("Unrecognized option: --bogus"), run.output);
    }
}
