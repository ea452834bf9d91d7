package com.microchip.packslib.packutilities;

import com.microchip.crownking.io.FileUtils;
import com.microchip.crownking.io.FileUtilsException;
import com.microchip.crownking.io.OperationToken;
import com.microchip.packslib.packelements.InstallPackException;
import com.microchip.packslib.packelements.PackRelease;
import com.microchip.packslib.packelements.PackslibException;
import com.microchip.packslib.parsers.PDSCDOMParser;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Facility to install a pack archive into a specific location.
 */
 
public class PackInstaller {

    private static final Logger LOGGER = PackslibLogger.getInstance().getLogger();

    /**
     * Installs a pack archive into the provided location.
     * @param packLocation Pack location, can be a file or folder.
     * @param repoLocation Final repository path.
     * @param overwrite true to overwrite pack if same version exists.
     */ 
    public void installPack(Path packLocation, Path repoLocation, boolean overwrite) {
        // Uses a fresh token that nobody else holds, so this install cannot be cancelled.
        this.installPack(packLocation, repoLocation, overwrite, new OperationToken());
    }

    /**
     * Installs a pack archive into the provided location.
     * @param packLocation Pack location, can be a file or folder.
     * @param repoLocation Final repository path.
     * @param overwrite true to overwrite pack if same version exists.
     * @param cancel OperationToken that can be triggered to cancel the operation.
     */
    public void installPack(Path packLocation, Path repoLocation, boolean overwrite, OperationToken cancel) {
        logTheStartOfTheInstallProcess (packLocation, repoLocation);

        // Receiving either the location of a folder or an archive
        File packLocationAsFile = packLocation.toFile();
        // Only an archive's temporary unzip folder is removed afterwards; a folder passed in is
        // left as it is.
        boolean isArchive = packLocationAsFile.isFile();
        Optional<PDSCDOMParser> domParser;
        PackContent packContent;

        // An archive is unzipped to a new temporary folder and packLocation is repointed at it, so
        // the cleanup below deletes the temporary copy and not the archive.
        if (isArchive) {
            Path unzippedLocation = unzipToTemp(packLocation, cancel);
            packContent = new PackContent(unzippedLocation);
            packLocation = unzippedLocation;
        } else if (packLocationAsFile.isDirectory()) {
            // A folder is used in place and packLocation keeps pointing at it.
            packContent = new PackContent(packLocation);
        } else {
            throw new PackslibException("PackInstaller: packLocation should be a file or folder");
        }

        // This is the last cancellation check before the repository is touched; a cancel here
        // throws and leaves the repository unchanged.
        try {
            cancel.throwIfSet();
        } catch (OperationToken.OperationException ex) {
            if (isArchive)
                removeResourceFolder(packLocation);
            throw ex;
        }

        domParser = packContent.getPdscParser();
        PackRelease packRelease = null;
        String packName = null;

        // The pdsc file is necessary for the pack to install properly
        if (domParser.isPresent()) {
            packRelease = domParser.get().getPackRelease();
            packName = domParser.get().getPackName();

            String vendor = packRelease.getVendor();
            String version = packRelease.getVersion();
            Path futurePackLocation = deriveFolderStructure(packName, vendor, version, repoLocation);

            // When performing an upgrade a backup pack is created
            // This will be used to restore the files in the case of an issue with the actual installing of the pack
            // The vendor folder will never be removed out as it may contain other packs.
            String backupName = version + "_backup";
            // The backup is a sibling of the version folder; version 1.5.76 gives
            // repo/vendor/name/1.5.76_backup.
            Path backUpLocation = deriveFolderStructure(packName, vendor, backupName, repoLocation);

            // Overwrite will remove a previous backup and replace it with the pack that is being upgraded
            // If overwrite is false the installation will stop as the pack has already been installed.
            if (futurePackLocation.toFile().exists() && overwrite) {
                LOGGER.log(Level.INFO, String.format("Moving existing pack to backup %s", backUpLocation));
                // The existing version folder is moved away, so the copy below writes into an
                // empty folder.
                moveToBackUpLocation(backUpLocation,futurePackLocation);
            } else if (futurePackLocation.toFile().exists()) {
                LOGGER.info("Pack version already exists and overwrite is false");
                // This is not an error: the method returns quietly after removing an unzipped
                // archive.
                if (isArchive)
                    removeTempFolder(packLocation);
                return;
            }
            // After unzipping a pack to the temporary folder we are now ready to move files over
            createFolderStructure(packName, vendor, repoLocation);
            try {
                FileUtils.recursiveCopy(packLocation.toFile(), futurePackLocation.toFile(),cancel);
                LOGGER.info(String.format("Installed %s %s", packName, version));
            } catch (OperationToken.OperationException ex) {
                // Cancelling during the copy removes the partly copied version folder, restores
                // the version it replaced and ends the install without an exception.
                cleanupAndRestoreOriginalFolders(futurePackLocation, backUpLocation);
                LOGGER.info("Pack install has been stopped");
                return;
            } catch (FileUtilsException ex) {
                String message =
                        String.format("Unable to move content from the temporary location: %s to the repository: %s", packLocation, futurePackLocation);
                LOGGER.severe(message);
                LOGGER.severe(PackslibLogger.getStackTraceAsString(ex));
                // On a failure we want to cleanup and restore the previous version of the pack that was backed up.
                cleanupAndRestoreOriginalFolders(futurePackLocation, backUpLocation);
                throw new InstallPackException(message, ex);
            } finally {
                // If the install is successful we can remove the backup and temporary location
                // If not successful the cleanupAndRestore method will be called and the backup resources will be removed
                removeResourceFolder(backUpLocation);
                if (isArchive)
                    removeResourceFolder(packLocation);
            }
        } else {
            if (isArchive)
                removeResourceFolder(packLocation);
            throw new PackslibException("PackInstaller: domParser is not initialized");
        }
    }

