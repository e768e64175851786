/*
 * Holds the context and model list for list adapters and answers count, item and id from that
 * list, so subclasses supply only getView.
 */
package com.garbelix.photoselector.ui;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over models that update() replaces.
 */
public abstract class MBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> models;

    public MBaseAdapter(Context context, ArrayList<T> models) {
        this.context = context;
        this.models = models;
    }

    public void update(List<T> models) {
        // Copies the list so later changes to the caller's list don't reach the adapter
        // unannounced; notifyDataSetChanged then redraws.
        this.models = new ArrayList<>(models);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id can name a different model after update.
        return position;
    }
}
