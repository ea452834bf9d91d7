/*
 * Stand-in for the outside library com.microchip.crownking, which no registry serves.
 * Written from its callers in this project: file and folder operations over java.nio.
 */
package com.microchip.crownking.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Every failure is thrown as the unchecked FileUtilsException.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Deletes a file, or a folder with all it holds. A missing file is no failure.
     */
    public static void recursiveDelete(File file) {
        if (!file.exists()) {
            return;
        }
        try (Stream<Path> paths = Files.walk(file.toPath())) {
            for (Path path : paths.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(path);
            }
        } catch (IOException ex) {
            throw new FileUtilsException("Unable to delete " + file, ex);
        }
    }

    public static void recursiveCopy(File source, File destination) {
        recursiveCopy(source, destination, new OperationToken());
    }

    /**
     * Copies a file onto a file, or a folder tree into a folder, checking the token between
     * files.
     */
    public static void recursiveCopy(File source, File destination, OperationToken cancel) {
        Path sourcePath = source.toPath();
        Path destinationPath = destination.toPath();
        try (Stream<Path> paths = Files.walk(sourcePath)) {
            for (Path path : paths.collect(Collectors.toList())) {
                cancel.throwIfSet();
                Path target = destinationPath.resolve(sourcePath.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException ex) {
            throw new FileUtilsException(String.format("Unable to copy %s to %s", source, destination), ex);
        }
    }

    /**
     * Creates a new folder of that name in the system's temporary folder.
     */
    public static Path createTempFolder(String name) {
        Path folder = Paths.get(System.getProperty("java.io.tmpdir"), name);
        createFolders(folder);
        return folder;
    }

    public static void createFolder(Path folder) {
        try {
            Files.createDirectory(folder);
        } catch (IOException ex) {
            throw new FileUtilsException("Unable to create folder " + folder, ex);
        }
    }

    public static void createFolders(Path folder) {
        try {
            Files.createDirectories(folder);
        } catch (IOException ex) {
            throw new FileUtilsException("Unable to create folders " + folder, ex);
        }
    }

    public static void deleteFile(Path file) {
        try {
            Files.delete(file);
        } catch (IOException ex) {
            throw new FileUtilsException("Unable to delete " + file, ex);
        }
    }

    public static void copyFile(File source, File destination) {
        try {
            Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            throw new FileUtilsException(String.format("Unable to copy %s to %s", source, destination), ex);
        }
    }

    public static void moveFileToDestination(Path source, Path destination) {
        try {
            Files.move(source, destination, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            throw new FileUtilsException(String.format("Unable to move %s to %s", source, destination), ex);
        }
    }
}
