/*
 * Uploads picked photos one at a time through UploadFileManager and records each result.
 * upload(list) reports a cancel for a null list; otherwise it starts an independent upload for
 * each photo with its own pack and task. Progress and the final answer arrive through an
 * UploadStateTaskListener. finished() unwraps the server envelope, copies the resource id, key and
 * status into the pack, saves a row and reports success with progress "100". Every failure path
 * reports the task that belongs to that photo.
 */
package com.garbelix.resourcestorage;

import android.app.Activity;

import com.garbelix.operations.database.IDataBase;
import com.garbelix.operations.database.dao.bean.DBResource;
import com.garbelix.operations.migrate.bean.GeneralResponse;
import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.service.upload.UploadFileManager;
import com.garbelix.operations.service.upload.UploadStateTaskListener;
import com.garbelix.operations.service.upload.UploadTask;
import com.garbelix.operations.service.upload.bean.FileBean;
import com.garbelix.operations.utils.Constant;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.resourcestorage.bean.OPSResourcePack;
import com.garbelix.resourcestorage.bean.OPSUploadScene;
import com.garbelix.resourcestorage.bean.OPSUploadType;
import com.garbelix.resourcestorage.bean.UploadResultData;
import com.garbelix.resourcestorage.listener.ResourceUploadListener;

import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * The uploader ResourceStorageModule makes for a scene and the URL string the game passed to
 * OPSResourceStorage.getUploader. Each photo goes to the storage server as a RESOURCE_UPLOAD file
 * of UploadFileManager (the scene as its usage), at the URL string when one is given, else at the
 * game-storage server's upload address; the server's UploadResultData is kept in the OPS_RESOURCE
 * table and reported to the ResourceUploadListener. Callbacks come on the upload thread.
 */
public class ResourceUploaderImpl implements ResourceUploader {

    public static final String TAG = "ResourceUploaderImpl";

    /**
     * Passed to UploadFileManager for each upload.
     */
    public Activity activity;
    public OPSUploadScene scene;
    public String urlString;
    /**
     * The constructor stores a raw IDataBase under the DBResource type without a check, hence the
     * suppressed warning.
     */
    public IDataBase<DBResource> database;
    public ResourceUploadListener listener;

    @SuppressWarnings("unchecked")
    public ResourceUploaderImpl(Activity activity, OPSUploadScene scene, String urlString, IDataBase database) {
        this.activity = activity;
        this.scene = scene;
        this.urlString = urlString;
        this.database = database;
    }

    @Override
    public void setResourceUploadListener(ResourceUploadListener listener) {
        this.listener = listener;
    }

    @Override
    public void upload(List<PhotoModel> media) {
        // A null list means a cancelled pick. An empty list does nothing and reports nothing.
        if (media == null) {
            Log.d(TAG, "pick cancelled");
            if (listener != null) {
                listener.onCancel();
            }
            return;
        }
        for (PhotoModel photo : media) {
            // Uploads start in list order but are not awaited, so callbacks for different photos
            // may interleave.
            upload(photo);
        }
    }