    private void logTheStartOfTheInstallProcess (Path packLocation, Path repoLocation) {
        String message = String.format("Starting to install pack from location: %s into location: %s", packLocation, repoLocation);
        LOGGER.log(Level.INFO, message);
    }

    // This method does not actually create any folders, only derives the unique location based on vendor, name and version
    // This does not handle the entire repository hierarchy, only the vendor, name and version,
    //      but it does not need to, beyond the local repository path.
    private static Path deriveFolderStructure (String packName, String packVendor, String packVersion, Path repoLocation) {

        Path vendorLocation = resolveChildFolder(repoLocation, packVendor);
        Path packLocation = resolveChildFolder(vendorLocation, packName);

        return resolveChildFolder(packLocation, packVersion);
    }

    // Resolves a single folder name below the given parent, which it may not leave or replace.
    private static Path resolveChildFolder(Path parent, String name) {
        if (name == null)
            throw new PackslibException("PackInstaller: folder name cannot be null");
        Path resolved = parent.resolve(name);
        Path absoluteParent = parent.toAbsolutePath().normalize();
        Path absoluteResolved = resolved.toAbsolutePath().normalize();
        // The check compares normalized absolute paths by name elements. "../x" leaves the parent,
        // an absolute name replaces it in resolve, and "" or "." resolve to the parent itself; all
        // of these are rejected.
        if (!absoluteResolved.startsWith(absoluteParent) || absoluteResolved.equals(absoluteParent))
            throw new PackslibException(String.format("PackInstaller: invalid folder name %s below %s", name, parent));
        return resolved;
    }

    private void moveToBackUpLocation(Path backUpLocation, Path futurePackLocation) {
        // The old backup is removed first, so the new backup holds only the version being
        // replaced.
        removeBackupIfItExists(backUpLocation);
        createBackup(backUpLocation, futurePackLocation);
    }

