/*
 * A layout that inflates its own icon and text, starts hidden, and turns an exception into a
 * message. It stays hidden while the attached list adapter has items: show makes it visible only
 * when there is no adapter or the adapter's collection is null or empty. The network check comes
 * before the exception type, so being offline always decides the message.
 */
package com.tallalio.audio.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallalio.audio.R;
import com.tallalio.audio.data.interfaces.ICollectionContainer;
import com.tallalio.audio.generic.helper.NetworkUtil;
import com.tallalio.audio.generic.helper.Utils;

public class ErrorView extends LinearLayout {
    private ImageView _icon;
    private TextView _text;
    /**
     * When set, this adapter must also implement ICollectionContainer, because show casts it to
     * read its collection.
     */
    private RecyclerView.Adapter<BaseViewHolder> _adapter;

    public ErrorView(Context context) {
        super(context);
        init();
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_error, this);
        _icon = Utils.getView(this, R.id._icon, ImageView.class);
        _text = Utils.getView(this, R.id._text, TextView.class);
        hide();
    }

    /**
     * Sets exception as text messages
     *
     * @param e Exception
     */
    public void setException(Exception e) {
        // show runs first and may leave the view hidden when the adapter has items, but the icon
        // and text are still updated below.
        show();

        if (NetworkUtil.getConnectivityStatus(getContext()) == NetworkUtil.TYPE_NOT_CONNECTED) {
            _icon.setImageResource(R.drawable.ic_no_network);
            _text.setText(R.string.error_no_network);
        } else if (e.getClass() == NullPointerException.class) {
            _icon.setImageResource(R.drawable.ic_sad);
            _text.setText(R.string.search_results_error);
        } else {
            _icon.setImageResource(R.drawable.ic_sad);
            _text.setText(e.getMessage());
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void show(){
        //Show if no collection or adapter
        if(_adapter == null || ((ICollectionContainer)_adapter).getCollection() == null ||((ICollectionContainer)_adapter).getCollection().size() == 0)
        setVisibility(View.VISIBLE);
    }

    public void setAdapter(RecyclerView.Adapter<BaseViewHolder> adapter) {
        _adapter = adapter;
    }
}
