package com.tallalio.audio.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tallalio.audio.service.helper.MediaPlayerWrapper;
import com.tallalio.audio.service.helper.MediaServiceConnector;

/**
 * Base holder which have model
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Null until setModel is called; subclasses read it directly in listeners, so those must not
     * fire before a model is bound.
     */
    protected T _model;

    public void setModel(T model) {
        _model = model;
    }

    public T getModel() {
        return _model;
    }

    /**
     * Keeps the listener on the player only while the row is on screen, so the rows of a closed
     * screen are let go.
     */
    protected void listenWhileAttached(final MediaPlayerWrapper.MediaPlayerWrapperEventListener listener) {
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                MediaServiceConnector.getInstance().getMediaWrapper().addMediaPlayerWrapperEventListener(listener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                MediaServiceConnector.getInstance().getMediaWrapper().removeMediaPlayerWrapperEventListener(listener);
            }
        });
    }
}
