// Stand-in for the maker's premium (licence) server that PremiumApi/TtsApi talk to, which can't be
// had: it serves the .php paths under /app/api/voice/ on 127.0.0.1 with the result code in the
// x-voice-statusCode header. As a licence server stand-in it always refuses: it holds no promo codes
// and records no paid user, so getPurchaseCount answers 0; uploadLogFile stores the uploaded file.
// Start: java -cp target/classes com.draronix.voice.stubs.PremiumServerStub <port> [upload folder]
package com.draronix.voice.stubs;

import com.draronix.voice.core.TtsApi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PremiumServerStub {
    public static final String BASE_PATH = "/app/api/" + TtsApi.API_PATH + "/";
    public static final String STATUS_HEADER = "x-" + TtsApi.SHORT_NAME + "-statusCode";
    public static final int CODE_OK = 20000;
    /** The answer to every promo code and every paid user request: none is valid. */
    public static final int CODE_REFUSED = 40000;

    /** Paid users by device id; as the stand-in refuses every purchase, it stays empty. */
    private static final Set<String> sPaidUsers = ConcurrentHashMap.newKeySet();
    private static volatile File sUploadDir;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        if (args.length > 1) {
            sUploadDir = new File(args[1]);
        }
        port = start(port);
        System.out.println("Premium server stand-in on http://127.0.0.1:" + port + BASE_PATH
                + ", uploads in " + sUploadDir);
    }

    /**
     * Starts a server on 127.0.0.1 (port 0: any free port) and returns the bound port.
     */
    public static synchronized int start(int port) throws IOException {
        if (sUploadDir == null) {
            sUploadDir = Files.createTempDirectory("premium-uploads").toFile();
        }
        sUploadDir.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "PremiumServerStub");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext(BASE_PATH, PremiumServerStub::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /**
     * The folder uploadLogFile stores files in.
     */
    public static File getUploadDir() {
        return sUploadDir;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
            byte[] body = readAll(exchange.getRequestBody());
            System.out.println("PremiumServerStub: " + exchange.getRequestMethod() + " " + name);
            switch (name) {
                case "verifyPromoCode.php":
                case "verifyPaidUser.php":
                case "addPaidUser.php":
                case "updatePaidUser.php":
                    // No promo code is held and no purchase is taken on: every check is refused.
                    Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
                    System.out.println("PremiumServerStub: refused " + form.keySet());
                    answer(exchange, 200, CODE_REFUSED, "{}");
                    break;
                case "getPurchaseCount.php":
                    answer(exchange, 200, CODE_OK, String.valueOf(sPaidUsers.size()));
                    break;
                case "uploadLogFile.php":
                    String stored = storeUpload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                    if (stored != null) {
                        answer(exchange, 200, CODE_OK, "{\"filename\":\"" + stored + "\"}");
                    } else {
                        answer(exchange, 400, CODE_REFUSED, "{}");
                    }
                    break;
                default:
                    answer(exchange, 404, 0, "");
            }
        } finally {
            exchange.close();
        }
    }

    private static void answer(HttpExchange exchange, int httpStatus, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (code != 0) {
            exchange.getResponseHeaders().set(STATUS_HEADER, String.valueOf(code));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpStatus, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /**
     * Stores the first file part of a multipart/form-data body under its file name in the upload
     * folder; returns that name, or null when the body holds no file.
     */
    private static String storeUpload(String contentType, byte[] body) throws IOException {
        Matcher m = contentType == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (m == null || !m.find()) {
            return null;
        }
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headStart = start + delimiter.length + 2;
            int contentStart = indexOf(body, headEnd, headStart);
            int next = indexOf(body, delimiter, headStart);
            if (contentStart < 0 || next < 0) {
                return null;
            }
            contentStart += headEnd.length;
            String head = new String(body, headStart, contentStart - headStart, StandardCharsets.UTF_8);
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (fm.find()) {
                // Only the last part of the name counts, so a file lands in the upload folder alone.
                String filename = new File(fm.group(1)).getName();
                if (filename.isEmpty() || filename.equals("..")) {
                    return null;
                }
                try (FileOutputStream out = new FileOutputStream(new File(sUploadDir, filename))) {
                    // The part's content ends with the CRLF that precedes the next delimiter.
                    out.write(body, contentStart, next - 2 - contentStart);
                }
                return filename;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