    private void removeBackupIfItExists(Path backUpLocation) {
        if (backUpLocation.toFile().exists()) {
            try {
                FileUtils.recursiveDelete(backUpLocation.toFile());
            } catch (FileUtilsException ex) {
                String message = String.format("Unable to delete existing backup in: %s", backUpLocation);
                LOGGER.severe(message);
                LOGGER.severe(PackslibLogger.getStackTraceAsString(ex));
                throw new InstallPackException(message, ex);
            }
        }
    }
    
    private void createBackup(Path backUpLocation, Path futurePackLocation) {
        try {
            FileUtils.moveFileToDestination(futurePackLocation, backUpLocation);
        } catch (FileUtilsException ex) {
            String message =
                    String.format("Unable to create copy backup files in: %s for the previously installed version", backUpLocation);
            LOGGER.severe(message);
            LOGGER.severe(PackslibLogger.getStackTraceAsString(ex));
            // if the copy fails then the backup may be incomplete and may need to removed.
            removeResourceFolder(backUpLocation);
            throw new InstallPackException(message, ex);
        }
    }
    
    private void removeTempFolder(Path unzippedLocation) {
        try {
            // Unlike removeResourceFolder, a failure here throws.
            FileUtils.recursiveDelete(unzippedLocation.toFile());
        } catch (FileUtilsException ex) {
            String message = String.format("Unable to remove temporary location %s", unzippedLocation);
            LOGGER.severe(message);
            LOGGER.severe(PackslibLogger.getStackTraceAsString(ex));
            throw new InstallPackException(message,ex);
        }
    }


    private void cleanupAndRestoreOriginalFolders(Path futurePackLocation, Path backUpLocation) {
        // If there was an issue in moving files over then we want to remove the backup
        try {
            // The incomplete folder must go first, so the backup can be moved to a path that no
            // longer exists.
            FileUtils.recursiveDelete(futurePackLocation.toFile());
            // After removing the incomplete pack we are able to assess whether there is any backups
            // If so we move the backup to the previously non existent location.
            if (backUpLocation.toFile().exists())
                FileUtils.moveFileToDestination(backUpLocation, futurePackLocation);
        } catch (FileUtilsException ex) {
            String message =
                    String.format("Unable to restore backup from: %s after an issue in moving content from the temporary location to the repository", backUpLocation);
            LOGGER.severe(message);
            LOGGER.severe(PackslibLogger.getStackTraceAsString(ex));
            throw new InstallPackException(message, ex);
        } finally {
            // regardless of the success or not the backup is removed.
            removeResourceFolder(backUpLocation);
        }
    }
    
    private void removeResourceFolder(Path folder) {
        if (folder.toFile().exists()) {
            try {
                FileUtils.recursiveDelete(folder.toFile());
            } catch (FileUtilsException ex) {
                LOGGER.log(Level.WARNING, String.format("Unable to delete resource folder: %s", folder));
                LOGGER.warning(PackslibLogger.getStackTraceAsString(ex));
            }
        }   
    }

    /**
     * Uninstalls a pack from the provided pack repository.
     * @param packName Pack name.
     * @param vendor Pack vendor.
     * @param version Pack version.
     * @param repolocation Pack repository location. 
     */
    public void uninstallPack (String packName, String vendor, String version, Path repolocation) {
        // The same name checks as install apply here. A missing version folder is a no-op, and the
        // vendor and pack folders are left even when empty.
        Path toUninstall = deriveFolderStructure(packName, vendor, version, repolocation);
        if (toUninstall.toFile().exists()) {
            try {
                FileUtils.recursiveDelete(toUninstall.toFile());
            } catch (FileUtilsException ex) {
                String message = String.format("Unable to uninstall pack from %s", toUninstall);
                LOGGER.severe(message);
                LOGGER.severe(PackslibLogger.getStackTraceAsString(ex));
                throw new InstallPackException(message, ex);
            }
        }
    }

