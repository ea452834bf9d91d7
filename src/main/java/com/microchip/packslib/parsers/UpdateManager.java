package com.microchip.packslib.parsers;

import com.microchip.crownking.io.FileUtils;
import com.microchip.packslib.PackContext;
import com.microchip.packslib.packelements.Pack;
import com.microchip.packslib.packutilities.HttpConnectionFactory;
import com.microchip.packslib.packutilities.IndexFileArchiveDownloader;
import com.microchip.packslib.packutilities.IndexFileHelper;
import com.microchip.packslib.packutilities.NetworkUtilities;
import com.microchip.packslib.packutilities.PackElementMapUtils;
import com.microchip.packslib.packutilities.PackFileDownloader;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Class to manage all operations related to updating the packslib pack 
 * information from the remote repository.
 * Main use cases:
 * -download latest index file(s)
 * -retrieve latest Pack information from the local index file(s)
 * -download a pack
 */
public class UpdateManager {
    
    private ConfigParser configParser = new ConfigParser();
    
    private final IndexFileHelper indexFileHelper = new IndexFileHelper();
    
    IndexFileArchiveDownloader indexFileDownloader = new IndexFileArchiveDownloader();
    
    /**
     * Field initializers run in textual order. This one needs configParser already set, so it must
     * stay below that field or it fails with NullPointerException.
     */
    private String lastKnownIndexArchiveETag = getLastKnownIndexArchiveETag(configParser.getPackManagerMetadataLocation());

    //Map that will hold the information of what packs are on the remote repository
    private Map<String, Pack> remotePackMap = new HashMap<>();
    
    private static final String ETAG = "ETag";
    

    /*
    Gets information about the last known  Index file archive from the package manager's metadata file
    */
    private String getLastKnownIndexArchiveETag(Path metadataFileLocation) {
        MetadataFileParser metadataFileParser = new MetadataFileParser(metadataFileLocation);
        metadataFileParser.parseMetadataFile();

        Optional<String> etag = metadataFileParser.getETag();

        if (etag.isPresent()) {
            return etag.get();
        }
        // An empty string means no ETag has been recorded yet. It is still passed to the
        // downloader as the last known value.
        return "";
    }

    /**
     * Returns the URL for the public remote repository that is currently accessed.
     *
     * @return URL for the public remote repository
     */
    public URL getRemoteRepoURL() {
        return configParser.getPublicRemoteRepositoryURL();
    }

    /**
     * Downloads the index file and then stores it so that pack information can be accessed.
     */
    public void updateAndStorePackInformation() {
        Optional<Path> downloadedIndexFile = downloadAndUnzipIndexFile(); //download and unzip the index file
        if (downloadedIndexFile.isPresent()) { //check if file was downloaded and unzipped  
           storeUpdatedPackInformation(downloadedIndexFile.get());
        }
    }

    /**
     * Moves the given index file to the location as specified in the configParser,
     * records the connection provided ETag and removes the intermediary folder.
     *
     * @param downloadedIndexFile the downloaded index file to store
     */
    public synchronized void storeUpdatedPackInformation(Path downloadedIndexFile) {
        // The method is synchronized, so storing the file, recording the ETag and deleting the
        // folder complete together for this instance.
        Path indexFileDefaultLocation = configParser.getIndexFileDefaultLocation();
        indexFileHelper.storeIndexFileLocally(downloadedIndexFile, indexFileDefaultLocation); //store/compile update pack information

        // The ETag comes from the downloader's last connection. It is saved so the next archive
        // download can send it (see downloadRemoteIndexFileArchive).
        storeConnectionProvidedETag(indexFileDownloader.getConnectionProvidedETag());
        
        // This deletes the whole parent folder of the given file, not just the file.
        deleteIndexFileIntermediaryAsset(downloadedIndexFile);
    }

    //store the etag value obtained from remote host
    private void storeConnectionProvidedETag(String eTag) {
        MetadataFileParser metadataFileParser = new MetadataFileParser(configParser.getPackManagerMetadataLocation());
        metadataFileParser.updateProperty(ETAG, eTag);
        metadataFileParser.saveDocument();
        // Keeps the in-memory value matching the metadata file without rereading it.
        lastKnownIndexArchiveETag = eTag;
    }
    
    /**
     * Downloads the latest index file from the remote repository and stores it
     */
    public void downloadLatestIndexFile() {

       Optional<Path> indexFile = downloadAndUnzipIndexFile();

        if (indexFile.isPresent()) {
           storeUpdatedPackInformation(indexFile.get());
        }
    }

    /*
    Download an Index file archive and unzip it
    */
    private Optional<Path> downloadAndUnzipIndexFile() {
        //Check to see if downloading the index file has been suppressed, do not download if so are return
        if (!configParser.isIndexFileDownloadSuppressed()) { 
            //download file
            Optional<Path> downloadedFilePath = downloadRemoteIndexFileArchive();
            
            //check if file was downloaded properly, otherwise return empty
            if (downloadedFilePath.isPresent()) {
                //unzip file once downloaded
                Path indexFilePath = unzipIndexFileArchive(downloadedFilePath.get());
                // Once unzipped, the folder that held the downloaded archive is deleted
                // recursively.
                deleteIndexFileIntermediaryAsset(downloadedFilePath.get());
                return Optional.of(indexFilePath);
            } 
        }    
        // Empty when downloading is suppressed or the download produced no file. Callers then
        // store nothing.
        return Optional.empty();
    }

