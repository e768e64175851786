/*
 * Opens the photo selector under Robolectric over FakeMediaStore's rows and checks several things:
 * which files it lists and in what order, how albums narrow the grid, how the size and count
 * limits refuse picks, what it returns and which preview a tap opens. open starts the selector and
 * waits for the grid to fill; item and cell then read and click positions in it.
 */
package com.garbelix.photoselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brateno.R;
import com.garbelix.operations.migrate.LocalServer;
import com.garbelix.photoselector.model.AlbumModel;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.ui.PhotoPreviewActivity;
import com.garbelix.photoselector.ui.PhotoSelectorActivity;
import com.garbelix.photoselector.ui.VideoPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The photo selector as the bridge opens it: MediaStore's images and videos, albums, the limit
 * and size checks, the preview and the returned picks.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectorTest {
    ActivityController<PhotoSelectorActivity> controller;
    PhotoSelectorActivity selector;
    GridView grid;

    @Before
    public void setUp() {
        // Extension lookups for gif and mp4 are registered with the shadow MimeTypeMap so they
        // resolve under Robolectric.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("gif", "image/gif");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    /**
     * type and limit go into the TYPE and limit_select_count extras, and item_id is a marker the
     * result must carry back.
     */
    void open(String type, int limit) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoSelectorActivity.class)
                .putExtra("TYPE", type).putExtra("limit_select_count", limit).putExtra("item_id", "it-1");
        controller = Robolectric.buildActivity(PhotoSelectorActivity.class, intent).setup();
        selector = controller.get();
        grid = selector.findViewById(R.id.gv_photos_ar);
        // Tests read the grid right after opening, so this waits until the adapter reports any
        // item.
        LocalServer.waitFor(() -> grid.getAdapter().getCount() > 0);
    }

    PhotoModel item(int position) {
        return (PhotoModel) grid.getAdapter().getItem(position);
    }

    View cell(int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void mixedListsImagesAndVideosNewestFirstWithoutGifsAndTinyFiles() throws Exception {
        open("1", 9);
        // Of the five fixture rows, b.gif is left out by its type and avatar.png by its 5,000-byte
        // size. That leaves big.png (date 300), v.mp4 (200) and a.jpg (100), in that order.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("/sdcard/Pictures/big.png", item(0).getOriginalPath());
        assertEquals("video", item(1).getType());
        assertEquals(10, item(1).getId());
        assertEquals("/sdcard/DCIM/a.jpg", item(2).getOriginalPath());

        ListView albums = selector.findViewById(R.id.lv_ablum_ar);
        // Three albums are expected: Recent, holding all three listed items, plus Camera and
        // Pictures.
        LocalServer.waitFor(() -> albums.getAdapter().getCount() == 3);
        assertEquals("Recent", ((AlbumModel) albums.getAdapter().getItem(0)).getName());
        assertEquals(3, ((AlbumModel) albums.getAdapter().getItem(0)).getCount());
        // an album shows only its own media
        int pictures = "Camera".equals(((AlbumModel) albums.getAdapter().getItem(1)).getName()) ? 2 : 1;
        // Camera and Pictures may come in either order, so the index is chosen by name. Pictures
        // then shows only big.png, since avatar.png is too small, and its name becomes the title.
        albums.performItemClick(null, pictures, pictures);
        LocalServer.waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals("/sdcard/Pictures/big.png", item(0).getOriginalPath());
        assertEquals("Pictures", ((TextView) selector.findViewById(R.id.tv_title_lh)).getText().toString());
    }

    @Test
    public void imagesOnlyWithoutType() throws Exception {
        open(null, 9);
        // With no type only images are listed: big.png and a.jpg.
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void picksRespectTheSizeAndCountLimitsAndComeBackWithTheItem() throws Exception {
        open("1", 1);
        cell(0).findViewById(R.id.cb_photo_lpsi).performClick();
        // big.png is 200 MiB, over the 100 MB cap, so its checkbox is refused with a toast and
        // stays unchecked.
        assertEquals("The file is too large. Send files under 100 MB.", ShadowToast.getTextOfLatestToast());
        assertEquals(false, item(0).isChecked());

        cell(1).findViewById(R.id.cb_photo_lpsi).performClick();
        assertTrue(item(1).isChecked());
        // The video becomes the first pick, with index 1. With the limit at 1, the next pick,
        // a.jpg, is refused.
        assertEquals(1, item(1).getIndex());
        cell(2).findViewById(R.id.cb_photo_lpsi).performClick();
        assertEquals("You can pick up to 1 files.", ShadowToast.getTextOfLatestToast());
        assertEquals(false, item(2).isChecked());

        // Confirming returns RESULT_OK with the picks under photos, and echoes item_id and TYPE
        // from the opening intent.
        selector.findViewById(R.id.btn_right_lh).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        Intent result = shadowOf(selector).getResultIntent();
        List<PhotoModel> photos = (List<PhotoModel>) result.getSerializableExtra("photos");
        assertEquals(1, photos.size());
        assertEquals("/sdcard/DCIM/v.mp4", photos.get(0).getOriginalPath());
        assertEquals("it-1", result.getStringExtra("item_id"));
        assertEquals("1", result.getStringExtra("TYPE"));
    }

    @Test
    public void nothingPickedIsACancel() throws Exception {
        open("0", 9);
        selector.findViewById(R.id.btn_right_lh).performClick();
        // Confirming with no picks sets RESULT_CANCELED and finishes the selector.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(selector).getResultCode());
        assertTrue(selector.isFinishing());
    }

    @Test
    public void tappingAnItemOpensItsPreview() throws Exception {
        open("1", 9);
        // Position 1 is the video with id 10, so it opens VideoPreviewActivity with a URI made
        // from the video table and that id. Position 2, a.jpg with id 1, opens
        // PhotoPreviewActivity with an images URI.
        cell(1).findViewById(R.id.iv_photo_lpsi).performClick();
        Intent video = shadowOf(selector).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("content://media/external/video/media/10", video.getStringExtra("PlayUri"));
        cell(2).findViewById(R.id.iv_photo_lpsi).performClick();
        Intent image = shadowOf(selector).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("content://media/external/images/media/1", image.getStringExtra("PlayUri"));
    }
}
