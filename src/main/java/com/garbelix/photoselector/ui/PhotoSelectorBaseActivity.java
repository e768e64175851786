/*
 * Launches PhotoSelectorActivity for images under REQUEST_SELECT_PHOTOS, reads the SELECTED_PHOTOS
 * list from its result, and routes it to one of three overridable hooks, which here only log. The
 * single flag is set in init from the incoming TYPE extra. It caps the pick at one and decides
 * which hook gets the result. save2AppPath is a separate helper that copies picked files into a
 * folder and returns models pointing at the copies.
 */
package com.garbelix.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.operations.utils.LogUtils;
import com.garbelix.photoselector.model.PhotoModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * A screen that picks images through PhotoSelectorActivity and hands them to its subclass: in
 * single mode (TYPE "0") the one photo goes to onPhotoSelected, else the list goes to
 * onPhotoSelectFinish; a pick that returns nothing goes to onPhotoSelectCancel. The subclass sets
 * itself up in init() and opens the picker with initPhotoData().
 */
public class PhotoSelectorBaseActivity extends Activity {
    public static final String TAG = "PhotoSelectorBase";
    public static final int REQUEST_SELECT_PHOTOS = 10012;

    public boolean single;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs inside onCreate, so single is set before a subclass can call initPhotoData; an
        // override of init must call super or set single itself.
        init();
    }

    public void init() {
        // True only when the incoming TYPE equals TYPE_IMAGE; a missing extra gives false, because
        // equals returns false for null.
        single = PhotoSelectorActivity.TYPE_IMAGE.equals(getIntent().getStringExtra(PhotoSelectorActivity.TYPE));
    }

    public void initPhotoData() {
        Intent intent = new Intent(this, PhotoSelectorActivity.class);
        intent.putExtra(PhotoSelectorActivity.TYPE, PhotoSelectorActivity.TYPE_IMAGE);
        intent.putExtra(PhotoSelectorActivity.LIMIT_SELECT_COUNT,
                single ? 1 : getIntent().getIntExtra(PhotoSelectorActivity.LIMIT_SELECT_COUNT, 9));
        startActivityForResult(intent, REQUEST_SELECT_PHOTOS);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are left to super, which has already run.
        if (requestCode != REQUEST_SELECT_PHOTOS) {
            return;
        }
        // A canceled result, a null Intent and a missing or empty list all take the cancel path
        // below.
        ArrayList<PhotoModel> photos = resultCode == RESULT_OK && data != null
                ? (ArrayList<PhotoModel>) data.getSerializableExtra(PhotoSelectorActivity.SELECTED_PHOTOS) : null;
        if (photos == null || photos.isEmpty()) {
            onPhotoSelectCancel();
        } else if (single) {
            // In single mode only the first photo is passed on, even if more came back.
            onPhotoSelected(photos.get(0));
        } else {
            onPhotoSelectFinish(photos);
        }
    }

    public void onPhotoSelectCancel() {
        LogUtils.d(TAG, "onPhotoSelectCancel");
    }

    public void onPhotoSelectFinish(ArrayList<PhotoModel> photos) {
        LogUtils.d(TAG, "onPhotoSelectFinish: " + photos.size());
    }

    public void onPhotoSelected(PhotoModel photoModel) {
        LogUtils.d(TAG, "onPhotoSelected: " + photoModel.getOriginalPath());
    }

    /**
     * Copies each photo into the folder and returns them with their copies' paths; a photo that
     * can't be copied is left out.
     */
    public ArrayList<PhotoModel> save2AppPath(ArrayList<PhotoModel> photos, String directory) {
        ArrayList<PhotoModel> saved = new ArrayList<>();
        File folder = new File(directory);
        // The result of mkdirs is not checked: if the folder can't be made, each copy fails in the
        // catch and is skipped.
        folder.mkdirs();
        for (PhotoModel photo : photos) {
            File source = new File(photo.getOriginalPath());
            // The row-id prefix keeps two sources with the same file name apart: id 42 and "a.jpg"
            // give "42_a.jpg".
            File target = new File(folder, photo.getId() + "_" + source.getName());
            // try-with-resources closes both streams even when the copy fails partway.
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "can't copy " + source, e);
                continue;
            }
            // The copy keeps the type, id and date but gets the new path and the size of the
            // written file; checked and index stay at their defaults.
            PhotoModel copy = new PhotoModel();
            copy.setType(photo.getType());
            copy.setId(photo.getId());
            copy.setOriginalPath(target.getAbsolutePath());
            copy.setResourceSize(target.length());
            copy.setDateAdded(photo.getDateAdded());
            saved.add(copy);
        }
        return saved;
    }
}
