/*
 * Writes a DataStruct through EncryptedStorageUtil into a temporary folder and checks that it is
 * stored as five files, VITAL0 to VITAL4, all the same length and none holding the access key as
 * readable text. Reading it back depends on the index seed. A new instance seeded with the same
 * IGG id recovers every field, while a different seed reads a file that yields an empty access
 * key.
 */
package com.syvitia.sdk.account.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EncryptedStorageUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void secretsAreEncryptedInOneOfFiveLookAlikeFiles() throws Exception {
        String dir = folder.getRoot().getPath();
        EncryptedStorageUtil storage = new EncryptedStorageUtil(dir);
        // The seed is set before the write and again before each read, because the test relies on
        // the same seed choosing the same file across separate instances.
        storage.setIndexSeed("20001");
        EncryptedStorageUtil.DataStruct struct = new EncryptedStorageUtil.DataStruct();
        struct.iggId = "20001";
        struct.accessKey = "access-key-7f3a";
        struct.SSOTokenData = "{\"web_sso_token\":\"t\"}";
        storage.write(struct);

        // VITAL0 gives the reference length, so the loop checks that all five files, VITAL0
        // included, match it.
        long length = new File(dir, "VITAL0").length();
        for (int i = 0; i < 5; i++) {
            File file = new File(dir, "VITAL" + i);
            assertEquals(length, file.length());
            assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("access-key"));
        }

        // Another process with the same IGG id finds and decrypts the real file.
        EncryptedStorageUtil later = new EncryptedStorageUtil(dir);
        later.setIndexSeed("20001");
        EncryptedStorageUtil.DataStruct read = later.read();
        assertEquals("access-key-7f3a", read.accessKey);
        assertEquals("{\"web_sso_token\":\"t\"}", read.SSOTokenData);

        // Another IGG id points at a decoy file, which gives nothing.
        EncryptedStorageUtil other = new EncryptedStorageUtil(dir);
        other.setIndexSeed("20002");
        assertEquals("", other.read().accessKey);
    }
}
