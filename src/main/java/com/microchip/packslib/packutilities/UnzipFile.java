package com.microchip.packslib.packutilities;

import com.microchip.crownking.io.OperationToken;
import com.microchip.packslib.packelements.InstallPackException;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

/**
 * Utility class for unzipping file.
 *
 */
public final class UnzipFile {
    private static final Logger LOGGER = PackslibLogger.getInstance().getLogger();

    /**
     * Throwing here also blocks instantiation through reflection.
     */
    private UnzipFile() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Unzip pack zip into located directory.  Will create the directory if does not exist.
     * @param zipFilePath ZIP file path
     * @param unzipLocation location to unzip to
     */
    public static void unzip(Path zipFilePath, Path unzipLocation) {
        unzip(zipFilePath, unzipLocation, null);
    }

    /**
     * Unzip pack zip into located directory.  Will create the directory if does not exist.
     * @param zipFilePath ZIP file path
     * @param unzipLocation location to unzip to
     * @param targetNames if not null, only unzip files that match pattern
     */
    public static void unzip(Path zipFilePath, Path unzipLocation, List<String> targetNames) {
        // ZipInputStream reads entries one after another; each entry's data can only be read while
        // the stream is positioned on it.
        try (
                ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFilePath.toString()))
        ) {

            // Check location exist, create if not.
            if (!unzipLocation.toFile().exists()) {
                Files.createDirectories(unzipLocation);
            }

            // Iterate over all ZipEntries in the zip file.
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            while (zipEntry != null) {
                final Path filePath = Paths.get(unzipLocation.toString(), zipEntry.getName());
                // Reject entries that would be written outside the target directory.
                if (!filePath.normalize().startsWith(unzipLocation.normalize())) {
                    throw new IOException("Zip entry is outside of the target directory: " + zipEntry.getName());
                }

                // With a filter, directories are not created explicitly; unzipFile creates parent
                // folders as it writes files.
                if (targetNames != null) {
                    // Unzip only if the name matches one of the target patterns.
                    if (!zipEntry.isDirectory() && fileMatchesFilterCondition (zipEntry.getName(), targetNames)) {
                        unzipFile(zipInputStream, filePath);
                    }
                } else {
                    // Unzip all files and create directories as needed.
                    if (!zipEntry.isDirectory()) {
                        unzipFile(zipInputStream, filePath);
                    } else {
                        Files.createDirectories(filePath);
                    }
                }
                // Closing the entry skips any unread data before the stream advances to the next
                // one.
                zipInputStream.closeEntry();
                zipEntry = zipInputStream.getNextEntry();
            }
        } catch (IOException e) {
            String message = String.format("Issue during unzip of file: %s", zipFilePath.getFileName().toString());
            LOGGER.log(Level.SEVERE, message);
            LOGGER.severe(PackslibLogger.getStackTraceAsString(e));
            // The failure is rethrown as InstallPackException, which the method does not declare.
            // Permissions are not restored after a failure.
            throw new InstallPackException(message, e);
        }
        // Restore Unix file permissions (e.g. executable bits) from the archive.
        // java.util.zip does not preserve Unix permissions; use Apache Commons Compress
        // to read them from the zip entries and re-apply them after extraction.
        restoreUnixPermissions(zipFilePath, unzipLocation);
    }

    /**
     * Unzip pack zip into located directory.  Will create the directory if does not exist.
     * Canceling stops the unzip after the current entry.  Unzip will not clean up already unzipped files and directories.
     * @param zipFilePath ZIP file path
     * @param unzipLocation location to unzip to
     * @param targetNames if not null, only unzip files that match pattern
     * @param cancel if not null, checked after each entry to cancel the unzip
     */
    public static void unzip(Path zipFilePath, Path unzipLocation, List<String> targetNames, OperationToken cancel) {
        try (
                ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFilePath.toString()))
        ) {

            // Check location exist, create if not.
            if (!unzipLocation.toFile().exists()) {
                Files.createDirectories(unzipLocation);
            }

            // Iterate over all ZipEntries in the zip file.
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            while (zipEntry != null) {
                final Path filePath = Paths.get(unzipLocation.toString(), zipEntry.getName());
                // Reject entries that would be written outside the target directory.
                if (!filePath.normalize().startsWith(unzipLocation.normalize())) {
                    throw new IOException("Zip entry is outside of the target directory: " + zipEntry.getName());
                }

                if (targetNames != null) {
                    // Unzip only if the name matches one of the target patterns. As above,
                    // directory entries are left to unzipFile.
                    if (!zipEntry.isDirectory() && fileMatchesFilterCondition (zipEntry.getName(), targetNames)) {
                        unzipFile(zipInputStream, filePath);
                    }
                } else {
                    // Unzip all files and create directories as needed.
                    if (!zipEntry.isDirectory()) {
                        unzipFile(zipInputStream, filePath);
                    } else {
                        Files.createDirectories(filePath);
                    }
                }
                // Cancellation is checked only after the current entry is fully written, so an
                // entry is never left half-extracted by a cancel.
                if (cancel != null) {
                    cancel.throwIfSet();
                }
                zipInputStream.closeEntry();
                zipEntry = zipInputStream.getNextEntry();
            }
        } catch (IOException e) {
            String message = String.format("Issue during unzip of file: %s", zipFilePath.getFileName().toString());
            LOGGER.log(Level.SEVERE, message);
            LOGGER.severe(PackslibLogger.getStackTraceAsString(e));
            throw new InstallPackException(message, e);
        } catch (OperationToken.OperationException oe) {
            String message = "Unzip Cancelled";
            LOGGER.info(message);
            // A cancel returns normally, leaves extracted files in place and skips permission
            // restoring. Callers can only detect it through the token.
            return;
        }
        // Restore Unix file permissions (e.g. executable bits) from the archive.
        // java.util.zip does not preserve Unix permissions; use Apache Commons Compress
        // to read them from the zip entries and re-apply them after extraction.
        restoreUnixPermissions(zipFilePath, unzipLocation);
    }

    /**
     * Unzip single zip entry and save it to file.
     * @param zipInputStream Unzipping in progress input stream.
     * @param unzipFilePath unzip file into
     * @throws IOException if the directories or the file cannot be written
     */
    private static void unzipFile(ZipInputStream zipInputStream, Path unzipFilePath) throws IOException {
        // Create all non-exists folders else you will hit FileNotFoundException for compressed folder.
        Path parentFolder = unzipFilePath.getParent();
        if (!Files.exists(parentFolder)) {
            Files.createDirectories(parentFolder);
        }

        // FileOutputStream truncates and overwrites any existing file at this path.
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(unzipFilePath.toAbsolutePath().toString()))) {
            byte[] bytesIn = new byte[8192];
            int read = 0;
            // -1 marks the end of the current entry, not the end of the archive.
            while ((read = zipInputStream.read(bytesIn)) != -1) {
                bos.write(bytesIn, 0, read);
            }
        }
    }


    /**
     * Check if unzip file matches the filesFilterPattern.
     * @param fileNameInZip file name in zip.
     * @param targetFiles file filter pattern.
     * @return true if any pattern is found in the file name
     */
    private static boolean fileMatchesFilterCondition(String fileNameInZip, List<String> targetFiles){
        for (String targetFile : targetFiles) {
            // Each target is compiled as a regular expression for every entry, and find() matches
            // anywhere in the name. Example: "pdsc$" matches "dir/x.pdsc". An invalid pattern
            // throws PatternSyntaxException, which the IOException handler does not catch.
            Pattern pattern = Pattern.compile(targetFile);
            Matcher matcher = pattern.matcher(fileNameInZip);
            if (matcher.find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Apply Unix file permissions from a zip archive to an already-extracted directory.
     * Reads the UNIX extra field (via Apache Commons Compress) for each entry and calls
     * {@link Files#setPosixFilePermissions} on the corresponding extracted file.
     * Directories, Windows hosts, and entries with no UNIX mode are skipped.
     *
     * @param zipFilePath path to the source zip archive
     * @param unzipLocation the directory where the zip was extracted
     */
    private static void restoreUnixPermissions(Path zipFilePath, Path unzipLocation) {
        // If os.name is missing, the empty default sends the code down the non-Windows path.
        if (System.getProperty("os.name", "").toLowerCase().startsWith("win")) {
            return;
        }
        // The archive is opened a second time with a random-access reader, because ZipInputStream
        // does not expose Unix modes.
        try (ZipFile zf = new ZipFile(zipFilePath.toFile())){
            for (ZipArchiveEntry entry : Collections.list(zf.getEntries())) {
                // A mode of 0 means the entry carries no Unix permission information.
                int mode = entry.getUnixMode();
                // Skip entries with no POSIX info or directories (dirs don't carry exec semantics here)
                if (mode > 0 && !entry.isDirectory()) {
                    Path file = unzipLocation.resolve(entry.getName());
                    // Files.exists skips entries that the name filter left unextracted. The
                    // containment check mirrors the one used during extraction.
                    if (file.normalize().startsWith(unzipLocation.normalize()) && Files.exists(file)) {
                        // Masking with 0777 drops the file-type, setuid, setgid and sticky bits.
                        // Example: 0100755 becomes 0755, which is rwxr-xr-x.
                        Files.setPosixFilePermissions(file, unixModeToPermissions(mode & 0777));
                    }
                }
            }
        } catch (Exception | LinkageError e) {
            // LinkageError covers NoClassDefFoundError;
            // this must remain non-fatal so the pack install goes on.
            LOGGER.log(Level.WARNING,"Could not restore Unix file permissions from archive: " + zipFilePath.getFileName(), e);
        }
    }

    /** Convert a UNIX numeric mode (&0777) to a set of {@link PosixFilePermission} values. */
    private static Set<PosixFilePermission> unixModeToPermissions(int mode) {
        // Example: 0644 gives OWNER_READ, OWNER_WRITE, GROUP_READ and OTHERS_READ.
        Set<PosixFilePermission> perms = EnumSet.noneOf(PosixFilePermission.class);
        if ((mode & 0400) != 0) perms.add(PosixFilePermission.OWNER_READ);
        if ((mode & 0200) != 0) perms.add(PosixFilePermission.OWNER_WRITE);
        if ((mode & 0100) != 0) perms.add(PosixFilePermission.OWNER_EXECUTE);
        if ((mode & 0040) != 0) perms.add(PosixFilePermission.GROUP_READ);
        if ((mode & 0020) != 0) perms.add(PosixFilePermission.GROUP_WRITE);
        if ((mode & 0010) != 0) perms.add(PosixFilePermission.GROUP_EXECUTE);
        if ((mode & 0004) != 0) perms.add(PosixFilePermission.OTHERS_READ);
        if ((mode & 0002) != 0) perms.add(PosixFilePermission.OTHERS_WRITE);
        if ((mode & 0001) != 0) perms.add(PosixFilePermission.OTHERS_EXECUTE);
        return perms;
    }

}
