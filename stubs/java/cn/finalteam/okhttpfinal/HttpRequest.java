// Stand-in for OkHttpFinal (cn.finalteam.okhttpfinal), not served: file download over OkHttp on a background thread.
package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class HttpRequest {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private HttpRequest() {
    }

    public static void download(String url, File target, FileDownloadCallback callback) {
        MAIN.post(callback::onStart);
        new Thread(() -> {
            boolean done = false;
            try (Response response = OkHttpFinal.getInstance().getOkHttpClient()
                    .newCall(new Request.Builder().url(url).build()).execute()) {
                if (response.isSuccessful()) {
                    save(response.body(), target, callback);
                    done = true;
                } else {
                    Log.d("HttpRequest", "download " + url + ": HTTP " + response.code());
                }
            } catch (IOException | IllegalArgumentException e) {
                Log.d("HttpRequest", "download " + url + ": " + e);
            }
            if (!done) target.delete();
            MAIN.post(done ? callback::onDone : callback::onFailure);
        }).start();
    }

    private static void save(ResponseBody body, File target, FileDownloadCallback callback) throws IOException {
        File dir = target.getParentFile();
        if (dir != null) dir.mkdirs();
        long total = body.contentLength(), written = 0, start = SystemClock.elapsedRealtime();
        int reported = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                written += n;
                int progress = total > 0 ? (int) (written * 100 / total) : 0;
                if (progress != reported) {
                    reported = progress;
                    long speed = written * 1000 / Math.max(1, SystemClock.elapsedRealtime() - start);
                    MAIN.post(() -> callback.onProgress(progress, speed));
                }
            }
        }
    }
}
