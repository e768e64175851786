package HHHHTHHHHHHt.HHHHTHHHHHHt.HHHTHHHHHtT.HHHHTHHHHHHt;

import com.garbelix.operations.database.IDataBase;
import com.garbelix.resourcestorage.OPSResourceDownloader;

/**
 * The downloader type OPSResourceStorage.getDownloader() hands to the game; ResourceDownloadHelper
 * is the one the program makes. It reads stored resources from the OPS_RESOURCE table.
 */
public abstract class HHHTHHHHTt implements OPSResourceDownloader {

    /**
     * Set by the constructor; the downloader reads and saves OPS_RESOURCE rows through it.
     */
    public IDataBase database;

    public HHHTHHHHTt(IDataBase database) {
        this.database = database;
    }
}
