/*
 * Sends device registration and message marking requests to the StandInServer and checks both what
 * it stored and the error reported back. The calls are asynchronous: the helpers pass a listener
 * that stores the result, and idleUntil runs the main Looper until it arrives. PushDevices exposes
 * what the server side recorded for each token and each message.
 */
package com.syvitia.wrapper.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brateno.standin.PushDevices;
import com.brateno.standin.StandInServer;
import com.syvitia.wrapper.WrapperTestSupport;
import com.syvitia.wrapper.sdk.error.IGGWrapperException;
import com.syvitia.wrapper.sdk.push.IGGPushNotificationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class IGGMobileDeviceServiceTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        activity = WrapperTestSupport.launchUnity();
        // The saved UDID and UIID reach the registration request as IGG-UDID and IGG-UIID, as the
        // first test checks.
        IGGPushNotificationHelper.saveRegisterDeviceInfo("1051029902", "20001", "udid-1", "uiid-1");
    }

    @Test
    public void registersTheDeviceWithTheIdsOfThePushProfile() throws Exception {
        // Trace: the call passes game id 1051029902, type "8", token-1, old token token-0 and IGG
        // id 20001, and the server stores them as g_id, d_type, the device key, d_old_regid and
        // iggid.
        IGGWrapperException error = register("20001", "token-1");

        assertTrue(error.isNone());
        Map<String, String> device = PushDevices.device("token-1");
        assertEquals("8", device.get("d_type"));
        assertEquals("20001", device.get("iggid"));
        assertEquals("1051029902", device.get("g_id"));
        assertEquals("token-0", device.get("d_old_regid"));
        assertEquals("udid-1", device.get("IGG-UDID"));
        assertEquals("uiid-1", device.get("IGG-UIID"));
    }

    @Test
    public void refusedRegistrationIsAServerNetworkError() throws Exception {
        // A null IGG id is refused by the server; the service reports 211002 with situation 32
        // wrapping an underlying 6000, and no device is stored.
        IGGWrapperException error = register(null, "token-2");

        assertEquals("211002", error.getCode());
        assertEquals("32", error.getSituation());
        assertEquals("6000", error.getUnderlyingException().getCode());
        assertNull(PushDevices.device("token-2"));
    }

    @Test
    public void markingAMessageReadsTheServersAnswer() throws Exception {
        // An accepted mark returns no error, and the server keeps the state it was sent.
        assertTrue(mark("q-1", "3").isNone());
        assertEquals("3", PushDevices.messageState("q-1"));
        // success "0": the state was not taken
        assertEquals("211203", mark("q-2", "9").getCode());
        // errCode "1": no message id
        IGGWrapperException missing = mark("", "3");
        assertEquals("211201", missing.getCode());
    }

    /**
     * Registers with a fixed game id, type, old token and ad id, then waits, within idleUntil's 30
     * s limit, for the listener's exception; isNone on it means success.
     */
    private IGGWrapperException register(String iggId, String token) throws Exception {
        final AtomicReference<IGGWrapperException> result = new AtomicReference<>();
        new IGGMobileDeviceService().registerDevice(activity, "1051029902", "8", token, "token-0", iggId, "adid-1",
                new IGGMobileDeviceService.DeviceRegistrationListener() {
                    @Override
                    public void onDeviceRegistrationFinished(IGGWrapperException exception) {
                        result.set(exception);
                    }
                });
        WrapperTestSupport.idleUntil(() -> result.get() != null);
        return result.get();
    }

    /**
     * Same pattern for markMessage: idles the Looper until the listener reports, then returns its
     * exception.
     */
    private IGGWrapperException mark(String messageId, String state) throws Exception {
        final AtomicReference<IGGWrapperException> result = new AtomicReference<>();
        new IGGMobileDeviceService().markMessage(activity, messageId, state,
                new IGGMobileDeviceService.MessageMarkingListener() {
                    @Override
                    public void onMessageMarkingFinished(IGGWrapperException exception) {
                        result.set(exception);
                    }
                });
        WrapperTestSupport.idleUntil(() -> result.get() != null);
        return result.get();
    }
}
