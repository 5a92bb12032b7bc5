package com.bellatia.libjee.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A small HTTP client over HttpURLConnection. Each request runs on this instance's executor, off
 * the calling thread, and its listener is called on that executor's thread.
 */
public class BDHttp {
    private static final String TAG = "BDHttp";
    private static final int TIMEOUT_MILS = 15000;
    private static final int THREADS = 2;
    private static final AtomicInteger sRequestId = new AtomicInteger();

    public enum HttpNotifyCode {
        /** The server answered with a 2xx status. */
        HttpNotifyCode_Success,
        /** The server answered with another status. */
        HttpNotifyCode_HttpError,
        /** No answer: the connection or the transfer failed, or the source file could not be read. */
        HttpNotifyCode_NetworkError,
    }

    public static class NameValuePair {
        private final String mName;
        private final String mValue;

        public NameValuePair(String name, String value) {
            mName = name;
            mValue = value;
        }

        public String getName() {
            return mName;
        }

        public String getValue() {
            return mValue;
        }
    }

    public interface OnHttpMethodListener {
        /**
         * extraInt is the value of the status code header (see setXStatusCodeName), or the HTTP
         * status where the answer has none, -1 without an answer; extraStr is the response body.
         */
        void onHttpMethodResult(HttpNotifyCode notifyCode, int extraInt, String extraStr);
    }

    public interface OnHttpUploadListener {
        /**
         * requestId is the id upload returned; result is the id the caller passed to upload.
         */
        void onHttpUploadResult(HttpNotifyCode notifyCode, int requestId, long result);

        void onHttpFileUploading(int requestId, int percent, long uploadedFileSize);
    }

    private String mXStatusCodeName;
    private ExecutorService mExecutor;
    private final Set<HttpURLConnection> mConnections = ConcurrentHashMap.newKeySet();
    /**
     * Raised by stopAll; requests started before it report nothing.
     */
    private final AtomicInteger mGeneration = new AtomicInteger();

    public void setXStatusCodeName(String name) {
        mXStatusCodeName = name;
    }

    public void get(String url, NameValuePair[] headers, OnHttpMethodListener listener) {
        request("GET", url, headers, null, listener);
    }

    /**
     * Posts body as a form (application/x-www-form-urlencoded, UTF-8).
     */
    public void post(String url, NameValuePair[] headers, String body, OnHttpMethodListener listener) {
        request("POST", url, headers, body, listener);
    }

    /**
     * Posts the file at srcPath as multipart/form-data, in a part named "file" under dstFilename,
     * after the form fields of params (may be null). Returns the request id the listener reports.
     */
    public int upload(final String url, final NameValuePair[] headers, final NameValuePair[] params, final String srcPath,
                      final String dstFilename, final long id, final OnHttpUploadListener listener) {
        final int requestId = sRequestId.incrementAndGet();
        final int generation = mGeneration.get();
        executor().execute(new Runnable() {
            @Override
            public void run() {
                HttpNotifyCode code = HttpNotifyCode.HttpNotifyCode_NetworkError;
                HttpURLConnection conn = null;
                try {
                    File file = new File(srcPath);
                    String boundary = "----BDHttp" + Long.toHexString(System.nanoTime());
                    StringBuilder head = new StringBuilder();
                    if (params != null) {
                        for (NameValuePair param : params) {
                            head.append("--").append(boundary).append("\r\n")
                                    .append("Content-Disposition: form-data; name=\"").append(param.getName()).append("\"\r\n\r\n")
                                    .append(param.getValue() == null ? "" : param.getValue()).append("\r\n");
                        }
                    }
                    head.append("--").append(boundary).append("\r\n")
                            .append("Content-Disposition: form-data; name=\"file\"; filename=\"")
                            .append(dstFilename.replace("\"", "%22")).append("\"\r\n")
                            .append("Content-Type: application/octet-stream\r\n\r\n");
                    byte[] headBytes = head.toString().getBytes(StandardCharsets.UTF_8);
                    byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
                    long fileSize = file.length();

                    InputStream in = new FileInputStream(file);
                    try {
                        conn = open("POST", url, headers);
                        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                        conn.setFixedLengthStreamingMode(headBytes.length + fileSize + tailBytes.length);
                        OutputStream out = conn.getOutputStream();
                        out.write(headBytes);
                        byte[] buf = new byte[8192];
                        long sent = 0;
                        int lastPercent = -1;
                        int n;
                        // Exactly the length measured above is sent, even if the file grows meanwhile.
                        while (sent < fileSize && (n = in.read(buf, 0, (int) Math.min(buf.length, fileSize - sent))) > 0) {
                            out.write(buf, 0, n);
                            sent += n;
                            int percent = (int) (sent * 100 / fileSize);
                            if (percent != lastPercent && listener != null && generation == mGeneration.get()) {
                                lastPercent = percent;
                                listener.onHttpFileUploading(requestId, percent, sent);
                            }
                        }
                        out.write(tailBytes);
                        out.close();
                    } finally {
                        in.close();
                    }
                    code = isSuccess(conn.getResponseCode()) ? HttpNotifyCode.HttpNotifyCode_Success
                            : HttpNotifyCode.HttpNotifyCode_HttpError;
                    BDLog.i(TAG, "upload " + url + ": " + readBody(conn));
                } catch (IOException e) {
                    BDLog.w(TAG, "upload " + url + ": " + e);
                } finally {
                    close(conn);
                }
                if (listener != null && generation == mGeneration.get()) {
                    listener.onHttpUploadResult(code, requestId, id);
                }
            }
        });
        return requestId;
    }

