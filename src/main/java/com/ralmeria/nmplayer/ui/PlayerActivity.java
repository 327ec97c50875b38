/*
 * Plays a single stream, named in the launching intent, with ExoPlayer, and keeps the viewer's
 * position in watch history. onCreate reads the extras and loads or creates the history entry,
 * then calls initialize to build the player. initialize runs again in two cases: once without the
 * proxy after a playback error, and from onStart after onStop has released the player. resumeAt
 * carries the position across these rebuilds, and the first ready state uses it up. triedDirect is
 * shared by the error listener and onStart, so the activity does not go back to the proxy once it
 * has fallen back.
 */
package com.ralmeria.nmplayer.ui;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;

import com.ralmeria.nmplayer.R;
import com.ralmeria.nmplayer.model.SubtitleTrack;
import com.ralmeria.nmplayer.model.WatchHistoryItem;
import com.ralmeria.nmplayer.network.ApiClient;
import com.ralmeria.nmplayer.repo.WatchHistoryStore;
import com.ralmeria.nmplayer.util.UiUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PlayerActivity extends AppCompatActivity {
    /**
     * Missing string extras become "" through value(), and EXTRA_SUBTITLES is read as a
     * Serializable ArrayList of SubtitleTrack.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUBTITLE = "subtitle";
    public static final String EXTRA_THUMBNAIL = "thumbnail";
    public static final String EXTRA_YEAR = "year";
    public static final String EXTRA_QUALITY = "quality";
    public static final String EXTRA_DETAIL_URL = "detail_url";
    public static final String EXTRA_SOURCE_ID = "source_id";
    public static final String EXTRA_USE_PROXY = "use_proxy";
    public static final String EXTRA_SUBTITLES = "subtitles";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerView playerView;
    private ProgressBar loading;
    private TextView error;
    private TextView title;
    private TextView subtitle;
    private ExoPlayer player;
    private WatchHistoryStore history;
    private WatchHistoryItem historyItem;
    /**
     * Position in ms to seek to on the next ready state; it is set from history, raised in onStop
     * and reset to 0 once the seek is issued.
     */
    private long resumeAt;
    private String originalUrl;
    private String type;
    private boolean useProxy;
    /**
     * Once set, it stays true for the life of the activity, so the fallback happens at most once
     * and later rebuilds go direct.
     */
    private boolean triedDirect;

    /**
     * Reposts itself every 5000 ms. It is posted in onStart and removed in onStop, so it only runs
     * while the activity is visible. The player is released in onStop and built again in onStart,
     * resuming where it stopped.
     */
    private final Runnable saver = new Runnable() {
        @Override public void run() {
            saveProgress();
            handler.postDelayed(this, 5000);
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on during playback, and non-TV devices are held in landscape.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!UiUtils.isTelevision(this)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_player);
        hideSystemUi();

        playerView = findViewById(R.id.playerView);
        loading = findViewById(R.id.loadingProgress);
        error = findViewById(R.id.errorText);
        title = findViewById(R.id.titleText);
        subtitle = findViewById(R.id.subtitleText);
        findViewById(R.id.backButton).setOnClickListener(v -> finish());

        // The unproxied URL is kept so that the direct retry and the HLS check can use it whatever
        // the proxy setting is.
        originalUrl = value(EXTRA_URL);
        type = value(EXTRA_TYPE);
        useProxy = getIntent().getBooleanExtra(EXTRA_USE_PROXY, false);
        title.setText(value(EXTRA_TITLE).isEmpty() ? "Playback" : value(EXTRA_TITLE));
        subtitle.setText(value(EXTRA_SUBTITLE).isEmpty() ? "NM Player" : value(EXTRA_SUBTITLE));

        history = new WatchHistoryStore(this);
        // This must come before initialize so that resumeAt holds the stored position before the
        // first ready state.
        prepareHistory();
        initialize(useProxy);
    }

    private void initialize(boolean proxy) {
        // Each call starts from a new player, and any previous one is detached and released first.
        releasePlayer();
        error.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        // Connections time out after 20 s and reads after 60 s, and cross-protocol redirects such
        // as http to https are followed.
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                .setAllowCrossProtocolRedirects(true)
                .setConnectTimeoutMs(20_000)
                .setReadTimeoutMs(60_000)
                .setUserAgent("NMPlayerNative/2.0 (Android)");
        Map<String, String> playbackHeaders = ApiClient.get(this).playbackRequestHeaders();
        // The API client's headers become default request properties for every HTTP request this
        // player makes.
        if (!playbackHeaders.isEmpty()) http.setDefaultRequestProperties(playbackHeaders);
        DefaultDataSource.Factory factory = new DefaultDataSource.Factory(this, http);
        player = new ExoPlayer.Builder(this)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(factory))
                .build();
        playerView.setPlayer(player);
        player.addListener(new Player.Listener() {
            @Override public void onPlaybackStateChanged(int state) {
                // The spinner shows only while buffering and is hidden for the ready, idle and
                // ended states.
                loading.setVisibility(state == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
                // STATE_READY also fires after every seek. The check that the position is under 5
                // s stops this from looping. The resume point is taken before the saver
                // overwrites historyItem.currentTime, and on stop from the player's position unless
                // one is still waiting; it is used only on the first ready after a start, and only
                // when more than 10 s had been watched.
                if (state == Player.STATE_READY && resumeAt > 10_000 && player.getCurrentPosition() < 5_000) {
                    player.seekTo(resumeAt);
                    resumeAt = 0;
                }
            }
            @Override public void onPlayerError(@NonNull PlaybackException playbackError) {
                // Retry once without the proxy before reporting the failure.
                if (proxy && !triedDirect) {
                    triedDirect = true;
                    initialize(false);
                    return;
                }
                loading.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
                error.setText("Playback failed\n" + (playbackError.getMessage() == null ? "This stream is currently unavailable." : playbackError.getMessage()));
            }
        });
        // The same choice of proxy applies to the subtitle URLs further down.
        String source = proxy ? ApiClient.get(this).proxyUrl(originalUrl) : originalUrl;
        MediaItem.Builder builder = new MediaItem.Builder().setUri(Uri.parse(source));
        // The HLS MIME type is forced when the type extra says hls or the raw URL contains
        // ".m3u8"; otherwise no MIME type is set.
        if ("hls".equalsIgnoreCase(type) || originalUrl.toLowerCase(Locale.US).contains(".m3u8")) {
            builder.setMimeType(MimeTypes.APPLICATION_M3U8);
        }
        List<MediaItem.SubtitleConfiguration> subtitles = subtitleConfigurations(proxy);
        if (!subtitles.isEmpty()) builder.setSubtitleConfigurations(subtitles);
        player.setMediaItem(builder.build());
        player.prepare();
        // Playback starts as soon as the player is ready, and the focus request sends key events
        // to the player view.
        player.setPlayWhenReady(true);
        playerView.requestFocus();
    }

    /**
     * Returns an empty list when the extra is missing or is not an ArrayList, and skips any
     * element that is not a SubtitleTrack.
     */
    private List<MediaItem.SubtitleConfiguration> subtitleConfigurations(boolean proxy) {
        List<MediaItem.SubtitleConfiguration> tracks = new ArrayList<>();
        Serializable raw = getIntent().getSerializableExtra(EXTRA_SUBTITLES);
        if (!(raw instanceof ArrayList<?>)) return tracks;
        for (Object object : (ArrayList<?>) raw) {
            if (!(object instanceof SubtitleTrack)) continue;
            SubtitleTrack sub = (SubtitleTrack) object;
            String url = proxy ? ApiClient.get(this).proxyUrl(sub.url) : sub.url;
            // The format is checked as given and the URL after lowercasing; for example, format
            // "srt" with URL ".../a.VTT" still gives VTT, and anything else is treated as SubRip.
            String mime = sub.format.contains("vtt") || sub.url.toLowerCase().contains(".vtt")
                    ? MimeTypes.TEXT_VTT : MimeTypes.APPLICATION_SUBRIP;
            tracks.add(new MediaItem.SubtitleConfiguration.Builder(Uri.parse(url))
                    .setMimeType(mime)
                    .setLanguage(sub.language)
                    .setLabel(sub.label)
                    .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                    .build());
        }
        return tracks;
    }

    /**
     * With no detail URL, historyItem stays null, so saveProgress never writes and resumeAt stays
     * 0.
     */
    private void prepareHistory() {
        String detailUrl = value(EXTRA_DETAIL_URL);
        if (detailUrl.isEmpty()) return;
        String sourceId = value(EXTRA_SOURCE_ID);
        // If an entry with this source id and detail URL exists, its stored metadata and position
        // are reused.
        historyItem = history.find(sourceId, detailUrl);
        if (historyItem == null) {
            historyItem = new WatchHistoryItem();
            historyItem.detailUrl = detailUrl;
            // A new entry with an empty source id is stored as "server-1", and its id is built
            // from that value.
            historyItem.sourceId = sourceId.isEmpty() ? "server-1" : sourceId;
            historyItem.title = value(EXTRA_TITLE);
            historyItem.thumbnail = value(EXTRA_THUMBNAIL);
            historyItem.year = value(EXTRA_YEAR);
            historyItem.quality = value(EXTRA_QUALITY);
            historyItem.id = WatchHistoryStore.id(historyItem.sourceId, detailUrl);
        }
        resumeAt = historyItem.currentTime;
    }

    /**
     * Does nothing without a player or a history entry; an unknown duration (C.TIME_UNSET) is
     * saved as 0.
     */
    private void saveProgress() {
        if (player == null || historyItem == null) return;
        long duration = player.getDuration();
        if (duration == C.TIME_UNSET) duration = 0;
        historyItem.currentTime = player.getCurrentPosition();
        historyItem.duration = duration;
        history.save(historyItem);
    }

    @Override protected void onResume() { super.onResume(); hideSystemUi(); }
    /**
     * On the first start the player from onCreate already exists, so only the saver is posted;
     * after a stop, the player is rebuilt with the proxy only if the proxy was requested and the
     * fallback has not happened.
     */
    @Override protected void onStart() { super.onStart(); if (player == null) initialize(useProxy && !triedDirect); handler.post(saver); }
    /**
     * Progress is saved before the release because saveProgress reads the player; taking the max
     * keeps a pending 300 s resume when the stop comes at 2 s.
     */
    @Override protected void onStop() { saveProgress(); handler.removeCallbacks(saver); if (player != null) resumeAt = Math.max(resumeAt, player.getCurrentPosition()); releasePlayer(); super.onStop(); }

    /**
     * The view is detached before the player is released.
     */
    private void releasePlayer() {
        if (player != null) {
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
    }

    /**
     * Only ACTION_DOWN is handled, and the handled media keys are consumed by returning true;
     * rewind stops at 0, while fast forward adds 10 s with no upper bound here.
     */
    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && player != null) {
            int key = event.getKeyCode();
            if (key == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || key == KeyEvent.KEYCODE_HEADSETHOOK) {
                if (player.isPlaying()) player.pause(); else player.play();
                return true;
            }
            if (key == KeyEvent.KEYCODE_MEDIA_REWIND) { player.seekTo(Math.max(0, player.getCurrentPosition() - 10_000)); return true; }
            if (key == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) { player.seekTo(player.getCurrentPosition() + 10_000); return true; }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Called again in onResume because the bars can come back while the activity is away. API 30+
     * uses the insets controller, where a swipe shows the bars for a moment, and older versions
     * use the immersive-sticky flags.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Turns a missing extra into "" so that callers can use isEmpty() without a null check.
     */
    private String value(String key) { String value = getIntent().getStringExtra(key); return value == null ? "" : value; }
}
