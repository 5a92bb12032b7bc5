/*
 * Helpers the premium tests share. Three methods point the app's premium URL, held in a system
 * property, at PremiumServerStub, at a closed port or at a Recorder. The rest are a reflective
 * reset of BDDialog's static dialogs, a polling wait that keeps the main looper running, and a
 * parser for URL-encoded form bodies. The last call to point wins, so the order in which a test
 * builds a Recorder or calls these methods decides which server the app talks to.
 */
package com.draronix.voice.premium;

import static org.junit.Assert.assertTrue;

import com.bellatia.libjee.ui.BDDialog;
import com.draronix.voice.core.TtsApi;
import com.draronix.voice.stubs.PremiumServerStub;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Servers and waits the premium tests share. */
final class PremiumSupport {
    /**
     * Stays 0 until PremiumServerStub has been started; later calls reuse the port it returned.
     */
    private static int sStandInPort;

    /** Points the app at the premium server stand-in, started once. */
    static void useStandIn() throws IOException {
        if (sStandInPort == 0) {
            sStandInPort = PremiumServerStub.start(0);
        }
        point(sStandInPort);
    }

    /** Points the app at a loopback port where nothing listens. */
    static void useNoServer() throws IOException {
        // Binding port 0 lets the system choose a free loopback port; the socket closes on leaving
        // the try block, so connections to that port find no listener.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            point(socket.getLocalPort());
        }
    }

    private static void point(int port) {
        // The app's premium base URL comes from this system property; each call replaces the
        // previous value.
        System.setProperty(TtsApi.PROP_PREMIUM_URL, "http://127.0.0.1:" + port);
    }

    /** BDDialog keeps its last dialogs in statics, which outlive each test's activities. */
    static void resetDialogs() throws ReflectiveOperationException {
        // Clears the static fields named ad and pd by reflection; setAccessible lets the write
        // pass whatever their access modifiers.
        for (String name : new String[]{"ad", "pd"}) {
            Field f = BDDialog.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Lets the HTTP threads work while the main looper runs, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round checks the condition first, then sleeps 20 ms and runs due main-looper work
        // for up to 100 ms, for at most 200 rounds. The final assert fails the test if the
        // condition still does not hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        // Pairs without '=' map to null, a later duplicate key replaces an earlier one, and
        // decoding turns '+' into a space; for example "a=1&b&c=x+y" gives a=1, b=null, c="x y".
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    /** A server that records each request and answers with the given HTTP status, code header and body. */
    static final class Recorder {
        static final class Request {
            String method, path, contentType, devId, body;
        }

        /**
         * The server's handler thread adds while the test thread reads, so a copy-on-write list
         * gives the reader a consistent snapshot.
         */
        final List<Request> requests = new CopyOnWriteArrayList<>();
        /**
         * These fields are volatile so values a test sets between requests are seen by the handler
         * thread.
         */
        volatile int httpStatus = 200;
        volatile int code;
        volatile String body = "{}";
        private final HttpServer mServer;

        Recorder(int code) throws IOException {
            this.code = code;
            mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            mServer.createContext("/", exchange -> {
                Request r = new Request();
                r.method = exchange.getRequestMethod();
                r.path = exchange.getRequestURI().getPath();
                r.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                r.devId = exchange.getRequestHeaders().getFirst("x-voice-devId");
                r.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                requests.add(r);
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                // A code of 0 leaves the x-voice-statusCode header out entirely.
                if (this.code != 0) {
                    exchange.getResponseHeaders().set("x-voice-statusCode", String.valueOf(this.code));
                }
                // The fixed length is the byte count of the UTF-8 body, not its character count,
                // which matters for the non-ASCII bodies some tests send.
                exchange.sendResponseHeaders(httpStatus, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            mServer.start();
            // Starting a Recorder repoints the app at it, replacing any earlier URL.
            point(mServer.getAddress().getPort());
        }

        void stop() {
            // Stops at once, without waiting for exchanges in progress.
            mServer.stop(0);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole request body is read before the response is written.
        in.transferTo(out);
        return out.toByteArray();
    }
}
