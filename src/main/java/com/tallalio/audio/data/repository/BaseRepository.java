/*
 * Base of the repositories that talk to the app's servers: one OkHttp client with an HTTP cache in
 * the app's cache folder, the server address builder and the request runner that reports every
 * outcome on the main thread through a ResponseCallback.
 */
package com.tallalio.audio.data.repository;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.tallalio.audio.data.constants.SubDomainTypes;
import com.tallalio.audio.data.model.response.ErrorResponse;
import com.tallalio.audio.data.model.response.callback.ResponseCallback;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Subclasses build a Request.Builder around path and pass it to one of the two executeRequest
 * overloads. Both funnel into execute and differ only in the Parser that turns the body text into
 * the result type.
 */
public class BaseRepository {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the most the on-disk HTTP cache may hold.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    private final Context _context;
    private final OkHttpClient _client;
    /**
     * OkHttp calls back on its worker threads; posting through this main-looper handler is what
     * moves each outcome to the UI thread.
     */
    private final Handler _uiHandler = new Handler(Looper.getMainLooper());
    private final Gson _gson = new Gson();

    public BaseRepository(Context context) {
        _context = context;
        // Built once per repository, so its requests share one connection pool and the "http"
        // subfolder of getCacheDir() as their cache.
        _client = new OkHttpClient.Builder()
                .cache(new Cache(new File(context.getCacheDir(), "http"), CACHE_SIZE))
                .build();
    }

    public Context getContext() {
        return _context;
    }

    /**
     * The server of the given kind with the suffix after it, e.g. API and "featured/" give
     * http://api.player.example/featured/.
     */
    public String path(SubDomainTypes type, String suffix) {
        return String.format("http://%s.player.example/%s", type.name().toLowerCase(Locale.ENGLISH), suffix);
    }

    /**
     * Gson maps the body onto the given class. A body that doesn't fit makes fromJson throw, and
     * execute's catch reports that as onFailure.
     */
    public <T> void executeRequest(Request.Builder requestBuilder, final ResponseCallback<T> callback, final Class<T> type) {
        execute(requestBuilder, callback, new Parser<T>() {
            @Override
            public T parse(String body) {
                return _gson.fromJson(body, type);
            }
        });
    }

    /**
     * Hands back the body text unchanged, for callers that want the raw string.
     */
    public void executeRequest(Request.Builder requestBuilder, final ResponseCallback<String> callback) {
        execute(requestBuilder, callback, new Parser<String>() {
            @Override
            public String parse(String body) {
                return body;
            }
        });
    }

    private <T> void execute(Request.Builder requestBuilder, final ResponseCallback<T> callback, final Parser<T> parser) {
        Call call = _client.newCall(requestBuilder.build());
        // Runs synchronously on the caller's thread before enqueue, so the caller holds the Call
        // before any outcome can arrive.
        callback.onCallStarted(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Connection errors, timeouts and cancellation arrive here as an IOException and
                // become onFailure.
                fail(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final int code = response.code();
                    // Any non-2xx status goes to onError with only its code, for example a 404
                    // becomes ErrorResponse(404); the body is never read on this path.
                    if (!response.isSuccessful()) {
                        _uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(new ErrorResponse(code));
                            }
                        });
                        return;
                    }
                    // Reading and parsing run on the worker thread; only the finished result is
                    // posted to the UI thread.
                    final T result = parser.parse(response.body().string());
                    _uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (Exception e) {
                    // Any exception from reading the body or from the parser is reported as
                    // onFailure instead of escaping into OkHttp's thread.
                    fail(callback, e);
                } finally {
                    // The finally block closes the response on every path, including the early
                    // return for an error status, so the connection is released.
                    response.close();
                }
            }
        });
    }

    private void fail(final ResponseCallback<?> callback, final Exception e) {
        _uiHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }

    /**
     * parse may throw checked exceptions, which the catch in onResponse turns into onFailure.
     */
    private interface Parser<T> {
        T parse(String body) throws Exception;
    }

    public interface ProgressListener {
        void update(int percent);
    }
}
