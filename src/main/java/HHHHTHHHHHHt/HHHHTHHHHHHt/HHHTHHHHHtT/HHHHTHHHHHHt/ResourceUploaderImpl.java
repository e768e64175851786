package HHHHTHHHHHHt.HHHHTHHHHHHt.HHHTHHHHHtT.HHHHTHHHHHHt;

import android.app.Activity;

import com.garbelix.operations.database.IDataBase;
import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.resourcestorage.bean.OPSUploadScene;

import java.util.List;

/**
 * The uploader ResourceStorageModule makes for a scene and an upload key, over the OPS_RESOURCE
 * table. Sending to the storage server is joined with the resource storage callers
 * (com.garbelix.resourcestorage), which bring the media and listener types.
 */
public class ResourceUploaderImpl implements ResourceUploader {

    public static final String TAG = "ResourceUploaderImpl";

    public Activity activity;
    public OPSUploadScene scene;
    public String uploadKey;
    public IDataBase database;

    public ResourceUploaderImpl(Activity activity, OPSUploadScene scene, String uploadKey, IDataBase database) {
        this.activity = activity;
        this.scene = scene;
        this.uploadKey = uploadKey;
        this.database = database;
    }

    @Override
    public void upload(List<?> media) {
        Log.e(TAG, "upload of " + (media == null ? "nothing (cancelled)" : media.size() + " items")
                + " for " + uploadKey + ": the storage upload is not in the build yet.");
    }
}
