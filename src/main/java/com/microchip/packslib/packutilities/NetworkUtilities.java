package com.microchip.packslib.packutilities;

import com.microchip.packslib.packelements.DownloadFileException;
import com.microchip.packslib.packelements.PackslibException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Optional;

/**
 * Static conversion helpers that turn the checked URL and URI exceptions into unchecked
 * PackslibException or DownloadFileException, so callers need no try block.
 */
public class NetworkUtilities {

    /**
     * Throws so that even reflective instantiation fails; every member is static.
     */
    private NetworkUtilities() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Method to convert the URL Object to a URI Object
     * @param remoteRepositoryURL    The URL value of the web address.
     *
     * @return A URI Object created from a URL .
     *
     * @throws PackslibException
     */
    public static URI convertURLToURI (URL remoteRepositoryURL) {
        URI remoteRepositoryURI = null;
        try {
            // toURI fails on URLs that are not strict RFC 2396, for example one that contains an
            // unescaped space.
            remoteRepositoryURI = remoteRepositoryURL.toURI();
        } catch (URISyntaxException ex) {
            throw new PackslibException("Unable to convert URL to URI: " + remoteRepositoryURL.toString(), ex);
        }
        return remoteRepositoryURI;
    }

    /**
     * Method to convert a URI Object to a URL Object
     * @param remoteRepositoryURI    The URI value of the web address.
     *
     * @return A URL Object created from a URI .
     *
     * @throws PackslibException
     */
    public static URL convertURIToURL (URI remoteRepositoryURI) {
        URL remoteRepositoryURL = null;
        try {
            // Only MalformedURLException is wrapped; a URI that is not absolute makes toURL throw
            // IllegalArgumentException, which reaches the caller unchanged.
            remoteRepositoryURL = remoteRepositoryURI.toURL();
        } catch (MalformedURLException ex) {
            throw new PackslibException("Unable to convert URI to URL: " + remoteRepositoryURI.toString(), ex);
        }
        return remoteRepositoryURL;
    }

    /**
     * Method to convert the string value of the URL address to an URL Object
     * @param webAddress    The String value of the web address.
     *
     * @return A URL Object created from a String .
     *
     * @throws PackslibException
     */
    public static URL convertStringToURL (String webAddress) {
        URL convertedURL = null;
        try {
            convertedURL = new URL (webAddress);
        } catch (MalformedURLException ex) {
            throw new PackslibException("Unable to convert String to URL: " + webAddress, ex);
        }
        return convertedURL;
    }

    /**
     * Method to append a string to an existing URL.
     * @param baseUrl       Existing URL
     * @param pathToAppend  String to be appended to base URL
     *
     * @return A URL Object with baseUrl, pathToAppend.
     *
     * @throws PackslibException
     */
    public static URL appendToURL(URL baseUrl, String pathToAppend) {
        URL convertedURL = null;
        try {
            // pathToAppend is resolved as a relative reference. If the base path does not end in
            // "/", its last segment is replaced, so a base ending in /packs gives /x.atpack rather
            // than /packs/x.atpack. An absolute pathToAppend replaces the base entirely.
            convertedURL = new URL(baseUrl, pathToAppend);
        } catch (MalformedURLException ex) {
            throw new PackslibException("Unable to append string to URL: " + pathToAppend);
        }
        return convertedURL;
    }
    
    /**
     * Method to get the response code from an HTTP URL connection.
     * @param httpConn       The HTTP connection that was opened.
     *
     * @return  The HTTP response Code.
     * 
     * @throws DownloadFileException
     */
    public static Optional<Integer> getResponseCode (HttpURLConnection httpConn) {
        Optional<Integer> responseCode = Optional.empty();
        try {
            // getResponseCode connects and sends the request if that has not happened yet, and
            // returns -1 when the reply is not valid HTTP. The returned Optional is never empty,
            // because a failure throws instead.
            responseCode = Optional.of(httpConn.getResponseCode());
        } catch (IOException ex) {
            throw new DownloadFileException("Unable to get the Response Code from the HTTP connection", ex);
        }
        return responseCode;
    }
}
