package HHHHTHHHHHHt.HHHHTHHHHHHt.HHHTHHHHHtT.HHHHTHHHHHHt;

import com.garbelix.operations.database.IDataBase;

/**
 * The resource downloader made by ResourceStorageModule over the OPS_RESOURCE table. Fetching
 * from the storage server is joined with the resource storage callers (com.garbelix.resourcestorage).
 */
public class ResourceDownloadHelper extends HHHTHHHHTt {

    public ResourceDownloadHelper(IDataBase database) {
        super(database);
    }
}
