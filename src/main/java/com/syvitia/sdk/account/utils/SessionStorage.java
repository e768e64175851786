/*
 * Saves and restores an IGGSession across app runs. Plain fields go to a LocalStorage named
 * igg_login_session, while the access key and SSO token go to an EncryptedStorageUtil under the
 * app cache directory. restoreCacheAsCurrent rebuilds a session, blanks any stored third-platform
 * access key, and moves an access key still kept in plain storage into the encrypted files before
 * reading them. storeToCache commits the plain fields and extra entries in one transaction and
 * then writes the secret fields encrypted. Both paths seed the encrypted storage with the IGG id
 * first, so the same account maps to the same file; a last-refresh timestamp and log dumps are
 * also provided.
 */
package com.syvitia.sdk.account.utils;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.ssotoken.IGGSSOToken;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;
import com.syvitia.wrapper.sdk.IGGSDKConstant;

import java.util.Map;

/**
 * Used to store part of the session data in the device disk.
 */
public class SessionStorage {

    private static final String TAG = "SessionCache";
    private static final String IGG_LAST_REFRESH_SESSION_TIMESTAMP = "igg_last_refresh_session_timestamp";
    private Context context;
    private LocalStorage storage;
    /**
     * Static, so all SessionStorage instances share one encrypted store, created by the first
     * constructor call with that context's cache directory.
     */
    private static EncryptedStorageUtil encryptedStorageUtil;
    private static final String EXTRA_DATA_KEY_PREFIX = "com.syvitia.sdk.account.session.extra.";
    public static final String storageName = "igg_login_session";

    public SessionStorage(Context context) {
        this.context = context;
        storage = new LocalStorage(context, storageName);
        if (encryptedStorageUtil == null) {
            encryptedStorageUtil = new EncryptedStorageUtil(context.getCacheDir().toURI().getPath());
        }

    }

    /**
     * Restore to the local session current
     *
     * @return
     */
    public IGGSession restoreCacheAsCurrent() {
        // Login login type
        IGGSDKConstant.IGGLoginType loginType;
        try {
            // A stored name that matches no login type makes valueOf throw
            // IllegalArgumentException, and the login type falls back to NONE.
            loginType = IGGSDKConstant.IGGLoginType.valueOf(storage.readString("loginType"));
        } catch (IllegalArgumentException e) {
            loginType = IGGSDKConstant.IGGLoginType.NONE;
        }
        IGGSession _session = new IGGSession();
        _session.setLoginType(loginType);
        // IGGId
        _session.setIGGId(storage.readString("IGGId"));
        // is bind
        _session.setHasBind(storage.readBoolean("hasBind"));
        // Third platform access key is no longer kept
        if (!TextUtils.isEmpty(storage.readString("thirdPlatformAccessKey"))) {
            // Any stored third-platform access key is blanked on disk, and the restored session
            // always gets an empty one.
            storage.writeString("thirdPlatformAccessKey", "");
        }

        _session.setThirdPlatformAccessKey("");
        // ThirdPlatformId
        _session.setThirdPlatformId(storage.readString("thirdPlatformId"));

        // Seeds with the restored IGG id before any encrypted read or write, so the chosen file
        // matches the one storeToCache used for the same id.
        encryptedStorageUtil.setIndexSeed(_session.getIGGId());
        // Move a plain stored access key into the encrypted storage
        String accessKey = storage.readString("accesskey");
        // A non-empty plain "accesskey" is written encrypted together with the IGG id and then
        // blanked, so later restores find it only in encrypted storage.
        if (!TextUtils.isEmpty(accessKey)) {
            EncryptedStorageUtil.DataStruct struct = new EncryptedStorageUtil.DataStruct();
            struct.iggId = _session.getIGGId();
            struct.accessKey = accessKey;
            encryptedStorageUtil.write(struct);

            storage.writeString("accesskey", "");
        }

        // read returns an empty record, not null, when nothing valid is stored, and the session
        // then gets an empty access key.
        EncryptedStorageUtil.DataStruct struct = encryptedStorageUtil.read();
        if (struct != null) {
            _session.setAccesskey(struct.accessKey);
            // The SSO token is restored only when persisted token data is present.
            if (!TextUtils.isEmpty(struct.SSOTokenData)) {
                _session.setSsoToken(IGGSSOToken.createFormPersistenceJson(struct.SSOTokenData));
            }
        }

        // Last verify account UTC time
        LogUtils.d(TAG, "read local storage UTC Time:" + storage.readString("timetoverify"));
        // Verify time is stored as UTC and kept so in the session; an empty value stays empty.
        if (!storage.readString("timetoverify").equals("")) {
            _session.setTimeToVerify(storage.readString("timetoverify"));
        } else {
            _session.setTimeToVerify("");
        }

        // The access key is masked as *** in the log, and the other fields are logged as read.
        LogUtils.d(TAG, "restoreAsCurrent=>loginType: " + loginType.name() + "|IGGId: " + _session.getIGGId()
                + "|accesskey: " + (TextUtils.isEmpty(_session.getAccesskey()) ? "" : "***") + "|hasBind: " + _session.isHasBind() + "|timeToVerify(UTC):" + _session.getTimeToVerify() +
                "|thirdPlatformAccessKey:" + _session.getThirdPlatformAccessKey() + "|thirdPlatformId:" + _session.getThirdPlatformId());

        return _session;
    }

