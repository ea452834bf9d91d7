/*
 * Starts the command-line main class in a child JVM that uses the running JVM's own java
 * executable and classpath, passing system properties as -D flags before the class name and the
 * arguments after it. Error output is merged into standard output, and the captured text is
 * returned with the exit status.
 */
package com.microchip.packslib.packslibcli;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs packslibcli in its own JVM, as a user starts it, and keeps what it printed and its exit
 * status.
 */
final class ProgramRun {

    final int exitStatus;
    final String output;

    private ProgramRun(int exitStatus, String output) {
        this.exitStatus = exitStatus;
        this.output = output;
    }

    /**
     * @param properties system properties, "name=value" each
     */
    static ProgramRun run(List<String> properties, String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        properties.forEach(property -> command.add("-D" + property));
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(PackslibCLI.class.getName());
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reading every byte before waiting keeps the merged stream drained, so the child cannot
        // block on a full pipe. The read returns only once the child closes its output.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor(2, TimeUnit.MINUTES);
        return new ProgramRun(process.exitValue(), output);
    }
}
