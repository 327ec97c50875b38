/*
 * Shows one movie's details and lets the user play it, download it, open one of its parts or open
 * a related movie. onCreate reads the detail URL and source id from the launching intent, wires
 * the views and three list adapters, then calls load. load fetches a MovieDetail from
 * MovieRepository; on success the result is stored in `detail` and render fills the screen. The
 * play and download buttons both use the stream bestStream picks, and the play, part and download
 * handlers read the shared `detail` field. A download goes from a quality dialog to
 * createDownload, then into DownloadStore, then to DownloadService.
 */
package com.ralmeria.nmplayer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralmeria.nmplayer.R;
import com.ralmeria.nmplayer.adapter.MovieAdapter;
import com.ralmeria.nmplayer.adapter.PartAdapter;
import com.ralmeria.nmplayer.adapter.QualityAdapter;
import com.ralmeria.nmplayer.adapter.StreamAdapter;
import com.ralmeria.nmplayer.model.DownloadItem;
import com.ralmeria.nmplayer.model.MovieDetail;
import com.ralmeria.nmplayer.model.PartItem;
import com.ralmeria.nmplayer.model.QualityOption;
import com.ralmeria.nmplayer.model.StreamOption;
import com.ralmeria.nmplayer.repo.DownloadStore;
import com.ralmeria.nmplayer.repo.MovieRepository;
import com.ralmeria.nmplayer.service.DownloadService;
import com.ralmeria.nmplayer.util.Navigation;
import com.ralmeria.nmplayer.util.UiUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class DetailsActivity extends AppCompatActivity {
    public static final String EXTRA_DETAIL_URL = "detail_url";
    public static final String EXTRA_SOURCE_ID = "source_id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_THUMBNAIL = "thumbnail";
    public static final String EXTRA_YEAR = "year";
    public static final String EXTRA_QUALITY = "quality";

    private MovieRepository repository;
    private ProgressBar loading;
    private View content;
    private View errorState;
    private TextView error;
    private TextView toolbarTitle;
    private TextView title;
    private TextView meta;
    private TextView description;
    private TextView info;
    private ImageView poster;
    private View playButton;
    private View downloadButton;
    private View streamSection;
    private View partsSection;
    private View relatedSection;
    private StreamAdapter streamAdapter;
    private PartAdapter partAdapter;
    private MovieAdapter relatedAdapter;
    private MovieDetail detail;
    private String detailUrl;
    private String sourceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        repository = new MovieRepository(this);
        // A missing or empty detail URL becomes "", and a missing source id becomes "server-1", so
        // later code never gets a null from these extras.
        detailUrl = value(getIntent().getStringExtra(EXTRA_DETAIL_URL), "");
        sourceId = value(getIntent().getStringExtra(EXTRA_SOURCE_ID), "server-1");
        loading = findViewById(R.id.loadingProgress);
        content = findViewById(R.id.contentGroup);
        errorState = findViewById(R.id.errorState);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        title = findViewById(R.id.titleText);
        meta = findViewById(R.id.metaText);
        description = findViewById(R.id.descriptionText);
        info = findViewById(R.id.infoText);
        error = findViewById(R.id.errorText);
        poster = findViewById(R.id.posterImage);
        playButton = findViewById(R.id.playButton);
        downloadButton = findViewById(R.id.downloadButton);
        streamSection = findViewById(R.id.streamSection);
        partsSection = findViewById(R.id.partsSection);
        relatedSection = findViewById(R.id.relatedSection);
        findViewById(R.id.backButton).setOnClickListener(view -> finish());
        findViewById(R.id.retryButton).setOnClickListener(view -> load());
        // Tapping a row in the stream list plays that exact stream and skips bestStream, which
        // lets the user pick a stream other than the preferred one.
        streamAdapter = new StreamAdapter(this::play);
        RecyclerView streams = findViewById(R.id.streamRecycler);
        streams.setLayoutManager(new LinearLayoutManager(this));
        streams.setAdapter(streamAdapter);
        partAdapter = new PartAdapter(this::openPart);
        RecyclerView parts = findViewById(R.id.partsRecycler);
        // Parts and related movies use separate span counts from UiUtils, so the two grids can
        // have different column counts.
        parts.setLayoutManager(new GridLayoutManager(this, UiUtils.collectionSpanCount(this)));
        parts.setAdapter(partAdapter);
        relatedAdapter = new MovieAdapter(item -> Navigation.openMovie(this, item));
        RecyclerView related = findViewById(R.id.relatedRecycler);
        related.setLayoutManager(new GridLayoutManager(this, UiUtils.movieSpanCount(this)));
        related.setAdapter(relatedAdapter);
        playButton.setOnClickListener(view -> {
            // bestStream returns null while `detail` is unset or has no usable stream, so a tap at
            // that point shows the toast instead of failing.
            StreamOption stream = bestStream();
            if (stream != null) play(stream);
            else Toast.makeText(this, "No playable stream was returned.", Toast.LENGTH_LONG).show();
        });
        downloadButton.setOnClickListener(view -> {
            StreamOption stream = bestStream();
            if (stream != null) showQualities(stream);
            else Toast.makeText(this, "No downloadable stream was returned.", Toast.LENGTH_LONG).show();
        });
        // The intent title is shown until render replaces it with the loaded title; "Movie
        // Details" is used when the extra is missing or empty.
        toolbarTitle.setText(value(getIntent().getStringExtra(EXTRA_TITLE), "Movie Details"));
        load();
    }

    /**
     * Shows only the spinner, hiding both content and the error panel, so a retry from the error
     * state starts from a clean screen; the retry button calls this again.
     */
    private void load() {
        loading.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        errorState.setVisibility(View.GONE);
        repository.details(sourceId, detailUrl, new MovieRepository.Callback<MovieDetail>() {
            // `detail` must be set before render, because render, bestStream and every click
            // handler read the field rather than a parameter.
            @Override public void onSuccess(MovieDetail value) { detail = value; render(); }
            @Override public void onError(String message) {
                // On failure the content stays hidden and only the error panel with the
                // repository's message is shown.
                loading.setVisibility(View.GONE);
                errorState.setVisibility(View.VISIBLE);
                error.setText(message);
            }
        });
    }

    private void render() {
        loading.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        toolbarTitle.setText(detail.title);
        title.setText(detail.title);
        meta.setText(meta(detail));
        // An empty description is replaced with a fixed placeholder sentence.
        description.setText(detail.description.isEmpty() ? "No description available." : detail.description);
        // When the loaded thumbnail is empty, the thumbnail passed in the intent is used instead;
        // the fallback drawable covers both the loading phase and a failed load.
        Glide.with(this).load(detail.thumbnail.isEmpty() ? getIntent().getStringExtra(EXTRA_THUMBNAIL) : detail.thumbnail)
                .centerCrop()
                .placeholder(R.drawable.bg_poster_fallback)
                .error(R.drawable.bg_poster_fallback)
                .into(poster);
        info.setText(detailInfo(detail));
        streamAdapter.submit(detail.streams);
        partAdapter.submit(detail.parts);
        relatedAdapter.submit(detail.relatedMovies);
        // The stream list appears only with two or more streams; with exactly one, the play button
        // already covers it, so the section stays hidden.
        streamSection.setVisibility(detail.streams.size() > 1 ? View.VISIBLE : View.GONE);
        partsSection.setVisibility(detail.parts.isEmpty() ? View.GONE : View.VISIBLE);
        relatedSection.setVisibility(detail.relatedMovies.isEmpty() ? View.GONE : View.VISIBLE);
        // Play and download are enabled together, because both depend on the same bestStream
        // result; focus moves to the play button only when it can be used.
        boolean playable = bestStream() != null;
        playButton.setEnabled(playable);
        downloadButton.setEnabled(playable);
        if (playable) playButton.requestFocus();
    }

    // Prefers a playable HLS stream, otherwise the first playable stream with a URL.
    private StreamOption bestStream() {
        if (detail == null) return null;
        for (StreamOption option : detail.streams) {
            // A stream counts as HLS if its type is "hls" in any case or its URL contains ".m3u8".
            // Example: for [playable MP4, playable HLS], this first pass returns the HLS entry,
            // and the second pass would return the MP4 only if no HLS entry qualified. Locale.US
            // keeps the lowercasing independent of the device language.
            if (option.playable && !option.url.isEmpty() && ("hls".equalsIgnoreCase(option.type) || option.url.toLowerCase(Locale.US).contains(".m3u8"))) return option;
        }
        // Both passes require a non-empty URL, so a playable HLS entry with an empty URL is never
        // chosen.
        for (StreamOption option : detail.streams) if (option.playable && !option.url.isEmpty()) return option;
        // Null means no stream is both playable and has a URL; render uses this to disable both
        // buttons.
        return null;
    }

    /**
     * The whole detail is passed along with the chosen stream, not just its URL.
     */
    private void play(StreamOption stream) { Navigation.playMovie(this, detail, stream); }

    /**
     * A part with its own detail URL opens a new details screen on the same source, with this
     * movie's thumbnail as the poster fallback. A part with only a stream URL plays directly, and
     * a part with neither does nothing.
     */
    private void openPart(PartItem part) {
        if (!part.detailUrl.isEmpty()) {
            startActivity(new Intent(this, DetailsActivity.class)
                    .putExtra(EXTRA_DETAIL_URL, part.detailUrl)
                    .putExtra(EXTRA_SOURCE_ID, sourceId)
                    .putExtra(EXTRA_TITLE, part.title)
                    .putExtra(EXTRA_THUMBNAIL, detail.thumbnail));
        } else if (!part.streamUrl.isEmpty()) {
            Navigation.playPart(this, detail, part.title, part.streamUrl, part.type);
        }
    }

    /**
     * The dialog opens at once with a spinner while the qualities load in the background.
     */
    private void showQualities(StreamOption stream) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_quality, null, false);
        ProgressBar progress = view.findViewById(R.id.loadingProgress);
        TextView errorText = view.findViewById(R.id.errorText);
        RecyclerView recycler = view.findViewById(R.id.qualityRecycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // The one-element array lets the adapter's click lambda reach the dialog, which is only
        // created after the adapter; the null check covers a click before that assignment.
        AlertDialog[] dialogHolder = new AlertDialog[1];
        QualityAdapter adapter = new QualityAdapter(option -> { if (dialogHolder[0] != null) dialogHolder[0].dismiss(); startDownload(stream, option); });
        recycler.setAdapter(adapter);
        dialogHolder[0] = new MaterialAlertDialogBuilder(this).setTitle("Download Options")
                .setView(view).setNegativeButton("Cancel", null).create();
        dialogHolder[0].show();
        // Qualities are requested for the chosen stream's URL; both outcomes hide the spinner, and
        // only the error path shows text.
        repository.qualities(stream.url, new MovieRepository.Callback<List<QualityOption>>() {
            @Override public void onSuccess(List<QualityOption> value) { progress.setVisibility(View.GONE); adapter.submit(value); }
            @Override public void onError(String message) { progress.setVisibility(View.GONE); errorText.setVisibility(View.VISIBLE); errorText.setText(message); }
        });
    }

    private void startDownload(StreamOption stream, QualityOption selectedQuality) {
        Toast.makeText(this, "Preparing download…", Toast.LENGTH_SHORT).show();
        // The download is built from the chosen quality's id plus this movie's title and
        // thumbnail.
        repository.createDownload(stream.url, selectedQuality.id, detail.title, detail.thumbnail,
                new MovieRepository.Callback<DownloadItem>() {
                    @Override public void onSuccess(DownloadItem value) {
                        // The item is saved to the store before the service starts, so download
                        // screens that read the store can already list it.
                        new DownloadStore(DetailsActivity.this).upsert(value);
                        DownloadService.start(DetailsActivity.this, value);
                        Toast.makeText(DetailsActivity.this, "Download started", Toast.LENGTH_SHORT).show();
                    }
                    @Override public void onError(String message) { Toast.makeText(DetailsActivity.this, message, Toast.LENGTH_LONG).show(); }
                });
    }

    /**
     * Joins the non-empty parts with a bullet separator, and duration text wins over minutes.
     * Example: rating "7.5", year "2020", empty duration, 120 minutes and quality "HD" give "★ 7.5
     * •  2020  •  120 min  •  HD"; if every part is empty, the result is an empty string.
     */
    private static String meta(MovieDetail detail) {
        List<String> values = new ArrayList<>();
        if (!detail.imdbRating.isEmpty()) values.add("★ " + detail.imdbRating);
        if (!detail.year.isEmpty()) values.add(detail.year);
        if (!detail.duration.isEmpty()) values.add(detail.duration);
        else if (detail.durationMinutes > 0) values.add(detail.durationMinutes + " min");
        if (!detail.quality.isEmpty()) values.add(detail.quality);
        return TextUtils.join("  •  ", values);
    }

    /**
     * Rows are separated by a blank line. Cast uses the actors list unless it is empty, and
     * subtitles appear only as a count, for example "Subtitles: 3 available". If no rows qualify,
     * a fixed fallback sentence is returned.
     */
    private static String detailInfo(MovieDetail detail) {
        List<String> rows = new ArrayList<>();
        add(rows, "Genres", detail.genres);
        add(rows, "Director", detail.directors);
        add(rows, "Cast", !detail.actors.isEmpty() ? detail.actors : detail.cast);
        add(rows, "Country", detail.countries);
        add(rows, "Audio", detail.audioTracks);
        if (!detail.subtitles.isEmpty()) rows.add("Subtitles: " + detail.subtitles.size() + " available");
        return rows.isEmpty() ? "Additional information is not available." : TextUtils.join("\n\n", rows);
    }

    private static void add(List<String> rows, String name, List<String> values) {
        // A null or empty list adds no row, so labels never appear without values.
        if (values != null && !values.isEmpty()) rows.add(name + ": " + TextUtils.join(", ", values));
    }

    /**
     * Treats null and empty the same way, returning the fallback for both.
     */
    private static String value(String value, String fallback) { return value == null || value.isEmpty() ? fallback : value; }
}
