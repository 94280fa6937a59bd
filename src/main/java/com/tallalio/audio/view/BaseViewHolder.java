package com.tallalio.audio.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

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
}
