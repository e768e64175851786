/*
 * Tests how the SDK makes device ids and keeps them in IGGDeviceStorage's internal and external
 * copies. The first test starts the SDK twice and checks that the guest id and UIID survive the
 * restart and differ. The second seeds an id in the older key=value form before starting and
 * checks that it is read and rewritten as JSON in both copies. Each test starts the SDK itself, so
 * only tearDown is shared.
 */
package com.syvitia.sdk.utils.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.SDKTestSupport;
import com.syvitia.sdk.bean.IGGDeviceIdInfo;
import com.syvitia.wrapper.sdk.IGGDeviceStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private IGGSDKFundamental sdk;

    @After
    public void tearDown() {
        sdk.onDestroy();
    }

    @Test
    public void idsAreMadeOnceAndKeptAcrossStarts() throws Exception {
        sdk = SDKTestSupport.start(app, SDKTestSupport.builder());
        // Read right after the first start, when no id was stored before.
        String guestId = ModulesManager.dataCenterModule().getGuestDeviceId();
        String uiid = IGGIdsManager.sharedInstance().getUIID();
        // No Google Play services here, so no advertising id: the guest id is a UUID.
        assertTrue(IGGIdsManager.sharedInstance().getADID() == null);
        // The guest id is written to internal storage as JSON, and its uuid field holds it.
        assertEquals(guestId, IGGDeviceIdInfo.fromJson(new IGGDeviceStorage(app).getInternallStorageUDID()).uuid);

        sdk.onDestroy();
        // A restart must read the stored ids instead of making new ones.
        sdk = SDKTestSupport.start(app, SDKTestSupport.builder());

        assertEquals(guestId, ModulesManager.dataCenterModule().getGuestDeviceId());
        assertEquals(uiid, IGGIdsManager.sharedInstance().getUIID());
        assertFalse(guestId.equals(uiid));
    }

    @Test
    public void idStoredInTheOlderFormatIsReadAndRewrittenAsJson() throws Exception {
        IGGDeviceStorage storage = new IGGDeviceStorage(app);
        // The older form is comma-separated key=value pairs.
        storage.setDeviceUID("uuid=4d1c-uuid,gaid=38400000-8cf0-11bd-b23e-10b96e40000d");

        sdk = SDKTestSupport.start(app, SDKTestSupport.builder());

        // When the old entry has a gaid, that value becomes the guest id, not the uuid.
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", ModulesManager.dataCenterModule().getGuestDeviceId());
        IGGDeviceIdInfo rewritten = IGGDeviceIdInfo.fromJson(storage.getInternallStorageUDID());
        assertEquals("4d1c-uuid", rewritten.uuid);
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", rewritten.gaid);
        // The external copy holds the same JSON as the internal one.
        assertEquals(rewritten.toJson(), storage.getExternalStorageUDID());
    }
}
