package com.brateno.standin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game's servers, which can't be had here: one small server on this machine
 * that answers the paths the SDK calls, on every host name the hosts file
 * (-Djdk.net.hosts.file) maps to 127.0.0.1. It listens for http on port 80, https on 443 with
 * the certificate in -Dstandin.keystore (the build makes it; the same file is the JVM's trust
 * store), and NTP on UDP 123. Each path has one handler in HANDLERS; answers are computed from
 * the request and the games a test registers in Games.
 */
public final class StandInServer {
    /**
     * Path prefix to handler; the longest matching prefix answers.
     */
    static final Map<String, HttpHandler> HANDLERS = new LinkedHashMap<>();

    static {
        HANDLERS.put("/primary/", new AppConfigHandler());
        HANDLERS.put("/gp/", new UpdateChannelHandler());
        HANDLERS.put("/ums/member/sso_token", new SSOTokenHandler(true));
        HANDLERS.put("/client/web_sso_token", new SSOTokenHandler(false));
        HANDLERS.put("/api/register_device.php", new PushDeviceHandler(true));
        HANDLERS.put("/api/set_msg_opened.php", new PushDeviceHandler(false));
        HANDLERS.put("/", new KinesisHandler());
        HANDLERS.put(GameStorage.UPLOAD, new GameStorage.Upload());
        HANDLERS.put(GameStorage.PULL, new GameStorage.Pull());
        HANDLERS.put(GameStorage.FILES, new GameStorage.Files());
        HANDLERS.put("/pay/hub/get_card_list", new PaymentShopHandler(true));
        HANDLERS.put("/pay/hub/get_user_limit", new PaymentShopHandler(false));
        HANDLERS.put("/pay/gateway/android/app/notify", new PaymentGatewayHandler(PaymentGatewayHandler.Store.ANDROID));
        HANDLERS.put("/pay/gateway/samsung/app/notify", new PaymentGatewayHandler(PaymentGatewayHandler.Store.SAMSUNG));
        HANDLERS.put("/pay/gateway/amazon/app/notify", new PaymentGatewayHandler(PaymentGatewayHandler.Store.AMAZON));
        HANDLERS.put("/android/callback.php", new PaymentGatewayHandler(PaymentGatewayHandler.Store.ANDROID_CALLBACK));
        HANDLERS.put("/Android/Sub/notify", new SubscriptionHandler(true));
        HANDLERS.put("/Trade/App/isSubscriptionAvailable", new SubscriptionHandler(false));
        HANDLERS.put(TicketDesk.UPLOAD, new TicketDesk.Upload());
        HANDLERS.put(TicketDesk.UNREAD, new TicketDesk.Unread());
        HANDLERS.put(TicketDesk.IMAGES, new TicketDesk.Images());
        HANDLERS.put(TicketDesk.GATEWAY_UNREAD, new TicketDesk.GatewayUnread());
    }

    /**
     * Where the running server's stop action is kept; a system property, so a copy of this class
     * in another class loader (another Robolectric sandbox) can stop it and take the ports.
     */
    private static final String RUNNING_KEY = "standin.server.stop";
    private static Runnable sStop;

    private StandInServer() {
    }

    /**
     * Starts the server unless this copy of the class already runs it; a server that a copy in
     * another class loader runs is stopped first, so the registrations in Games are this copy's.
     */
    public static synchronized void start() throws Exception {
        Object other = System.getProperties().get(RUNNING_KEY);
        if (sStop != null && other == sStop) {
            return;
        }
        if (other instanceof Runnable) {
            ((Runnable) other).run();
        }
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        final HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        final HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", new Router());
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        final NtpResponder ntp = new NtpResponder(loopback);
        ntp.start();
        sStop = new Runnable() {
            @Override
            public void run() {
                http.stop(0);
                https.stop(0);
                ntp.close();
            }
        };
        System.getProperties().put(RUNNING_KEY, sStop);
    }

    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("standin.keystore");
        char[] password = System.getProperty("standin.keystore.password", "standin").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static final class Router implements HttpHandler {
        @Override
        public void handle(com.sun.net.httpserver.HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            HttpHandler best = null;
            int bestLength = -1;
            for (Map.Entry<String, HttpHandler> entry : HANDLERS.entrySet()) {
                if (path.startsWith(entry.getKey()) && entry.getKey().length() > bestLength) {
                    best = entry.getValue();
                    bestLength = entry.getKey().length();
                }
            }
            try {
                if (best == null) {
                    Replies.send(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"no such path\"}}");
                } else {
                    best.handle(exchange);
                }
            } catch (RuntimeException e) {
                Replies.send(exchange, 500, "{\"error\":{\"code\":500,\"message\":\"" + e + "\"}}");
            } finally {
                exchange.close();
            }
        }
    }
}
