/*
 * Robolectric tests that drive the search tab of MainActivity against the test backend, signed in
 * before each test. Each test opens the activity on the search tab through open(), which search()
 * calls on first use, then types queries, taps buttons and reads views by id. Searches finish
 * asynchronously, so every step waits through TestBackend.await for a view condition, such as the
 * progress bar going away or the page text changing, before it asserts. Tests that need a single
 * source save it through AppPreferences before the activity is first opened.
 */
package com.ralmeria.nmplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmeria.nmplayer.R;
import com.ralmeria.nmplayer.TestBackend;
import com.ralmeria.nmplayer.data.AppPreferences;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    /**
     * Null until open() runs; JUnit makes a new instance per test, so each test starts without an
     * activity.
     */
    private MainActivity activity;

    @Before
    public void signIn() {
        // Runs before every test, ahead of any activity being built.
        TestBackend.signIn();
    }

    @Test
    public void oneSourceListsMatchesAndPagesThroughThem() {
        // A single source gives paged results: ten matches for "E" are expected as 6 on page one
        // and 4 on page two.
        AppPreferences.get(RuntimeEnvironment.getApplication()).saveSearchSources(Collections.singletonList("server-1"));
        search("E");
        assertEquals("Results for “E”", text(R.id.resultTitle));
        assertEquals("1 / 2", text(R.id.pageText));
        assertEquals(6, movies().getAdapter().getItemCount());
        assertFalse(activity.findViewById(R.id.previousButton).isEnabled());

        activity.findViewById(R.id.nextButton).performClick();
        // Paging does not go through search(), so this waits on the page text rather than the
        // progress bar.
        TestBackend.await(() -> text(R.id.pageText).equals("2 / 2"));
        assertEquals(4, movies().getAdapter().getItemCount());
        assertFalse(activity.findViewById(R.id.nextButton).isEnabled());

        activity.findViewById(R.id.previousButton).performClick();
        TestBackend.await(() -> text(R.id.pageText).equals("1 / 2"));
        assertEquals(6, movies().getAdapter().getItemCount());
    }

    @Test
    public void severalSourcesAreMergedAndTheirMisses() {
        // Nothing is saved here, so the search spans the eight servers that start selected, and
        // three merged rows fit without pagination.
        search("night");
        assertEquals("Results for “night” · 8 servers", text(R.id.resultTitle));
        assertEquals(3, movies().getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.paginationRow).getVisibility());

        search("zzz");
        assertEquals("No matching titles were found.", text(R.id.emptyMessage));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyState).getVisibility());

        // Each tap toggles a chip's selection, as the next test shows; with the first two off, the
        // same query is expected to report that every selected server failed and show no rows.
        chip(0).performClick();
        chip(1).performClick();
        search("night");
        assertEquals("All selected servers failed to respond.", text(R.id.emptyMessage));
        assertEquals(0, movies().getAdapter().getItemCount());
    }

    @Test
    public void selectedSourcesAreSavedForTheNextVisit() {
        open();
        for (int i = 0; i < 8; i++) assertTrue(chip(i).isSelected());
        chip(0).performClick();

        // A fresh activity is built, so the selection can only come from what was saved, not from
        // the previous instance.
        open();
        assertFalse(chip(0).isSelected());
        assertTrue(chip(1).isSelected());
    }

    @Test
    public void emptyQueryAsksForANameAndSearchesNothing() {
        // Whitespace alone counts as empty, and the progress bar is already gone, so search()
        // returns at once.
        search("   ");
        assertEquals("Enter a movie or show name", ((EditText) activity.findViewById(R.id.searchInput)).getError().toString());
        assertEquals("", text(R.id.resultTitle));
        assertEquals(View.GONE, activity.findViewById(R.id.loadingProgress).getVisibility());
    }

    @Test
    public void tappingAResultOpensItsDetails() {
        AppPreferences.get(RuntimeEnvironment.getApplication()).saveSearchSources(Collections.singletonList("server-1"));
        search("harbor 2");
        // The adapter count alone does not mean rows are laid out, so this waits for children
        // before clicking one.
        TestBackend.await(() -> movies().getChildCount() > 0);
        movies().getChildAt(0).performClick();

        // Robolectric records the started intent instead of launching DetailsActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/movie/the-silent-harbor-2/", next.getStringExtra("detail_url"));
        assertEquals("server-1", next.getStringExtra("source_id"));
    }

    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_OPEN_TAB, R.id.nav_search)).setup().get();
        // Waits until the input and the first source chip exist, since chip() reads laid-out
        // children.
        TestBackend.await(() -> activity.findViewById(R.id.searchInput) != null && chip(0) != null);
    }

    /** Opens the tab unless it is open, types the query and taps Search, then waits for the answer. */
    private void search(String query) {
        if (activity == null) open();
        ((EditText) activity.findViewById(R.id.searchInput)).setText(query);
        activity.findViewById(R.id.searchButton).performClick();
        // The progress bar going away is the signal that the answer has arrived.
        TestBackend.await(() -> activity.findViewById(R.id.loadingProgress).getVisibility() == View.GONE);
    }

    private View chip(int position) {
        // Counts laid-out children only, so a position past them gives null.
        return ((RecyclerView) activity.findViewById(R.id.sourceRecycler)).getChildAt(position);
    }

    private RecyclerView movies() {
        return activity.findViewById(R.id.movieRecycler);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
