/*
 * Shows featured songs fetched page by page through ApiRepository, with pull-to-refresh.
 * onCreateView starts the first request at offset 0. Reaching the last item requests the next
 * offset, and a swipe requests offset 0 again; all three paths share one response callback. The
 * isSwipeToRefresh flag tells that callback whether a result replaces the list or is appended to
 * it. Failures are shown through the error view, which also receives the adapter.
 */
package com.tallalio.audio.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallalio.audio.R;
import com.tallalio.audio.data.adapter.PopularSongsAdapter;
import com.tallalio.audio.data.model.SongListModel;
import com.tallalio.audio.data.model.response.ErrorResponse;
import com.tallalio.audio.data.model.response.callback.ResponseCallback;
import com.tallalio.audio.data.repository.ApiRepository;
import com.tallalio.audio.generic.helper.Utils;
import com.tallalio.audio.view.ErrorView;
import com.rey.material.widget.ProgressView;

import okhttp3.Call;

public class PopularsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

  private ProgressView _loading;
  private SwipeRefreshLayout _swipe;
  private ErrorView _errorView;
  private ProgressView _loadingBottom;
  private PopularSongsAdapter _adapter;

  /**
   * Set by onRefresh and cleared in onSuccess when a result replaces the list. A failure leaves it
   * set, so the next successful page also replaces the list.
   */
  private boolean isSwipeToRefresh = false;

  public static PopularsFragment newInstance() {
    return new PopularsFragment();
  }

  @Override
  public boolean onBackPressed() {
    return false;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = Utils.inflate(inflater, R.layout.fragment_populars, null);
    RecyclerView recycler = Utils.getView(view, R.id._recycler, RecyclerView.class);
    _loading = Utils.getView(view, R.id._loading, ProgressView.class);
    _loadingBottom = Utils.getView(view, R.id._loadingBottom, ProgressView.class);
    _swipe = Utils.getView(view, R.id._swipe, SwipeRefreshLayout.class);
    _errorView = Utils.getView(view, R.id._errorView, ErrorView.class);
    _swipe.setOnRefreshListener(this);
    _swipe.setProgressViewOffset(false, 0, Utils.dp(getActivity(), 96));
    LinearLayoutManager manager = new LinearLayoutManager(getActivity());
    manager.setOrientation(LinearLayoutManager.VERTICAL);
    _adapter = new PopularSongsAdapter(getActivity(), getActivity());
    _adapter.setAdapterListener(_adapterListener);
    _errorView.setAdapter(_adapter);
    recycler.setHasFixedSize(true);
    recycler.setLayoutManager(manager);
    recycler.setAdapter(_adapter);
    recycler.addOnScrollListener(_scrollListener);
    // The request starts before the spinner is shown, and its result comes back through _callback,
    // which hides the spinner again.
    ApiRepository.getInstance().featured(0, _callback, false);
    _loading.setVisibility(View.VISIBLE);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onRefresh() {
    isSwipeToRefresh = true;
    // Offset 0 restarts from the first page. This path passes true as the last argument, where the
    // initial load and paging pass false.
    ApiRepository.getInstance().featured(0, _callback, true);
  }

  ResponseCallback<SongListModel> _callback = new ResponseCallback<SongListModel>() {

    @Override
    public void onCallStarted(Call call) {
    }

    @Override
    public void onTaskStarted(AsyncTask task) {
    }

    @Override
    public void onSuccess(SongListModel result) {
      _errorView.hide();
      _loading.setVisibility(View.GONE);
      _loadingBottom.setVisibility(View.GONE);
      _loading.stop();
      _swipe.setRefreshing(false);
      // An empty adapter is filled directly and a refresh replaces the list, both clearing the
      // flag; otherwise the page is appended.
      if (_adapter.getCollection().size() == 0) {
        isSwipeToRefresh = false;
        _adapter.setCollection(result.items);
      } else if (isSwipeToRefresh) {
        isSwipeToRefresh = false;
        _adapter.setCollection(result.items);
      } else {
        _adapter.appendCollection(result.items);
      }
      // A page with no items is reported to setLoaded as true, and any non-empty page as false.
      _adapter.setLoaded(result.items.size() == 0);
    }

    @Override
    public void onFailure(Exception e) {
      _errorView.setException(e);
      _loading.setVisibility(View.GONE);
      _loadingBottom.setVisibility(View.GONE);
      _loading.stop();
      _swipe.setRefreshing(false);
    }

    @Override
    public void onError(ErrorResponse errorResponse) {
      // Only the numeric code from the error response reaches the error view, joined with the
      // generic unknown-error string; for example, code 404 becomes "404 " followed by that text.
      _errorView.setException(new Exception(String.format("%d %s", errorResponse.code, getString(R.string.error_unknown))));
      _loading.setVisibility(View.GONE);
      _loadingBottom.setVisibility(View.GONE);
      _loading.stop();
      _swipe.setRefreshing(false);
    }
  };

  private PopularSongsAdapter.AdapterListener _adapterListener = new PopularSongsAdapter.AdapterListener() {

    @Override
    public void onLastElementShown(int offset) {
      // The bottom spinner and the adapter's loading flag are set before the request so the
      // pending page is visible. Success, failure and error each hide the spinner again.
      _loadingBottom.setVisibility(View.VISIBLE);
      _adapter.setLoading(true);
      ApiRepository.getInstance().featured(offset, _callback, false);
    }
  };

  private RecyclerView.OnScrollListener _scrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      // Enables swipe-to-refresh only when item 0 is completely visible, so a downward drag in
      // mid-list scrolls instead of refreshing. After scrolling so that item 5 is first, for
      // example, the position is not 0 and the gesture is off.
      _swipe.setEnabled(((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0);
    }
  };
}
