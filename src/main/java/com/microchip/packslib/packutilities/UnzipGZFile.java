package com.microchip.packslib.packutilities;

import com.microchip.packslib.packelements.DecompressGZIPFileException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;

/**
 * Utility holding only a static method; the constructor throws, so no instance can be created.
 */
public class UnzipGZFile {
   
   private UnzipGZFile(){
      throw new IllegalStateException("Utility class");
   }
    
    /**
     * Unzips a GZIP file into a new non-compressed file
     * @param gzipFilePath - Path containing the .pack.gz filepath
     * @param unzipLocation - Output path where the unzipped file will be saved
     */
    public static void unzipGZFile(Path gzipFilePath, Path unzipLocation) {
        // GZIPInputStream reads the GZIP header in its constructor, so a non-GZIP input fails
        // before the output file is opened or truncated.
        try (FileInputStream fis = new FileInputStream(gzipFilePath.toString());
             GZIPInputStream gis = new GZIPInputStream(fis);
             FileOutputStream fos = new FileOutputStream(unzipLocation.toString())) {

            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = gis.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }

        } catch (IOException ex) {
            // The cause is not attached; only the input path is reported.
            throw new DecompressGZIPFileException("Unable to decompress the following GZIP file: " + gzipFilePath.toString());
        }
    }
}
