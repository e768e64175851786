package com.syvitia.wrapper.sdk.deviceid;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.syvitia.util.LocalStorage;
import com.syvitia.wrapper.WrapperTestSupport;
import com.syvitia.wrapper.sdk.IGGDeviceStorage;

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
public class IGGDeviceIdCreatorTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = WrapperTestSupport.launchUnity();
    }

    @Test
    public void newDeviceGetsAUUIDThatLaterCallsKeep() {
        LocalStorage oaid = new LocalStorage(activity, "storage_oaid_file");
        // Seeded with 99 so that reading 0 later shows the value was written again.
        oaid.writeLong("oaid_spend_time", 99);

        String udid = new IGGDeviceIdCreator().create(false, true);

        // Parsing and printing again gives the same text only for a well-formed UUID.
        assertEquals(udid, UUID.fromString(udid).toString());
        assertEquals(udid, new IGGDeviceStorage(activity).getUDID());
        // the OAID SDK refused at once: no time spent waiting for it
        assertEquals(0, oaid.readLong("oaid_spend_time"));
        // Different flags still return the stored id rather than creating a new one.
        assertEquals(udid, new IGGDeviceIdCreator().create(true, false));
    }

    @Test
    public void aKeptUUIDBecomesTheUDID() {
        // A kept value becomes the UDID as it is, even though it is not UUID-shaped.
        new IGGDeviceStorage(activity).setUUID("kept-uuid");

        assertEquals("kept-uuid", new IGGDeviceIdCreator().create(true, false));
    }
}
