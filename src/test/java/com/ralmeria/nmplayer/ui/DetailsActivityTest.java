/*
 * Signs in for each test, opens DetailsActivity for titles the backend serves and checks the
 * rendered fields, which sections show, the error and retry path, and the intents that buttons and
 * list rows start. open() builds the activity with fixed extras and returns only once loading has
 * ended, whether it ended in content or in an error. started() takes the started intents one at a
 * time in click order, so its calls must follow the clicks they check.
 */
package com.ralmeria.nmplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmeria.nmplayer.R;
import com.ralmeria.nmplayer.TestBackend;
import com.ralmeria.nmplayer.model.SubtitleTrack;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {
    /**
     * This title has two streams, parts and related titles, so every section is filled.
     */
    private static final String HARBOR = "/movie/the-silent-harbor/";

    @Before
    public void signIn() {
        // Each test gets a newly registered account and freshly reset singletons before any
        // activity is built.
        TestBackend.signIn();
    }

    @Test
    public void showsTheTitleWithItsStreamsPartsAndRelatedMovies() {
        DetailsActivity activity = open(HARBOR);

        assertEquals("The Silent Harbor", text(activity, R.id.titleText));
        // Rating, year, runtime and quality are joined with bullet separators.
        assertEquals("★ 7.4  •  2023  •  1h 52m  •  1080p", text(activity, R.id.metaText));
        assertEquals("A harbour pilot finds a ship that left port ten years ago.", text(activity, R.id.descriptionText));
        // Each info block is separated by a blank line, and subtitles appear as a count rather
        // than by name.
        assertEquals("Genres: Drama, Thriller\n\nDirector: Mira Castell\n\nCast: Jon Aldane, Rhea Voss\n\nCountry: Norway"
                + "\n\nAudio: English, Hindi\n\nSubtitles: 1 available", text(activity, R.id.infoText));
        assertNotNull(((ImageView) activity.findViewById(R.id.posterImage)).getDrawable());
        // Counts laid-out rows, so both stream rows must be bound after loading.
        assertEquals(2, recycler(activity, R.id.streamRecycler).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.streamSection).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.partsSection).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relatedSection).getVisibility());
    }

    @Test
    public void aTitleWithOneStreamHidesTheListsAndPlaysThatStream() {
        DetailsActivity activity = open("/movie/iron-night/");

        // For this title all three sections are hidden, and Play starts its stream directly.
        assertEquals(View.GONE, activity.findViewById(R.id.streamSection).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.partsSection).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.relatedSection).getVisibility());
        activity.findViewById(R.id.playButton).performClick();
        assertTrue(started(activity, PlayerActivity.class).getStringExtra(PlayerActivity.EXTRA_URL).endsWith("/media/sample.mp4"));
    }

    @Test
    public void anUnknownTitleShowsTheErrorAndRetryLoadsAgain() {
        DetailsActivity activity = open("/movie/no-such-title/");
        // The backend does not know this path, so loading ends in the error state with this
        // message.
        assertEquals("This title could not be found.", text(activity, R.id.errorText));

        activity.findViewById(R.id.retryButton).performClick();

        // Retry hides the error and shows progress at once, before any reply is handled.
        assertEquals(View.GONE, activity.findViewById(R.id.errorState).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingProgress).getVisibility());
        // The second load fails the same way: the error returns and the content stays hidden.
        TestBackend.await(() -> activity.findViewById(R.id.errorState).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.contentGroup).getVisibility());
    }

    @Test
    public void playStreamsPartsAndRelatedMoviesOpenTheirScreens() {
        DetailsActivity activity = open(HARBOR);

        // The main Play button starts the HLS stream with the proxy on, passing the detail path,
        // the source id from the intent and the subtitle list.
        activity.findViewById(R.id.playButton).performClick();
        Intent play = started(activity, PlayerActivity.class);
        assertEquals("The Silent Harbor", play.getStringExtra(PlayerActivity.EXTRA_TITLE));
        assertTrue(play.getStringExtra(PlayerActivity.EXTRA_URL).endsWith("/media/hls/index.m3u8"));
        assertEquals("hls", play.getStringExtra(PlayerActivity.EXTRA_TYPE));
        assertTrue(play.getBooleanExtra(PlayerActivity.EXTRA_USE_PROXY, false));
        assertEquals(HARBOR, play.getStringExtra(PlayerActivity.EXTRA_DETAIL_URL));
        assertEquals("server-1", play.getStringExtra(PlayerActivity.EXTRA_SOURCE_ID));
        // The subtitles travel as a Serializable extra, so the cast is unchecked.
        @SuppressWarnings("unchecked")
        List<SubtitleTrack> subtitles = (List<SubtitleTrack>) play.getSerializableExtra(PlayerActivity.EXTRA_SUBTITLES);
        assertEquals("English", subtitles.get(0).label);

        // A stream row plays that row's own stream, here the mp4 clip rather than the HLS default.
        recycler(activity, R.id.streamRecycler).getChildAt(0).performClick();
        assertTrue(started(activity, PlayerActivity.class).getStringExtra(PlayerActivity.EXTRA_URL).endsWith("/media/clip.mp4"));

        // Part 0 is a separate title and opens another details screen; part 1 carries only a
        // stream and goes straight to the player under its own title.
        recycler(activity, R.id.partsRecycler).getChildAt(0).performClick();
        assertEquals("/movie/the-silent-harbor-2/", started(activity, DetailsActivity.class).getStringExtra(DetailsActivity.EXTRA_DETAIL_URL));
        recycler(activity, R.id.partsRecycler).getChildAt(1).performClick();
        Intent part = started(activity, PlayerActivity.class);
        assertEquals("Behind the scenes", part.getStringExtra(PlayerActivity.EXTRA_TITLE));
        assertTrue(part.getStringExtra(PlayerActivity.EXTRA_URL).endsWith("/media/clip.mp4"));

        // Row 1 of the related list leads to the single-stream title used in the second test.
        recycler(activity, R.id.relatedRecycler).getChildAt(1).performClick();
        assertEquals("/movie/iron-night/", started(activity, DetailsActivity.class).getStringExtra(DetailsActivity.EXTRA_DETAIL_URL));
    }

    private static DetailsActivity open(String detailUrl) {
        // The title extra says "From the list", while the test expects the backend's title, which
        // shows the loaded details replace it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra(DetailsActivity.EXTRA_DETAIL_URL, detailUrl)
                .putExtra(DetailsActivity.EXTRA_SOURCE_ID, "server-1")
                .putExtra(DetailsActivity.EXTRA_TITLE, "From the list")
                .putExtra(DetailsActivity.EXTRA_THUMBNAIL, TestBackend.base() + "/media/logo.png");
        // setup() takes the activity through create, start and resume, which starts the load.
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        // Progress turns GONE when loading ends, whether content or the error state is shown.
        TestBackend.await(() -> activity.findViewById(R.id.loadingProgress).getVisibility() == View.GONE);
        return activity;
    }

    private static Intent started(DetailsActivity activity, Class<?> screen) {
        // Each call removes the oldest unread started intent; if none is left, getComponent throws
        // a NullPointerException.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(DetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RecyclerView recycler(DetailsActivity activity, int id) {
        // findViewById is generic, so the return type is inferred as RecyclerView without a cast.
        return activity.findViewById(id);
    }
}
