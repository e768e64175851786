/*
 * Fills each album row from an AlbumModel: the name with its count in parentheses, the mark only
 * on the album shown now, and the cover loaded asynchronously, or a load-failed image when there
 * is no cover.
 */
package com.garbelix.photoselector.ui;

import android.content.Context;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brateno.R;
import com.garbelix.photoselector.model.AlbumModel;
import com.garbelix.photoselector.util.ThumbnailUtils;

import java.util.ArrayList;

/**
 * The album list: cover, name with count, and a mark on the album shown now.
 */
public class AlbumAdapter extends MBaseAdapter<AlbumModel> {

    public AlbumAdapter(Context context, ArrayList<AlbumModel> models) {
        super(context, models);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view in the row is set below; any view left unset would show
        // the previous album's value.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ops_a_layout_ts_albumitem, null);
        }
        AlbumModel album = models.get(position);
        ImageView cover = convertView.findViewById(R.id.iv_album_la);
        TextView name = convertView.findViewById(R.id.tv_name_la);
        ImageView mark = convertView.findViewById(R.id.iv_index_la);
        // For example "Camera (15)".
        name.setText(album.getName() + " (" + album.getCount() + ")");
        mark.setVisibility(album.isCheck() ? View.VISIBLE : View.GONE);
        if (album.getPhotoModel() != null) {
            // The cover is requested as a 90 by 90 thumbnail.
            ThumbnailUtils.loadThumbnailAsync(context, new Size(90, 90), album.getPhotoModel(), cover);
        } else {
            // Set explicitly so a recycled row doesn't keep an earlier album's cover.
            cover.setImageResource(R.drawable.ops_a_ic_tsh_loadfailed);
        }
        return convertView;
    }
}
