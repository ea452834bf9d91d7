package com.microchip.packslib.packutilities;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileLocator {
		/**
		 * Walks the file tree and finds all files matching the given glob pattern.
		 * Errors while walking are ignored.
		 * 
		 * @param repository Where we start
		 * @param targetFileExtension glob pattern matched against file names
		 * @param searchDepth maximum number of directory levels to visit
		 */
		public List<Path> getAllTypeFiles(Path repository, String targetFileExtension, int searchDepth) {

			List<Path> pdscFiles = new ArrayList<>();
			try {
				FileFinder finder = new FileFinder(targetFileExtension);
				// No options are passed, so symbolic links are not followed.
				Set<FileVisitOption> fileVisitOptions = new HashSet<>();
				// searchDepth counts levels below repository; a value of 1 visits only its direct
				// entries.
				Files.walkFileTree(repository, fileVisitOptions, searchDepth, finder);
				pdscFiles = finder.getFoundFiles();
			} catch (IOException e) {
				// an unreadable tree yields an empty result
			}
			// After an IOException, any files found before it are dropped.
			return pdscFiles;
		}
}
