/*
 * Unpacks a downloaded gzip index into a new temporary folder. It also installs an index file as
 * index.idx in a target folder, keeping the previous index as index.idx_backup until the new copy
 * succeeds. Each failing step surfaces as a PackslibException that names the path involved.
 */
package com.microchip.packslib.packutilities;

import com.microchip.crownking.io.FileUtils;
import com.microchip.crownking.io.FileUtilsException;
import com.microchip.packslib.packelements.PackslibException;

import java.nio.file.Path;
import java.nio.file.Paths;

public class IndexFileHelper {

	private static final String INDEX_FILE_UNZIP_FOLDER_NAME = "iFUnzip";
	private static final String INDEX_FILE_NAME = "index.idx";

	public Path unzipIndexFileArchive(Path indexFileArchiveLocation) {

		Path indexFileUnzipLocation = null;

		// The nanosecond clock suffix gives each call its own folder name: iFUnzip followed by the
		// digits of the nanoTime value.
		String uniqueId = Long.toString(System.nanoTime());
		String tempFolderName = INDEX_FILE_UNZIP_FOLDER_NAME + uniqueId;

		try {
			indexFileUnzipLocation = FileUtils.createTempFolder(tempFolderName);
		} catch (FileUtilsException ex) {
			throw new PackslibException("Could not create temporary folder:" + tempFolderName, ex);
		}

		Path unzipIndexFileArchiveLocation = deriveIndexFileLocation(indexFileUnzipLocation);

		// The archive is decompressed to index.idx inside the temporary folder, and that path is
		// returned.
		UnzipGZFile.unzipGZFile(indexFileArchiveLocation, unzipIndexFileArchiveLocation);

		return unzipIndexFileArchiveLocation;

	}

	public Path deriveIndexFileLocation(Path indexFileParentFolder) {

		// For example, a folder /data/packs resolves to /data/packs/index.idx.
		return indexFileParentFolder.resolve(INDEX_FILE_NAME);
	}

	public void storeIndexFileLocally(Path downloadedIndexFile, Path indexFileDefaultLocation) {

		Path indexFileDestination = deriveIndexFileLocation(indexFileDefaultLocation);

		storeIndexFile(downloadedIndexFile, indexFileDestination);

	}

	/**
	 * The existing index is moved to <name>_backup and the download is copied in. The backup is
	 * removed once the copy succeeds and restored on failure; the downloaded file is deleted in
	 * every case.
	 */
	private void storeIndexFile(Path downloadedIndexFileLocation, Path indexFileDestination) {

		// Backing up deletes the current index, so the copy lands on an empty destination; a
		// failed backup throws before any copy starts.
		createIndexBackUp(indexFileDestination);

		try {
			FileUtils.recursiveCopy(downloadedIndexFileLocation.toFile(), indexFileDestination.toFile());
			// The backup is dropped only after the copy returns without error. A failure here
			// throws a PackslibException that the FileUtilsException handler does not catch,
			// though the finally block still runs.
			removeBackUp(indexFileDestination);
		} catch (FileUtilsException e) {
			restoreBackUp(indexFileDestination);
			throw new PackslibException(e.getMessage());
		} finally {
			// The downloaded file is deleted whether the install succeeded or not, so it cannot be
			// reused after this call.
			deleteIndex(downloadedIndexFileLocation);
		}

	}

	private void createIndexBackUp(Path currentIndexFileLocation) {

		if (currentIndexFileLocation.toFile().exists()) {

			Path backUpIndexFileLocation = deriveIndexBackUpFileName(currentIndexFileLocation);

			try {
				// Copying and then deleting acts as a move; a failed copy leaves the current index
				// in place.
				FileUtils.recursiveCopy(currentIndexFileLocation.toFile(), backUpIndexFileLocation.toFile());
				deleteIndex(currentIndexFileLocation);

			} catch (FileUtilsException ex) {
				String indexFilePathString = currentIndexFileLocation.toString();
				throw new PackslibException("Could not move index file to backup location:" + indexFilePathString, ex);
			}

		}

	}

	private Path deriveIndexBackUpFileName(Path currentIndexFileLocation) {

		// For example, a path ending in index.idx gives index.idx_backup in the same folder.
		String fileName = currentIndexFileLocation.getFileName().toString();

		String backUpFileName = fileName + "_backup";

		Path parent = currentIndexFileLocation.getParent();

		return parent.resolve(Paths.get(backUpFileName));

	}

	private void restoreBackUp(Path currentIndexFileLocation) {

		Path backUpIndexFileLocation = deriveIndexBackUpFileName(currentIndexFileLocation);

		try {
			// Without a previous index there is no backup to restore. A failed move keeps the
			// backup.
			if (backUpIndexFileLocation.toFile().exists())
				FileUtils.moveFileToDestination(backUpIndexFileLocation, currentIndexFileLocation);

		} catch (FileUtilsException ex) {
			String indexFilePathString = currentIndexFileLocation.toString();
			throw new PackslibException("Could not restore index file from backup location:" + indexFilePathString, ex);
		}

	}

	private void removeBackUp(Path currentIndexFileLocation) {

		Path backUpIndexFileLocation = deriveIndexBackUpFileName(currentIndexFileLocation);

		if (backUpIndexFileLocation.toFile().exists()) {
			try {
				FileUtils.deleteFile(backUpIndexFileLocation);
			} catch (FileUtilsException ex) {
				String indexFilePathString = currentIndexFileLocation.toString();
				throw new PackslibException("Could not remove index file from backup location:" + indexFilePathString, ex);
			}
		}

	}

	private void deleteIndex(Path indexFile) {

		if (indexFile.toFile().exists()) {
			try {
				FileUtils.deleteFile(indexFile);
			} catch (FileUtilsException ex) {
				String indexFilePathString = indexFile.toString();
				throw new PackslibException("Could not remove index file from location:" + indexFilePathString, ex);
			}
		}
	}

}
