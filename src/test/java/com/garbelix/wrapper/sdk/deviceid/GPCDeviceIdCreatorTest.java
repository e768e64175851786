package com.garbelix.wrapper.sdk.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.garbelix.wrapper.sdk.GPCDeviceStorage;
import com.syvitia.util.LocalStorage;
import com.syvitia.wrapper.WrapperTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/**
 * Under Robolectric there are no Play services (no advertising id), the OAID SDK supports no
 * device, and API 35 reads no external files: a new device gets a UUID.
 */
@RunWith(RobolectricTestRunner.class)
public class GPCDeviceIdCreatorTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = WrapperTestSupport.launchUnity();
    }

    @Test
    public void newDeviceGetsAUUIDThatStaysUntilReset() {
        // The spend time is preset to 99 so that reading 0 afterwards shows the OAID step ran and
        // reset it.
        LocalStorage oaid = new LocalStorage(activity, "storage_oaid_file");
        oaid.writeLong("oaid_spend_time", 99);

        String udid = new GPCDeviceIdCreator().create(false, true);

        // The round trip through UUID proves the id is a UUID in canonical lowercase form.
        assertEquals(udid, UUID.fromString(udid).toString());
        // the OAID SDK refused at once: no time spent waiting for it
        assertEquals(0, oaid.readLong("oaid_spend_time"));
        // A second creator, given other flags, returns the stored id instead of making a new one.
        assertEquals(udid, new GPCDeviceIdCreator().create(true, false));

        // reset always makes a new UUID, and later creates return it.
        String reset = new GPCDeviceIdCreator().reset();
        assertNotEquals(udid, reset);
        assertEquals(reset, UUID.fromString(reset).toString());
        assertEquals(reset, new GPCDeviceIdCreator().create(false, false));
        // The reset id is also what device storage holds.
        assertEquals(reset, new GPCDeviceStorage(activity).getUUID());
    }

    @Test
    public void aKeptIdIsUsedUnlessItIsAbnormal() {
        GPCDeviceStorage storage = new GPCDeviceStorage(activity);
        storage.setUUID("kept-uuid-1");
        // A kept UUID comes back unchanged.
        assertEquals("kept-uuid-1", new GPCDeviceIdCreator().create(true, false));

        // an id of one repeated character (case and separators ignored) is replaced
        storage.setUDID("aaaa-AAAA");
        assertEquals("kept-uuid-1", new GPCDeviceIdCreator().create(false, false));
        // as is one shorter than 8 characters
        storage.setUDID("a1b2c3");
        assertEquals("kept-uuid-1", new GPCDeviceIdCreator().create(false, false));
    }
}
