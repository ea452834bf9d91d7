/*
 * Downloads the body of an HTTP connection into a file with a caller-chosen name inside a newly
 * created temporary folder, and hands back that file's path. downloadFile first builds the target
 * location, then times a channel transfer from the connection's input stream into the file and
 * logs how long it took. An I/O failure, or a byte count that differs from a declared content
 * length, raises DownloadFileException. Whether the transfer succeeds or fails, the connection is
 * disconnected and the input channel closed at its end.
 */
package com.microchip.packslib.packutilities;

import com.microchip.crownking.io.FileUtils;
import com.microchip.crownking.io.FileUtilsException;
import com.microchip.packslib.packelements.DownloadFileException;
import com.microchip.packslib.packelements.PackslibException;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.DecimalFormat;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/* Handles downloading a resource into a file in a temporary folder */
public class WebDownloader {
    /**
     * Supplied by the caller and disconnected in performFileDownload's finally block, so one
     * instance serves a single download.
     */
    private HttpURLConnection httpConn;
    /**
     * Null until downloadFile runs initializeLocationToSaveFile, which every later step relies on.
     */
    private File locationToSave;
    private final String desiredFileName;
    /**
     * Prefix of the temporary folder name; a nanoTime value is appended for each download.
     */
    private final static String DOWNLOAD_TEMP_LOCATION = "packslibDownload";
    
    private static final Logger LOGGER = PackslibLogger.getInstance().getLogger();

    /**
     * Creates a downloader for a resource
     * 
     * @param httpURLConnection - object handling the connectivity where resource
     * is located
     * @param desiredFileName - name that will be assigned to the downloaded file
     */
    public WebDownloader(HttpURLConnection httpURLConnection, String desiredFileName) {
        this.httpConn = httpURLConnection;
        this.desiredFileName = desiredFileName;
    }

    /**
     * Performs the file download and returns the Path if a file was 
     * downloaded and is valid
     * @return path of the downloaded file, or empty if no file exists
     */
    public Optional<Path> downloadFile() {
       initializeLocationToSaveFile();
       handleFileDownload();       
       // Reached only when the transfer did not throw; the path is returned only if the file is
       // actually on disk.
       if(locationToSave.exists()){
         return Optional.ofNullable(locationToSave.toPath());  
       }
       return Optional.empty();
    }
    
    private void initializeLocationToSaveFile(){
       // The nanoTime suffix gives successive downloads different folder names, e.g.
       // "packslibDownload" followed by "123456789".
       final String uniqueId = Long.toString(System.nanoTime());
       final String downloadFolderName = DOWNLOAD_TEMP_LOCATION + uniqueId;
       Path downloadLocationFolder = null;
       try{
           downloadLocationFolder = FileUtils.createTempFolder(downloadFolderName);
       }catch(FileUtilsException ex){
           throw new PackslibException("Could not create temporary folder", ex);
       }    
       // The downloaded file keeps desiredFileName and sits directly inside the new folder.
       Path downloadLocation = downloadLocationFolder.resolve(Paths.get(desiredFileName));  
       locationToSave = downloadLocation.toFile();
    }
    
    private void handleFileDownload(){
       long startTime = System.nanoTime(); 
       performFileDownload();
       long endTime   = System.nanoTime();
       logDownloadDuration(startTime, endTime);
    }
    
    private void logDownloadDuration(long startTime, long endTime){
       DecimalFormat df = new DecimalFormat();
       df.setMaximumFractionDigits(2);
       // Converts nanoseconds to seconds, e.g. 1,234,567,890 ns gives 1.2345679, which the
       // two-digit format logs as "1.23".
       float duration = ((endTime - startTime) / 1000000000F);
       LOGGER.log(Level.INFO,  String.format("Download took: %s seconds", df.format(duration)));        
    }
    
    private void performFileDownload(){
       ReadableByteChannel readableByteChannel = null;        
       
       validateHttpConnectionIntegrity();
       
        // CREATE with TRUNCATE_EXISTING makes writing start from an empty file even if one with
        // this name already exists.
        try(FileChannel output = FileChannel.open(locationToSave.toPath(), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE)){      
           // -1 when the server announces no length, e.g. for a chunked reply.
           long contentLength  = httpConn.getContentLengthLong();         
           // Declared outside the try-with-resources so the finally block can close it; a null
           // check there covers failures before this line.
           readableByteChannel = Channels.newChannel(httpConn.getInputStream());
           // Requests up to Long.MAX_VALUE bytes from position 0, so the copy runs until the input
           // is exhausted; the returned count is what was written.
           long transferCount  = output.transferFrom(readableByteChannel, 0, Long.MAX_VALUE);
           
           validateDownload(contentLength, transferCount);
           
           logFileSizeOnSuccess(transferCount);           
        }catch(IOException ex){
           // Wraps any I/O failure from opening, reading or writing, keeping the cause.
           throw new DownloadFileException("Please check network connectivity! Unable to download file!", ex);
	}finally{
           // Runs after the output channel has been closed by try-with-resources; disconnecting
           // here is reached only if the null check above passed.
           handleClosingHttpConnection(httpConn);
           handleClosingReadableByteChannel(readableByteChannel);
        }
    }
    
    private void validateHttpConnectionIntegrity(){
        if(null == httpConn){
            throw new DownloadFileException("No HTTPConnection was passed to the WebDownloader");
        }
    }
     
    private void handleClosingReadableByteChannel(ReadableByteChannel readableByteChannel){
        if(null != readableByteChannel){
            try{
               readableByteChannel.close();
            } catch(IOException ex){
               LOGGER.info("Unable to close ReadableByteChannel");
            }   
        }
    }
    
    private void handleClosingHttpConnection(HttpURLConnection httpConn){
        httpConn.disconnect();          
    }
      
    private void validateDownload(long contentLength, long transferCount){
       LOGGER.log(Level.FINE, String.format("Downloading file of size: %s", Long.toString(contentLength)));         
       LOGGER.log(Level.FINE, String.format("Managed to download: %s", Long.toString(transferCount)));         
       // A length of -1 skips the comparison; otherwise a mismatch such as 2048 declared against
       // 1500 transferred throws.
       if(contentLength != -1 && transferCount != contentLength){
           throw new DownloadFileException("Please check network connectivity! File partially downloaded!");
       }     
   }
    
   private void logFileSizeOnSuccess(long filesize){
       LOGGER.log(Level.INFO,  String.format("Downloaded file of size: %s", Long.toString(filesize)));       
   }
}
