/*
 * Main screen. It builds the tab pager from NavigationAdapter once the media service connection
 * reports it is bound. Submitting a search opens SearchActivity, and menu items open social pages
 * in the browser. On creation it sends stored errors through GeneralExceptionHandler, runs the
 * message check, and may show an interstitial ad. Back first closes an open search. Otherwise,
 * because finish is overridden, the app closes only when finish is called twice within four
 * seconds.
 */
package com.tallalio.audio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.tallalio.audio.R;
import com.tallalio.audio.classes.AdManager;
import com.tallalio.audio.data.adapter.NavigationAdapter;
import com.tallalio.audio.generic.helper.GeneralExceptionHandler;
import com.tallalio.audio.generic.helper.MessageHelper;
import com.tallalio.audio.generic.helper.Utils;

public class HomeActivity extends BaseActivity {

    private NavigationAdapter _adapter;
    private ViewPager _pager;
    private TabLayout _tabLayout;
    private SearchView _searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        // The handler gets this activity as its context before it is asked to send the stored
        // errors.
        GeneralExceptionHandler.getInstance().setContext(this);
        GeneralExceptionHandler.getInstance().sendErrors();

        MessageHelper.Check(this);

        prepareToolbar();

        InterstitialShow();

    }

    @Override
    public void onBound() {
        // super attaches the player view, then the pager is set up.
        super.onBound();
        prepare();
    }

    private void prepare() {
        // The null check makes the pager setup run once per activity instance, however many times
        // onBound is called.
        if (_tabLayout == null) {
            _tabLayout = Utils.getView(this, R.id._tabLayout, TabLayout.class);
            _pager = Utils.getView(this, R.id._pager, ViewPager.class);
            _adapter = new NavigationAdapter(getSupportFragmentManager(), this);
            _pager.setAdapter(_adapter);
            // Keeps one page on each side of the visible tab alive.
            _pager.setOffscreenPageLimit(1);
            _tabLayout.setupWithViewPager(_pager);
        }
    }

    private void prepareToolbar() {
        Toolbar toolbar = Utils.getView(this, R.id._toolbar, Toolbar.class);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        _searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // If the menu item has no action view, search stays without a listener.
        if (_searchView != null) {
            SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String newText) {
                    Utils.hideKeyboard(HomeActivity.this, _searchView);
                    // The submitted text reaches SearchActivity as the "query" extra, and the
                    // search view then collapses.
                    startActivity(new Intent(HomeActivity.this, SearchActivity.class).putExtra("query", newText));
                    _searchView.setIconified(true);
                    _searchView.onActionViewCollapsed();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning true marks each change as handled, so nothing is done while
                    // typing.
                    return true;
                }
            };
            _searchView.setOnQueryTextListener(queryTextListener);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_facebook: {
                // Returning true consumes the item so it is not passed on to super.
                Utils.browse(this, "https://www.facebook.com/sampleplayer");
                return true;
            }
            case R.id.action_twitter: {
                Utils.browse(this, "https://twitter.com/sampleplayer");
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Before the menu is created, _searchView is null and back goes straight to finish(), as
        // Android 12 and later no longer finish a root activity on back.
        if (_searchView != null && !_searchView.isIconified()) {
            // Clears and collapses the open search instead of exiting.
            _searchView.setQuery("", false);
            _searchView.setIconified(true);
        } else finish();
    }

    /**
     * Set by the first finish call and cleared four seconds later; while it is set, the next
     * finish really closes the activity.
     */
    private boolean _allowExit = false;

    @Override
    public void finish() {

        // For example, back at 0 s shows the toast, back again at 3 s exits, and back at 5 s would
        // only show the toast again.
        if (_allowExit) {
            super.finish();
        } else {

            Toast.makeText(this, R.string.text_tap_to_exit, Toast.LENGTH_SHORT).show();
            _allowExit = true;

            // The Handler uses the looper of the thread calling finish, the main thread for back
            // presses.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    _allowExit = false;
                }
            }, DateUtils.SECOND_IN_MILLIS * 4);
        }

    }

    private void InterstitialShow() {
        // The ad is requested only when Utils.showAdEnabled allows it, and the time of this
        // request is then stored with setLastAdShown.
        if (Utils.showAdEnabled(this)) {
            new AdManager(this, "interstitial").getAd();
            Utils.setLastAdShown(this, System.currentTimeMillis());
        }
    }

}
