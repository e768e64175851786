/*
 * Lazily created singleton that serves the UIID. onPreInit supplies the context, and getUIID then
 * loads the id from the "OPS_ids" preferences, generating and storing a random UUID the first
 * time. The value is cached in memory. onDestroy clears only that cache, so the next call reloads
 * the same stored id.
 */
package com.garbelix.operations.migrate;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.modules.Module;

import java.util.UUID;

/**
 * Holds the install's unique id (UIID): made once at random and kept in SharedPreferences, so it
 * stays the same across starts. The API gateway headers carry it as x-gpc-udid.
 */
public class IdsManager implements Module {

    public static final String TAG = "IdsManager";
    public static final String FILE_NAME = "OPS_ids";
    public static final String KEY_UIID = "uiid";

    public static IdsManager sInstance;

    public Context context;

    public String UIID;

    public static synchronized IdsManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new IdsManager();
        }
        return sInstance;
    }

    /**
     * Returns "" while no context has been given (before onPreInit).
     */
    public synchronized String getUIID() {
        // The method is synchronized, so concurrent first calls cannot generate two different ids.
        if (!TextUtils.isEmpty(UIID)) {
            return UIID;
        }
        // Nothing is cached on this path, so a call after onPreInit still loads the real id.
        if (context == null) {
            Log.e(TAG, "IdsManager is not inited.");
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        UIID = sp.getString(KEY_UIID, "");
        if (TextUtils.isEmpty(UIID)) {
            // apply() writes in the background, but the new id is returned and cached at once.
            UIID = UUID.randomUUID().toString();
            sp.edit().putString(KEY_UIID, UIID).apply();
        }
        return UIID;
    }

    @Override
    public void onPreInit(Context context, Configuration configuration) {
        this.context = context;
    }

    @Override
    public void onAsyncInit() {
        // Calling getUIID here creates and stores the id during init rather than on first use.
        Log.d(TAG, "UIID:" + getUIID());
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onGameIdChange(String oldValue, String newValue) {
    }

    @Override
    public void onIGXIdChange(String oldValue, String newValue) {
    }

    @Override
    public void onSessionIdChange(String oldValue, String newValue) {
    }

    @Override
    public void onDestroy() {
        // Clears only the memory copy. The stored preference keeps the id unchanged for the next
        // call.
        UIID = null;
    }
}
