/*
 * Exercises resource upload and download after OperationsSDK.init against the GameStorage
 * endpoints of StandInServer, plus the PhotoUploadController flow from pick through crop to
 * upload. Each test gets a fresh SDK instance, a plain Activity as the game and its own Uploads
 * listener. Results arrive through the Uploads and Downloads listeners, which the tests poll with
 * LocalServer.waitFor. Stored state is read back through the OPS_RESOURCE table, the cache
 * directory and GameStorage.
 */
package com.garbelix.resourcestorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.garbelix.resourcestorage.ResourceDownloader;
import com.garbelix.resourcestorage.ResourceUploader;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.brateno.R;
import com.brateno.standin.GameStorage;
import com.brateno.standin.StandInServer;
import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.OperationsSDKTest;
import com.garbelix.operations.TestProxy;
import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.database.IDataBase;
import com.garbelix.operations.database.dao.bean.DBResource;
import com.garbelix.operations.migrate.LocalServer;
import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.ui.PhotoSelectorActivity;
import com.garbelix.resourcestorage.bean.OPSResourceStatus;
import com.garbelix.resourcestorage.bean.OPSUploadScene;
import com.garbelix.resourcestorage.bean.UploadResultData;
import com.garbelix.resourcestorage.listener.ResourceDownloadListener;
import com.garbelix.resourcestorage.listener.ResourceUploadListener;
import com.garbelix.resourcestorage.ui.PhotoCropController;
import com.garbelix.resourcestorage.ui.PhotoUploadController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The resource storage as a game uses it after OperationsSDK.init: uploads and downloads against
 * the stand-in game-storage server, the cache, and the photo pick, crop and upload screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceStorageTest {
    /**
     * Full https address of the upload endpoint, passed to getUploader wherever a test needs a
     * reachable server.
     */
    static final String UPLOAD_URL = "https://" + GameStorage.HOST + GameStorage.UPLOAD;

    Application app;
    /**
     * The proxy handed to the SDK; a test empties its token to change what an upload sends.
     */
    TestProxy proxy;
    Activity game;
    /**
     * JUnit builds a new test object per test, so each test starts with an empty listener.
     */
    Uploads uploads = new Uploads();

    /** What the game's upload listener saw. */
    static class Uploads implements ResourceUploadListener {
        /**
         * Copy-on-write lists and the volatile flag let the test thread read what callbacks
         * record, in case callbacks arrive on another thread.
         */
        final List<OPSResourceTask> selected = new CopyOnWriteArrayList<>();
        final List<OPSResource> succeeded = new CopyOnWriteArrayList<>();
        /**
         * succeededTasks and succeeded are appended together, so the same index pairs a task with
         * its resource.
         */
        final List<OPSResourceTask> succeededTasks = new CopyOnWriteArrayList<>();
        final List<GPCException> failed = new CopyOnWriteArrayList<>();
        volatile boolean cancelled;

        @Override
        public void onSelected(OPSResourceTask task) {
            selected.add(task);
        }

        @Override
        public void onCancel() {
            cancelled = true;
        }

        @Override
        public void onSuccess(OPSResourceTask task, OPSResource resource) {
            succeededTasks.add(task);
            succeeded.add(resource);
        }

        @Override
        public void onFailure(OPSResourceTask task, GPCException e) {
            // Only the error is kept, and tests match failures by their position in this list.
            failed.add(e);
        }

        @Override
        public void onProgress(OPSResourceTask task, OPSResource resource) {
        }
    }

    /** What the game's download listener saw. */
    static class Downloads implements ResourceDownloadListener {
        /**
         * Each callback overwrites the last value. Tests reset task to null before a new start so
         * a fresh callback can be told from an old one.
         */
        final AtomicReference<OPSResourceTask> task = new AtomicReference<>();
        final AtomicReference<GPCException> failed = new AtomicReference<>();

        @Override
        public void onSuccess(OPSResourceTask task, OPSResource resource) {
            this.task.set(task);
        }

        @Override
        public void onFailure(OPSResource resource, GPCException e) {
            failed.set(e);
        }

        @Override
        public void onProgress(OPSResourceTask task, float progress) {
        }
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        proxy = new TestProxy();
        // Clearing the singleton makes sharedInstance build a new SDK, so init runs again in each
        // test with this test's proxy.
        OperationsSDK.sInstance = null;
        OperationsSDK.sharedInstance().setProxy(proxy);
        AtomicReference<GPCException> prepared = new AtomicReference<>();
        OperationsSDK.sharedInstance().init(prepared::set);
        // Tests proceed only after init's callback has delivered a non-null value.
        LocalServer.waitFor(() -> prepared.get() != null);
        // A bare Activity serves as the game screen that uploaders and launches are tied to.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Modules are torn down and the proxy cleared so no state reaches the next test's SDK.
        ModulesManager.onDestroy();
        CompatProxyManager.sharedInstance().setProxy(null);
    }

    File image(String name, int width, int height) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank ARGB_8888 bitmap of the given size is written as PNG, giving a decodable
            // image of known dimensions.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Mirrors an entry the photo selector returns: an image with an id and its absolute original
     * path.
     */
    static PhotoModel photo(File file, long id) {
        PhotoModel photo = new PhotoModel();
        photo.setType("image");
        photo.setId(id);
        photo.setOriginalPath(file.getAbsolutePath());
        return photo;
    }

    @SuppressWarnings("unchecked")
    static IDataBase<DBResource> table() {
        // Unchecked cast of the OPS_RESOURCE table to DBResource records, used to read and edit
        // what uploads and downloads stored.
        return ModulesManager.getDataBaseModule().getDataBase("OPS_RESOURCE");
    }

    @Test
    public void anUploadSendsThePhotoToTheStorageServerReportsItAndKeepsTheRecord() throws Exception {
        File file = image("avatar.png", 40, 30);
        ResourceUploader uploader = OPSResourceStorage.getUploader(game, OPSUploadScene.AvatarUpload, UPLOAD_URL);
        uploader.setResourceUploadListener(uploads);
        uploader.upload(Collections.singletonList(photo(file, 3)));
        // Waits for either outcome so a failure shows up in the next assertion rather than as a
        // missing success.
        LocalServer.waitFor(() -> !uploads.succeeded.isEmpty() || !uploads.failed.isEmpty());

        assertEquals(Collections.emptyList(), uploads.failed);
        // onSelected reports the original file's path, and onSuccess carries a task with the same
        // id and status Pass.
        assertEquals(file.getAbsolutePath(), uploads.selected.get(0).getLocalPath());
        OPSResource resource = uploads.succeeded.get(0);
        OPSResourceTask task = uploads.succeededTasks.get(0);
        assertEquals(OPSResourceStatus.Pass, task.getStatus());
        assertEquals(uploads.selected.get(0).getId(), task.getId());
        // the server kept the (re-encoded JPEG) file under the id it answered
        assertNotNull(GameStorage.bytes(resource.getResourceId()));
        // The record is keyed by the answered resource id. It holds the download key as its file
        // key, the status in lower case, the local path and the type Image.
        DBResource record = table().query(resource.getResourceId());
        assertEquals(resource.getDownloadKey(), record.getFileKey());
        assertEquals("pass", record.getStatus());
        assertEquals(file.getAbsolutePath(), record.getLocalPath());
        assertEquals("Image", record.getType());
    }

    @Test
    public void anUploadAnswerNeedsIdKeyAndStatusButNoPayload() throws Exception {
        // An answer with resource_id, key and status parses with a null payload. One that has a
        // payload but no key yields null.
        UploadResultData data = UploadResultData.create(new JSONObject("{\"resource_id\":\"r-1\",\"key\":\"k-1\",\"status\":\"pass\"}"));
        assertEquals("r-1", data.getResourceId());
        assertNull(data.getPayload());
        assertNull(UploadResultData.create(new JSONObject("{\"resource_id\":\"r-1\",\"payload\":\"p\",\"status\":\"pass\"}")));
    }

    @Test
    public void uploadErrorPaths() throws Exception {
        // the game-storage address comes from the hidden family configuration: a placeholder host
        ResourceUploader uploader = OPSResourceStorage.getUploader(game, OPSUploadScene.ChatImageUpload);
        // Uploading through that configured address fails, and the failure arrives with code
        // 700102.
        uploader.setResourceUploadListener(uploads);
        uploader.upload(Collections.singletonList(photo(image("chat.png", 8, 8), 1)));
        LocalServer.waitFor(() -> uploads.failed.size() == 1);
        assertEquals("700102", uploads.failed.get(0).getCode());

        // a photo whose file is gone is not sent
        uploader.upload(Collections.singletonList(photo(new File(app.getFilesDir(), "gone.png"), 2)));
        // No wait is needed: the missing file fails at once and onSelected is never called for it,
        // so selected still holds only chat.png's task.
        assertEquals("700101", uploads.failed.get(1).getCode());
        assertEquals(1, uploads.selected.size());

        // the server refuses an upload without a web SSO token
        proxy.token = "";
        uploader = OPSResourceStorage.getUploader(game, OPSUploadScene.None, UPLOAD_URL);
        // This fresh uploader has a reachable address but an empty token. The refusal comes back
        // as code 700102 with the server's base code 1.
        uploader.setResourceUploadListener(uploads);
        uploader.upload(Collections.singletonList(photo(image("x.png", 8, 8), 4)));
        LocalServer.waitFor(() -> uploads.failed.size() == 3);
        assertEquals("700102", uploads.failed.get(2).getCode());
        assertEquals("1", uploads.failed.get(2).getBaseErrorCode());

        // a cancelled pick
        uploader.upload(null);
        // A null pick counts as a cancel: onCancel fires, and nothing has succeeded in the whole
        // test.
        assertTrue(uploads.cancelled);
        assertTrue(uploads.succeeded.isEmpty());
    }

    @Test
    public void aDownloadPullsTheUrlFetchesTheFileIntoTheCacheAndReusesItUntilTheUrlExpires() throws Exception {
        OperationsSDKTest.syncGateway(app);
        GameStorage.put("r-1", "k-1", "review", new byte[]{1, 2, 3});
        ResourceDownloader downloader = OPSResourceStorage.getDownloader();
        Downloads downloads = new Downloads();
        downloader.setResourceUploadListener(downloads);
        downloader.start("r-1", "k-1");
        LocalServer.waitFor(() -> downloads.task.get() != null || downloads.failed.get() != null);

        assertNull(downloads.failed.get());
        OPSResourceTask task = downloads.task.get();
        // The server's review status maps to Review, and the bytes land in a file inside the
        // resource cache directory.
        assertEquals(OPSResourceStatus.Review, task.getStatus());
        File file = new File(task.getLocalPath());
        assertEquals(ModulesManager.getResourceStorageModule().getResourceCacheHelper().getCacheDir(), file.getParentFile());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(file.toPath()));
        DBResource record = table().query("r-1");
        // The validity period is stored as epoch seconds. The expiry must be at most MAX_AGE
        // seconds from now and within 10 seconds of that, allowing for the time between the
        // request and this check.
        long expiry = Long.parseLong(record.getValidityPeriod());
        long now = System.currentTimeMillis() / 1000;
        assertTrue(expiry > now + GameStorage.MAX_AGE - 10 && expiry <= now + GameStorage.MAX_AGE);

        // while the URL is valid the stored file is reported without asking the server
        GameStorage.put("r-1", "k-1", "pass", new byte[]{9});
        downloads.task.set(null);
        // No wait follows, because with the URL still valid the callback comes before start
        // returns. The old Review status and bytes show the server's new pass status and single
        // byte were not fetched.
        downloader.start("r-1", "k-1");
        assertEquals(OPSResourceStatus.Review, downloads.task.get().getStatus());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(file.toPath()));

        // once it has expired the server is asked again
        record.setValidityPeriod(String.valueOf(now - 1));
        // Moving the expiry one second into the past and saving it makes the record stale.
        table().save(record);
        downloads.task.set(null);
        downloader.start("r-1", "k-1");
        LocalServer.waitFor(() -> downloads.task.get() != null);
        // The server is asked again: the status is now Pass and the same cache file is overwritten
        // with the new byte.
        assertEquals(OPSResourceStatus.Pass, downloads.task.get().getStatus());
        assertArrayEquals(new byte[]{9}, Files.readAllBytes(file.toPath()));

        // a wrong key is a remote error carrying the server's code
        downloader.start("r-2", "k-1");
        LocalServer.waitFor(() -> downloads.failed.get() != null);
        // r-2 is not on the server, so the download fails with code 700201 and the server's base
        // code 3.
        assertEquals("700201", downloads.failed.get().getCode());
        assertEquals("3", downloads.failed.get().getBaseErrorCode());
    }

    @Test
    public void theCacheKeepsToItsCapacityOldestFirstAndCleans() throws Exception {
        File dir = ModulesManager.getResourceStorageModule().getResourceCacheHelper().getCacheDir();
        File old = new File(dir, "old");
        File recent = new File(dir, "recent");
        // Each file is 614,400 bytes, and old gets a last-modified time of 1,000,000 ms so it is
        // the older one.
        Files.write(old.toPath(), new byte[600 * 1024]);
        Files.write(recent.toPath(), new byte[600 * 1024]);
        old.setLastModified(1_000_000L);

        // A capacity of 1 trims the cache at once: the older file goes and the newer stays.
        // Eviction therefore runs oldest first and stops once the rest fits.
        OPSResourceStorage.setCapacity(1);
        assertFalse(old.exists());
        assertTrue(recent.exists());

        OPSResourceStorage.cleanCache();
        assertEquals(0, dir.listFiles().length);
    }

    @Test
    public void launchSinglePicksOnePhotoCropsItIntoTheMediaFolderAndUploadsIt() throws Exception {
        // The permission is granted before launch, so the test covers the path where it is already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ResourceUploader uploader = OPSResourceStorage.getUploader(game, OPSUploadScene.AvatarUpload, UPLOAD_URL);
        uploader.setResourceUploadListener(uploads);
        // launchSingle finds the uploader by the key it is registered under here.
        ModulesManager.getResourceStorageModule().addResourceUploader("avatar", uploader);

        PhotoUploadController.launchSingle(game, "avatar");
        // The controller is built from the intent the game started. On setup it opens the selector
        // for a result, with a limit of 1.
        PhotoUploadController controller = Robolectric.buildActivity(PhotoUploadController.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        Intent pick = shadowOf(controller).getNextStartedActivityForResult().intent;
        assertEquals(PhotoSelectorActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(1, pick.getIntExtra(PhotoSelectorActivity.LIMIT_SELECT_COUNT, 0));

        File picked = image("picked.png", 60, 40);
        Bundle result = new Bundle();
        result.putSerializable(PhotoSelectorActivity.SELECTED_PHOTOS, new ArrayList<>(Collections.singletonList(photo(picked, 5))));
        // The selector's answer is fed back as RESULT_OK with one picked photo under
        // SELECTED_PHOTOS.
        shadowOf(controller).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtras(result));

        // After a pick, the controller opens the crop screen for a result.
        Intent cropIntent = shadowOf(controller).getNextStartedActivityForResult().intent;
        ActivityController<PhotoCropController> crop = Robolectric.buildActivity(PhotoCropController.class, cropIntent).setup();
        crop.get().findViewById(R.id.ops_crop_done).performClick();
        assertTrue(crop.get().isFinishing());
        // The crop screen's own result code and intent go back to the controller, which uploads
        // the cropped file.
        shadowOf(controller).receiveResult(cropIntent, shadowOf(crop.get()).getResultCode(), shadowOf(crop.get()).getResultIntent());
        LocalServer.waitFor(() -> !uploads.succeeded.isEmpty() || !uploads.failed.isEmpty());

        assertTrue(controller.isFinishing());
        assertEquals(Collections.emptyList(), uploads.failed);
        File cropped = new File(uploads.selected.get(0).getLocalPath());
        // The cropped file is written into the resource-storage media folder, not beside the
        // picked photo.
        assertEquals(new File(ModulesManager.pathModule().getResourceStorageMediaPath()), cropped.getParentFile());
        // the crop is the largest centred square of the photo
        Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(cropped.getPath());
        // The picked image is 60 by 40, so the largest centred square is 40 by 40.
        assertEquals(40, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());
        assertNotNull(GameStorage.bytes(uploads.succeeded.get(0).getResourceId()));
    }

    @Test
    public void launchMultipleCopiesThePickedPhotosIntoTheMediaFolderAndUploadsEach() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ResourceUploader uploader = OPSResourceStorage.getUploader(game, OPSUploadScene.ChatImageUpload, UPLOAD_URL);
        uploader.setResourceUploadListener(uploads);
        ModulesManager.getResourceStorageModule().addResourceUploader("chat", uploader);

        PhotoUploadController.launchMultiple(game, "chat");
        PhotoUploadController controller = Robolectric.buildActivity(PhotoUploadController.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        Intent pick = shadowOf(controller).getNextStartedActivityForResult().intent;
        // launchMultiple lets the selector pick up to 10 photos.
        assertEquals(10, pick.getIntExtra(PhotoSelectorActivity.LIMIT_SELECT_COUNT, 0));

        Bundle result = new Bundle();
        result.putSerializable(PhotoSelectorActivity.SELECTED_PHOTOS,
                new ArrayList<>(Arrays.asList(photo(image("a.png", 8, 8), 11), photo(image("b.png", 9, 9), 12))));
        shadowOf(controller).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtras(result));
        // There is no crop step: both picks are uploaded straight after the selector's result.
        LocalServer.waitFor(() -> uploads.succeeded.size() + uploads.failed.size() == 2);

        assertEquals(Collections.emptyList(), uploads.failed);
        String media = ModulesManager.pathModule().getResourceStorageMediaPath();
        List<String> sent = new ArrayList<>();
        for (OPSResourceTask task : uploads.selected) {
            sent.add(task.getLocalPath());
        }
        // The paths are sorted because the two uploads may be selected in either order.
        Collections.sort(sent);
        // Each pick is copied into the media folder as its id, an underscore and its file name, so
        // photo 11 a.png becomes 11_a.png.
        assertEquals(Arrays.asList(new File(media, "11_a.png").getPath(), new File(media, "12_b.png").getPath()), sent);
        assertTrue(controller.isFinishing());
    }

    @Test
    public void aCancelledPickReachesTheUploaderAsACancel() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ResourceUploader uploader = OPSResourceStorage.getUploader(game, OPSUploadScene.None, UPLOAD_URL);
        uploader.setResourceUploadListener(uploads);
        ModulesManager.getResourceStorageModule().addResourceUploader("k", uploader);
        PhotoUploadController.launchWithKey(game, "0", "k");
        PhotoUploadController controller = Robolectric.buildActivity(PhotoUploadController.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        Intent pick = shadowOf(controller).getNextStartedActivityForResult().intent;
        // A cancelled result with no data reaches the uploader registered under k as onCancel, and
        // the controller finishes.
        shadowOf(controller).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(uploads.cancelled);
        assertTrue(controller.isFinishing());
    }
}
