/*
 * Opens the Live TV tab of MainActivity against the backend's playlists and checks switching
 * playlists, filtering by category and search, paging in steps of 24, playing a channel, and the
 * failure message with refresh. Posting to /stub/iptv switches the playlist endpoint down or up,
 * and the After method always switches it back up. Every helper reads the activity that open()
 * built, so open() must run first in each test.
 */
package com.ralmeria.nmplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmeria.nmplayer.R;
import com.ralmeria.nmplayer.TestBackend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IptvFragmentTest {
    private MainActivity activity;

    @After
    public void playlistsUp() throws Exception {
        // The backend lives for the whole JVM, so without this reset a test that left it down
        // would break the tests after it.
        TestBackend.post("/stub/iptv", new JSONObject().put("down", false));
    }

    /** Signs in and opens the Live TV tab as the app does; waits for the Bangla playlist when it can load. */
    private void open(boolean awaitChannels) {
        // Sign-in comes before building the activity, so the tab loads with reset singletons and a
        // valid session.
        TestBackend.signIn();
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_OPEN_TAB, R.id.nav_iptv)).setup().get();
        // 38 is the Bangla playlist's channel count; the failure test skips this wait because that
        // playlist will not load.
        if (awaitChannels) TestBackend.await(() -> text(R.id.channelCount).equals("38 channels"));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int shown() {
        // Uses the adapter count rather than laid-out rows, so it reflects how many rows paging
        // has made available.
        return ((RecyclerView) activity.findViewById(R.id.channelRecycler)).getAdapter().getItemCount();
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * In the tests, position 1 opens Custom and position 2 opens Grouped by Category.
     */
    private void playlist(int position) {
        ((RecyclerView) activity.findViewById(R.id.playlistRecycler)).getChildAt(position).performClick();
    }

    @Test
    public void tabOpensOnBanglaAndSwitchesToGroupedAndCustom() {
        open(true);
        assertEquals("Bangla", text(R.id.pageTitle));

        playlist(2);
        assertEquals("Grouped by Category", text(R.id.pageTitle));
        // Grouped loads asynchronously, but Custom shows its 15 channels at once, all on the first
        // page because 15 is under 24.
        TestBackend.await(() -> text(R.id.channelCount).equals("6 channels"));

        playlist(1);
        assertEquals("Custom", text(R.id.pageTitle));
        assertEquals("15 channels", text(R.id.channelCount));
        assertEquals(15, shown());
    }

    @Test
    public void categoryAndSearchFilterAndPageBy24() {
        open(true);
        Spinner category = activity.findViewById(R.id.categorySpinner);
        List<String> categories = new ArrayList<>();
        for (int i = 0; i < category.getCount(); i++) categories.add((String) category.getItemAtPosition(i));
        assertEquals(Arrays.asList("All Categories", "News", "Sports", "Entertainment", "Music", "Kids", "Bangladesh"), categories);
        // The first page holds 24 of the 38 channels, so Load more is shown.
        assertEquals(24, shown());
        assertTrue(visible(R.id.loadMoreButton));

        activity.findViewById(R.id.loadMoreButton).performClick();
        // One click adds the remaining 14 rows (24 + 14 = 38) and hides the button.
        assertEquals(38, shown());
        assertFalse(visible(R.id.loadMoreButton));
        // Position 3 is Entertainment in the list above.
        category.setSelection(3);
        TestBackend.await(() -> text(R.id.channelCount).equals("12 channels"));
        assertEquals("Entertainment", ((TextView) ((RecyclerView) activity.findViewById(R.id.channelRecycler))
                .getChildAt(0).findViewById(R.id.groupText)).getText().toString());
        category.setSelection(0);
        TestBackend.await(() -> text(R.id.channelCount).equals("38 channels"));
        // Going back to all categories shows the first page of 24 again.
        assertEquals(24, shown());

        EditText search = activity.findViewById(R.id.searchInput);
        activity.findViewById(R.id.loadMoreButton).performClick();
        // "BD" matches all 38 channels, yet only 24 are shown, even though Load more had just been
        // pressed.
        search.setText("BD");
        assertEquals("38 channels", text(R.id.channelCount));
        assertEquals(24, shown());
        search.setText("padma");
        // The search ignores case: "padma" matches "Padma News".
        assertEquals("3 channels", text(R.id.channelCount));
        search.setText("bangladesh");
        assertEquals("1 channel", text(R.id.channelCount));
        search.setText("unnamed");
        assertEquals("1 channel", text(R.id.channelCount));
        search.setText("nothing like it");
        assertEquals("0 channels", text(R.id.channelCount));
        // With no match, the empty state is shown.
        assertTrue(visible(R.id.emptyState));
    }

    @Test
    public void tappingAChannelPlaysItAsHlsWithoutTheProxy() {
        open(true);
        // Rows appear only after the playlist loads and is laid out, so the test waits for them
        // before clicking.
        TestBackend.await(() -> ((RecyclerView) activity.findViewById(R.id.channelRecycler)).getChildCount() > 0);
        ((RecyclerView) activity.findViewById(R.id.channelRecycler)).getChildAt(0).performClick();

        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("Padma News", play.getStringExtra("title"));
        // The channel's own url goes to the player as HLS, with the proxy off and the group as
        // subtitle.
        assertEquals(TestBackend.base() + "/media/hls/index.m3u8?channel=1", play.getStringExtra("url"));
        assertEquals("hls", play.getStringExtra("type"));
        assertFalse(play.getBooleanExtra("use_proxy", true));
        assertEquals("News", play.getStringExtra("subtitle"));
    }

    @Test
    public void aPlaylistThatFailsShowsTheMessageAndRefreshLoadsAgain() throws Exception {
        // The endpoint is switched down before opening the tab, so the first load fails.
        TestBackend.post("/stub/iptv", new JSONObject().put("down", true));
        open(false);
        TestBackend.await(() -> visible(R.id.emptyState));
        // The empty message shows the HTTP status the backend returned.
        assertEquals("HTTP 503", text(R.id.emptyMessage));
        assertEquals(0, shown());

        TestBackend.post("/stub/iptv", new JSONObject().put("down", false));
        // With the endpoint back up, Refresh loads the Bangla playlist again and shows its first
        // page of 24.
        activity.findViewById(R.id.refreshButton).performClick();
        TestBackend.await(() -> text(R.id.channelCount).equals("38 channels"));
        assertFalse(visible(R.id.emptyState));
        assertEquals(24, shown());
    }
}
