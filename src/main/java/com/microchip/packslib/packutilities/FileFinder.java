package com.microchip.packslib.packutilities;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

public class FileFinder extends SimpleFileVisitor<Path> {
	private final List<Path> foundFiles = new ArrayList<>();
	private final PathMatcher matcher;

	/**
	 * The glob is matched against the file name only, e.g. "*.pdsc" matches a/b/x.pdsc.
	 */
	FileFinder(String pattern) {
		matcher = FileSystems.getDefault().getPathMatcher("glob:" + pattern);
	}

	FileVisitResult find(Path currentFile) {
		// getFileName is null for a root path, which is never matched.
		Path name = currentFile.getFileName();
		if (name != null && matcher.matches(name)) {
			foundFiles.add(currentFile);
		}

		return FileVisitResult.CONTINUE;
	}

	public List<Path> getFoundFiles() {
		return foundFiles;
	}

	// An unreadable file or folder is skipped, so the walk goes on with the rest of the tree.
	@Override
	public FileVisitResult visitFileFailed(Path file, IOException exc) {
		return FileVisitResult.CONTINUE;
	}

	// Invoke the pattern matching method on each file.
	@Override
	public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
		find(file);
		return FileVisitResult.CONTINUE;
	}
}
