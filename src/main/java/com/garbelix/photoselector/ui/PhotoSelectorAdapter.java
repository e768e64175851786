/*
 * Adapter that lays out local media as square cells in a three-column grid and draws each item's
 * selection state. The cell width comes from the total width passed in, and getView reuses
 * PhotoItem cells through a ViewHolder kept in the view's tag. On each bind, update shows the
 * check state, the order badge and a gray filter when the item is checked or the selection limit
 * is reached, then loads a thumbnail. Clicks and checkbox changes go to the two listeners given by
 * the owning screen; limitSelect and enableSelect only set a flag that is read on the next bind,
 * so callers must call notifyDataSetChanged afterwards.
 */
package com.garbelix.photoselector.ui;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.util.ThumbnailUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.brateno.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择适配器
 */
public class PhotoSelectorAdapter extends MBaseAdapter<PhotoModel> {
    private static final String TAG = "PhotoSelectorAdapter";
    private int columnCount = 3;
    private PhotoItem.onPhotoItemCheckedListener listener;
    private PhotoItem.onItemClickListener mCallback;
    private int itemWidth;
    private boolean isLimitSelect = false;
    private boolean isCheckBoxShow = true;
    private AbsListView.LayoutParams itemLayoutParams;


    /**
     * Only the public constructors use this; getView later reads items by position from the
     * inherited models list.
     */
    private PhotoSelectorAdapter(Context context, ArrayList<PhotoModel> photos) {
        super(context, photos);
    }

    public PhotoSelectorAdapter(Context context,
                                ArrayList<PhotoModel> photos, int totalWidth,
                                PhotoItem.onPhotoItemCheckedListener listener,
                                PhotoItem.onItemClickListener callback) {
        this(context, photos);
        setItemWidth(totalWidth);
        this.listener = listener;
        this.mCallback = callback;
    }

    public PhotoSelectorAdapter(Context context,
                                ArrayList<PhotoModel> photos, int totalWidth,
                                PhotoItem.onPhotoItemCheckedListener listener,
                                PhotoItem.onItemClickListener callback,
                                boolean isCheckBoxShow) {
        // Delegates first so the item width and listeners are set before the checkbox flag.
        this(context, photos, totalWidth, listener, callback);
        this.isCheckBoxShow = isCheckBoxShow;
    }

