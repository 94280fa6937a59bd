/*
 * Holds the single process-wide binding to MediaService. As the ServiceConnection it caches the
 * binder and the service's player wrapper on connect, clears both on disconnect, and tells one
 * optional listener when binding completes. Other code reaches the wrapper through getInstance,
 * which creates the instance lazily.
 */
package com.tallalio.audio.service.helper;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tallalio.audio.service.MediaService;
import com.tallalio.audio.service.binder.MediaServiceBinder;

public class MediaServiceConnector implements ServiceConnection {
    private static MediaServiceConnector _instance = null;

    private MediaServiceConnectorEventListener _eventListener;
    private MediaServiceBinder _binder;
    private MediaPlayerWrapper _wrapper;

    private MediaServiceConnector() {
    }

    public static MediaServiceConnector getInstance() {
        if (_instance == null) {
            _instance = new MediaServiceConnector();
        }

        return _instance;
    }

    /**
     * Replaces any earlier listener, so only the most recent caller receives onBound.
     */
    public static MediaServiceConnector getInstance(MediaServiceConnectorEventListener eventListener) {
        if (_instance == null) {
            _instance = new MediaServiceConnector();
        }

        _instance._eventListener = eventListener;

        return _instance;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The first binder and wrapper are kept across repeated connects until a disconnect clears
        // them, yet the listener is told on every connect.
        if (_binder == null || _wrapper == null) {
            _binder = (MediaServiceBinder) iBinder;
            _wrapper = _binder.getMediaService().getMediaPlayerWrapper();
        }

        if (_eventListener != null) {
            _eventListener.onBound();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        _binder = null;
        _wrapper = null;
    }

    public MediaPlayerWrapper getMediaWrapper() {
        return _wrapper;
    }

    /**
     * Lets callers swap in a wrapper directly, bypassing the service lookup.
     */
    public void setMediaWrapper(MediaPlayerWrapper wrapper) {
        _wrapper = wrapper;
    }

    public MediaService getService() {
        // The binder is null before binding and after a disconnect, so calling this then throws a
        // NullPointerException.
        return _binder.getMediaService();
    }

    public interface MediaServiceConnectorEventListener {
        void onBound();
    }
}