    private void upload(PhotoModel photo) {
        final String path = photo.getOriginalPath();
        // The original path serves as both file paths in the record. A null scene is sent as the
        // name of OPSUploadScene.None.
        FileBean fileBean = new FileBean(Constant.Modules.RESOURCE_UPLOAD, "", path, photo.getId(), path,
                0, 0, 0, "", scene == null ? OPSUploadScene.None.name() : scene.name());
        // Set even when null.
        fileBean.setUrl(urlString);
        final OPSResourcePack pack = new OPSResourcePack();
        pack.setType(OPSUploadType.Image);
        pack.setLocalPath(path);
        // The task is keyed by the upload id that FileBean assigns, so onSelected and the later
        // callbacks all refer to the same task.
        pack.setUniqueIdentifier(fileBean.getFileUploadId());
        final OPSResourceTask task = pack.getOPSResourceTask();
        // Starts at "0" so a listener reading the task before the first progress event sees a
        // number.
        task.setProgress("0");
        // Checked after the task exists so the failure can name it. A missing file gets no
        // onSelected, only onFailure.
        if (path == null || !new File(path).isFile()) {
            failed(task, GPCException.exception(Constant.ResourceStorage.RESOURCE_UPLOAD_FAILED_FILE_NOT_EXIST, path));
            return;
        }
        if (listener != null) {
            listener.onSelected(task);
        }
        UploadFileManager.Companion.sharedInstance().upload(activity, fileBean, new UploadStateTaskListener() {
            @Override
            public void onStart(UploadTask uploadTask, float progress) {
            }

            @Override
            public void onProgress(UploadTask uploadTask, float progress) {
                // Stored as the float's string form, e.g. 42.5f becomes "42.5".
                task.setProgress(String.valueOf(progress));
                if (listener != null) {
                    listener.onProgress(task, pack.getOPSResource());
                }
            }

            @Override
            public void onFailure(UploadTask uploadTask, Exception e) {
                Log.e(TAG, "upload failed: " + path, e);
                failed(task, GPCException.exception(Constant.ResourceStorage.RESOURCE_UPLOAD_FAILED_REMOTE_ERROR, String.valueOf(e)));
            }

            @Override
            public void onFinished(UploadTask uploadTask, String result) {
                finished(pack, result);
            }

            // The file-level problem code becomes the cause of a generic RESOURCE_UPLOAD_FAILED
            // error.
            @Override
            public void onFileException(UploadTask uploadTask, String code) {
                failed(task, GPCException.exception(Constant.ResourceStorage.RESOURCE_UPLOAD_FAILED, "", "",
                        GPCException.exception(code)));
            }
        });
    }

    /**
     * The server answers {"error": {"code"}, "data": {"resource_id", "payload", "key", "status",
     * "review"}}; a nonzero code is a remote error, data that UploadResultData refuses is illegal.
     */
    private void finished(OPSResourcePack pack, String result) {
        UploadResultData data;
        try {
            GeneralResponse response = GeneralResponse.generator(result);
            // A non-success envelope returns early with the server's own exception as cause.
            if (!response.isSuccess()) {
                failed(pack.getOPSResourceTask(), GPCException.exception(
                        Constant.ResourceStorage.RESOURCE_UPLOAD_FAILED_REMOTE_ERROR, "", "", response.createException()));
                return;
            }
            data = UploadResultData.create(new JSONObject(response.getData()));
        } catch (Exception e) {
            Log.e(TAG, "bad answer: " + result, e);
            // A parse error falls through to the same illegal-data report as a null from
            // UploadResultData.create.
            data = null;
        }
        if (data == null) {
            failed(pack.getOPSResourceTask(), GPCException.exception(Constant.ResourceStorage.RESOURCE_UPLOAD_FAILED_SERVER_DATA_ILLEGAL));
            return;
        }
        pack.setResourceId(data.getResourceId());
        pack.setFileKey(data.getKey());
        pack.setStatus(data.getStatus());

        // The upload row sets no validity period, unlike rows saved by the download path.
        DBResource record = new DBResource();
        record.setResourceId(pack.getResourceId());
        record.setFileKey(pack.getFileKey());
        record.setLocalPath(pack.getLocalPath());
        record.setType(pack.getType().name());
        record.setStatus(pack.getStatusStr());
        database.save(record);

        OPSResourceTask task = pack.getOPSResourceTask();
        // Forced to "100" just before success, whatever the last progress event reported.
        task.setProgress("100");
        if (listener != null) {
            listener.onSuccess(task, pack.getOPSResource());
        }
    }

    private void failed(OPSResourceTask task, GPCException e) {
        if (listener != null) {
            listener.onFailure(task, e);
        }
    }
}
