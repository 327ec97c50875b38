/*
 * Robolectric tests cover MainActivity's Home tab for a signed-in user: sources, categories,
 * platforms, paging, failure and retry, continue-watching rows, the theme button and
 * bottom-navigation tabs. Each test calls start(), which builds the activity and waits until the
 * section title reads Server 1 Home and the loading spinner is gone. awaitTitle repeats that same
 * pair of checks after every later reload. labels() lays a RecyclerView out at a fixed width so
 * its child rows exist to be read, and tap() clicks the child whose label matches. The activity
 * field is shared by every helper and is replaced when a test builds a second MainActivity.
 */
package com.ralmeria.nmplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralmeria.nmplayer.R;
import com.ralmeria.nmplayer.TestBackend;
import com.ralmeria.nmplayer.data.AppPreferences;
import com.ralmeria.nmplayer.model.WatchHistoryItem;
import com.ralmeria.nmplayer.repo.WatchHistoryStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by start() or directly by a test; text, labels, tap and tab all read it.
     */
    private MainActivity activity;

    @Before
    public void signIn() {
        // MainActivity needs a stored session, so every test starts signed in.
        TestBackend.signIn();
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitTitle("Server 1 Home");
    }

    private void awaitTitle(String title) {
        // A matching title is not enough on its own; the loading indicator must also be gone
        // before rows are read.
        TestBackend.await(() -> title.equals(text(R.id.movieSectionTitle))
                && activity.findViewById(R.id.loadingProgress).getVisibility() == View.GONE);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The labels that a list's rows show (a source chip's own text, or a row's title or name). */
    private List<String> labels(int recycler) {
        RecyclerView list = activity.findViewById(recycler);
        // Measuring at exactly 1080 pixels wide with unbounded height, then laying out at the
        // measured height, gives the list a size so it creates child views to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Source chips are TextViews themselves; other rows are read from titleText, or from
            // nameText when a row has no titleText.
            TextView label = row instanceof TextView ? (TextView) row : row.findViewById(R.id.titleText) != null
                    ? row.findViewById(R.id.titleText) : row.findViewById(R.id.nameText);
            labels.add(label.getText().toString());
        }
        return labels;
    }

    private void tap(int recycler, String label) {
        RecyclerView list = activity.findViewById(recycler);
        // If the label is absent, indexOf gives -1, getChildAt returns null and the click throws,
        // ending the test there.
        list.getChildAt(labels(recycler).indexOf(label)).performClick();
    }

    private Fragment tab() {
        // The visible tab is whatever fragment currently sits in fragmentContainer.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void homeShowsTheSourceOverviewWithItsCategoriesAndReloadsForAnotherSource() {
        start();
        assertEquals("The Silent Harbor", labels(R.id.movieRecycler).get(0));
        assertEquals(6, labels(R.id.movieRecycler).size());
        // The first page of Server 1 Home holds 6 titles, out of 3 pages.
        assertEquals("1 / 3", text(R.id.pageText));
        List<String> categories = labels(R.id.categoryRecycler);
        // 28 built-in ones; the server's Action shares a built-in path, K-Drama and Anime follow.
        assertEquals(30, categories.size());
        assertEquals("Hollywood", categories.get(0));
        assertEquals(List.of("K-Drama", "Anime"), categories.subList(28, 30));

        // Switching source reloads Home, and the title changes to name the new source.
        tap(R.id.sourceRecycler, "Server 2");
        awaitTitle("Server 2 Home");
        assertEquals("Monsoon Letters", labels(R.id.movieRecycler).get(0));
        assertEquals("1 / 2", text(R.id.pageText));
        // Games, DownloadApp and Old MovieBox are hidden on server-2.
        categories = labels(R.id.categoryRecycler);
        // From index 28 on, only the categories server-2 adds remain.
        assertEquals(List.of("Action Movies", "Tamil"), categories.subList(28, categories.size()));
    }

    @Test
    public void aCategoryListsItsPathUnderItsNameAndPagesThroughIt() {
        start();
        tap(R.id.categoryRecycler, "Action");
        awaitTitle("Action");
        assertEquals("Iron Night", labels(R.id.movieRecycler).get(0));
        assertEquals("1 / 2", text(R.id.pageText));
        // Inside a category, the platform and category sections are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.platformSection).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.categorySection).getVisibility());
        // On page 1 of 2, Previous is disabled and Next is enabled; on page 2 the two swap.
        assertFalse(activity.findViewById(R.id.previousButton).isEnabled());
        assertTrue(activity.findViewById(R.id.nextButton).isEnabled());

        activity.findViewById(R.id.nextButton).performClick();
        // Pages after the first get " · Page N" added to the title.
        awaitTitle("Action · Page 2");
        assertEquals(List.of("Last Ferry"), labels(R.id.movieRecycler));
        assertEquals("2 / 2", text(R.id.pageText));
        assertTrue(activity.findViewById(R.id.previousButton).isEnabled());
        assertFalse(activity.findViewById(R.id.nextButton).isEnabled());

        activity.findViewById(R.id.previousButton).performClick();
        awaitTitle("Action");
        assertEquals("1 / 2", text(R.id.pageText));
    }

    @Test
    public void paginationStopsAtItsBoundsAndTheSectionsShowOnlyOnTheFirstPageOfTheRoot() {
        start();
        tap(R.id.platformRecycler, "Netflix");
        awaitTitle("Netflix");
        // The Netflix filter returns two titles on a single page, so both paging buttons are
        // disabled.
        assertEquals(List.of("The Silent Harbor", "Ember Run"), labels(R.id.movieRecycler));
        assertEquals("1 / 1", text(R.id.pageText));
        assertFalse(activity.findViewById(R.id.previousButton).isEnabled());
        assertFalse(activity.findViewById(R.id.nextButton).isEnabled());
        // performClick calls the listener even on a disabled view, so this checks that the
        // activity itself refuses to go below page 1: no load starts and the spinner stays gone.
        activity.findViewById(R.id.previousButton).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.loadingProgress).getVisibility());

        // Tapping the current source again returns to its root overview on page 1.
        tap(R.id.sourceRecycler, "Server 1");
        awaitTitle("Server 1 Home");
        activity.findViewById(R.id.nextButton).performClick();
        awaitTitle("Server 1 Home · Page 2");
        // The category section is hidden on page 2 of the root and shown again only back on page
        // 1.
        assertEquals(View.GONE, activity.findViewById(R.id.categorySection).getVisibility());
        activity.findViewById(R.id.previousButton).performClick();
        awaitTitle("Server 1 Home");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.platformSection).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.categorySection).getVisibility());
    }

    @Test
    public void aFailedLoadShowsItsMessageAndRetryLoadsAgain() {
        start();
        // The backend fails for Server 3, and the message names its id, server-3.
        tap(R.id.sourceRecycler, "Server 3");
        TestBackend.await(() -> activity.findViewById(R.id.emptyState).getVisibility() == View.VISIBLE);
        assertEquals("Source server-3 is not available.", text(R.id.emptyMessage));
        assertEquals(View.GONE, activity.findViewById(R.id.movieRecycler).getVisibility());

        activity.findViewById(R.id.retryButton).performClick();
        // Retry hides the empty state and shows the spinner at once, before the repeat failure
        // arrives.
        assertEquals(View.GONE, activity.findViewById(R.id.emptyState).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingProgress).getVisibility());
        TestBackend.await(() -> activity.findViewById(R.id.emptyState).getVisibility() == View.VISIBLE);
    }

    @Test
    public void continueWatchingListsTenSavedEntriesAndTheyAndMoviesOpenDetails() {
        WatchHistoryStore store = new WatchHistoryStore(RuntimeEnvironment.getApplication());
        // Saves 12 entries for server-2, each 60 seconds in, so there are more entries than the
        // row shows.
        for (int i = 1; i <= 12; i++) {
            WatchHistoryItem item = new WatchHistoryItem();
            item.detailUrl = "/movie/entry-" + i + "/";
            item.sourceId = "server-2";
            item.title = "Entry " + i;
            item.currentTime = 60_000L;
            store.save(item);
        }
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.continueSection).getVisibility());
        // Only 10 of the 12 entries are listed.
        assertEquals(10, labels(R.id.continueRecycler).size());

        // Only the URL prefix is checked, since the test does not fix which entry is listed first.
        tap(R.id.continueRecycler, labels(R.id.continueRecycler).get(0));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("server-2", details.getStringExtra("source_id"));
        assertTrue(details.getStringExtra("detail_url").startsWith("/movie/entry-"));

        // Movie rows pass the detail URL, the source (server-1 here) and the title to
        // DetailsActivity.
        tap(R.id.movieRecycler, "Iron Night");
        details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("/movie/iron-night/", details.getStringExtra("detail_url"));
        assertEquals("server-1", details.getStringExtra("source_id"));
        assertEquals("Iron Night", details.getStringExtra("title"));
    }

    @Test
    public void theThemeButtonSwitchesDarkAndLightKeepsTheChoiceAndTheAppAppliesItAtStart() {
        start();
        // The click turns dark mode off: the choice is stored and applied as MODE_NIGHT_NO.
        activity.findViewById(R.id.themeButton).performClick();
        assertFalse(AppPreferences.get(activity).isDarkTheme());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        // Resetting the mode and rerunning the application's onCreate shows that the stored choice
        // is applied again at start.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void theBottomNavigationSwapsTabsAndOpenTabOpensTheGivenOne() {
        start();
        BottomNavigationView navigation = activity.findViewById(R.id.bottomNavigation);
        // Each selection waits until the matching fragment class occupies the container.
        navigation.setSelectedItemId(R.id.nav_search);
        TestBackend.await(() -> tab() instanceof SearchFragment);
        navigation.setSelectedItemId(R.id.nav_iptv);
        TestBackend.await(() -> tab() instanceof IptvFragment);
        navigation.setSelectedItemId(R.id.nav_downloads);
        TestBackend.await(() -> tab() instanceof DownloadsFragment);
        navigation.setSelectedItemId(R.id.nav_profile);
        TestBackend.await(() -> tab() instanceof ProfileFragment);
        navigation.setSelectedItemId(R.id.nav_home);
        TestBackend.await(() -> tab() instanceof HomeFragment);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                open.putExtra(MainActivity.EXTRA_OPEN_TAB, R.id.nav_search)).setup();
        activity = main.get();
        TestBackend.await(() -> tab() instanceof SearchFragment);
        // newIntent delivers the extra to the already-running activity, which switches to Home
        // without being rebuilt.
        main.newIntent(new Intent(open).putExtra(MainActivity.EXTRA_OPEN_TAB, R.id.nav_home));
        TestBackend.await(() -> tab() instanceof HomeFragment);
    }
}
