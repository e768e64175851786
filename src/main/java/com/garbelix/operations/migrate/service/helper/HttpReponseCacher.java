/*
 * Caches HTTP responses on disk, one file per request, named by the MD5 of a caller-supplied key.
 * Each file is a JSON object holding the ETag, the raw body, the body's MD5 and the content type,
 * each under its prefix joined to that same hash. cacheHttpResponse writes the file; the three
 * read methods rehash the same key to find it. readETagFromCache also recomputes the body's MD5
 * and returns the ETag only when it matches the stored hash. Every method catches its exceptions,
 * so failures show up as an empty string or as nothing being written.
 */
package com.garbelix.operations.migrate.service.helper;

import android.text.TextUtils;

import com.garbelix.operations.migrate.utils.FileHelper;
import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.MD5;

import java.io.File;

import org.json.JSONObject;

public class HttpReponseCacher {
    public static final String  TAG                     = "HttpReponseCacher";
    public static final String  PRE_RESPONSE            = "response_";
    public static final String  PRE_RESPONSE_MD5        = "md5_";
    public static final String  PRE_RESPONSE_ETAG       = "etag_";
    public static final String  PRE_RESPONSE_TYPE       = "response_type";
    public String               cachePath;

    /**
     * cachedPath must be non-null; endsWith is called on it directly.
     */
    public HttpReponseCacher(String cachedPath) {
        if (cachedPath.endsWith(File.separator)) {
            this.cachePath = cachedPath;
        }
        else {
            // Adding the separator lets file paths be formed by plain concatenation: "/data/cache"
            // becomes "/data/cache/", and a file becomes "/data/cache/<hash>".
            this.cachePath = cachedPath + File.separator;
        }
        Log.d(TAG, "HttpReponseCacher cachePath:" + this.cachePath);
    }

    private String formatCache(String requestId, String etag, String rawResponse, String rawResponseMD5, String contentType) {
        String response;
        try {
            JSONObject cacheResponseJson = new JSONObject();
            // With requestId "abc", the keys are "etag_abc", "md5_abc", "response_abc" and
            // "response_typeabc"; the type prefix has no trailing underscore. JSONObject.put with
            // a null value stores no key, so a null eTag leaves no "etag_" entry.
            cacheResponseJson.put(PRE_RESPONSE_ETAG + requestId, etag);
            cacheResponseJson.put(PRE_RESPONSE_MD5 + requestId, rawResponseMD5);
            cacheResponseJson.put(PRE_RESPONSE + requestId, rawResponse);
            cacheResponseJson.put(PRE_RESPONSE_TYPE + requestId, contentType);
            response = cacheResponseJson.toString();
        }
        catch (Exception e) {
            Log.e(TAG, "formatCache Exception", e);
            // An empty result makes cacheHttpResponse skip writing altogether.
            response = "";
        }
        return response;
    }