    // This method retrieves the pdsc file located in the highest space relative to the root of the folder
    // This restricts the search to avoid the possibility that packs could be embedded in one another.
    // This should return a single file but we can take the first file that appears in the list.
    private Path getPdscFile(Path location) {
        String searchType = "*.pdsc";
        int searchDepth = 2;
        FileLocator pdscLocator = new FileLocator();
        List<Path> pdscFiles = pdscLocator.getAllTypeFiles(location, searchType, searchDepth);
        return pdscFiles.get(0);
    }
    
    // This is prepared as a nested structure
    private Path createFolderStructure(String packName, String packVendor, Path repoLocation) {
        Path vendorLocation = resolveChildFolder(repoLocation, packVendor);
        Path packLocation = resolveChildFolder(vendorLocation, packName);
        createFolder(vendorLocation);
        createFolder(packLocation);

        return packLocation;
    }

    // Folders are created from the top level of the required hierarchy
    private void createFolder(Path folderPath) {
        // An existing folder is not an error.
        if (!folderPath.toFile().exists()) {
            try {
                FileUtils.createFolder(folderPath);
            } catch (FileUtilsException ex) {
                String message = String.format("Unable to create folder in the repository location %s", folderPath);
                LOGGER.severe(message);
                LOGGER.severe(PackslibLogger.getStackTraceAsString(ex));
                throw new InstallPackException(message, ex);
            }
        }

    }

    // Method to take a pack and add the contents to a temporary location within the system
    // This TempArchive needs to exist as the install will manipulate the contents of the temporary location
    private Path unzipToTemp(Path packLocation) {
        return unzipToTemp(packLocation, new OperationToken());
    }

    private Path unzipToTemp(Path packLocation, OperationToken cancel) {
        // The unzipped folder is placed within a temporary folder located by the system with name defined in unzipFolderName
        // A temporary folder is used to prevent adding files to the current folder.
        Path unzipFolderPath = null;
        // The nanoTime suffix keeps folders from separate calls apart.
        String uniqueId = Long.toString(System.nanoTime());
        String unzipFolderName = "packslibUnzip" + uniqueId;
        try {
            unzipFolderPath = FileUtils.createTempFolder (unzipFolderName);
        } catch (FileUtilsException ex) {
            String message = String.format("Unable to create unzip temporary location %s", unzipFolderName);
            LOGGER.severe(message);
            LOGGER.severe(PackslibLogger.getStackTraceAsString(ex));
            throw new InstallPackException(message, ex);
        }

        UnzipFile.unzip(packLocation, unzipFolderPath, null, cancel);
        // The PackContent class expects a folder path
        return unzipFolderPath;
    }

    /**
     * Validator for pack archive file.
     * @param packLocation Pack archive file to be validated.
     * @return true for a valid pack archive file, false otherwise.
     */ 
    public boolean isValidPackFile(Path packLocation) {
        Path unzippedLocation = null;
        try {
            // Any failure, including an unzip error, is reported as false.
            unzippedLocation = unzipToTemp(packLocation);
            PackValidator validator = new PackValidator(unzippedLocation);
            return validator.validate();
        } catch (Exception ex) {
            return false;
        } finally {
            if (unzippedLocation != null)
                removeResourceFolder(unzippedLocation);
        }
    }

    /**
     * Validator for pack archive folder.
     * @param packFolder Pack archive folder to be validated.
     * @return true for a valid pack archive folder, false otherwise.
     */ 
    public boolean packIsValid(Path packFolder) {
        try {
            // Any exception from the validator counts as invalid.
            PackValidator validator = new PackValidator(packFolder);
        	return validator.validate();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Unpack the receiving archive file so that its contents can be evaluated.
     * @param packArchive The pack archive file.
     * @return The location to the pack contents.
     */
    public Path peekPackArchive (Path packArchive) {
        // Nothing here removes the returned temporary folder; the caller owns it.
        return this.unzipToTemp(packArchive);
    }

}
