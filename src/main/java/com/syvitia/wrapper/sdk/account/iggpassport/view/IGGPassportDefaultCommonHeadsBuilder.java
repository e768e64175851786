/*
 * Builds the signed request headers for passport pages. build adds a timestamp nonce plus the game
 * and device identifiers, and moves any query parameters of the URL into the caller's params map.
 * addSign then merges the headers, the URL without its query (as Resource) and the params. It
 * orders them by key through sort and compareString, joins them as key=value pairs with
 * buildOrderSignDatas, and stores the MD5 of that string plus the secretKey field as IGG-Sign.
 * IGG-Ver is added only after signing, so the signature does not cover it.
 */
package com.syvitia.wrapper.sdk.account.iggpassport.view;

import android.text.TextUtils;
import android.util.Log;

import com.syvitia.wrapper.sdk.service.request.IGGServiceCallCommonHeadsBuilder;
import com.garbelix.operations.migrate.utils.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IGGPassportDefaultCommonHeadsBuilder implements IGGServiceCallCommonHeadsBuilder {

    private static final String TAG = "DefaultCommonHeads";

    private String gameId = "";   // 游戏Id
    private String secretKey = ""; // 游戏的secretKey
    private String apiVersion;
    private String udid;
    private String uiid;

    public IGGPassportDefaultCommonHeadsBuilder(String gameId, String secretKey, String apiVersion, String udid, String uiid) {
        this.gameId = gameId;
        this.secretKey = new MD5().getMD5ofStr(gameId).toLowerCase();
        this.apiVersion = apiVersion;
        this.udid = udid;
        this.uiid = uiid;
    }

    @Override
    public Map<String, String> build(String url, Map<String, String> params) {
        Map<String, String> headers = new HashMap<>();

        // 随机数
        headers.put("IGG-NonceStr", System.currentTimeMillis() + "");

        // 传递游戏Id
        headers.put("IGG-GameId", gameId);
        headers.put("IGG-UDID", udid);
        Log.i(TAG, "IGG-UDID:" + udid);

        headers.put("IGG-UIID", uiid);

        try {
            // 拆分出get请求参数
            String[] splitURLAndParams = url.split("\\?");

            if (splitURLAndParams != null && splitURLAndParams.length > 1) {
                url = splitURLAndParams[0];
                for (String s : splitURLAndParams[1].split("&")) {
                    // Each pair splits at its first '=', so values may contain '='. A pair without
                    // '=' makes substring throw, which ends the loop, keeps the pairs already
                    // added and leaves url already stripped.
                    int equalsIndex = s.indexOf("=");

                    String k = s.substring(0, equalsIndex);

                    String v = s.substring(equalsIndex + 1);

                    params.put(k, v);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 添加签名
        addSign(url, headers, params);

        // api的版本号
        headers.put("IGG-Ver", apiVersion);

        return headers;
    }

    /**
     * @param url 请求的原始url
     * @param headerParams 原始的header参数
     * @param bodyParams 请求的body参数
     * @discuss 添加签名内容
     */
    private void addSign(String url, Map<String, String> headerParams, Map<String, String> bodyParams) {
        // Entries are merged in the order headers, Resource, body params. A body param with the
        // same key as a header therefore replaces it in the signed data but not in the headers
        // sent.
        Map<String, String> temp = new HashMap<>();

        if (headerParams != null && headerParams.size() > 0) {
            temp.putAll(headerParams);
        }

        if (!TextUtils.isEmpty(url)) {
            Log.i(TAG, "Resource:" + url);
            temp.put("Resource", url);
        }

        if (bodyParams != null && bodyParams.size() > 0) {
            temp.putAll(bodyParams);
        }

        // From build, temp is never empty because the four header keys are always present. This
        // guard also keeps buildOrderSignDatas from reading index -1.
        if (temp.size() > 0) {
            Log.i(TAG, "raw data(sign):" + buildOrderSignDatas(sort(temp)));

            // Example: temp {IGG-GameId=7, Resource=/x} gives "IGG-GameId=7&Resource=/x", with
            // secretKey appended directly and no separator; the MD5 of that string becomes
            // IGG-Sign.
            String sign = new MD5().getMD5ofStr(buildOrderSignDatas(sort(temp)) + secretKey);
            Log.i(TAG, "result(sign):" + sign);

            headerParams.put("IGG-Sign", sign);
        }
    }

    /**
     * @param values 排序传递过来的参数 按照 参数key进行ASCII升序排列
     * @discuss 按照参数key进行ASCII升序排列
     */
    private Map<String, String> sort(Map<String, String> values) {
        // Bubble sort over the keys: each pass swaps neighbours that compareString reports as out
        // of order, which moves the largest remaining key to the end.
        Object[] keyArr = values.keySet().toArray();

        for (int i = 0; i < keyArr.length - 1; i++) {
            for (int j = 0; j < keyArr.length - i - 1; j++) {
                String t1 = (String) keyArr[j];
                String t2 = (String) keyArr[j + 1];

                if (compareString(t1, t2)) {
                    keyArr[j] = t2;
                    keyArr[j + 1] = t1;
                }
            }
        }


        // LinkedHashMap keeps the sorted insertion order that buildOrderSignDatas relies on.
        Map<String, String> baseInfo = new LinkedHashMap<>();

        for (int i = 0; i < keyArr.length; i++) {
            baseInfo.put((String) keyArr[i], values.get(keyArr[i]));
        }

        return baseInfo;
    }

    // 比较字符串的大小
    private boolean compareString(String key1, String key2) {

        // Returns true when key1 orders after key2 by UTF-16 code units, so uppercase sorts before
        // lowercase ('R' 82 before 'a' 97). Null or empty keys never report out of order, so they
        // are never swapped.
        if (key1 == null || key2 == null || "".equals(key1) || "".equals(key2)) {
            return false;
        }

        char[] arr1 = key1.toCharArray();
        char[] arr2 = key2.toCharArray();

        // Example: "IGG-UDID" and "IGG-UIID" first differ at index 5, where 'D' is 68 and 'I' is
        // 73, so the result is false and there is no swap.
        for (int i = 0; i < Math.min(arr1.length, arr2.length); i++) {
            if (arr1[i] > arr2[i]) {
                return true;
            } else if (arr1[i] < arr2[i]) {
                return false;
            }
        }

        // When one key is a prefix of the other, the longer key orders later; for example
        // "IGG-Ver" comes after "IGG".
        return arr1.length > arr2.length;
    }

    private String buildOrderSignDatas(Map<String, String> sorted) {
        List<String> keys = new ArrayList<>(sorted.keySet());

        StringBuilder baseInfo = new StringBuilder();
        String key;

        // Every pair except the last gets a trailing '&', and the last is appended alone, so the
        // map must hold at least one entry.
        for (int i = 0; i < keys.size() - 1; i++) {
            key = keys.get(i);

            baseInfo.append(buildKeyValue(key, sorted.get(key)));
            baseInfo.append("&");
        }

        key = keys.get(keys.size() - 1);
        baseInfo.append(buildKeyValue(key, sorted.get(key)));

        return baseInfo.toString();
    }

    private String buildKeyValue(String key, String value) {
        return key + "=" + value;
    }
}
