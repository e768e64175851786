package com.garbelix.resourcestorage;

import com.garbelix.operations.database.IDataBase;

/**
 * The downloader type OPSResourceStorage.getDownloader() hands to the game; ResourceDownloadHelper
 * is the one the program makes. It reads stored resources from the OPS_RESOURCE table.
 */
public abstract class ResourceDownloader implements OPSResourceDownloader {

    /**
     * Given at construction. Subclasses query and save stored resources through it.
     */
    public IDataBase database;

    public ResourceDownloader(IDataBase database) {
        this.database = database;
    }
}
