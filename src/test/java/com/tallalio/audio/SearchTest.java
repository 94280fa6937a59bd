/*
 * Covers search: a query typed on the home toolbar starts SearchActivity with a "query" extra.
 * That activity lists matches page by page and replaces them when the user types a new query, and
 * shows its error view when the server is stopped. open() starts SearchActivity with the same
 * extra the home screen sends.
 */
package com.tallalio.audio;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.tallalio.audio.activity.HomeActivity;
import com.tallalio.audio.activity.SearchActivity;
import com.tallalio.audio.data.adapter.SongAdapter;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

public class SearchTest extends AppCase {

    private SearchActivity open(String query) {
        // The extra key "query" must match the one the home search puts in its intent, checked at
        // the end of the first test.
        return Robolectric.buildActivity(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("query", query)).setup().get();
    }

    @Test
    public void theHomeSearchOpensTheSearchScreenWithTheQuery() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for pending work so the toolbar menu exists before the item is looked up.
        Host.idle();
        MenuItem item = ((Toolbar) home.findViewById(R.id._toolbar)).getMenu().findItem(R.id.action_search);
        // The action view is expanded before the query is submitted through it.
        MenuItemCompat.expandActionView(item);
        ((SearchView) MenuItemCompat.getActionView(item)).setQuery("moon", true);
        Intent next = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("moon", next.getStringExtra("query"));
    }

    @Test
    public void searchListsMatchesPagesByTokenAndANewQueryReplacesThem() throws Exception {
        SearchActivity search = open("moon");
        RecyclerView list = (RecyclerView) search.findViewById(R.id._recycler);
        SongAdapter adapter = (SongAdapter) list.getAdapter();
        // "moon" gives three rows, with the two titles below first and second.
        Host.until(() -> adapter.getItemCount() == 3);
        assertEquals("Paper Moon Waltz", adapter.getCollection().get(0).title);
        assertEquals("Harvest Moon", adapter.getCollection().get(1).title);
        // The end of the list asks for the next page; it comes back empty before a new query goes out.
        Host.showAll(list);
        // The second page is empty, which marks the adapter loaded before the new query is typed.
        Host.until(adapter::isLoaded);

        ((SearchView) search.findViewById(R.id._searchView)).setQuery("r", true);
        // "r" matches enough songs for a full first page of 11 rows, and showing them brings a
        // second page, for 21.
        Host.until(() -> adapter.getItemCount() == 11);
        Host.showAll(list);
        Host.until(() -> adapter.getItemCount() == 21);
        // The expected order is rebuilt from the stub data with the same lower-case
        // title-or-channel match. The first 20 results must then appear in that order, across both
        // pages.
        List<String> matches = new ArrayList<>();
        for (JsonObject song : StubServer.songs()) {
            String text = (song.get("title").getAsString() + " " + song.get("channel").getAsString()).toLowerCase();
            if (text.contains("r")) matches.add(song.get("title").getAsString());
        }
        for (int i = 0; i < 20; i++) assertEquals(matches.get(i), adapter.getCollection().get(i).title);
    }

    @Test
    public void aSearchTheServerCantAnswerShowsTheError() {
        StubServer.stop();
        SearchActivity search = open("moon");
        View error = search.findViewById(R.id._errorView);
        Host.until(() -> error.getVisibility() == View.VISIBLE);
        // Once the error view is visible, the loading indicator must be hidden.
        assertEquals(View.GONE, search.findViewById(R.id._loading).getVisibility());
    }
}
