/*
 * Callback contract for a resource upload. It covers task selection, a cancel with no arguments,
 * success, failure with a GPCException, and progress that is reported as a resource rather than a
 * number.
 */
package com.garbelix.resourcestorage.listener;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.resourcestorage.OPSResource;
import com.garbelix.resourcestorage.OPSResourceTask;

public interface ResourceUploadListener {
    void onSelected(OPSResourceTask task);
    void onCancel();
    void onSuccess(OPSResourceTask task, OPSResource resource);
    void onFailure(OPSResourceTask task, GPCException e);
    void onProgress(OPSResourceTask task, OPSResource resource);
}
