/*
 * Queries the user's prime membership state off the calling thread. update() queues a task on
 * ExcutorUtils that builds a Cookie header from the stored prime session and posts game_id and
 * sso_token to the user index. The response listener unwraps the GeneralResponse envelope and
 * gives the callback either PrimeMembershipUserProfiles or null. Null covers a transport failure,
 * a non-success envelope and an unreadable answer alike, so callers cannot tell these cases apart.
 */
package com.garbelix.primemembership;

import android.content.Context;

import com.garbelix.operations.migrate.bean.GeneralResponse;
import com.garbelix.operations.service.IMessageStateManager;
import com.garbelix.operations.service.OnUpdateResultCallback;
import com.garbelix.operations.service.net.HTTPRequest;
import com.garbelix.operations.service.net.HTTPResponseListener;
import com.garbelix.operations.utils.APIHelperKt;
import com.garbelix.operations.utils.CookieHelperKt;
import com.garbelix.operations.utils.ExcutorUtils;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.primemembership.helper.PrimeMembershipUserProfiles;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The prime membership state query: posts the game id and the web SSO token to the prime
 * service's user index and hands the parsed state to the callback, or null when the request or
 * its answer fails.
 */
public class PrimeMembershipStateManager implements IMessageStateManager<PrimeMembershipUserProfiles> {
    public static final String TAG = "PrimeMembershipState";
    /**
     * Used only to read the stored prime session cookie inside the queued task.
     */
    private final Context context;

    public PrimeMembershipStateManager(Context context) {
        this.context = context;
    }

    @Override
    public void update(final String gameId, final String token, final OnUpdateResultCallback<PrimeMembershipUserProfiles> callback) {
        ExcutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Cookie", CookieHelperKt.getCookie(context, CookieHelperKt.PRIME_MEMBERSHIP_SESSION, ""));
                Map<String, String> params = new HashMap<>();
                // Null ids are sent as empty strings, so the form never carries a null value.
                params.put("game_id", gameId == null ? "" : gameId);
                params.put("sso_token", token == null ? "" : token);
                new HTTPRequest().post(APIHelperKt.userIndexForPrimeMembership(), headers, params, new HTTPResponseListener() {
                    @Override
                    public void onFailure(Exception e) {
                        LogUtils.e(TAG, "user index failed.", e);
                        callback.onResult(null);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            GeneralResponse generalResponse = GeneralResponse.generator(response);
                            // A non-success envelope stops here, and its error code is only
                            // logged.
                            if (!generalResponse.isSuccess()) {
                                LogUtils.e(TAG, "user index error:" + generalResponse.getError().getCode());
                                callback.onResult(null);
                                return;
                            }
                            // The profiles come from the envelope's data string. If it is not a
                            // JSON object, the JSONException lands in the catch below and the
                            // callback gets null.
                            callback.onResult(PrimeMembershipUserProfiles.parse(new JSONObject(generalResponse.getData())));
                        } catch (Exception e) {
                            LogUtils.e(TAG, "user index answer is not valid.", e);
                            callback.onResult(null);
                        }
                    }

                    // Progress is not used for this request.
                    @Override
                    public void onProgress(float progress) {
                    }
                });
            }
        });
    }
}
