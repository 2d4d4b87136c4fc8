/* Stand-in written for this app, replacing UpYun's UploadEngine (upload to UpYun storage). formUpload PUTs the
   file's bytes to the backend replacement at ${seemore.server}/files/<save-key, with {.suffix} replaced by the
   file's extension>, on a background thread, and reports progress and the server's JSON answer ({"url": ...})
   on the main thread; failure (setting unset, request failed) reports false with a message. */
package com.upyun.library.common;

import android.os.Handler;
import android.os.Looper;

import com.upyun.library.listener.UpCompleteListener;
import com.upyun.library.listener.UpProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class UploadEngine {
    private static final UploadEngine INSTANCE = new UploadEngine();

    public static UploadEngine getInstance() { return INSTANCE; }

    public void formUpload(final File file, final Map<String, Object> params, String operator, String password,
                           final UpCompleteListener complete, final UpProgressListener progress) {
        new Thread(() -> {
            boolean ok = false;
            String result;
            String server = System.getProperty("seemore.server");
            try {
                if (server == null || server.isEmpty()) throw new IllegalStateException("seemore.server 未设置");
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                String key = String.valueOf(params.get("save-key")).replace("{.suffix}", dot < 0 ? "" : name.substring(dot));
                HttpURLConnection c = (HttpURLConnection) new URL(server + "/files" + (key.startsWith("/") ? "" : "/") + key).openConnection();
                long total = file.length();
                c.setRequestMethod("PUT");
                c.setDoOutput(true);
                // the body is buffered, not streamed: HttpURLConnection then sends it again on a new connection when
                // the kept-alive one it took turns out closed by the server (a streamed request fails with "Unexpected
                // end of file from server")
                c.setRequestProperty("Content-Type", "application/octet-stream");
                try (InputStream in = new FileInputStream(file); OutputStream out = c.getOutputStream()) {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        final long written = done += n;
                        if (progress != null) post(() -> progress.onRequestProgress(written, total));
                    }
                }
                int code = c.getResponseCode();
                ok = code / 100 == 2;
                InputStream body = ok ? c.getInputStream() : c.getErrorStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if (body != null) try (InputStream in = body) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
                }
                result = ok ? bytes.toString("UTF-8") : "HTTP " + code + " " + bytes.toString("UTF-8");
                c.disconnect();
            } catch (Exception e) {
                result = String.valueOf(e.getMessage());
            }
            final boolean success = ok;
            final String answer = result;
            if (complete != null) post(() -> complete.onComplete(success, answer));
        }, "upload").start();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
