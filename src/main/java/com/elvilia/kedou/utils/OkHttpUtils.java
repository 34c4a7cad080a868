/*
 * Wraps one shared OkHttpClient for JSON POST, query-string GET and multipart upload. Each builder
 * method hands its Request to enqueue, which runs the call on OkHttp's worker threads and posts
 * the outcome through one main-looper Handler. The body is read as a string before the status
 * check, so error text can carry both the status code and the raw body.
 */
package com.elvilia.kedou.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求：回调在主线程，成功时交回应答的 JSONObject，失败、非 2xx 或不是 JSON 时交回错误信息
 */
public class OkHttpUtils {
    /**
     * Eager singleton; getInstance returns this same object, so all callers share one client and
     * one Handler.
     */
    public static final OkHttpUtils instance = new OkHttpUtils();
    /**
     * Media type for postJson bodies, declaring UTF-8 in the Content-Type header.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Every callback is posted through this handler, so listeners can touch views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static OkHttpUtils getInstance() {
        return instance;
    }

    public void postJson(String url, String json, HttpCallBack callBack) {
        // The string is sent as-is and is not checked for being valid JSON here.
        enqueue(new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build(), callBack);
    }

    public void getJson(String url, Map<String, String> params, HttpCallBack callBack) {
        // HttpUrl.get throws IllegalArgumentException for a malformed url, synchronously in the
        // caller's thread, not through onError.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        // addQueryParameter percent-encodes each pair and appends it after any query already in
        // url; a null params map throws here.
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.addQueryParameter(e.getKey(), e.getValue());
        }
        enqueue(new Request.Builder().url(builder.build()).build(), callBack);
    }

    public void uploadFile(String url, Map<String, String> params, File file, HttpCallBack callBack) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The stored login token is added first as a form field when present; a null token simply
        // leaves it out.
        String token = SaveUtil.INSTANCE.getToken();
        if (token != null) body.addFormDataPart("token", token);
        if (params != null) {
            // Extra fields follow in the map's own iteration order.
            for (Map.Entry<String, String> e : params.entrySet()) body.addFormDataPart(e.getKey(), e.getValue());
        }
        // The file part always declares video/mp4, whatever the file holds, and carries the file's
        // own name.
        body.addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.get("video/mp4")));
        enqueue(new Request.Builder().url(url).post(body.build()).build(), callBack);
    }

    private void enqueue(Request request, HttpCallBack callBack) {
        // Returns at once; the Callback below runs later on an OkHttp worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failures, timeouts and cancellation all arrive here with only the
                // exception message, which may be null.
                handler.post(() -> callBack.onError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() consumes and closes the body; it is read before the status check so
                // both branches can use it.
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    // Non-2xx answers become onError with code and body, e.g. a 404 with body Not
                    // found gives "404 Not found".
                    handler.post(() -> callBack.onError(response.code() + " " + body));
                    return;
                }
                try {
                    // Parsing runs off the main thread and only the finished object crosses to the
                    // handler; an empty body or a top-level JSON array throws JSONException and
                    // goes to onError.
                    JSONObject data = new JSONObject(body);
                    handler.post(() -> callBack.onSuccess(data));
                } catch (JSONException e) {
                    handler.post(() -> callBack.onError(e.getMessage()));
                }
            }
        });
    }

    /**
     * Callback contract for all three request methods; both methods are invoked on the main
     * thread.
     */
    public interface HttpCallBack {
        void onSuccess(JSONObject data);

        void onError(String meg);
    }
}
