/*
 * Downloads one song over HTTP on a background thread, writes it to the song's file, tags it and
 * reports the outcome. The caller supplies the URL as the first execute argument. A partial wake
 * lock is held from onPreExecute until the task finishes or is cancelled. Progress percentages
 * reach the progress listener through onProgressUpdate. Success, error and failure are posted to
 * the callback on the main looper through _uiHandler.
 */
package com.tallalio.audio.generic.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;

import com.tallalio.audio.data.model.SongModel;
import com.tallalio.audio.data.model.response.ErrorResponse;
import com.tallalio.audio.data.model.response.callback.ResponseCallback;
import com.tallalio.audio.data.repository.ApiRepository;
import com.tallalio.audio.data.repository.BaseRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {

  private final Context _context;
  private PowerManager.WakeLock mWakeLock;
  private final SongModel _song;
  private final BaseRepository.ProgressListener _progressListener;
  private final ResponseCallback<File> _callback;
  private Handler _uiHandler;

  public DownloadTask(Context context, SongModel song, BaseRepository.ProgressListener progressListener, ResponseCallback<File> callback) {
    this._context = context;
    this._song = song;
    this._progressListener = progressListener;
    this._callback = callback;
    // Bound to the main looper, so the callback methods run on the UI thread even though
    // doInBackground does not.
    this._uiHandler = new Handler(context.getMainLooper());
  }

  @Override
  protected String doInBackground(String... sUrl) {
    InputStream input = null;
    OutputStream output = null;
    HttpURLConnection connection = null;
    try {
      URL url = new URL(sUrl[0]);
      connection = (HttpURLConnection) url.openConnection();
      connection.connect();
      final int code = connection.getResponseCode();
      // Both 200 and 206 are accepted. Any other status is posted as an ErrorResponse carrying
      // that code, and nothing is written.
      if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
        _uiHandler.post(new Runnable() {
          @Override
          public void run() {
            _callback.onError(new ErrorResponse(code));
          }
        });
        return null;
      }
      // This is -1 when the server sends no length, and then no progress is published.
      int fileLength = connection.getContentLength();
      input = connection.getInputStream();
      output = new FileOutputStream(_song.getFile());
      byte[] data = new byte[4096];
      long total = 0;
      int count;
      while ((count = input.read(data)) != -1) {
        // Cancellation is checked once per chunk of up to 4096 bytes. It returns without any
        // callback, and the finally block still closes the output and disconnects.
        if (isCancelled()) {
          input.close();
          return null;
        }
        total += count;
        // total is a long, so total * 100 cannot overflow an int; for example, 2,048 of 8,192
        // bytes gives 25.
        if (fileLength > 0)
          publishProgress((int) (total * 100 / fileLength));
        output.write(data, 0, count);
      }
      output.close();
      _song.writeTags(_context);
      _uiHandler.post(new Runnable() {
        @Override
        public void run() {
          _callback.onSuccess(_song.getFile());
        }
      });
      // The log call runs on the worker thread after success has been posted, so an exception it
      // throws is also posted to onFailure.
      ApiRepository.getInstance().log(_song);
    } catch (final Exception e) {
      // Interrupted transfers are not reported as failures
      if (!(e instanceof InterruptedIOException)) {
        _uiHandler.post(new Runnable() {
          @Override
          public void run() {
            _callback.onFailure(e);
          }
        });
      }
    } finally {
      try {
        if (output != null)
          output.close();
        if (input != null)
          input.close();
      } catch (IOException ignored) {
      }
      if (connection != null)
        connection.disconnect();
    }
    return null;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    PowerManager pm = (PowerManager) _context.getSystemService(Context.POWER_SERVICE);
    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
    // This is released in onPostExecute, or in onCancelled when the task is cancelled.
    mWakeLock.acquire();
  }

  @Override
  protected void onProgressUpdate(Integer... progress) {
    super.onProgressUpdate(progress);
    _progressListener.update(progress[0]);
  }

  @Override
  protected void onPostExecute(String result) {
    mWakeLock.release();
  }

  @Override
  protected void onCancelled(String result) {
    mWakeLock.release();
  }
}
