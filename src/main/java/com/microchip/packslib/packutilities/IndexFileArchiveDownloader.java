/*
 * Downloads the compressed index archive index.idx.gz from the public remote repository set in
 * ConfigParser. It passes the caller's last known ETag so that an unchanged archive is not fetched
 * again. After each attempt it keeps the ETag the server sent, which the caller can read for the
 * next call.
 */
package com.microchip.packslib.packutilities;

import com.microchip.packslib.parsers.ConfigParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Path;
import java.util.Optional;

public class IndexFileArchiveDownloader{

	private static final String INDEX_FILE_ARCHIVE_NAME = "index.idx.gz";
	private String connectionProvidedETag;
	private ConfigParser configParser = new ConfigParser();
	/**
	 * This initializer runs after configParser is set, because configParser is declared above it;
	 * the URL is fixed once per instance.
	 */
	private URL indexFileURL = deriveIndexFileURLFromPublicRemoteRepositoryURL();
	
	private URL deriveIndexFileURLFromPublicRemoteRepositoryURL() {
		return NetworkUtilities.appendToURL(configParser.getPublicRemoteRepositoryURL(), INDEX_FILE_ARCHIVE_NAME);
	}

	public Optional<Path> downloadIndexFileArchive(String etag) {
		HttpConnectionFactory httpConnectionFactory = new HttpConnectionFactory(indexFileURL, etag);

		Optional<WebDownloader> webDownloader = getWebDownloader(httpConnectionFactory);

		if (webDownloader.isPresent()) {
			return webDownloader.get().downloadFile();
		}

		// Empty when no connection was returned, as happens when the ETag matched.
		return Optional.empty();
	}

	private Optional<WebDownloader> getWebDownloader(HttpConnectionFactory httpConnectionFactory) {

		Optional<HttpURLConnection> httpURLConnection = httpConnectionFactory.getHttpUrlConnection();

		// Recorded even when the download is skipped, so the caller always sees the server's
		// latest ETag.
		connectionProvidedETag = httpConnectionFactory.getConnectionProvidedETag();

		if (httpURLConnection.isPresent()) {
			return Optional.of(new WebDownloader(httpURLConnection.get(), INDEX_FILE_ARCHIVE_NAME));
		}

		return Optional.empty();

	}

	public String getConnectionProvidedETag() {
		return connectionProvidedETag;
	}

}
