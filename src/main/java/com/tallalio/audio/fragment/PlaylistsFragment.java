/*
 * Lists the saved playlists from PlaylistRepository and refreshes them when either the playlists
 * or the media change. After the list is filled once in onCreateView, two listener objects are
 * registered. A playlist change reloads the list, while a media change first asks the playlist
 * repository to clean up and then reloads. Both registrations are undone in onDestroyView.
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
import com.tallalio.audio.data.adapter.PlaylistsAdapter;
import com.tallalio.audio.data.repository.MediaRepository;
import com.tallalio.audio.data.repository.PlaylistRepository;
import com.tallalio.audio.generic.helper.Utils;
import com.rey.material.widget.ProgressView;

public class PlaylistsFragment extends BaseFragment {

  private ProgressView _loading;
  private PlaylistsAdapter _adapter;

  public static PlaylistsFragment newInstance() {
    return new PlaylistsFragment();
  }

  @Override
  public boolean onBackPressed() {
    // Back presses are never consumed here.
    return false;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = Utils.inflate(inflater, R.layout.fragment_playlists, null);
    RecyclerView recycler = Utils.getView(view, R.id._recycler, RecyclerView.class);
    _loading = Utils.getView(view, R.id._loading, ProgressView.class);
    LinearLayoutManager manager = new LinearLayoutManager(getActivity());
    manager.setOrientation(LinearLayoutManager.VERTICAL);
    recycler.setHasFixedSize(true);
    recycler.setLayoutManager(manager);
    _adapter = new PlaylistsAdapter(getActivity());
    recycler.setAdapter(_adapter);
    // Loading is synchronous, so the spinner is visible only during this single call.
    _loading.setVisibility(View.VISIBLE);
    _adapter.setCollection(PlaylistRepository.getInstance().getAll());
    _loading.setVisibility(View.GONE);
    MediaRepository.getInstance().registerOnChangeListener(_mediaChangeListener);
    PlaylistRepository.getInstance().registerOnChangeListener(_playlistChangeListener);
    return view;
  }

  @Override
  public void onDestroyView() {
    // Both listeners must be removed here, or the repositories keep references to this fragment
    // after its view is destroyed, and a new view registers them again.
    MediaRepository.getInstance().unregisterOnChangeListener(_mediaChangeListener);
    PlaylistRepository.getInstance().unregisterOnChangeListener(_playlistChangeListener);
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Assigned once when the fragment is constructed, so the object registered in onCreateView is
   * the same one passed to unregister in onDestroyView.
   */
  private PlaylistRepository.OnChangeListener _playlistChangeListener = new PlaylistRepository.OnChangeListener() {
    @Override
    public void onChange() {
      // Replaces the full collection on each playlist change.
      _adapter.setCollection(PlaylistRepository.getInstance().getAll());
    }
  };

  private MediaRepository.OnChangeListener _mediaChangeListener = new MediaRepository.OnChangeListener() {
    @Override
    public void onChange() {
      // cleanUp runs before getAll, so the reloaded list is read from the repository's state after
      // the cleanup.
      PlaylistRepository.getInstance().cleanUp();
      _adapter.setCollection(PlaylistRepository.getInstance().getAll());
    }
  };
}
