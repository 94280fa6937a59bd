/*
 * A floating action button stacked with two progress indicators, one determinate and one
 * indeterminate, all inflated from one layout. start schedules the indeterminate indicator on a
 * handler. setProgress cancels anything scheduled, stops that indicator and shows the determinate
 * one with the given value. So a setProgress call within 100 ms of start keeps the indeterminate
 * indicator from ever appearing. Clicks and icons are forwarded to the inner button.
 */
package com.tallalio.audio.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.tallalio.audio.R;
import com.tallalio.audio.generic.helper.Utils;
import com.rey.material.widget.ProgressView;

public class ProgressFABView extends RelativeLayout
{
	private FloatingActionButton _button;
	private ProgressView _loading;
	private ProgressView _loadingIndeterminate;
	/**
	 * Created during construction, so it posts to the looper of the thread that built the view.
	 */
	private Handler _handler = new Handler();

	public ProgressFABView(final Context context)
	{
		super(context);

		this.initialize(context, null, 0);
	}

	public ProgressFABView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

		this.initialize(context, attrs, 0);
	}

	public ProgressFABView(final Context context, final AttributeSet attrs, final int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		this.initialize(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ProgressFABView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);

		this.initialize(context, attrs, defStyleAttr);
	}

	private void initialize(final Context context, final AttributeSet attrs, final int defStyleAttr)
	{
		LayoutInflater.from(this.getContext()).inflate(R.layout.view_fab_progress, this);

		this._button = Utils.getView(this, R.id._button, FloatingActionButton.class);
		this._loading = Utils.getView(this, R.id._loading, ProgressView.class);
		this._loadingIndeterminate = Utils.getView(this, R.id._loadingIndeterminate, ProgressView.class);

		if(attrs != null)
		{
			// Index 0 of the ProgressFABView styleable is read as the icon; if it is absent the
			// result is 0, which leaves the layout's own icon in place.
			final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressFABView, defStyleAttr, 0);
			int iconRes = 0;
			try
			{
				iconRes = a.getResourceId(0, 0);
			}
			catch(final Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Recycled in finally so the typed array is released even when reading it fails.
				a.recycle();
			}
			if(iconRes != 0)
				this._button.setImageResource(iconRes);
		}
	}

	public void setIcon(final int resId)
	{
		this._button.setImageResource(resId);
	}

	public void setIcon(final Drawable icon)
	{
		this._button.setImageDrawable(icon);
	}

	public void start()
	{
		// The indeterminate indicator appears after 100 ms, unless setProgress is called first.
		this._handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Each start call posts its own runnable, and each one shows the indeterminate
				// indicator and hides the determinate one when it runs.
				ProgressFABView.this._loadingIndeterminate.setVisibility(VISIBLE);
				ProgressFABView.this._loading.setVisibility(GONE);
				ProgressFABView.this._loadingIndeterminate.start();
			}
		}, 100);
	}

	/**
	 * Switches to the determinate indicator and stops the indeterminate one, also one that start
	 * has yet to show.
	 */
	public void setProgress(final float progress)
	{
		// Passing null removes every pending callback on this handler, including those left by
		// several start calls.
		this._handler.removeCallbacksAndMessages(null);
		this._loadingIndeterminate.stop();
		this._loadingIndeterminate.setVisibility(GONE);
		this._loading.setVisibility(VISIBLE);
		this._loading.setProgress(progress);
	}

	@Override
	public void setOnClickListener(final OnClickListener l)
	{
		// Overridden so the listener goes to the inner button, which receives the touches, rather
		// than to this container.
		this._button.setOnClickListener(l);
	}
}
