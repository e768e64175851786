/*
 * Callback contract for a resource download: success gets the task and the resource, failure gets
 * the resource and a GPCException but no task, and progress reports a float.
 */
package com.garbelix.resourcestorage.listener;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.resourcestorage.OPSResource;
import com.garbelix.resourcestorage.OPSResourceTask;

public interface ResourceDownloadListener {
    void onSuccess(OPSResourceTask task, OPSResource resource);
    void onFailure(OPSResource resource, GPCException e);
    void onProgress(OPSResourceTask task, float progress);
}
