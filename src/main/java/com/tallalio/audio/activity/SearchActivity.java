/*
 * Runs a song search for the query passed in the intent under "query", shows the results in a
 * list, and loads further pages as the user reaches the end. The first search, a newly submitted
 * query and the adapter's last-element callback all call ApiRepository.search with the same
 * _callback. That callback fills an empty adapter and appends to a filled one. The current
 * SearchPackModel carries the query and the page token, and it is handed to the adapter after
 * every change so the adapter can pass it back when more items are needed.
 */
package com.tallalio.audio.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.tallalio.audio.R;
import com.tallalio.audio.data.adapter.SearchAdapter;
import com.tallalio.audio.data.model.SearchPackModel;
import com.tallalio.audio.data.model.SongListModel;
import com.tallalio.audio.data.model.response.ErrorResponse;
import com.tallalio.audio.data.model.response.callback.ResponseCallback;
import com.tallalio.audio.data.repository.ApiRepository;
import com.tallalio.audio.generic.helper.Utils;
import com.tallalio.audio.view.ErrorView;
import com.rey.material.widget.ProgressView;

import okhttp3.Call;

public class SearchActivity extends BaseActivity
{
  /**
   * Replaced on each submitted query; its pageToken is updated from every successful response.
   */
  private SearchPackModel _pack;
  private SearchAdapter _adapter;
  
  private ProgressView _loading;
  private ProgressView _loadingBottom;
  private ErrorView _errorView;
  private SearchView _searchView;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.activity_search);
    
    prepareToolbar();
    
    prepare();
  }
  
  private void prepare()
  {
    RecyclerView recycler = Utils.getView(this, R.id._recycler, RecyclerView.class);
    _loading = Utils.getView(this, R.id._loading, ProgressView.class);
    _loadingBottom = Utils.getView(this, R.id._loadingBottom, ProgressView.class);
    _errorView = Utils.getView(this, R.id._errorView, ErrorView.class);
    _searchView = Utils.getView(this, R.id._searchView, SearchView.class);
    
    LinearLayoutManager manager = new LinearLayoutManager(this);
    manager.setOrientation(LinearLayoutManager.VERTICAL);
    
    // If building the pack throws, the activity closes, and the return skips wiring the search
    // view, adapter and first request.
    try
    {
      _pack = new SearchPackModel(getIntent().getStringExtra("query"));
    }
    catch(Exception e)
    {
      finish();
      return;
    }
    
    SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener()
    {
      @Override
      public boolean onQueryTextChange(String newText)
      {
        return true;
      }
      
      // Hides the keyboard, swaps in a pack for the new query on both the activity and the
      // adapter, then starts the search and shows the main spinner.
      @Override
      public boolean onQueryTextSubmit(String query)
      {
        Utils.hideKeyboard(SearchActivity.this, _searchView);
        
        _pack = new SearchPackModel(query);
        
        _adapter.setPack(_pack);
        
        ApiRepository.getInstance().search(_pack, _callback);
        
        _loading.setVisibility(View.VISIBLE);
        
        return true;
      }
    };

    // The search view stays expanded; clearFocus keeps the keyboard closed over the prefilled
    // query.
    _searchView.onActionViewExpanded();
    _searchView.setOnQueryTextListener(queryTextListener);
    _searchView.setQuery(_pack.key, false);
    _searchView.clearFocus();
    _searchView.setOnCloseListener(new SearchView.OnCloseListener()
    {
      // Returning true consumes the close, so the view is neither cleared nor collapsed.
      @Override
      public boolean onClose()
      {
        return true;
      }
    });
    
    _adapter = new SearchAdapter(getApplicationContext(), this);

    _adapter.setPack(_pack);
    _adapter.setAdapterListener(_adapterListener);
    
    _errorView.setAdapter(_adapter);
    
    recycler.setHasFixedSize(true);
    recycler.setLayoutManager(manager);
    recycler.setAdapter(_adapter);
    
    ApiRepository.getInstance().search(_pack, _callback);
    
    _loading.setVisibility(View.VISIBLE);
  }
  
  private void prepareToolbar()
  {
    Toolbar toolbar = Utils.getView(this, R.id._toolbar, Toolbar.class);
    
    setSupportActionBar(toolbar);
    
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    
    toolbar.setNavigationIcon(R.drawable.ic_action_back);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() 
    {
      @Override
      public void onClick(View view) 
      {
        onBackPressed();
      }
    });
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // The screen has its own search view, so only the social links of the home menu stay.
    getMenuInflater().inflate(R.menu.menu_home, menu);
    menu.removeItem(R.id.action_search);
    
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch(item.getItemId())
    {
      case R.id.action_twitter:
        Utils.browse(this, "https://twitter.com/sampleplayer");
        
        return true;
      case R.id.action_facebook:
        Utils.browse(this, "https://www.facebook.com/sampleplayer");
        
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
  
  /**
   * Shows the bottom spinner and marks the adapter as loading before requesting the next page with
   * the pack the adapter holds.
   */
  private SearchAdapter.AdapterListener _adapterListener = new SearchAdapter.AdapterListener()
  {
    @Override
    public void onLastElementShown(SearchPackModel pack)
    {
      _loadingBottom.setVisibility(View.VISIBLE);
      
      _adapter.setLoading(true);
      
      ApiRepository.getInstance().search(pack, _callback);
    }
  };
  
  /**
   * Every outcome hides both spinners, so none stays visible after a response.
   */
  ResponseCallback<SongListModel> _callback = new ResponseCallback<SongListModel>()
  {
    @Override
    public void onSuccess(SongListModel result)
    {
      _errorView.hide();
      
      _loading.setVisibility(View.GONE);
      _loadingBottom.setVisibility(View.GONE);
      _loading.stop();
      
      try
      {
        // The first page replaces the empty collection and later pages are appended: two pages of
        // 20 items give 40 rows.
        if(_adapter.getCollection().size() == 0)
          _adapter.setCollection(result.items);
        else
          _adapter.appendCollection(result.items);
        
        // Storing the token and handing the pack back lets the next last-element request continue
        // from it; an empty page marks the adapter as loaded.
        _pack.pageToken = result.pageToken;
        _adapter.setPack(_pack);
        _adapter.setLoaded(result.items.size() == 0);
      }
      catch(Exception e)
      {
        _errorView.setException(e);
      }
    }

    @Override
    public void onFailure(Exception e)
    {
      _errorView.setException(e);
      
      _loading.setVisibility(View.GONE);
      _loadingBottom.setVisibility(View.GONE);
      _loading.stop();
    }

    @Override
    public void onError(ErrorResponse errorResponse)
    {
      // The message is the response code followed by the generic unknown-error text, so code 500
      // shows "500" and then that text.
      _errorView.setException(new Exception(String.format("%d %s", errorResponse.code, getString(R.string.error_unknown))));
      
      _loading.setVisibility(View.GONE);
      _loadingBottom.setVisibility(View.GONE);
      _loading.stop();
    }

    // The call and task start events need no handling on this screen.
    @Override
    public void onCallStarted(Call call)
    {

    }

    @Override
    public void onTaskStarted(AsyncTask task)
    {
    
    }
  };
}
