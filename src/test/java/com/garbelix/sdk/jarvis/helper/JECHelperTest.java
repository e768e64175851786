/*
 * Checks the JSON object that JECHelper.value builds from the application and an optional
 * activity, and the SDK list that JECHelper.sdksParts returns. Each expectation is computed from
 * the same Android services the helper reads under Robolectric: the package manager, the window
 * manager's real display metrics and the connectivity manager's active network. The test therefore
 * follows whatever device Robolectric reports. Every field is read back as a string, including
 * numbers and nested arrays.
 */
package com.garbelix.sdk.jarvis.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The device telemetry JSON as JECHelper builds it from the device.
 */
@RunWith(RobolectricTestRunner.class)
public class JECHelperTest {
    /**
     * JUnit builds a new instance for each test method, so this field is read again for every
     * test.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void valueGivesTheAppDeviceScreenAndSoftwareFacts() throws Exception {
        // setup() takes the activity through create, start and resume, so it has a window for the
        // activity-based keys.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject value = JECHelper.value(app, activity);

        assertEquals(app.getPackageName(), value.getString("app_id"));
        assertEquals(app.getPackageName(), value.getString("app_store_id"));
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                value.getString("app_version_name"));
        assertEquals("android", value.getString("device_platform_name"));
        assertEquals("35", value.getString("android_version_code"));
        assertEquals("0", value.getString("android_is_rooted"));
        DisplayMetrics real = new DisplayMetrics();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(real);
        // The resolution is stored as the text of a two-string JSON array, width then height; a
        // 320 by 470 display would give ["320","470"].
        assertEquals(new JSONArray().put("" + real.widthPixels).put("" + real.heightPixels).toString(),
                value.getString("screen_physical_resolution_value"));
        assertEquals("" + real.densityDpi, value.getString("screen_dpi_number"));
        // Each side in pixels is divided by its own dpi and the two are joined with hypot. For
        // example, 1000/400 and 2000/400 give 2.5 and 5, so about 5.59 inches after %.2f in the
        // default locale.
        double inches = Math.hypot(real.widthPixels / real.xdpi, real.heightPixels / real.ydpi);
        assertEquals(String.format("%.2f", inches), value.getString("screen_size_number"));
        // The core count is not pinned, since it depends on the host; only the placeholder is
        // ruled out.
        assertNotEquals("N/A", value.getString("cpu_cores_number"));
        assertEquals("0", value.getString("screen_cutouts_value"));
        assertEquals(java.util.Locale.getDefault().toString(), value.getString("user_locale_identifier"));

        // without an activity the logical size is unknown and the cutout keys are left out
        value = JECHelper.value(app, null);
        // Without an activity, both logical dimensions fall back to N/A but keep the same
        // two-element array shape.
        assertEquals(new JSONArray().put("N/A").put("N/A").toString(), value.getString("screen_logical_resolution_value"));
        assertFalse(value.has("screen_cutouts_value"));
    }

    @Test
    public void theCellularTypeIsSentOnlyOnAMobileNetwork() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow replaces the active network with a connected LTE mobile one, which is
        // expected to appear as a one-element array whose entry has type 4G.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals("[{\"type\":\"4G\"}]", JECHelper.value(app, null).getString("user_cellulars"));

        // Switching the same manager to Wi-Fi drops the key altogether, rather than sending an
        // empty array.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(JECHelper.value(app, null).has("user_cellulars"));
    }

    @Test
    public void sdksPartsListsTheSdkLibrariesWithTheirVersions() throws Exception {
        // The order is fixed: the operations SDK first, then the second library, each with id,
        // version name and version code as strings.
        JSONArray sdks = JECHelper.sdksParts(app);
        assertEquals(2, sdks.length());
        assertEquals("{\"sdk_id\":\"com.garbelix.operations.sdk\",\"sdk_version_name\":\"v1.14.1\",\"sdk_version_code\":\"118\"}",
                sdks.getJSONObject(0).toString());
        assertEquals("{\"sdk_id\":\"com.brateno\",\"sdk_version_name\":\"v1.6.0\",\"sdk_version_code\":\"52\"}",
                sdks.getJSONObject(1).toString());
    }
}
