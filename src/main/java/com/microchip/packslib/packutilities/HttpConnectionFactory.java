/*
 * Opens an HTTP connection to a URL for a download. It refuses when configuration says offline,
 * skips the download when the server's ETag equals the one the caller last saw, and follows 301,
 * 302 and 303 redirects. getHttpUrlConnection drives the flow: permission check, open with
 * timeouts, read the ETag header, compare, then redirect handling, which may call
 * getHttpUrlConnection again. Each redirect replaces the url field, and connectionProvidedETag
 * holds the ETag from the latest response.
 */
package com.microchip.packslib.packutilities;

import com.microchip.packslib.packelements.DownloadFileException;
import com.microchip.packslib.parsers.ConfigParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HttpConnectionFactory {

	private static final Logger LOGGER = PackslibLogger.getInstance().getLogger();
	private ConfigParser configParser = new ConfigParser();
	private URL url;
	private HttpRedirectHandler httpRedirectHandler;
	private String lastKnownETag;
	private String connectionProvidedETag;

	private static final String ETAG = "ETag";

	public HttpConnectionFactory(URL url) {
		// With an empty known ETag the comparison fails whenever the server sends a non-empty
		// ETag, so the connection is normally returned.
		this(url, "");
	}

	public HttpConnectionFactory(URL url, String etag) {
		this.url = url;
		this.lastKnownETag = etag;
	}

	public Optional<HttpURLConnection> getHttpUrlConnection() {

		checkIfConnectionIsPermitted();

		Optional<HttpURLConnection> httpConn = openHttpUrlConnection();

		if (httpConn.isPresent()) {
			logHttpConnectionEstablished();
		}
		return httpConn;
	}

	private void checkIfConnectionIsPermitted() {
		if (!configParser.workOnline()) {
			throw new DownloadFileException("PackManager is working in offline mode!");
		}
	}

	private Optional<HttpURLConnection> openHttpUrlConnection() {
		HttpURLConnection httpConn;
		try {
			// The timeouts are set before the header read below sends the request.
			httpConn = configureHttpUrlConnection((HttpURLConnection) url.openConnection());

		} catch (IOException ex) {
			throw new DownloadFileException("Unable to open URL connection to: " + url.toString(), ex);
		}

		// Reading a header field sends the request. Quotes are stripped so that a stored bare tag
		// compares equal to the quoted header form; for example "abc" with quotes becomes abc.
		connectionProvidedETag = sanitizeEtag(httpConn.getHeaderField(ETAG));

		// The match ignores case; a missing header gives null, which never matches.
		if (eTagsMatch()) {
			httpConn.disconnect();
			LOGGER.log(Level.INFO, String.format("No change in ETag since previous connection, skipping file download from %s", url));
			return Optional.empty();
		}

		return handleHTTPRedirect(httpConn);
	}

	private String sanitizeEtag(String etag) {
		if (etag != null && etag.contains("\"")) {
			return etag.replace("\"", "");
		}

		return etag;
	}

	private boolean eTagsMatch() {
		return lastKnownETag.equalsIgnoreCase(connectionProvidedETag);
	}

	private Optional<HttpURLConnection> handleHTTPRedirect(HttpURLConnection httpConn) {

		initializeHttpRedirectHandler();

		httpRedirectHandler.setHttpURLConnection(httpConn);

		if (httpRedirectHandler.connectionProvidedRedirect()) {
			url = httpRedirectHandler.getRedirectAddress();
			httpConn.disconnect();
			// The new address goes through the offline check and the ETag comparison again, just
			// like the first one.
			return getHttpUrlConnection();
		}

		return Optional.ofNullable(httpConn);
	}

	private void initializeHttpRedirectHandler() {
		if (httpRedirectHandler == null) {
			httpRedirectHandler = new HttpRedirectHandler();
		}
	}

	private void logHttpConnectionEstablished() {
		LOGGER.log(Level.INFO, String.format("Established connection to: %s", url));
	}

	private HttpURLConnection configureHttpUrlConnection(HttpURLConnection httpConn) {
		// Both timeouts are in milliseconds: 5 seconds to connect and 2 seconds for each read.
		httpConn.setConnectTimeout(5000); // If a connection to the server cannot be established within this time the
											// attempt fails
		httpConn.setReadTimeout(2000); // If a read on the input stream is unsuccessful for this time the attempt fails
		return httpConn;
	}

	public void setHttpRedirectHandler(HttpRedirectHandler httpRedirectHandler) {
		this.httpRedirectHandler = httpRedirectHandler;
	}

	public String getConnectionProvidedETag() {
		return connectionProvidedETag;
	}
}