    /**
     * Session store into the cache
     *
     * @param session IGGSession
     */
    public void storeToCache(IGGSession session) {

        // The plain fields and extras are committed together between start and end.
        LocalStorage.Transaction transaction = storage.getTransaction();
        transaction.start();
        //Last verify UTC time (save UTC time)
        transaction.writeString("timetoverify", session.getTimeToVerify());
        //is bind
        transaction.writeBoolean("hasBind", session.isHasBind());
        // loginType
        transaction.writeString("loginType", session.getLoginType().name());
        // IGGId
        transaction.writeString("IGGId", session.getIGGId());
        // Third platform access id
        transaction.writeString("thirdPlatformId", session.getThirdPlatformId());


        // Extra data
        Map<String, String> extra = session.getExtra();
        if (extra != null && extra.size() > 0) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {

                // Each extra entry is stored under EXTRA_DATA_KEY_PREFIX plus its key, which
                // dumpExtra strips again; this method only adds or overwrites extras and leaves
                // earlier ones in place.
                transaction.writeString(EXTRA_DATA_KEY_PREFIX + entry.getKey(), entry.getValue());
            }
        }
        transaction.end();

        // The seed is set after the transaction and before the write, so the encrypted record goes
        // to the file chosen by this session's IGG id.
        encryptedStorageUtil.setIndexSeed(session.getIGGId());
        writeEncryptedData(session);
    }

    private void writeEncryptedData(IGGSession session) {

        EncryptedStorageUtil.DataStruct struct = new EncryptedStorageUtil.DataStruct();
        struct.accessKey = session.getAccesskey();
        struct.iggId = session.getIGGId();
        // A session without an SSO token stores no token data, which replaces any token kept in
        // the encrypted record before.
        if (session.getSsoToken() != null) {
            struct.SSOTokenData = session.getSsoToken().toPersistenceJson();
        }

        encryptedStorageUtil.write(struct);

    }

    public void saveLastRefreshSessionTimestamp(long timestamp) {
        // Stored as a long under its own key, outside the storeToCache transaction.
        storage.writeLong(IGG_LAST_REFRESH_SESSION_TIMESTAMP, timestamp);

    }

    public long readLastRefreshSessionTimestamp() {
        return storage.readLong(IGG_LAST_REFRESH_SESSION_TIMESTAMP);
    }

    /**
     * Formatting storage data
     */
    public synchronized void dumpExtra() {
        LogUtils.i(TAG, "dumpExtra start");
        // Lists only entries stored under the extra prefix, with the prefix removed; null values
        // are logged as errors.
        for (Map.Entry<String, ?> entry : storage.getAll().entrySet()) {
            if (entry.getKey().startsWith(EXTRA_DATA_KEY_PREFIX)) {

                String key = entry.getKey().substring(EXTRA_DATA_KEY_PREFIX.length());
                if (entry.getValue() != null) {
                    LogUtils.i(TAG, String.format("%s:%s", key, entry.getValue().toString()));
                } else {
                    LogUtils.e(TAG, String.format("%s:null", key));
                }
            }
        }
        LogUtils.i(TAG, "dumpExtra end");
    }

    /**
     * Print local data
     */
    public void dumpCache() {
        // Logs each plain entry with its full key; the encrypted record is not part of this
        // storage and is not shown.
        for (Map.Entry<String, ?> entry : storage.getAll().entrySet()) {
            LogUtils.i(TAG, String.format("%s:%s", entry.getKey(), entry.getValue().toString()));
        }
    }
}
