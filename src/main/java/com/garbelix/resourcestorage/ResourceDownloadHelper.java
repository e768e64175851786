/*
 * Resolves a resource id and download key to a local file. start() first looks in the OPS_RESOURCE
 * table and reports a stored row at once, synchronously, when its file still exists and its pack's
 * isValidityPeriod() is false. Otherwise it posts a CDN pull request. pulled() parses the answer
 * and moves the transfer to an ExcutorUtils task, where fetch() streams the file into the cache
 * folder through a ".part" file, trims the cache, saves the row and reports success. Every failure
 * goes through failed(), which hands the listener the caller's resource.
 */
package com.garbelix.resourcestorage;

import com.garbelix.operations.database.IDataBase;
import com.garbelix.operations.database.dao.bean.DBResource;
import com.garbelix.operations.migrate.bean.GeneralResponse;
import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.service.helper.APIGateway_API;
import com.garbelix.operations.migrate.service.request.cgi.ServiceRequest;
import com.garbelix.operations.migrate.service.request.cgi.builder.ServiceRequestAGBuilder;
import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.utils.Constant;
import com.garbelix.operations.utils.ExcutorUtils;
import com.garbelix.resourcestorage.bean.OPSResourcePack;
import com.garbelix.resourcestorage.bean.OPSUploadType;
import com.garbelix.resourcestorage.listener.ResourceDownloadListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * The resource downloader made by ResourceStorageModule over the OPS_RESOURCE table. A stored
 * resource whose file is still there and whose URL has not expired is reported from the table.
 * Otherwise the storage's CDN pull on the API gateway gives the file's URL, its max age and review
 * status for the resource id and download key; the file is fetched into ResourceCacheHelper's
 * folder and the resource kept in the table.
 */
public class ResourceDownloadHelper extends ResourceDownloader {

    public static final String TAG = "ResourceDownloadHelper";

    /**
     * Read at each report, and a null listener drops results silently. Set it before start to
     * receive the table hit, which is reported inside start itself.
     */
    public ResourceDownloadListener listener;

    public ResourceDownloadHelper(IDataBase database) {
        super(database);
    }

