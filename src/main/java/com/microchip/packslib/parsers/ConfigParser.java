package com.microchip.packslib.parsers;

import com.microchip.crownking.io.FileUtils;
import com.microchip.crownking.io.FileUtilsException;
import com.microchip.crownking.packs.PackUtils;
import com.microchip.packslib.packelements.ConfigurationException;
import com.microchip.packslib.packelements.InvalidPacksFolderPropertyException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Gets repository locations and switches from system properties, with built-in defaults.
 * Properties are read again on every call, so a change takes effect on the next call.
 */
public class ConfigParser {

    List<Path> repoLocations = new ArrayList<>();

    private Path systemRepoLocation;
    private boolean workOnline = true;

    private static final String DEFAULT_USER_PACK_REPOSITORY_FOLDER_NAME = ".mchp_packs";
    private static final String INDEX_FILE_NAME = "index.idx";
    private static final String PACKSLIB_WORKONLINE = "packslib.workonline";
    private static final String PUBLIC_REMOTE_REPOSITORY_ADDRESS = "https://packs.repository.example/";
    private static final String METADATA_FILE_NAME = "metapm.xml";

    public ConfigParser() {
    }

    /**
     * Re-reads the property on every call instead of caching it.
     */
    public boolean workOnline() {
        assessOnlineConfiguration();
        return workOnline;
    }

    private void assessOnlineConfiguration() {
        String workOnlineValue = System.getProperties().getProperty(PACKSLIB_WORKONLINE);
        // Only the exact string "false" turns online mode off. Any other value, including "FALSE"
        // or empty, keeps it on.
        if (workOnlineValue != null && workOnlineValue.equals("false")) {
            workOnline = false;
        } else {
            workOnline = true;
        }
    }

    public URL getPublicRemoteRepositoryURL() {
        //Check if the property packslib.remoterepository has been used to set the
        //location of the public remote repository
        String remoteRepository = System.getProperties().getProperty("packslib.remoterepository");
        // An empty property counts as unset and falls back to the built-in address.
        if (remoteRepository != null && remoteRepository.length() > 0) {
            return createRemoteURL(remoteRepository);
        } else {
            return createRemoteURL(PUBLIC_REMOTE_REPOSITORY_ADDRESS);
        }
    }

    private URL createRemoteURL(String remoteRepository) {
        try {
            return new URL(remoteRepository);
        } catch (MalformedURLException ex) {
            throw new ConfigurationException("Unable to create the URL to the public remote repository from: " + remoteRepository);
        }
    }

    public Path getAuxiliaryIndexFileLocation() {
        //Check if the property packslib.auxiliaryindexfilelocation has been used to set the
        //location of the auxiliary index file
        String indexFile = System.getProperties().getProperty("packslib.auxiliaryindexfilelocation");
        if (indexFile != null && indexFile.length() > 0) {
            // The property path is used as given, with no existence check, unlike the folder
            // properties below.
            return Paths.get(indexFile);
        } else {
            // The default is index.idx inside the system repository, so this can throw when
            // packslib.packsfolder names a missing directory.
            return getSystemRepoLocation().resolve(INDEX_FILE_NAME);
        }
    }

    public Path getSystemRepoLocation() {
        //Check if the property packslib.packsfolder has been used to set the location of packs repository
        String packsFolderPath = System.getProperties().getProperty("packslib.packsfolder");
        if (packsFolderPath != null && packsFolderPath.length() > 0) {
            // A set property must name an existing directory. Otherwise this throws instead of
            // falling back to the derived folder.
            if (Paths.get(packsFolderPath).toFile().isDirectory()) {
                return Paths.get(packsFolderPath);
            } else {
                //throw an exception when the directory at packs folder location does not exist
                throw new InvalidPacksFolderPropertyException(packsFolderPath);
            }
        }

        //Derive the packs folder from the location of the packslib code
        String codeSourcePath = ParserUtils.getCodeSourcePath(PackManager.class);
        // With no property set, the folder is worked out from where the PackManager class was
        // loaded.
        return Paths.get(PackUtils.derivePacksFolderPath(codeSourcePath, File.separator));
    }

    public Path getUserRepoLocation() {
        //Check if the property packslib.userpacksfolder has been used to set the
        //location of the initial directory for accessing packs
        String userRepoPath = System.getProperties().getProperty("packslib.userpacksfolder");
        if (userRepoPath != null && userRepoPath.length() > 0) {
            // Same rule as the system folder: a set but missing directory throws rather than
            // falling back to the default.
            if (Paths.get(userRepoPath).toFile().isDirectory()) {
                return Paths.get(userRepoPath);
            } else {
                //throw an exception when the directory at packs folder location does not exist
                throw new InvalidPacksFolderPropertyException(userRepoPath);
            }
        } else {
            // The default path has a side effect: it creates the folder if it is absent.
            return initializeUserDefaultRepositoryLocation();
        }
    }

    private Path initializeUserDefaultRepositoryLocation() {
        //The default package repository is initialized in a folder with name given
        //by DEFAULT_USER_PACK_REPOSITORY_FOLDER_NAME in the default user repository parent folder.
        Path initialRepositoryPathParent = ParserUtils.deriveDefaultUserRepositoryPath();
        // For example, a parent of /home/u gives /home/u/.mchp_packs.
        Path initialRepositoryPath = initialRepositoryPathParent.resolve(DEFAULT_USER_PACK_REPOSITORY_FOLDER_NAME);
        //Create directory of initial repository if not existing
        createFolders(initialRepositoryPath);
        return initialRepositoryPath;
    }

    /**
     * Turns FileUtilsException into ConfigurationException and keeps the cause.
     */
    private void createFolders(Path folderPath) {
        try {
            FileUtils.createFolders(folderPath);
        } catch (FileUtilsException ex) {
            throw new ConfigurationException("Unable to create folder:" + folderPath.toString(), ex);
        }
    }

    /**
     * Returns the user repository folder itself, with no index file name appended.
     */
    public Path getIndexFileDefaultLocation() {
        return getUserRepoLocation();
    }

    public Path getPackManagerMetadataLocation() {
        // Goes through getUserRepoLocation, so it may create the default user folder.
        return getUserRepoLocation().resolve(METADATA_FILE_NAME);
    }

    @Deprecated
    public void setSystemRepoLocation(Path newLocation) {
        systemRepoLocation = newLocation;
    }

    /**
     * @return Returns a list of all location directories
     */
    @Deprecated
    public List<Path> getRepoLocations() {
        return repoLocations;
    }

    /**
     * True, if the suppression of index file parsing has been requested.
     *
     * @return the result of the query
     */
    public boolean isIndexFileParsingSuppressed() {
        String indexFileSuppression = System.getProperties().getProperty("packslib.suppressIndexFileParsing");
        // Only the exact string "true" turns suppression on; a missing property means false.
        if ("true".equals(indexFileSuppression)) {
            return true;
        }
        return false;
    }

    /**
     * True if the suppression of index file downloading has been requested.
     *
     * @return the result of the query
     */
    public boolean isIndexFileDownloadSuppressed() {
        String indexFileSuppression = System.getProperties().getProperty("packslib.suppressIndexFileDownload");
        return "true".equals(indexFileSuppression);
    }

}
