package com.rallavex.pk10;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in that does the work of the unavailable native {@code common} library behind Pk10:
 * common.c hands every request call to {@link #post}, which POSTs the request JSON to
 * baseUrl + "/" + type on a worker thread and gives the reply (or "{}" on any failure) back to
 * Pk10.onJniDataCallBack through the native {@link #deliver}.
 */
public final class Pk10Backend {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "pk10-backend");
        t.setDaemon(true);
        return t;
    });

    private Pk10Backend() {
    }

    /** Queues the request and returns 0 at once; the reply is delivered on a worker thread. */
    public static int post(Pk10 target, String baseUrl, String version, String type, String request) {
        POOL.execute(() -> {
            String reply = send(baseUrl, version, type, request);
            try {
                deliver(target, type, reply, request);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
        return 0;
    }

    /** Calls target.onJniDataCallBack(type, reply, request) from native code. */
    public static native void deliver(Pk10 target, String type, String reply, String request);

    /** Lowercase hex MD5 of the password's UTF-8 bytes, or null for null. */
    public static String encodePassword(String pwd) {
        if (pwd == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(pwd.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** POSTs the request and returns the reply body, or "{}" on any failure. */
    private static String send(String baseUrl, String version, String type, String request) {
        if (baseUrl == null || baseUrl.isEmpty()) {
            return "{}";
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(baseUrl + "/" + type).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (version != null) {
                conn.setRequestProperty("version", version);
            }
            byte[] body = (request == null ? "" : request).getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int status = conn.getResponseCode();
            if (status < 200 || status > 299) {
                return "{}";
            }
            try (InputStream in = conn.getInputStream()) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return "{}";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
