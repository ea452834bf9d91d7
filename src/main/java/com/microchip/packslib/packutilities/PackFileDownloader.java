package com.microchip.packslib.packutilities;

import com.microchip.packslib.PackContext;
import com.microchip.packslib.packelements.PackRelease;
import com.microchip.packslib.parsers.ConfigParser;
import com.microchip.packslib.parsers.RepoContentManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Path;
import java.util.Optional;

/**
 * Downloads a pack file.
 */
 
public class PackFileDownloader {

	private final PackFileHelper packFileHelper = new PackFileHelper();
	private ConfigParser configParser = new ConfigParser();
	private final RepoContentManager contentManager;

	public PackFileDownloader(RepoContentManager contentManager){
		this.contentManager = contentManager;
	}

	private Optional<PackRelease> getPackRelease(PackContext packContext){
		return Optional.ofNullable(contentManager.getPackReleaseFromAllPacks(packContext.getPackName(), packContext.getPackVendor(), packContext.getPackVersion()));
	}

	/**
	 * Downloads a pack file based on a PackContext object.
	 * @param packContext 	The packContext object of the pack to download.
	 *
	 * @return Returns the path of the downloaded pack file.
	 *
	 */
	public Optional<Path> downloadPackFile(PackContext packContext){
		// The release's own download URL is preferred. The public repository URL from ConfigParser
		// is read only when the release is unknown to the content manager or has no URL, because
		// orElseGet is lazy.
		Optional<URL> packReleaseDownloadUrl = getPackRelease(packContext).flatMap(PackRelease::getDownloadURL);
		URL packFileURL = packReleaseDownloadUrl.orElseGet(() -> derivePackFileURL(packContext, configParser.getPublicRemoteRepositoryURL()));

		// The file name is always built from the context, even when the URL came from the release.
		String packFileName = packFileHelper.derivePackFileName(packContext);
		Optional<WebDownloader> webDownloader = getWebDownloader(packFileURL, packFileName);

		// Empty when no HTTP connection could be opened or when the download itself yields
		// nothing.
		return webDownloader.flatMap(WebDownloader::downloadFile);
	}

	private URL derivePackFileURL(PackContext packContext, URL publicRemoteRepositoryURL){
		return packFileHelper.derivePackFileURL(packContext, publicRemoteRepositoryURL);
	}

	/**
	 * Returns a WebDownloader object.
	 * @param packFileURL 	The URL for the pack file.
	 * @param packFileName 	The name of the pack file - eg Microchip.PIC18-K_DFP.1.5.76.atpack
	 *
	 * @return Returns an Optional WebDownloader.
	 */
	private Optional<WebDownloader> getWebDownloader(URL packFileURL, String packFileName){
		HttpConnectionFactory httpConnectionFactory = new HttpConnectionFactory(packFileURL);
		Optional<HttpURLConnection> httpURLConnection = httpConnectionFactory.getHttpUrlConnection();
		if (httpURLConnection.isPresent()){
			return Optional.of(new WebDownloader(httpURLConnection.get(), packFileName ));
		}
		return Optional.empty();
	}
}