    public void setItemWidth(int totalWidth) {
        int spacing = context.getResources().getDimensionPixelSize(
                R.dimen.ops_a_sticky_item_horizontalSpacing);
        // Subtracts the gaps between columns, then splits the rest evenly; for example, 1080 px
        // with 6 px spacing gives (1080 - 12) / 3 = 356, and integer division drops any remainder.
        this.itemWidth = (totalWidth - spacing * (columnCount - 1))
                / columnCount;
        itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth);
    }

    /**
     * Only changes the flag that update reads, so nothing redraws until the caller refreshes the
     * adapter.
     */
    public void limitSelect() {
        isLimitSelect = true;
    }

    public void enableSelect() {
        isLimitSelect = false;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder = null;
        Log.i(TAG, "isLimitSelect：" + isLimitSelect + this + models.get(position).getOriginalPath());
        // Reuses a recycled view only if it is a PhotoItem; otherwise it inflates a new cell with
        // the square layout params. Checkbox visibility is set only at that point because it stays
        // fixed for the adapter's lifetime.
        if (convertView == null || !(convertView instanceof PhotoItem)) {
            convertView = View.inflate(context,
                    R.layout.ops_a_layout_ts_photoitem, null);
            convertView.setLayoutParams(itemLayoutParams);
            holder = new ViewHolder();
            holder.initView(convertView);
            holder.setCheckBoxVisibility(isCheckBoxShow);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.update(isLimitSelect, position, models.get(position),
                convertView);
        // Stores the holder on every bind so the next reuse of this view can get it back from the
        // tag.
        convertView.setTag(holder);
        return convertView;
    }

    class ViewHolder {

        ImageView ivPhoto, ivSelectTip,ivVideo;
        CheckBox cbPhoto;
        TextView tvSelectTip;
        RelativeLayout layout_select;

        public void initView(View convertView) {
            ivPhoto = convertView.findViewById(R.id.iv_photo_lpsi);
            cbPhoto = convertView.findViewById(R.id.cb_photo_lpsi);
            ivSelectTip = convertView.findViewById(R.id.iv_select_tip);
            tvSelectTip = convertView.findViewById(R.id.tv_select_tip);
            ivVideo = convertView.findViewById(R.id.iv_video_icon);

            layout_select = convertView.findViewById(R.id.layout_select);
        }

        public void setCheckBoxVisibility(boolean isCheckBoxShow) {
            if (isCheckBoxShow) {
                layout_select.setVisibility(View.VISIBLE);
            } else {
                layout_select.setVisibility(View.INVISIBLE);
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public Size getThumbnailSize(View convertView) {
            int w = 0;
            int h = 0;
            if (convertView.getLayoutParams() != null) {
                if (convertView.getLayoutParams().width > 0)// 宽
                    w = convertView.getLayoutParams().width;
                if (convertView.getLayoutParams().height > 0)// 高
                    h = convertView.getLayoutParams().height;
            }
            if (w <= 0)
                w = 90;

            if (h <= 0)
                h = 90;
            return new Size(w, h);
        }

        public void update(boolean isLimitSelect, final int position,
                           final PhotoModel photo, View convertView) {
            // Removes the old listener before setChecked so that rebinding a recycled checkbox
            // does not report the previous photo's state to the owner.
            cbPhoto.setOnCheckedChangeListener(null);
            cbPhoto.setChecked(photo.isChecked());
            // A checked item shows its selection order and is grayed; an unchecked one is grayed
            // only while the limit flag is set, so it looks unavailable.
            if (photo.isChecked()) {
                ivSelectTip.setBackgroundResource(R.drawable.ops_a_photo_number_icon);
                tvSelectTip.setText(photo.getIndex() + "");
                ivPhoto.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            } else {
                ivSelectTip.setBackgroundResource(R.drawable.ops_a_photo_def_photo_picker_vc);
                tvSelectTip.setText("");
                if (isLimitSelect) {
                    ivPhoto.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                } else {
                    ivPhoto.clearColorFilter();
                }
            }

            Log.i(TAG, "OriginalPath:" + photo.getOriginalPath());
            // From API 21 the thumbnail is loaded with ThumbnailUtils at the cell size. Older
            // releases build the MediaStore content URI, show the first bitmap cached for it in
            // Universal Image Loader's memory cache, and otherwise let the loader fetch it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                ThumbnailUtils.loadThumbnailAsync(context,
                        getThumbnailSize(convertView), photo, ivPhoto);
            } else {
                String contentUri;
                if ("video".equals(photo.getType())) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "";
                } else {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "";
                }
                String imageUri = ContentUris
                        .withAppendedId(Uri.parse(contentUri), photo.getId())
                        + "";
                Log.i(TAG, "photo Type: " + photo.getType() + "; imageUrl:" + imageUri);
                List<Bitmap> bitmapList = MemoryCacheUtils.findCachedBitmapsForImageUri(imageUri,
                        ImageLoader.getInstance().getMemoryCache());
                if (bitmapList.size() > 0) {
                    Log.d(TAG, "Load from Memory Cache.");
                    ivPhoto.setImageBitmap(bitmapList.get(0));
                } else {
                    ImageLoader.getInstance().displayImage(
                            imageUri, ivPhoto);
                }
            }

            // The video badge is set on every bind because recycled cells may have shown a
            // different type.
            if ("video".equals(photo.getType())) {
                ivVideo.setVisibility(View.VISIBLE);
            } else {
                ivVideo.setVisibility(View.GONE);
            }

            // The position is captured per bind, so a tap on the image asks the owner to preview
            // the item that is currently bound.
            ivPhoto.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    mCallback.onItemClick(position);
                }
            });
            // Attached only after the check state is set, so the listener fires only on user
            // changes and reports the photo bound here.
            cbPhoto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Log.i(TAG, "onCheckedChanged");
                    listener.onCheckedChanged(photo, buttonView, isChecked);
                }
            });
        }
    }
}
