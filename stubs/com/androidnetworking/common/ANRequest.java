// Stand-in for Fast Android Networking's ANRequest and its builders: real HTTP through okhttp, every answer on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ANRequest {
    private static final OkHttpClient defaultClient = new OkHttpClient();
    private static final List<ANRequest> running = new ArrayList<>();
    // Where listeners are called: the main thread, as the callers touch views.
    static Executor callbackExecutor = command -> new Handler(Looper.getMainLooper()).post(command);

    private final String method;
    private final String url;
    private final Map<String, String> params;
    private final Map<String, File> files;
    private final Object tag;
    private final OkHttpClient client;
    private final File file;
    private DownloadProgressListener downloadProgressListener;
    private UploadProgressListener uploadProgressListener;
    private Call call;
    private volatile boolean cancelled;

    private ANRequest(String method, String url, Map<String, String> params, Map<String, File> files,
                      Object tag, OkHttpClient client, File file) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.files = files;
        this.tag = tag;
        this.client = client != null ? client : defaultClient;
        this.file = file;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        start(response -> {
            JSONObject json = new JSONObject(response.body().string());
            deliver(() -> listener.onResponse(json));
        }, listener::onError);
    }

    public void getAsJSONArray(final JSONArrayRequestListener listener) {
        start(response -> {
            JSONArray json = new JSONArray(response.body().string());
            deliver(() -> listener.onResponse(json));
        }, listener::onError);
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        downloadProgressListener = listener;
        return this;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        uploadProgressListener = listener;
        return this;
    }

    public void startDownload(final DownloadListener listener) {
        start(response -> {
            long total = response.body().contentLength();
            file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    long soFar = done;
                    if (downloadProgressListener != null) deliver(() -> downloadProgressListener.onProgress(soFar, total));
                }
            } catch (IOException e) {
                file.delete();
                throw e;
            }
            deliver(listener::onDownloadComplete);
        }, listener::onError);
    }

    // AndroidNetworking.cancel(tag): the requests with this tag stop and report nothing more.
    public static void cancel(Object tag) {
        synchronized (running) {
            for (ANRequest request : running) {
                if (tag != null && tag.equals(request.tag)) {
                    request.cancelled = true;
                    request.call.cancel();
                }
            }
        }
    }

    private interface Reader {
        void read(Response response) throws Exception;
    }

    private void start(Reader reader, Consumer<ANError> onError) {
        Request request;
        try {
            request = new Request.Builder().url(target()).method(method, body()).build();
        } catch (RuntimeException e) {
            deliver(() -> onError.accept(new ANError("bad request: " + url, 0, null, e)));
            return;
        }
        synchronized (running) {
            call = client.newCall(request);
            running.add(this);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                finish();
                deliver(() -> onError.accept(new ANError("connectionError", 0, null, e)));
            }

            @Override
            public void onResponse(Call c, Response response) {
                ANError error = null;
                try (Response r = response) {
                    if (r.isSuccessful()) reader.read(r);
                    else error = new ANError("responseFromServerError", r.code(), r.body().string(), null);
                } catch (Exception e) {
                    error = new ANError(e instanceof IOException ? "connectionError" : "parseError", response.code(), null, e);
                }
                finish();
                ANError failure = error;
                if (failure != null) deliver(() -> onError.accept(failure));
            }
        });
    }

    private void finish() {
        synchronized (running) {
            running.remove(this);
        }
    }

    private void deliver(Runnable callback) {
        if (cancelled) return;
        callbackExecutor.execute(() -> {
            if (!cancelled) callback.run();
        });
    }

    // The system property api.local (e.g. http://127.0.0.1:8088) sends every request to that base,
    // keeping the URL's path and query; without it requests go where the URL says.
    private HttpUrl target() {
        // Sending requests to the api.local base is this stub's own behaviour; Fast Android
        // Networking has no such redirect and uses the URL it was given.
        HttpUrl given = HttpUrl.get(url);
        String local = System.getProperty("api.local");
        if (local == null || local.isEmpty()) return given;
        HttpUrl base = HttpUrl.get(local);
        String prefix = base.encodedPath().replaceAll("/$", "");
        return base.newBuilder().encodedPath(prefix + given.encodedPath()).encodedQuery(given.encodedQuery()).build();
    }

    private RequestBody body() {
        if (method.equals("GET")) return null;
        if (files == null) {
            FormBody.Builder form = new FormBody.Builder();
            params.forEach((key, value) -> {
                if (value != null) form.add(key, value);
            });
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        params.forEach((key, value) -> {
            if (value != null) multipart.addFormDataPart(key, value);
        });
        files.forEach((key, part) -> {
            String type = URLConnection.guessContentTypeFromName(part.getName());
            multipart.addFormDataPart(key, part.getName(),
                    RequestBody.create(part, MediaType.parse(type != null ? type : "application/octet-stream")));
        });
        RequestBody body = multipart.build();
        return uploadProgressListener == null ? body : new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long sent;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        sent += byteCount;
                        long soFar = sent;
                        deliver(() -> uploadProgressListener.onProgress(soFar, total));
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }

    public static class PostRequestBuilder {
        private final String url;
        private final Map<String, String> params = new LinkedHashMap<>();
        private OkHttpClient client;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            params.put(key, value);
            return this;
        }

        // Requests run in the order they are sent: the priority changes nothing here.
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public PostRequestBuilder setOkHttpClient(OkHttpClient okHttpClient) {
            client = okHttpClient;
            return this;
        }

        public ANRequest build() {
            return new ANRequest("POST", url, params, null, null, client, null);
        }
    }

    public static class GetRequestBuilder {
        private final HttpUrl.Builder url;
        private final String given;
        private OkHttpClient client;

        public GetRequestBuilder(String url) {
            HttpUrl parsed = HttpUrl.parse(url);
            this.url = parsed != null ? parsed.newBuilder() : null;
            this.given = url;
        }

        public GetRequestBuilder addQueryParameter(String key, String value) {
            if (url != null) url.addQueryParameter(key, value);
            return this;
        }

        // Requests run in the order they are sent: the priority changes nothing here.
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public GetRequestBuilder setOkHttpClient(OkHttpClient okHttpClient) {
            client = okHttpClient;
            return this;
        }

        public ANRequest build() {
            return new ANRequest("GET", url != null ? url.build().toString() : given, null, null, null, client, null);
        }
    }

    public static class MultiPartBuilder {
        private final String url;
        private final Map<String, String> params = new LinkedHashMap<>();
        private final Map<String, File> files = new LinkedHashMap<>();
        private Object tag;

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            files.put(key, file);
            return this;
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            params.put(key, value);
            return this;
        }

        public MultiPartBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        // Requests run in the order they are sent: the priority changes nothing here.
        public MultiPartBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest("POST", url, params, files, tag, null, null);
        }
    }

    public static class DownloadBuilder {
        private final String url;
        private final File file;
        private Object tag;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.file = new File(dirPath, fileName);
        }

        public DownloadBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        // Requests run in the order they are sent: the priority changes nothing here.
        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest("GET", url, null, null, tag, null, file);
        }
    }
}
