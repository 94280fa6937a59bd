/*
 * Shows the downloaded songs from MediaRepository in a vertical list and keeps that list current.
 * The view is built and filled once in onCreateView, and the fragment itself then listens for
 * repository changes and reloads the whole list on each one. Registration is tied to the view's
 * lifetime, so changes are received only between onCreateView and onDestroyView, while the adapter
 * exists.
 */
package com.tallalio.audio.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallalio.audio.R;
import com.tallalio.audio.data.adapter.DownloadedSongsAdapter;
import com.tallalio.audio.data.adapter.SongAdapter;
import com.tallalio.audio.data.repository.MediaRepository;
import com.tallalio.audio.generic.helper.Utils;
import com.rey.material.widget.ProgressView;

public class DownloadsFragment extends BaseFragment implements MediaRepository.OnChangeListener {

  private ProgressView _loading;
  private SongAdapter _adapter;

  public static DownloadsFragment newInstance() {
    return new DownloadsFragment();
  }

  @Override
  public boolean onBackPressed() {
    // Returns false for every back press and does no handling of its own.
    return false;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = Utils.inflate(inflater, R.layout.fragment_downloads, null);
    RecyclerView recycler = Utils.getView(view, R.id._recycler, RecyclerView.class);
    _loading = Utils.getView(view, R.id._loading, ProgressView.class);
    LinearLayoutManager manager = new LinearLayoutManager(getActivity());
    manager.setOrientation(LinearLayoutManager.VERTICAL);
    recycler.setHasFixedSize(true);
    recycler.setLayoutManager(manager);
    _adapter = new DownloadedSongsAdapter(getActivity());
    recycler.setAdapter(_adapter);
    // The list loads synchronously, so the spinner is shown and hidden within this one call.
    _loading.setVisibility(View.VISIBLE);
    _adapter.setCollection(MediaRepository.getInstance().getDownloadedSongs(true));
    _loading.setVisibility(View.GONE);
    // The listener is registered in onCreateView and removed in onDestroyView, so a view
    // recreated on the same instance registers once.
    MediaRepository.getInstance().registerOnChangeListener(this);
    return view;
  }

  @Override
  public void onDestroyView() {
    MediaRepository.getInstance().unregisterOnChangeListener(this);
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onChange() {
    // Replaces the adapter's whole collection rather than patching it, using the same query as the
    // initial load.
    _adapter.setCollection(MediaRepository.getInstance().getDownloadedSongs(true));
  }
}