    /**
     * Compile the latest index file information to retrieve the pack
     * information
     */
    public synchronized void compileIndexFileInformation() {
        Path indexFile = getIndexFile();
        IndexFileParser indexFileParser = new IndexFileParser();
        updateRemotePacksMap(indexFileParser.parseIndexFile(indexFile));
    }

    /**
     * @param deviceName Optional device name that will be used to filter the
     *                   information extracted from the index files.
     */
    public synchronized void compileIndexFileInformation(Optional<String> deviceName) {
        Path indexFile = getIndexFile();
        IndexFileParser indexFileParser = new IndexFileParser();
        updateRemotePacksMap(indexFileParser.parseIndexFile(indexFile, deviceName));
    }

    /*
    Get the index file either attained from file path specified by the user for debug purposes 
    or the default file location specified within the manager.metadata file  
    */
    private Path getIndexFile(){
        // The ETag is reread from the metadata file on every compile, so a value saved there since
        // construction is picked up.
        lastKnownIndexArchiveETag = getLastKnownIndexArchiveETag(configParser.getPackManagerMetadataLocation());

        Path indexFile;
        // This system property overrides the default location. An empty value counts as unset.
        String potentialIndexFile = System.getProperties().getProperty("packslib.indexfilelocation");
        if ((potentialIndexFile != null) && (potentialIndexFile.length() > 0)) {
            // Used for debugging
            indexFile = Paths.get(potentialIndexFile);
        } else {
            indexFile = indexFileHelper.deriveIndexFileLocation(configParser.getIndexFileDefaultLocation());
        }
        return indexFile;
    }
    
    private void updateRemotePacksMap(List<Pack> remotePacks) {
        // The map is rebuilt from scratch, so packs missing from the current index no longer
        // appear.
        remotePackMap.clear();
        for (Pack pack : remotePacks) {
            // Packs without a name cannot be keyed and are skipped.
            if (pack.getName() != null) {
                String packNameKey = PackElementMapUtils.generateKeyFromInput(pack.getName());

                //keeps the first pack found for each key so later entries do not overwrite it
                if (!remotePackMap.containsKey(packNameKey)) { 
                    remotePackMap.put(packNameKey, pack);
                }
            }
        }    
    }

    /**
     * Returns the pack information compiled from the index file, keyed by pack name.
     *
     * @return all pack information on remote host 
     */
    public Map<String, Pack> getRemotePackMap() {
        // This returns the live map, not a copy. The next compileIndexFileInformation call clears
        // and refills it.
        return remotePackMap;
    }

    //attempt to download Index file that is housed in an archive
    private Optional<Path> downloadRemoteIndexFileArchive() {
        return indexFileDownloader.downloadIndexFileArchive(lastKnownIndexArchiveETag);
    }

    //Attempts to unzip a downloaded Index file archive
    private Path unzipIndexFileArchive(Path downloadedIndexFileArchive) {

        IndexFileHelper indexFileArchiveUnzipper = new IndexFileHelper();
        return indexFileArchiveUnzipper.unzipIndexFileArchive(downloadedIndexFileArchive);

    }
    
    //deletes the intermediary assest generated from the donwload an unzipping process of the remote index file archive
    private void deleteIndexFileIntermediaryAsset(Path assetPath){
        Path containingFolder = assetPath.getParent();
        FileUtils.recursiveDelete(containingFolder.toFile());
    }

    /**
     * Downloads the pack to the local packslib pack repository.
     *
     * @return Optional Path object if the file is properly downloaded.
     * Returns an empty Optional otherwise.
     */
    public Optional<Path> downloadPack(PackContext packContext, RepoContentManager contentManager) {
        PackFileDownloader packFileDownloader = new PackFileDownloader(contentManager);
        return packFileDownloader.downloadPackFile(packContext);
    }

    /**
     * Attempts to connect to the remote repository and determine if the HTTP response code is 
     * at the present moment in a reachable state.
     * 
     * @return True if the HTTP response code is below 400, false otherwise or if no
     * connection or response code could be obtained.
    */
    public boolean remoteRepositoryHTTPStatusIsReachable() {
        Optional<HttpURLConnection> httpURLConnection = getHttpURLConnection();
        
        if (httpURLConnection.isPresent()) {
            Optional<Integer> responseCode = NetworkUtilities.getResponseCode(httpURLConnection.get());
            
            if(responseCode.isPresent()) {
                // Any code below 400 counts as reachable, including 1xx, 2xx and 3xx redirects.
                return responseCode.get() < 400;
            }
        }
        // No connection or no response code both count as unreachable.
        return false;
    }
    
    Optional<HttpURLConnection> getHttpURLConnection() {
        // A new factory and connection are created on every call. Nothing is cached between
        // checks.
        HttpConnectionFactory httpConnectionFactory = new HttpConnectionFactory(getRemoteRepoURL());
        return httpConnectionFactory.getHttpUrlConnection();
    }
    
}
