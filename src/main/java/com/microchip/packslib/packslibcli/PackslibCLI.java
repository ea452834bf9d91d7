/*
 * Builds the option set, parses the arguments against it and hands both to the command-line
 * processor. A parse error or any runtime exception prints only its message to standard error and
 * ends the process with status 1.
 */
package com.microchip.packslib.packslibcli;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Starts packslibcli: parses the arguments and hands them to the command line processor.
 */
public class PackslibCLI {

    public static void main(String[] args) {
        Options options = new OptionCreator().createOptions();
        try {
            CommandLine line = new DefaultParser().parse(options, args);
            new CommandLineProcessor().handleCommandLine(options, line);
        } catch (ParseException | RuntimeException ex) {
            System.err.println(ex.getMessage());
            System.exit(1);
        }
    }
}