    public void cacheHttpResponse(String keySuffix, String eTag, String rawRespone, String contentType) {
        try {
            MD5 md5 = new MD5();
            // One hash serves as both the file name and the JSON key suffix, so readers must pass
            // the identical keySuffix to find the entry.
            String requestId = md5.getMD5ofStr(keySuffix);
            String rawResponseMD5 = md5.getMD5ofStr(rawRespone);
            //格式化缓存值
            String responseCacheContent = this.formatCache(requestId, eTag, rawRespone, rawResponseMD5, contentType);
            if (!TextUtils.isEmpty(responseCacheContent)) {
                Log.d(TAG, "cacheHttpResponse cachePath-" + this.cachePath);
                Log.d(TAG, "cacheHttpResponse requestId-" + requestId);
                String path = this.cachePath + requestId;
                Log.d(TAG, "cacheHttpResponse filePath:" + path);
                /*如果文件不存在则去创建*/
                boolean isOk = FileHelper.createFileIfNotExist(path);
                // The write happens only if the file exists or was just created.
                if (isOk) {
                    FileHelper.writeStringToFile(path, responseCacheContent);
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, "cacheHttpResponse Exception", e);
        }
    }

    public String readETagFromCache(String keySuffix) {
        String eTag = "";
        MD5 md5 = null;
        String key = null;
        JSONObject cachedResponseJson = null;
        try {
            md5 = new MD5();
            key = md5.getMD5ofStr(keySuffix.toString());
            String path = this.cachePath + key;
            Log.d(TAG, "readETagFromCache filePath:" + path);
            String cachedResponseJsonStr = FileHelper.readStringFromFile(path);
            // A missing or empty cache file yields "", the same value as "no ETag".
            if (TextUtils.isEmpty(cachedResponseJsonStr)) {
                return eTag;
            }
            cachedResponseJson = new JSONObject(cachedResponseJsonStr);
            // getString throws when the key is absent, for example when a null ETag was cached.
            // The catch then returns eTag still set to "".
            eTag = cachedResponseJson.getString(PRE_RESPONSE_ETAG + key);
            String rawResponse = cachedResponseJson.getString(PRE_RESPONSE + key);
            String rawResponseMD5 = cachedResponseJson.getString(PRE_RESPONSE_MD5 + key);
            String currentRawResponseMD5 = md5.getMD5ofStr(rawResponse);
            // The stored hash is compared with a fresh hash of the stored body, so an entry whose
            // body no longer matches its hash gives no ETag.
            if (!TextUtils.equals(rawResponseMD5, currentRawResponseMD5)) {
                //reset null etag
                eTag = "";
                Log.d(TAG, "md5 changed:" + rawResponseMD5 + ",current:" + currentRawResponseMD5);
            }

            if (TextUtils.isEmpty(eTag)) {
                Log.d(TAG, "XXXXXX:" + cachedResponseJson.toString());
                Log.d(TAG, "XXXXXXxxxxxx:" + PRE_RESPONSE_ETAG + key);
            }

            Log.d(TAG, "interceptRequest-" + "keySuffix:" + key);
            Log.d(TAG, "interceptRequest-" + "eTag:" + eTag);
            Log.d(TAG, "interceptRequest-" + "rawResponse:" + rawResponse);
            Log.d(TAG, "interceptRequest-" + "rawResponseMD5:" + rawResponseMD5);
        }

        catch (Exception e) {
            Log.e(TAG, "readETagFromCache Exception", e);
        }
        return eTag;
    }

    /**
     * Unlike readETagFromCache, this method returns the body without checking its MD5.
     */
    public String readResponseFromCache(String keySuffix) {
        try {
            MD5 md5 = new MD5();
            String key = md5.getMD5ofStr(keySuffix.toString());
            String path = this.cachePath + key;
            Log.d(TAG, "readResponseFromCache filePath:" + path);
            String cachedResponseJsonStr = FileHelper.readStringFromFile(path);
            // An empty or unparsable file content makes the JSONObject constructor throw, and the
            // catch turns that into "".
            JSONObject cachedResponseJson = new JSONObject(cachedResponseJsonStr);
            return cachedResponseJson.getString(PRE_RESPONSE + key);
        }
        catch (Exception e) {
            Log.e(TAG, "readResponseFromCache Exception", e);
        }
        return "";
    }

    public String readResponseTypeFromCache(String keySuffix) {
        try {
            MD5 md5 = new MD5();
            String key = md5.getMD5ofStr(keySuffix.toString());
            String path = this.cachePath + key;
            Log.d(TAG, "readResponseFromCache filePath:" + path);
            String cachedResponseJsonStr = FileHelper.readStringFromFile(path);
            JSONObject cachedResponseJson = new JSONObject(cachedResponseJsonStr);
            // Reads the "response_type" key joined directly to the hash, matching the key written
            // by formatCache.
            return cachedResponseJson.getString(PRE_RESPONSE_TYPE + key);
        }
        catch (Exception e) {
            Log.e(TAG, "readResponseFromCache Exception", e);
        }
        return "";
    }
}
