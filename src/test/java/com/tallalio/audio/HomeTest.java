/*
 * Starts HomeActivity under Robolectric and checks what happens around the song list: the
 * interstitial ad and its three-hour spacing, the native ad row, the server message dialog, an
 * uncaught error reported on a later start, the social menu links and the two-tap back exit.
 * Results are read from what Robolectric records, such as log lines, toasts, dialogs and started
 * intents, after Host.until or Host.idle has run the main looper and started services.
 */
package com.tallalio.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.tallalio.audio.activity.HomeActivity;
import com.tallalio.audio.activity.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

public class HomeTest extends AppCase {

    /**
     * Builds a HomeActivity through create, start and resume, then waits for its song list. Each
     * call makes a new activity in the same test, so preferences and log lines from earlier calls
     * remain.
     */
    private static HomeActivity open() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Host.until(() -> home.findViewById(R.id._recycler) != null);
        return home;
    }

    /**
     * ShadowLog keeps every line of the test, so this count of interstitial lines starting with
     * "show" only grows across opens.
     */
    private static long shown() {
        return ShadowLog.getLogsForTag("InterstitialAd").stream().filter(log -> log.msg.startsWith("show")).count();
    }

    @Test
    public void theInterstitialShowsWhenDueAtMostEveryThreeHours() {
        open();
        // No last-shown time is stored yet, so the first start shows the ad from the first
        // placement.
        Host.until(() -> shown() == 1);
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").get(0).msg.contains("interstitial-placement-1"));
        // Started again at once, the ad was shown under three hours ago, so after idling the count
        // stays 1.
        open();
        Host.idle();
        assertEquals(1, shown());
        // A last-shown time three hours and one second back makes the ad due again; commit()
        // writes before the next start reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("AD_LAST_SHOWN", System.currentTimeMillis() - Duration.ofHours(3).toMillis() - 1000).commit();
        open();
        Host.until(() -> shown() == 2);
    }

    private static View adPanel(HomeActivity home) {
        // Waits for more than one row, then lays the list out so that position 4, the fifth row,
        // has a view holder.
        RecyclerView list = (RecyclerView) home.findViewById(R.id._recycler);
        Host.until(() -> list.getAdapter().getItemCount() > 1);
        return Host.row(list, 4).findViewById(R.id._native);
    }

    @Test
    public void theFifthRowOfTheSongListIsTheNativeAdOfTheActiveProvider() {
        View panel = adPanel(open());
        // The panel turns visible only after the ad loads, so the test waits instead of checking
        // once.
        Host.until(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals("Ad native-placement-1", ((TextView) panel.findViewById(R.id._title)).getText().toString());
    }

    @Test
    public void withoutAnActiveProviderTheAdPanelStaysHiddenAndNoMessageShows() {
        Locale.setDefault(Locale.GERMANY);
        HomeActivity home = open();
        View panel = adPanel(home);
        // Under the German default locale the test expects no active provider; waiting for the
        // AdManager's empty-list line ensures the load has ended before the panel, interstitial
        // count and dialog are checked.
        Host.until(() -> ShadowLog.getLogsForTag("AdManager").stream().anyMatch(log -> log.msg.equals("Reklam listesi boş")));
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(0, shown());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theServerMessageShowsInADialogWhoseOkOpensItsLink() {
        HomeActivity home = open();
        Host.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Welcome to the new version", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.com/news", link.getDataString());
    }

    @Test
    public void anUncaughtExceptionIsSentToTheTrackerOnTheNextHomeStart() throws Exception {
        // An exception thrown on its own thread goes to the default uncaught-exception handler
        // without failing the test; nothing reaches the analytics log until a home screen starts.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom in the background");
        });
        thread.start();
        thread.join();
        assertFalse(ShadowLog.getLogsForTag("GoogleAnalytics").stream().anyMatch(log -> log.msg.contains("boom in the background")));
        open();
        assertEquals(1, ShadowLog.getLogsForTag("GoogleAnalytics").stream().filter(log -> log.msg.contains("boom in the background")).count());
        // A second start sends nothing more, so the error is reported once.
        open();
        assertEquals(1, ShadowLog.getLogsForTag("GoogleAnalytics").stream().filter(log -> log.msg.contains("boom in the background")).count());
    }

    @Test
    public void theSocialLinksOpenTheirPagesFromHomeAndSearch() {
        HomeActivity home = open();
        shadowOf(home).clickMenuItem(R.id.action_facebook);
        assertEquals("https://www.facebook.com/sampleplayer", shadowOf(home).getNextStartedActivity().getDataString());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("query", "moon")).setup().get();
        Host.idle();
        Menu menu = ((Toolbar) search.findViewById(R.id._toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.action_twitter));
        // The search screen's toolbar holds the social items but no search action.
        assertNull(menu.findItem(R.id.action_search));
        shadowOf(search).clickMenuItem(R.id.action_twitter);
        assertEquals("https://twitter.com/sampleplayer", shadowOf(search).getNextStartedActivity().getDataString());
    }

    @Test
    public void theFirstBackShowsTheHintAndASecondWithinFourSecondsCloses() {
        HomeActivity home = open();
        home.onBackPressed();
        assertEquals(home.getString(R.string.text_tap_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // Five seconds of looper time pass, beyond the four-second window, so the next back counts
        // as a first tap and only the one after it finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // Back before the options menu exists still shows the hint.
        HomeActivity early = Robolectric.buildActivity(HomeActivity.class).create().get();
        // Only created, so no options menu exists yet; toasts are counted before and after because
        // ShadowToast keeps the earlier hint.
        int hints = ShadowToast.shownToastCount();
        early.onBackPressed();
        assertFalse(early.isFinishing());
        assertEquals(hints + 1, ShadowToast.shownToastCount());
    }
}
