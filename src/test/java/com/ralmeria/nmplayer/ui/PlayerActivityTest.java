/*
 * Robolectric tests cover PlayerActivity's ExoPlayer setup, its media keys, its fallback when a
 * stream fails, and its saving of watch history, plus WatchHistoryStore's keep-or-drop rules.
 * Setup signs in and loads the server-1 overview through MovieRepository, which stores the
 * playback headers the player later sends. playIntent() then obtains the real play intent by
 * clicking Play on a DetailsActivity. playUntil advances the main looper 100 ms per check, so
 * playback and load retries make progress while the test waits. requestsSeen() asks the backend
 * which requests it has received, keyed by encoded path and query, with the headers sent.
 */
package com.ralmeria.nmplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.ralmeria.nmplayer.R;
import com.ralmeria.nmplayer.TestBackend;
import com.ralmeria.nmplayer.model.MoviePage;
import com.ralmeria.nmplayer.model.WatchHistoryItem;
import com.ralmeria.nmplayer.network.ApiClient;
import com.ralmeria.nmplayer.repo.MovieRepository;
import com.ralmeria.nmplayer.repo.WatchHistoryStore;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * The movie's detail URL; with source server-1 it is also the key used to look up its history
     * entry.
     */
    private static final String HARBOR = "/movie/the-silent-harbor/";
    /**
     * The store the tests save to and read from; it is created after sign-in in setup.
     */
    private WatchHistoryStore history;

    /** Signs in and loads the overview, which stores the source's playback headers, as Home does. */
    @Before
    public void signInAndLoadTheOverview() {
        TestBackend.signIn();
        AtomicBoolean loaded = new AtomicBoolean();
        new MovieRepository(RuntimeEnvironment.getApplication()).overview("server-1", new MovieRepository.Callback<>() {
            @Override public void onSuccess(MoviePage page) { loaded.set(true); }
            // A failed overview load fails setup at once rather than letting the wait time out.
            @Override public void onError(String message) { throw new AssertionError(message); }
        });
        TestBackend.await(loaded::get);
        history = new WatchHistoryStore(RuntimeEnvironment.getApplication());
    }

    @Test
    public void playsHlsThroughTheProxyWithTheStoredHeadersSubtitlesAndMediaKeys() throws Exception {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, playIntent()).setup().get();
        ExoPlayer player = player(activity);
        MediaItem.LocalConfiguration item = player.getCurrentMediaItem().localConfiguration;

        // With the query removed, the URI is the backend's /proxy endpoint. The stream URL,
        // referer and transcode mode travel as query parameters.
        assertEquals(TestBackend.base() + "/proxy", item.uri.buildUpon().clearQuery().build().toString());
        assertEquals(TestBackend.base() + "/media/hls/index.m3u8", item.uri.getQueryParameter("url"));
        assertEquals("https://media.stand-in.test/", item.uri.getQueryParameter("referer"));
        assertEquals("copy", item.uri.getQueryParameter("transcode"));
        // The MIME type is set to M3U8 on the media item.
        assertEquals(MimeTypes.APPLICATION_M3U8, item.mimeType);
        MediaItem.SubtitleConfiguration subtitle = item.subtitleConfigurations.get(0);
        // The subtitle also goes through the proxy: its url parameter holds the VTT address, with
        // language and label set.
        assertEquals(TestBackend.base() + "/media/subs/en.vtt", subtitle.uri.getQueryParameter("url"));
        assertEquals(MimeTypes.TEXT_VTT, subtitle.mimeType);
        assertEquals("en", subtitle.language);
        assertEquals("English", subtitle.label);
        assertEquals("The Silent Harbor", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
        playUntil(player::isPlaying);
        // Once playing, the backend has seen the proxied request carrying the Referer from the
        // stored headers.
        JSONObject sent = requestsSeen().getJSONObject(address(item.uri));
        assertEquals("https://media.stand-in.test/", sent.getString("Referer"));

        // PLAY_PAUSE toggles playWhenReady off and then on again.
        key(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(player.getPlayWhenReady());
        key(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(player.getPlayWhenReady());
        long position = player.getCurrentPosition();
        key(activity, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        // FAST_FORWARD moves the position forward by exactly 10 000 ms.
        assertEquals(position + 10_000, player.getCurrentPosition());
        key(activity, KeyEvent.KEYCODE_MEDIA_REWIND);
        key(activity, KeyEvent.KEYCODE_MEDIA_REWIND);
        // Two REWIND presses from that early position bring playback back to 0.
        assertEquals(0, player.getCurrentPosition());
    }

    @Test
    public void aFailingStreamIsRetriedOnceWithoutTheProxyThenReportsTheFailure() throws Exception {
        // The backend has no such playlist, so every attempt fails.
        String missing = TestBackend.base() + "/media/hls/missing.m3u8";
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, playIntent().putExtra(PlayerActivity.EXTRA_URL, missing)).setup().get();

        TextView error = activity.findViewById(R.id.errorText);
        playUntil(() -> error.getVisibility() == View.VISIBLE);
        assertTrue(error.getText().toString().startsWith("Playback failed\n"));
        // The current item is the raw URL, not the proxy form, which shows the player fell back to
        // a direct load.
        assertEquals(missing, player(activity).getCurrentMediaItem().localConfiguration.uri.toString());
        JSONObject seen = requestsSeen();
        // Both the proxied address built by ApiClient.proxyUrl and the direct path reached the
        // backend.
        assertTrue(seen.has(address(Uri.parse(ApiClient.get(activity).proxyUrl(missing)))));
        assertTrue(seen.has("/media/hls/missing.m3u8"));
    }

    @Test
    public void historySavesWhilePlayingAndOnStopAndTheTitleResumesThere() {
        Intent intent = playIntent();
        ActivityController<PlayerActivity> first = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        ExoPlayer player = player(first.get());

        // The entry appears while playing; at least 10 000 ms must be played first, as the last
        // test shows shorter entries are not kept.
        playUntil(() -> history.find("server-1", HARBOR) != null);
        WatchHistoryItem playing = history.find("server-1", HARBOR);
        assertTrue(player.isPlaying());
        assertTrue(playing.currentTime >= 10_000);
        // The test stream lasts 60 000 ms.
        assertEquals(60_000, playing.duration);
        assertEquals("The Silent Harbor", playing.title);
        key(first.get(), KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        long stoppedAt = player.getCurrentPosition();
        // Pausing and stopping saves the exact position reached after the fast-forward.
        first.pause().stop();
        assertEquals(stoppedAt, history.find("server-1", HARBOR).currentTime);
        // Restarting the same activity resumes at or past the saved position.
        first.restart().resume();
        ExoPlayer back = player(first.get());
        playUntil(back::isPlaying);
        assertTrue(back.getCurrentPosition() >= stoppedAt);
        first.pause().stop();

        // A new activity built from the same intent also resumes from history.
        ExoPlayer resumed = player(Robolectric.buildActivity(PlayerActivity.class, intent).setup().get());
        playUntil(resumed::isPlaying);
        assertTrue(resumed.getCurrentPosition() >= stoppedAt);
    }

    @Test
    public void historyKeepsTitlesWatchedTenSecondsAndDropsNearlyFinishedOnes() {
        // 9 999 ms is under the ten-second minimum, so nothing is stored.
        history.save(watched(9_999, 60_000));
        assertNull(history.find("server-1", HARBOR));
        // A duration of 0 does not stop the entry from being kept.
        history.save(watched(10_000, 0));
        assertEquals(10_000, history.find("server-1", HARBOR).currentTime);
        history.save(watched(20_000, 40_000));
        assertEquals(20_000, history.find("server-1", HARBOR).currentTime);
        // 20 001 of 40 000 ms removes the entry already stored at 20 000, rather than only
        // skipping the save.
        history.save(watched(20_001, 40_000));
        assertNull(history.find("server-1", HARBOR));
    }

    private static WatchHistoryItem watched(long position, long duration) {
        WatchHistoryItem item = new WatchHistoryItem();
        item.detailUrl = HARBOR;
        item.currentTime = position;
        item.duration = duration;
        return item;
    }

    /** The intent that Play on The Silent Harbor's details starts. */
    private static Intent playIntent() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra(DetailsActivity.EXTRA_DETAIL_URL, HARBOR);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, open).setup().get();
        // Waits for the details to finish loading before clicking Play. The started intent is
        // returned without launching the player.
        TestBackend.await(() -> details.findViewById(R.id.contentGroup).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.playButton).performClick();
        return shadowOf(details).getNextStartedActivity();
    }

    /** Waits for the condition while the clock runs, as playback and the player's load retries need. */
    private static void playUntil(BooleanSupplier condition) {
        TestBackend.await(() -> {
            // Each check moves Robolectric's clock forward 100 ms and runs the main-looper tasks
            // that are then due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static ExoPlayer player(PlayerActivity activity) {
        return (ExoPlayer) ((PlayerView) activity.findViewById(R.id.playerView)).getPlayer();
    }

    private static void key(PlayerActivity activity, int code) {
        // Only the ACTION_DOWN event is sent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private static JSONObject requestsSeen() {
        return TestBackend.post("/stub/requests", new JSONObject());
    }

    private static String address(Uri uri) {
        // The encoded path and query together form the key requestsSeen uses.
        return uri.getEncodedPath() + "?" + uri.getEncodedQuery();
    }
}
