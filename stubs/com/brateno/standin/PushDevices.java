package com.brateno.standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the stand-in push device service knows: the devices registered through
 * api/register_device.php (by reg id) and the message states reported through
 * api/set_msg_opened.php (by message id). Tests read them.
 */
public final class PushDevices {
    private static final Map<String, Map<String, String>> DEVICES = new ConcurrentHashMap<>();
    private static final Map<String, String> MESSAGE_STATES = new ConcurrentHashMap<>();

    private PushDevices() {
    }

    /**
     * The registration's form fields plus the IGG-UDID and IGG-UIID headers it came with; null when
     * no device registered with this reg id.
     */
    public static Map<String, String> device(String regId) {
        return DEVICES.get(regId);
    }

    public static String messageState(String messageId) {
        return MESSAGE_STATES.get(messageId);
    }

    static void register(String regId, Map<String, String> fields) {
        DEVICES.put(regId, fields);
    }

    static void setMessageState(String messageId, String state) {
        MESSAGE_STATES.put(messageId, state);
    }
}
