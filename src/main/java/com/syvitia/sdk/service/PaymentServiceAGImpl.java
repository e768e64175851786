/*
 * loadItemsAndUserLimit chains two POSTs through call. The card list is fetched first and split
 * into in-app and subscription items; only when that succeeds is the limit fetched, with the same
 * parameters. call turns each raw reply into an exception plus the reply's data object, so both
 * steps handle transport, empty, unreadable and business errors the same way. The listener is
 * called once, either with the items and the limit together or with the first error met.
 */
package com.syvitia.sdk.service;

import android.text.TextUtils;

import com.garbelix.operations.migrate.service.helper.APIGateway_API;
import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.bean.IGGGeneralResponse;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.service.bean.IGGGameItemAndUserLimit;
import com.syvitia.sdk.service.listener.PaymentItemsAndUserLimitListener;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.cgi.builder.IGGServiceRequestAGBuilder;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop on the API gateway: the card list (/pay/hub/get_card_list), then the player's limit
 * (/pay/hub/get_user_limit). Items of type AUTO_RENEWABLE_SUBSCRIPTION are the subscriptions.
 */
public class PaymentServiceAGImpl implements PaymentService {

    private static final String TAG = "PaymentServiceAGImpl";

    @Override
    public void loadItemsAndUserLimit(final String iggId, final String channel, final String lang, final boolean inAppOnly,
                                      final PaymentItemsAndUserLimitListener listener) {
        // The map is built once and sent with both requests; lang is sent only when it is
        // non-empty.
        final Map<String, String> params = new HashMap<>();
        params.put("game_id", IGGConfigurationManager.sharedInstance().configuration().getGameId());
        params.put("u_id", iggId);
        params.put("channel", channel);
        if (!TextUtils.isEmpty(lang)) {
            params.put("lang", lang);
        }
        call(APIGateway_API.PAY_HUB_GET_CARD_LIST, params, new DataListener() {
            @Override
            public void onData(IGGException e, JSONObject data) {
                // A failed card list ends the load before the limit is asked for.
                if (e.isOccurred()) {
                    listener.onPaymentItemsLoadFinished(e, null);
                    return;
                }
                final List<IGGGameItem> subItems = new ArrayList<>();
                final List<IGGGameItem> items = new ArrayList<>();
                try {
                    JSONArray list = data.getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        IGGGameItem item = IGGGameItem.createFromJsonV2(list.getJSONObject(i));
                        // Every non-subscription item goes to the in-app list; subscription items
                        // are kept only when inAppOnly is false and are dropped otherwise.
                        if (item.getType() != IGGGameItem.Type.AUTO_RENEWABLE_SUBSCRIPTION) {
                            items.add(item);
                        } else if (!inAppOnly) {
                            subItems.add(item);
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.e(TAG, "", ex);
                    listener.onPaymentItemsLoadFinished(IGGException.exception("5001"), null);
                    return;
                }
                call(APIGateway_API.PAY_HUB_GET_USER_LIMIT, params, new DataListener() {
                    @Override
                    public void onData(IGGException e, JSONObject data) {
                        // On error data is null and the 0 is never used; a reply without
                        // purchase_limit gives -1. For example, {"purchase_limit": 3} yields 3,
                        // while {} yields -1 and becomes error 5001 below; 0 is a valid limit.
                        int purchaseLimit = data == null ? 0 : data.optInt("purchase_limit", -1);
                        if (e.isNone() && purchaseLimit < 0) {
                            e = IGGException.exception("5001");
                        }
                        if (e.isOccurred()) {
                            listener.onPaymentItemsLoadFinished(e, null);
                        } else {
                            listener.onPaymentItemsLoadFinished(IGGException.noneException(),
                                    new IGGGameItemAndUserLimit(subItems, items, purchaseLimit));
                        }
                    }
                });
            }
        });
    }

    private interface DataListener {
        /**
         * The reply's data object when e is none.
         */
        void onData(IGGException e, JSONObject data);
    }

    /**
     * Sends a POST without extra headers and reduces the reply to the exception and data object
     * handed to the listener.
     */
    private void call(String path, Map<String, String> params, final DataListener listener) {
        IGGServiceRequest.Builder builder = new IGGServiceRequestAGBuilder(path)
                .parameters(params)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String responseData) {
                        JSONObject data = null;
                        // A transport error is passed on as it is, with no data.
                        if (e.isNone()) {
                            if (TextUtils.isEmpty(responseData)) {
                                // An empty body is 5000, and a body that fails JSON parsing is
                                // 5001.
                                e = IGGException.exception("5000");
                            } else {
                                try {
                                    IGGGeneralResponse response = IGGGeneralResponse.generator(responseData);
                                    // The exception comes from the reply's own general response,
                                    // so a business error carries the server's code.
                                    e = response.createException();
                                    if (response.isSuccess()) {
                                        // Data is taken only from a successful reply; a success
                                        // without a data object throws here and becomes 5001.
                                        data = new JSONObject(responseData).getJSONObject("data");
                                    }
                                } catch (JSONException ex) {
                                    LogUtils.e(TAG, "", ex);
                                    e = IGGException.exception("5001");
                                }
                            }
                        }
                        listener.onData(e, data);
                    }
                });
        ModulesManager.serviceFactory().getServiceCall().call(builder.build());
    }
}