    @Override
    public void setResourceUploadListener(ResourceDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void start(final String resourceId, final String downloadKey) {
        final OPSResource resource = new OPSResource();
        resource.setResourceId(resourceId);
        resource.setDownloadKey(downloadKey);
        // The download path always types resources as images, as pack() does.
        resource.setType(OPSUploadType.Image);

        // The cast expects the table to hold DBResource rows; a null row means nothing is stored
        // for this id.
        DBResource stored = (DBResource) database.query(resourceId);
        // A row whose file is gone, for example after cleanCache or trim, falls through to a fresh
        // download.
        if (stored != null && stored.getLocalPath() != null && new File(stored.getLocalPath()).isFile()) {
            // A table hit uses the stored file key. A fresh download uses the caller's download
            // key as the file key instead (see pulled).
            OPSResourcePack pack = pack(resourceId, stored.getFileKey(), stored.getStatus());
            pack.setValidityPeriod(stored.getValidityPeriod());
            pack.setLocalPath(stored.getLocalPath());
            // The check uses the stored period restored just above. When it is true, the cached
            // file is skipped and the resource is pulled again into the same file name.
            if (!pack.isValidityPeriod()) {
                Log.d(TAG, "from the table: " + resourceId);
                if (listener != null) {
                    listener.onSuccess(pack.getOPSResourceTask(), pack.getOPSResource());
                }
                return;
            }
        }

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("resource_id", resourceId);
        parameters.put("key", downloadKey);
        ServiceRequest request = new ServiceRequestAGBuilder(APIGateway_API.STORAGE_PROTRACTED_CDN_PULL)
                .heads(null).parameters(parameters).method(ServiceRequest.RequestMethod.POST)
                .requestFinishListener(new ServiceRequest.ServiceRequestFinishListener() {
                    @Override
                    public void onFinished(GPCException e, String responseJsonString) {
                        // Runs on whatever thread the service call reports on; the file transfer
                        // itself is moved to an executor in pulled.
                        pulled(resource, e, responseJsonString);
                    }
                }).build();
        ModulesManager.serviceFactory().getServiceCall().call(request);
    }

    /**
     * The pull answers {"error": {"code"}, "data": {"url", "max_age", "status"}}.
     */
    private void pulled(final OPSResource resource, GPCException e, String json) {
        // Gateway errors are wrapped as remote errors with the original as cause, a different code
        // from the server-data-illegal one used for unreadable answers.
        if (e.isOccurred()) {
            failed(resource, GPCException.exception(Constant.ResourceStorage.RESOURCE_DOWNLOAD_FAILED_REMOTE_ERROR, "", "", e));
            return;
        }
        final String url;
        final OPSResourcePack pack;
        try {
            GeneralResponse response = GeneralResponse.generator(json);
            if (!response.isSuccess()) {
                failed(resource, GPCException.exception(Constant.ResourceStorage.RESOURCE_DOWNLOAD_FAILED_REMOTE_ERROR,
                        "", "", response.createException()));
                return;
            }
            JSONObject data = new JSONObject(response.getData());
            // getString throws when "url" is missing, which the catch reports as illegal server
            // data. "status" and "max_age" are optional, and a missing max_age reads as an empty
            // string.
            url = data.getString("url");
            pack = pack(resource.getResourceId(), resource.getDownloadKey(), data.optString("status", null));
            pack.setMaxAge(data.optString("max_age"));
        } catch (Exception ex) {
            Log.e(TAG, "bad answer: " + json, ex);
            failed(resource, GPCException.exception(Constant.ResourceStorage.RESOURCE_DOWNLOAD_FAILED_SERVER_DATA_ILLEGAL));
            return;
        }
        // Moves the blocking HTTP transfer off the callback thread.
        ExcutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                fetch(resource, pack, url);
            }
        });
    }

    private void fetch(OPSResource resource, OPSResourcePack pack, String url) {
        ResourceCacheHelper cache = ModulesManager.getResourceStorageModule().getResourceCacheHelper();
        // Named by the resource id alone, so downloading the same id again replaces the earlier
        // file.
        File file = new File(cache.getCacheDir(), resource.getResourceId());
        // Bytes go to a sibling ".part" file that is renamed only after a full read. A failed
        // transfer therefore never leaves partial data under the final name that start() would
        // accept.
        File part = new File(cache.getCacheDir(), resource.getResourceId() + ".part");
        // Set before the transfer so the saved row points at the final name, not the .part file.
        pack.setLocalPath(file.getAbsolutePath());
        try {
            cache.getCacheDir().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status other than 200 counts as a failure and goes to the catch below.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException("http " + connection.getResponseCode());
                }
                // -1 when the server sends no length; then no progress is reported, only the final
                // success.
                long length = connection.getContentLengthLong();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (length > 0 && listener != null) {
                            // Percent as a float, e.g. 4096 of 16384 bytes gives 25.0.
                            listener.onProgress(pack.getOPSResourceTask(), done * 100f / length);
                        }
                    }
                }
            } finally {
                connection.disconnect();
            }
            // If the rename fails, the catch deletes the completed .part file and the download is
            // reported as failed.
            if (!part.renameTo(file)) {
                throw new java.io.IOException("can't write " + file);
            }
        } catch (Exception e) {
            Log.e(TAG, "fetch failed: " + url, e);
            // Clears any partial data. The result is ignored because the file may not exist if the
            // connection failed before writing.
            part.delete();
            failed(resource, GPCException.exception(Constant.ResourceStorage.RESOURCE_DOWNLOAD, String.valueOf(e)));
            return;
        }
        // Trimming runs after the new file lands and deletes the oldest files first, so the newest
        // file is the last candidate.
        cache.trim();

        DBResource record = new DBResource();
        record.setResourceId(pack.getResourceId());
        record.setFileKey(pack.getFileKey());
        record.setLocalPath(pack.getLocalPath());
        record.setType(pack.getType().name());
        record.setStatus(pack.getStatusStr());
        record.setValidityPeriod(pack.getValidityPeriod());
        // The row keeps the pack's validity period, which the table check in start reads on the
        // next request for this id.
        database.save(record);
        if (listener != null) {
            listener.onSuccess(pack.getOPSResourceTask(), pack.getOPSResource());
        }
    }

    /**
     * Builds the pack both paths report, with the resource id also serving as the unique
     * identifier.
     */
    private static OPSResourcePack pack(String resourceId, String fileKey, String status) {
        OPSResourcePack pack = new OPSResourcePack();
        pack.setResourceId(resourceId);
        pack.setFileKey(fileKey);
        pack.setUniqueIdentifier(resourceId);
        pack.setType(OPSUploadType.Image);
        pack.setStatus(status);
        return pack;
    }

    /**
     * Failures carry the caller's resource rather than a pack, since a pack may not exist yet.
     */
    private void failed(OPSResource resource, GPCException e) {
        if (listener != null) {
            listener.onFailure(resource, e);
        }
    }
}
