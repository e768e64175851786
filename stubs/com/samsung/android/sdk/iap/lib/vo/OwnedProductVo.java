// Stand-in for Samsung IAP's OwnedProductVo: a purchase the user owns, read from its JSON (as PurchaseVo).
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;

public class OwnedProductVo extends PurchaseVo {
    public OwnedProductVo(String jsonString) throws JSONException {
        super(jsonString);
    }
}
