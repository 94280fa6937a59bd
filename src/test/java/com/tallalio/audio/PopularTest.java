/*
 * Drives the home screen's popular song list under Robolectric. Each test opens its own
 * HomeActivity through open() and waits on the adapter's item count rather than asserting at once,
 * because pages arrive asynchronously. Showing the list binds its last row, which asks for the
 * next page. Refresh is triggered through the first fragment cast to
 * SwipeRefreshLayout.OnRefreshListener.
 */
package com.tallalio.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tallalio.audio.activity.HomeActivity;
import com.tallalio.audio.data.adapter.SongAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class PopularTest extends AppCase {

    private HomeActivity home;
    private RecyclerView list;

    private SongAdapter open() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The recycler may not exist right after setup, so the test polls for it; the cast and
        // getAdapter below would fail on null.
        Host.until(() -> home.findViewById(R.id._recycler) != null);
        list = (RecyclerView) home.findViewById(R.id._recycler);
        return (SongAdapter) list.getAdapter();
    }

    @Test
    public void lastRowLoadsTheNextPageUntilAnEmptyPageAndRefreshReplacesTheList() {
        SongAdapter adapter = open();
        // One page of ten songs gives 11 rows.
        Host.until(() -> adapter.getItemCount() == 11);
        Host.showAll(list);
        Host.until(() -> adapter.getItemCount() == 21);
        // Index 15 lies in the second page, so this checks that it was appended after the first
        // page rather than replacing it.
        assertEquals("Summer Rain", adapter.getCollection().get(15).title);
        Host.showAll(list);
        // The third page brings only seven songs, giving 28 rows; the next request comes back
        // empty.
        Host.until(() -> adapter.getItemCount() == 28);
        Host.showAll(list);
        // After the empty page the adapter is marked loaded, and the count stays at 28.
        Host.until(() -> adapter.isLoaded());
        assertEquals(28, adapter.getItemCount());

        ((SwipeRefreshLayout.OnRefreshListener) home.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        // The count drops back to 11 rather than growing to 38, so a refresh replaces the list
        // instead of appending to it.
        Host.until(() -> adapter.getItemCount() == 11);
        assertEquals("Morning Light", adapter.getCollection().get(0).title);
    }

    @Test
    public void anUnreachableServerShowsTheErrorViewWithTheNoNetworkText() throws Exception {
        StubServer.stop();
        // No active network is what selects the no-network text checked below.
        shadowOf((ConnectivityManager) home().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SongAdapter adapter = open();
        View error = home.findViewById(R.id._errorView);
        Host.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.error_no_network), ((TextView) error.findViewById(R.id._text)).getText().toString());

        // A refresh after the failure fills the list, and the next page is then appended.
        StubServer.start();
        ((SwipeRefreshLayout.OnRefreshListener) home.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        // The list starts again from the first page, and the next page is still appended, so the
        // failed load left no stuck loading state.
        Host.until(() -> adapter.getItemCount() == 11);
        Host.showAll(list);
        Host.until(() -> adapter.getItemCount() == 21);
    }

    /**
     * Returns the application context rather than the home field, so it can be used before open()
     * has set home.
     */
    private Context home() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
