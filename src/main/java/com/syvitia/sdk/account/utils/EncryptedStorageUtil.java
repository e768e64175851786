/*
 * Keeps a small JSON record holding an IGG id, an access key and persisted SSO token data on disk
 * under one directory, AES-encrypted with a key that SecretKeyHelper derives from a constant. A
 * write stores the ciphertext in one file of a numbered set and fills the other files with random
 * text of the same character count, so file sizes do not show which file is real. setIndexSeed
 * picks that file from a seed string and fills the file list, so write and read depend on it
 * having been called. A read yields an empty record when a file is missing or the data cannot be
 * read, decrypted or parsed.
 */
package com.syvitia.sdk.account.utils;

import android.text.TextUtils;

import com.syvitia.util.AESUtils;
import com.syvitia.util.LogUtils;
import com.syvitia.util.SecretKeyHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used for encrypting data device disk read and store. Through scattered storage to enhance data security.
 *
 */
public class EncryptedStorageUtil {

    private static final String TAG = "EncryptedStorageUtil";
    private static final String NAME = "VITAL";
    /**
     * The seed hash falls into ten buckets, but only AMOUNT / 2 = 5 files, numbered 0 to 4, take
     * part.
     */
    private static final int AMOUNT = 10;
    private static final String SECRET_KEY = "SECRET_KEY_PLACEHOLDER";

    private String path;
    /**
     * Number of the file that holds the real ciphertext, as computed by generateIndex.
     */
    private int index;
    /**
     * File numbers that write rewrites and that read checks for existence; generateIndex fills it.
     */
    private List<Integer> fileIndexes;
    /**
     * Last seed applied; a repeat of the same seed skips recomputation.
     */
    private String indexSeed;
    private String key;

    public EncryptedStorageUtil(String path) {

        fileIndexes = new ArrayList<Integer>();
        indexSeed = "";

        this.path = path;
        this.key = new SecretKeyHelper().mix(SECRET_KEY);

    }

    /**
     * The index is recomputed only when the seed differs from the last one applied.
     */
    public synchronized void setIndexSeed(String indexSeed) {
        if (!this.indexSeed.equals(indexSeed)) {
            index = generateIndex(indexSeed);
            this.indexSeed = indexSeed;
        }
    }

    /**
     * @param seed
     * @return file index
     */
    private int generateIndex(String seed) {
        // Folds the hash into 0 to 9 and mirrors 5 to 9 onto 4 to 0; for example, hash 7 gives 10
        // - 7 - 1 = 2, and hash 3 stays 3.
        int hash = Math.abs(seed.hashCode()) % AMOUNT;
        int fileIndex = hash;
        if (hash >= 5) {
            fileIndex = AMOUNT - hash - 1;
        }
        // Adds file numbers 0 to 4 to the shared list.
        for (int i = 0; i < AMOUNT / 2; i++) {
            fileIndexes.add(i);
        }

        return fileIndex;
    }

    public synchronized void write(DataStruct struct) {
        writeData(struct.toJson());
    }

    private void writeData(String data) {
        try {

            String encryptedData = AESUtils.encrypt(data, this.key);
            // The decoys use the ciphertext's length, so every file in the set has the same
            // character count.
            int length = encryptedData.length();
            // Every listed file is rewritten on each write, and only the one equal to index gets
            // the ciphertext.
            for (Integer i : fileIndexes) {
                if (i == index) {
                    writeFile(encryptedData, i);
                } else {
                    writeFile(getRandomString(length), i);
                }
            }

        } catch (Exception e) {
        }
    }

    public synchronized DataStruct read() {
        String str = readData();

        // createFromJson turns an empty or invalid string into an empty record, so read does not
        // return null.
        return DataStruct.createFromJson(str);

    }

    private String readData() {
        String data = "";

        try {
            // All files of the set must exist; if one is missing, the empty string is returned and
            // treated as no stored data.
            for (Integer i : fileIndexes) {
                File file = new File(path + "/" + NAME + i);
                if (!file.exists()) {
                    return data;
                }
            }

            String file_name = path + "/" + NAME + index;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file_name);
                byte[] buf = new byte[1024];
                StringBuilder sb = new StringBuilder("");
                int len = 0;
                // Reads in 1024-byte chunks and turns each chunk into a String with the platform
                // default charset before the whole text is decrypted.
                while ((len = fis.read(buf)) > 0) {
                    sb.append(new String(buf, 0, len));
                }
                // A failure to open, read or decrypt falls through these catches, or the outer
                // one, and leaves data as the empty string.
                data = AESUtils.decrypt(sb.toString(), this.key);
            } catch (StreamCorruptedException e1) {
            } catch (OptionalDataException e2) {
            } catch (FileNotFoundException e3) {
            } catch (IOException e4) {
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }

        } catch (Exception e) {
        }

        return data;
    }

    private void writeFile(String text, int i) {
        String file_name = path + "/" + NAME + i;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file_name);
            // getBytes uses the platform default charset, the same one readData uses to decode.
            fos.write(text.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static String getRandomString(int len) {
        // Decoy characters come from letters, digits, '/' and '='.
        String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789/=";
        Random random = new Random();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < len; i++) {
            int index = random.nextInt(base.length());
            buffer.append(base.charAt(index));
        }
        return buffer.toString();
    }

    /**
     * Plain record serialised to and from JSON under the keys IGGID, accessKey and SSOToken.
     */
    public static class DataStruct {

        private static final String KEY_IGG_ID = "IGGID";
        private static final String KEY_ACCESS_KEY = "accessKey";
        private static final String KEY_SSO_TOKEN = "SSOToken";

        public String iggId = "";
        public String accessKey = "";
        public String SSOTokenData;

        public String toJson() {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(KEY_IGG_ID, iggId);
                jsonObject.put(KEY_ACCESS_KEY, accessKey);
                // With org.json, a null SSOTokenData leaves the SSOToken key out, and
                // createFromJson copes with that through isNull.
                jsonObject.put(KEY_SSO_TOKEN, SSOTokenData);

            } catch (JSONException e) {
                LogUtils.e(TAG, "", e);
                // On failure the empty string is returned, and a later read turns it into an empty
                // record.
                return "";
            }
            return jsonObject.toString();

        }

        public static DataStruct createFromJson(String json) {

            if (TextUtils.isEmpty(json)) {
                return new DataStruct();
            }

            try {
                DataStruct struct = new DataStruct();
                JSONObject jsonObject = new JSONObject(json);

                // The access key is required: getString throws when it is missing and the whole
                // record falls back to an empty one, while the SSO token and IGG id are optional
                // and keep their defaults when absent or null.
                struct.accessKey = jsonObject.getString(KEY_ACCESS_KEY);
                if (!jsonObject.isNull(KEY_SSO_TOKEN)) {
                    struct.SSOTokenData = jsonObject.getString(KEY_SSO_TOKEN);
                }
                if (!jsonObject.isNull(KEY_IGG_ID)) {
                    struct.iggId = jsonObject.getString(KEY_IGG_ID);
                }
                return struct;
            } catch (JSONException e) {
                LogUtils.e(TAG, "", e);
                return new DataStruct();
            }

        }

    }
}
