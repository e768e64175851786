/*
 * Shows a grid of local media (images only, or images and videos when the TYPE extra is "1"), lets
 * the user check items up to a count limit, and returns the checked PhotoModel list to the caller.
 * onCreate reads the intent extras, picks a selector domain, wires both adapters and asks the
 * domain for recent items and the album list, whose results come back through reccentListener and
 * albumListener. Each checkbox change goes through onCheckedChanged, which enforces the size and
 * count limits, renumbers the selection and toggles the adapter's limit flag. Picking an album
 * reloads the grid through the same recent-items listener, and each reload clears the selection.
 */
package com.garbelix.photoselector.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelix.photoselector.domain.MixedSelectorDomain;
import com.garbelix.photoselector.domain.PhotoSelectorDomain;
import com.garbelix.photoselector.domain.SelectorDomain;
import com.garbelix.photoselector.model.AlbumModel;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.util.AnimationUtil;
import com.garbelix.photoselector.util.BitmapManager;
import com.garbelix.photoselector.util.CommonUtils;
import com.brateno.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片选择器
 */
public class PhotoSelectorActivity extends Activity implements
		PhotoItem.onItemClickListener, PhotoItem.onPhotoItemCheckedListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = "PhotoSelectorActivity";
	//最多只能发送50M的视频
	private static final long VIDEO_MAX_SIZE_M = 50L;// 50M
	/**
	 * VIDEO_MAX_SIZE_M is a long, so the product is computed in long: 1024 * 1024 * 50 =
	 * 52,428,800 bytes.
	 */
	private static final long VIDEO_MAX_SIZE = 1024 * 1024 * VIDEO_MAX_SIZE_M;
	//最多只能发送100M的图片
	private static final long PIC_MAX_SIZE_M = 100L;// 100M
	/**
	 * 1024 * 1024 * 100 = 104,857,600 bytes, the bound used for every non-video item.
	 */
	private static final long PIC_MAX_SIZE = 1024 * 1024 * PIC_MAX_SIZE_M;
	public static final String ITEM_ID = "item_id";
	public static final String LIMIT_SELECT_COUNT = "limit_select_count";
	public static final String SELECTED_PHOTOS = "photos";
	public static final String SELECT_PATHS = "select_paths";
	public static final String TYPE = "TYPE";
	/**
	 * Only TYPE_MIXED selects MixedSelectorDomain in onCreate; any other value, including "0", "2"
	 * or a missing extra, gets PhotoSelectorDomain.
	 */
	public static final String TYPE_MIXED = "1";
	public static final String TYPE_IMAGE = "0";
	public static final String TYPE_MIXED_DEGRADATION = "2";
	private GridView gvPhotos;
	private PhotoSelectorAdapter photoAdapter;

	private TextView tvAlbum, tvPreview;
	private RelativeLayout layoutAlbum;
	private AlbumAdapter albumAdapter;
	private ListView lvAblum;
	private Button btnOk;
	private TextView tvTitle;

	private ArrayList<PhotoModel> selected;
	/**
	 * onCreate replaces this with the LIMIT_SELECT_COUNT extra, or 9 when the extra is absent.
	 */
	private int limitSelectCount = 3;// 默认最多只能选3张图片
	/**
	 * Filled from the SELECT_PATHS extra and compared against each model's original path in
	 * isSelected.
	 */
	private List<String> selectedPaths = new ArrayList<>();// 已选好的图片路径
	private SelectorDomain photoSelectorDomain;
	private String itemId;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ops_a_activity_ts_photoselector);
		selected = new ArrayList<>();
		limitSelectCount = getIntent().getIntExtra(LIMIT_SELECT_COUNT, 9);
		ArrayList<String> selectPaths = getIntent().getStringArrayListExtra(SELECT_PATHS);
		if(selectPaths!=null){
			selectedPaths.addAll(selectPaths);
		}
		itemId = getIntent().getStringExtra(ITEM_ID);
		type = getIntent().getStringExtra(TYPE);
		if (TYPE_MIXED.equals(type)) {
			photoSelectorDomain = new MixedSelectorDomain(
					getApplicationContext());
		} else {
			photoSelectorDomain = new PhotoSelectorDomain(
					getApplicationContext());
		}

		tvTitle = findViewById(R.id.tv_title_lh);
		gvPhotos = findViewById(R.id.gv_photos_ar);
		lvAblum = findViewById(R.id.lv_ablum_ar);
		btnOk = findViewById(R.id.btn_right_lh);

		tvAlbum = findViewById(R.id.tv_album_ar);
		tvPreview = findViewById(R.id.tv_preview_ar);
		layoutAlbum = findViewById(R.id.layout_album_ar);

		btnOk.setOnClickListener(this);
		tvAlbum.setOnClickListener(this);
		tvPreview.setOnClickListener(this);

		// The adapter gets the screen width so it can size square cells, and this activity serves
		// as both its check listener and its click listener.
		photoAdapter = new PhotoSelectorAdapter(getApplicationContext(),
				new ArrayList<>(),
				CommonUtils.getWidthPixels(PhotoSelectorActivity.this), this,
				this);
		gvPhotos.setAdapter(photoAdapter);

		albumAdapter = new AlbumAdapter(getApplicationContext(),
				new ArrayList<AlbumModel>());
		lvAblum.setAdapter(albumAdapter);
		lvAblum.setOnItemClickListener(this);

		findViewById(R.id.bv_back_lh).setOnClickListener(this);

		// Both loads report back through the listener fields below; the recent-items result also
		// calls reset, so the selection starts empty.
		photoSelectorDomain.getReccent(reccentListener);
		photoSelectorDomain.updateAlbum(albumListener);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_right_lh) {// 确定
			ok();
		} else if (v.getId() == R.id.tv_album_ar) {// 弹出相册
			album();
		} else if (v.getId() == R.id.tv_preview_ar) {// 预览选择
			priview();
		} else if (v.getId() == R.id.bv_back_lh) {
			finish();
		}
	}

	/**
	 * An empty selection finishes with RESULT_CANCELED and no data; otherwise the selected list is
	 * serialized and itemId and type are echoed back so the caller can tell which request this
	 * answers.
	 */
	private void ok() {
		if (selected.isEmpty()) {
			//返回取消
			setResult(RESULT_CANCELED);
		} else {
			//返回结果
			Intent intent = new Intent();
			Bundle bd = new Bundle();
			bd.putSerializable(SELECTED_PHOTOS, selected);
			bd.putString(ITEM_ID, itemId);
			bd.putString(TYPE, type);
			intent.putExtras(bd);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * Passes the current selection, possibly empty, to the preview screen.
	 */
	private void priview() {
		Bundle args = new Bundle();
		args.putSerializable(SELECTED_PHOTOS, selected);
		CommonUtils.launchActivity(PhotoSelectorActivity.this,
				MixedPreviewActivity.class, args);
	}

	/**
	 * The panel's visibility is the only state, so each tap on the album label toggles it.
	 */
	private void album() {
		if (layoutAlbum.getVisibility() == View.GONE) {
			popAlbum();
		} else {
			hideAlbum();
		}
	}

	private void popAlbum() {
		layoutAlbum.setVisibility(View.VISIBLE);
		AnimationUtil mAnimationUtil = new AnimationUtil(
				getApplicationContext(), R.anim.ops_a_translate_up_current);
		mAnimationUtil.setLinearInterpolator();
		mAnimationUtil.startAnimation(layoutAlbum);
	}

	private void hideAlbum() {
		AnimationUtil mAnimationUtil = new AnimationUtil(
				getApplicationContext(), R.anim.ops_a_translate_down);
		mAnimationUtil.setLinearInterpolator();
		mAnimationUtil.startAnimation(layoutAlbum);
		layoutAlbum.setVisibility(View.GONE);
	}

	/**
	 * 重置预览
	 */
	private void reset() {
		// Also disables the preview label and drops its count, matching the state onCheckedChanged
		// leaves when the selection becomes empty.
		selected.clear();
		tvPreview.setText("预览");
		tvPreview.setEnabled(false);
	}

	/**
	 * PhotoItem 点击事件
	 * 
	 * @param position
	 */
	@Override
	public void onItemClick(int position) {
		PhotoModel photo = (PhotoModel) photoAdapter.getItem(position);
		if ("video".equals(photo.getType())) {
			Bundle bd = new Bundle();
			String playUri = ContentUris.withAppendedId(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, photo.getId()) + "";
			bd.putString("PlayUri", playUri);
			CommonUtils.launchActivity(PhotoSelectorActivity.this,
					VideoPreviewActivity.class, bd);
		} else {
			Bundle bd = new Bundle();
			String playUri = ContentUris.withAppendedId(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo.getId()) + "";
			bd.putString("PlayUri", playUri);
			CommonUtils.launchActivity(PhotoSelectorActivity.this,
					PhotoPreviewActivity.class, bd);
		}
	}

	/**
	 * Linear scan over the paths passed in; TextUtils.equals treats two nulls as equal, so a model
	 * without a path matches a null entry.
	 */
	private boolean isSelected(PhotoModel model) {
		for (String path : selectedPaths) {
			if (TextUtils.equals(path, model.getOriginalPath())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 选中事件
	 * 
	 * @param buttonView
	 * @param isChecked
	 */
	@Override
	public void onCheckedChanged(PhotoModel model, CompoundButton buttonView,
			boolean isChecked) {
		// The size limit is checked before any state changes. Because the test is >=, a file of
		// exactly 50 or 100 MiB is rejected, and the method unchecks the model, refreshes the grid
		// and returns without changing the selection.
		if ("video".equals(model.getType())) {
			if(model.getResourceSize()>=VIDEO_MAX_SIZE){
				Toast.makeText(this,getString(R.string.ops_a_send_file_error_for_too_large, VIDEO_MAX_SIZE_M),Toast.LENGTH_LONG).show();
				model.setChecked(false);
				photoAdapter.notifyDataSetChanged();
				return;
			}
		}else {
			if(model.getResourceSize()>=PIC_MAX_SIZE){
				Toast.makeText(this,getString(R.string.ops_a_send_file_error_for_too_large, PIC_MAX_SIZE_M),Toast.LENGTH_LONG).show();
				model.setChecked(false);
				photoAdapter.notifyDataSetChanged();
				return;
			}
		}
		// The model is marked before the count check, so the limit branch below must unset it
		// again.
		model.setChecked(isChecked);
		boolean hadSelected = isSelected(model);
		Log.i(TAG, "isSelected:" + hadSelected);
		Log.i(TAG, "selected.size():" + selected.size());
		Log.i(TAG, "limitSelectCount:" + limitSelectCount);
		// True only when adding while the selection is already full: with a limit of 9 and 9
		// selected, checking a tenth shows the toast, unchecks it and dims the grid. Unchecking
		// never hits this branch.
		boolean hadLimit = selected.size() == limitSelectCount && isChecked;
		if (hadLimit) {
			Toast.makeText(this, getString(R.string.ops_a_limit_select_by_count, limitSelectCount), Toast.LENGTH_LONG).show();
			photoAdapter.limitSelect();
			model.setChecked(false);

			photoAdapter.notifyDataSetChanged();;
			return;
		}

		photoAdapter.enableSelect();

		// 选中数据
		if (isChecked) {
			// The contains guard keeps one entry per model even if the same item reports checked
			// twice.
			if (!selected.contains(model)) {
				selected.add(model);
			}
			tvPreview.setEnabled(true);
		} else {
			selected.remove(model);
		}
		// Renumbers from 1 in selection order so the badges show the pick order; removing the
		// second of three makes the third become 2.
		int index = 1;
		for (PhotoModel item : selected) {
			Log.i(TAG, "item path:" + item.getOriginalPath());
			Log.i(TAG, "index:" + index);
			item.setIndex(index);
			index++;
		}

		// Reaching the limit, such as adding the ninth of 9, turns on the adapter's limit flag so
		// unchecked cells are drawn grayed on the next bind.
		if (selected.size() >= limitSelectCount) {
			photoAdapter.limitSelect();
		} else {
			photoAdapter.enableSelect();
		}

		photoAdapter.notifyDataSetChanged();
		tvPreview.setText("预览(" + selected.size() + ")");
		// An empty selection overrides the counted label set just above.
		if (selected.isEmpty()) {
			tvPreview.setEnabled(false);
			tvPreview.setText("预览");
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open album panel first and leaves the screen only when the panel is
		// hidden.
		if (layoutAlbum.getVisibility() == RelativeLayout.VISIBLE) {
			hideAlbum();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 相册选择事件
	 * 
	 * @param parent
	 * @param v
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Marks only the tapped album as checked so the list shows a single current album.
		AlbumModel album = (AlbumModel) parent.getItemAtPosition(position);
		for (int i = 0; i < parent.getCount(); i++) {
			AlbumModel item = (AlbumModel) parent.getItemAtPosition(i);
			if (i == position)
				item.setCheck(true);
			else
				item.setCheck(false);
		}

		albumAdapter.notifyDataSetChanged();
		hideAlbum();

		tvAlbum.setText(album.getName());
		tvTitle.setText(album.getName());
		// The recent-pictures entry is recognized by its display name; any other name is loaded as
		// an album, and both results reach reccentListener, which resets the selection.
		if (TextUtils.equals(album.getName(), getString(R.string.ops_a_recent_pictures))) {
			photoSelectorDomain.getReccent(reccentListener);
		} else {
			photoSelectorDomain.getAlbum(album.getName(), reccentListener);
		}

	}

	/**
	 * 最近照片
	 */
	private OnLocalReccentListener reccentListener = new OnLocalReccentListener() {

		// Replaces the grid contents, scrolls back to the top and clears the selection and the
		// preview label.
		@Override
		public void onPhotoLoaded(List<PhotoModel> photos) {
			photoAdapter.update(photos);
			gvPhotos.smoothScrollToPosition(0);
			reset();
		}

	};

	/**
	 * 相册列表
	 */
	private OnLocalAlbumListener albumListener = new OnLocalAlbumListener() {

		@Override
		public void onAlbumLoaded(List<AlbumModel> albums) {
			// Refreshes the album panel with the list returned by the domain.
			albumAdapter.update(albums);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BitmapManager.release();
	}

	/**
	 * 相册列表数据返回
	 */
	public interface OnLocalAlbumListener {

		void onAlbumLoaded(List<AlbumModel> albums);

	}

	/**
	 * 本地最近照片返回
	 */
	public interface OnLocalReccentListener {

		void onPhotoLoaded(List<PhotoModel> photos);
	}
}
