package com.brateno.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The push device service's form POSTs. api/register_device.php keeps the device (d_type,
 * d_regid, iggid and g_id are needed, else HTTP 400); api/set_msg_opened.php keeps the state of
 * message qid. Both answer {"errCode", "result": {"return": {"success"}}}: errCode "1" when a
 * parameter is missing, success "0" for a message state other than 2, 3 or 5.
 */
final class PushDeviceHandler implements HttpHandler {
    private static final List<String> REGISTER_FIELDS = Arrays.asList("d_type", "d_regid", "iggid", "g_id");
    private static final List<String> MESSAGE_STATES = Arrays.asList("2", "3", "5");
    private final boolean register;

    PushDeviceHandler(boolean register) {
        this.register = register;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = Replies.parameters(exchange);
        if (register) {
            for (String field : REGISTER_FIELDS) {
                if (isEmpty(params.get(field))) {
                    Replies.send(exchange, 400, answer("1", "0"));
                    return;
                }
            }
            params.put("IGG-UDID", String.valueOf(exchange.getRequestHeaders().getFirst("IGG-UDID")));
            params.put("IGG-UIID", String.valueOf(exchange.getRequestHeaders().getFirst("IGG-UIID")));
            PushDevices.register(params.get("d_regid"), params);
            Replies.send(exchange, 200, answer("0", "1"));
            return;
        }
        String messageId = params.get("qid");
        if (isEmpty(messageId)) {
            Replies.send(exchange, 200, answer("1", "0"));
            return;
        }
        String state = params.get("q_status");
        if (!MESSAGE_STATES.contains(state)) {
            Replies.send(exchange, 200, answer("0", "0"));
            return;
        }
        PushDevices.setMessageState(messageId, state);
        Replies.send(exchange, 200, answer("0", "1"));
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String answer(String errCode, String success) {
        return "{\"errCode\":\"" + errCode + "\",\"result\":{\"return\":{\"success\":\"" + success + "\"}}}";
    }
}
