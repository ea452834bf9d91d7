package com.microchip.packslib.packutilities;

import com.microchip.packslib.PackContext;

import java.net.URL;

public class PackFileHelper {

	/**
	 * Finds the url of the pack file.
	 * @param packContext 	The pack context object that contains pack name, vendor, version.
	 * @param remoteRepositoryURL 	The public remote repository url.
	 *
	 * @return Returns the pack file URL.
	 */
	public URL derivePackFileURL(PackContext packContext, URL remoteRepositoryURL) {
		String packFileName = derivePackFileName(packContext);
		// The repository URL needs a trailing "/" to keep its last path segment; see appendToURL.
		return NetworkUtilities.appendToURL(remoteRepositoryURL, packFileName);
	}

	/**
	 * Returns the name of the pack file derived from the pack context.
	 * @param packContext 	The packContext object that contains pack name, vendor and version.
	 *
	 * @return A String of the pack file name - eg Microchip.PIC18-K_DFP.1.5.76.atpack.
	 */
	public String derivePackFileName(PackContext packContext) {
		// The format is vendor.name.version.atpack, so vendor "V", name "N" and version "1.0.2"
		// give "V.N.1.0.2.atpack". A null part is appended as the text "null".
		StringBuilder packFileName = new StringBuilder();
		packFileName.append(packContext.getPackVendor());
		packFileName.append(".");
		packFileName.append(packContext.getPackName());
		packFileName.append(".");
		packFileName.append(packContext.getPackVersion());
		packFileName.append(".atpack");
		return packFileName.toString();
	}
}
