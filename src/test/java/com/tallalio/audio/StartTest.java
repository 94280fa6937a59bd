/*
 * Checks start-up: HomeActivity builds its three tabs (Popular, Downloads, Playlists) once the
 * media service connection has a wrapper, and the popular list then fills its first page of 11
 * rows.
 */
package com.tallalio.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.tallalio.audio.activity.HomeActivity;
import com.tallalio.audio.data.repository.ApiRepository;
import com.tallalio.audio.service.helper.MediaServiceConnector;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppCase {

    @Test
    public void homeOpensWithThreeTabsOnceTheServiceIsBound() {
        assertNotNull(ApiRepository.getInstance());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The wait covers three things that become ready at different times: the service binding,
        // the tab layout and its three tabs. The tab reads below would fail if any of them were
        // missing.
        Host.until(() -> MediaServiceConnector.getInstance().getMediaWrapper() != null && home.findViewById(R.id._tabLayout) != null
                && ((TabLayout) home.findViewById(R.id._tabLayout)).getTabCount() == 3);
        TabLayout tabs = (TabLayout) home.findViewById(R.id._tabLayout);
        assertEquals("Popular", tabs.getTabAt(0).getText().toString());
        assertEquals("Downloads", tabs.getTabAt(1).getText().toString());
        assertEquals("Playlists", tabs.getTabAt(2).getText().toString());
        RecyclerView popular = (RecyclerView) home.findViewById(R.id._recycler);
        Host.until(() -> popular.getAdapter().getItemCount() == 11);
    }
}