    /**
     * Stops every request this instance is running or holding; none of them reports afterwards.
     */
    public synchronized void stopAll() {
        mGeneration.incrementAndGet();
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
        for (HttpURLConnection conn : mConnections) {
            conn.disconnect();
        }
    }

    private synchronized ExecutorService executor() {
        if (mExecutor == null) {
            // Idle threads end after a while, so a BDHttp made for one request leaves none behind.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(THREADS, THREADS, 30, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), r -> {
                        Thread thread = new Thread(r, TAG);
                        thread.setDaemon(true);
                        return thread;
                    });
            executor.allowCoreThreadTimeOut(true);
            mExecutor = executor;
        }
        return mExecutor;
    }

    private void request(final String method, final String url, final NameValuePair[] headers, final String body,
                         final OnHttpMethodListener listener) {
        final int generation = mGeneration.get();
        executor().execute(new Runnable() {
            @Override
            public void run() {
                HttpNotifyCode code = HttpNotifyCode.HttpNotifyCode_NetworkError;
                int extraInt = -1;
                String extraStr = null;
                HttpURLConnection conn = null;
                try {
                    conn = open(method, url, headers);
                    if (body != null) {
                        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                        conn.setFixedLengthStreamingMode(bytes.length);
                        OutputStream out = conn.getOutputStream();
                        out.write(bytes);
                        out.close();
                    }
                    int status = conn.getResponseCode();
                    code = isSuccess(status) ? HttpNotifyCode.HttpNotifyCode_Success : HttpNotifyCode.HttpNotifyCode_HttpError;
                    extraInt = status;
                    String xStatus = mXStatusCodeName != null ? conn.getHeaderField(mXStatusCodeName) : null;
                    if (xStatus != null) {
                        try {
                            extraInt = Integer.parseInt(xStatus.trim());
                        } catch (NumberFormatException e) {
                            BDLog.w(TAG, mXStatusCodeName + " is no number: " + xStatus);
                        }
                    }
                    extraStr = readBody(conn);
                } catch (IOException e) {
                    BDLog.w(TAG, method + " " + url + ": " + e);
                } finally {
                    close(conn);
                }
                if (listener != null && generation == mGeneration.get()) {
                    listener.onHttpMethodResult(code, extraInt, extraStr);
                }
            }
        });
    }

    private HttpURLConnection open(String method, String url, NameValuePair[] headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        mConnections.add(conn);
        conn.setConnectTimeout(TIMEOUT_MILS);
        conn.setReadTimeout(TIMEOUT_MILS);
        conn.setUseCaches(false);
        conn.setRequestMethod(method);
        conn.setDoOutput("POST".equals(method));
        if (headers != null) {
            for (NameValuePair header : headers) {
                // The connection sends Host from the URL itself, and a header without a value is
                // left out.
                if (header.getValue() != null && !"Host".equalsIgnoreCase(header.getName())) {
                    conn.setRequestProperty(header.getName(), header.getValue());
                }
            }
        }
        return conn;
    }

    private void close(HttpURLConnection conn) {
        if (conn != null) {
            mConnections.remove(conn);
            conn.disconnect();
        }
    }

    private static boolean isSuccess(int status) {
        return status >= 200 && status < 300;
    }

    private static String readBody(HttpURLConnection conn) throws IOException {
        InputStream in = isSuccess(conn.getResponseCode()) ? conn.getInputStream() : conn.getErrorStream();
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            BDFile.copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
