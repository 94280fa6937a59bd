/*
 * Callback contract for asynchronous work, reporting a parsed result, an exception, an error
 * response, or the started HTTP call or background task.
 */
package com.tallalio.audio.data.model.response.callback;

import android.os.AsyncTask;

import com.tallalio.audio.data.model.response.ErrorResponse;

import okhttp3.Call;

public interface ResponseCallback<T> {
    void onSuccess(T obj);
    void onFailure(Exception e);
    void onError(ErrorResponse error);
    void onCallStarted(Call httpCall);
    void onTaskStarted(AsyncTask asyncTask);
}
