/*
 * Singleton front for the app's remote calls: each method builds an OkHttp request against a path
 * from the inherited path() helper and hands it, with a callback and the class to parse into, to
 * the inherited executeRequest. Results arrive only through the ResponseCallback. download is
 * different: it skips the network when the song is already stored, otherwise runs Extractor and
 * then a DownloadTask, forwarding every outcome to the caller's callback. build must run once with
 * a Context before getInstance returns anything but null.
 */
package com.tallalio.audio.data.repository;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import com.tallalio.audio.data.constants.SubDomainTypes;
import com.tallalio.audio.data.model.CheckModel;
import com.tallalio.audio.data.model.SearchPackModel;
import com.tallalio.audio.data.model.SongListModel;
import com.tallalio.audio.data.model.SongModel;
import com.tallalio.audio.data.model.response.BaseResponse;
import com.tallalio.audio.data.model.response.ErrorResponse;
import com.tallalio.audio.data.model.response.callback.ResponseCallback;
import com.tallalio.audio.generic.helper.DownloadTask;
import com.tallalio.audio.generic.helper.Extractor;
import com.tallalio.audio.generic.model.ParseResult;

import java.io.File;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Request;

public class ApiRepository extends BaseRepository {

    private static ApiRepository _instance = null;

    /**
     * Creates the instance only on the first call; later calls ignore their Context and return the
     * first instance.
     */
    public static ApiRepository build(Context context) {
        if(_instance == null) _instance = new ApiRepository(context);
        return _instance;
    }

    public static ApiRepository getInstance() {
        return _instance;
    }

    private ApiRepository(Context context) {
        super(context);
    }

    public void check(String languageCode, String versionCode, ResponseCallback<CheckModel> callback) {
        // noStore keeps this response out of any HTTP cache, so every check reaches the server.
        executeRequest(new Request.Builder()
            .url(path(SubDomainTypes.API, String.format("check/%s/%s/", languageCode, versionCode)))
            .cacheControl((new CacheControl.Builder()).noStore().build()),
            callback, CheckModel.class);
    }

    public void search(SearchPackModel pack, ResponseCallback<SongListModel> callback) {
        // The query is percent-encoded with Uri.encode, while pageToken is inserted as given.
        executeRequest(new Request.Builder()
                .url(path(SubDomainTypes.API, String.format("search/?q=%s&pageToken=%s",  Uri.encode(pack.key), pack.pageToken))),
                callback, SongListModel.class);
    }

    public void related(SongModel songModel, ResponseCallback<SongListModel> callback) {
        executeRequest(new Request.Builder()
                .url(path(SubDomainTypes.API, String.format("related/%s/",  songModel.id))),
                callback, SongListModel.class);
    }

    /**
     * Sends a log request for the song id and ignores every outcome through a callback whose
     * methods all do nothing.
     */
    public void log(SongModel songModel) {
        executeRequest(new Request.Builder()
                .url(path(SubDomainTypes.LOG, String.format("?v=%s",  songModel.id))),
                new ResponseCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse obj) { }
                    @Override
                    public void onFailure(Exception e) { }
                    @Override
                    public void onError(ErrorResponse error) { }
                    @Override
                    public void onCallStarted(Call httpCall) { }
                    @Override
                    public void onTaskStarted(AsyncTask asyncTask) { }
                },
                BaseResponse.class);
    }

    public void featured(int offset, ResponseCallback<SongListModel> callback, boolean noCache) {
        Request.Builder requestBuilder = new Request.Builder()
                .url(path(SubDomainTypes.API, String.format("featured/?offset=%d", offset)));

        // With noCache the request revalidates with the server instead of reusing a cached reply;
        // otherwise default caching applies.
        if(noCache) requestBuilder.cacheControl(new CacheControl.Builder().noCache().build());

        executeRequest(requestBuilder, callback, SongListModel.class);
    }

    /**
     * Reports the file at once when the song is already on disk; otherwise extracts links, starts
     * a DownloadTask, and reports the started task so the caller can keep it.
     */
    public void download(final SongModel songModel, final ResponseCallback<File> callback, final ProgressListener progressListener) {
        if(songModel.isDownloaded()) {
            callback.onSuccess(songModel.getFile());
            return;
        }

        String baseUrl = null;

        try {
            byte[] data = Base64.decode("aHR0cHM6Ly93d3cueW91dHViZS5jb20vd2F0Y2g/dj0=", Base64.DEFAULT);
            baseUrl = new String(data, "UTF-8");
        } catch(Exception ignored) {}

        final String link = String.format(baseUrl + "%s", songModel.id);

        // Extraction failures, error responses and the started HTTP call are passed straight
        // through to the caller's callback.
        Extractor.Extract(getContext(), songModel, new ResponseCallback<ParseResult>() {
            @Override
            public void onSuccess(ParseResult links) {
                // An extraction that returns without success is reported as an ErrorResponse with
                // code 508 rather than as an exception.
                if (links.success) {
                    DownloadTask downloadTask = new DownloadTask(getContext(), songModel, progressListener, callback);

                    downloadTask.execute(links.result);

                    // Reported after execute so the task handed to the caller has already been
                    // started.
                    callback.onTaskStarted(downloadTask);
                } else {
                    callback.onError(new ErrorResponse(508));
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }

            @Override
            public void onError(ErrorResponse error) {
                callback.onError(error);
            }

            @Override
            public void onCallStarted(Call httpCall) {
                callback.onCallStarted(httpCall);
            }

            @Override
            public void onTaskStarted(AsyncTask asyncTask) { }
        });
    }

    /**
     * Only delegates to the base implementation, which takes a String callback.
     */
    @Override
    public void executeRequest(Request.Builder requestBuilder, ResponseCallback<String> callback) {
        super.executeRequest(requestBuilder, callback);
    }
}
