/*
 * Inspects one HTTP connection, set by the caller, to tell whether it answered with a redirect
 * and, if so, to which address; the connection must be set before either query.
 */
package com.microchip.packslib.packutilities;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HttpRedirectHandler {

	private static final Logger LOGGER = PackslibLogger.getInstance().getLogger();

	private HttpURLConnection httpConn;

	public boolean connectionProvidedRedirect() {

		// A response code that cannot be obtained counts as no redirect.
		Optional<Integer> responseCodeResult = NetworkUtilities.getResponseCode(httpConn);

		if (responseCodeResult.isPresent()) {
			int responseCode = responseCodeResult.get();
			// Only 301, 302 and 303 count; 307 and 308 are treated as ordinary responses.
			return (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
					|| responseCode == HttpURLConnection.HTTP_SEE_OTHER);
		}
		
		return false;
	}

	public URL getRedirectAddress() {
		String newUrl = httpConn.getHeaderField("Location");

		LOGGER.log(Level.INFO, String.format("Redirecting to URL : %s", newUrl));

		// A relative Location is resolved against the address that answered.
		return NetworkUtilities.appendToURL(httpConn.getURL(), newUrl);
	}

	public void setHttpURLConnection(HttpURLConnection httpConn) {
		this.httpConn = httpConn;
	}
}
