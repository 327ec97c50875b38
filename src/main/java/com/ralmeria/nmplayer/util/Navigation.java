package com.ralmeria.nmplayer.util;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.ralmeria.nmplayer.model.IptvChannel;
import com.ralmeria.nmplayer.model.Movie;
import com.ralmeria.nmplayer.model.MovieDetail;
import com.ralmeria.nmplayer.model.StreamOption;
import com.ralmeria.nmplayer.model.WatchHistoryItem;
import com.ralmeria.nmplayer.ui.DetailsActivity;
import com.ralmeria.nmplayer.ui.PlayerActivity;

import java.util.ArrayList;

/**
 * Builds and starts the intents for the details and player screens; the extra keys here must match
 * the ones those activities read.
 */
public final class Navigation {

    private Navigation() {
        // Utility class.
    }

    /**
     * Movie and history items pass the same extras, so both open details the same way.
     */
    public static void openMovie(@NonNull Context context, @NonNull Movie movie) {
        context.startActivity(new Intent(context, DetailsActivity.class)
                .putExtra("detail_url", movie.detailUrl)
                .putExtra("source_id", movie.sourceId)
                .putExtra("title", movie.title)
                .putExtra("thumbnail", movie.thumbnail)
                .putExtra("year", movie.year)
                .putExtra("quality", movie.quality));
    }

    public static void openHistory(@NonNull Context context, @NonNull WatchHistoryItem item) {
        context.startActivity(new Intent(context, DetailsActivity.class)
                .putExtra("detail_url", item.detailUrl)
                .putExtra("source_id", item.sourceId)
                .putExtra("title", item.title)
                .putExtra("thumbnail", item.thumbnail)
                .putExtra("year", item.year)
                .putExtra("quality", item.quality));
    }

    public static void playMovie(@NonNull Context context, @NonNull MovieDetail detail, @NonNull StreamOption stream) {
        // Source streams go through the proxy and carry detail info and subtitles; the list is
        // copied into an ArrayList because the intent extra needs a Serializable list.
        context.startActivity(basePlayer(context, detail.title, stream.url, stream.type)
                .putExtra("use_proxy", true)
                .putExtra("detail_url", detail.detailUrl)
                .putExtra("source_id", detail.sourceId)
                .putExtra("thumbnail", detail.thumbnail)
                .putExtra("year", detail.year)
                .putExtra("quality", detail.quality)
                .putExtra("subtitle", stream.label)
                .putExtra("subtitles", new ArrayList<>(detail.subtitles)));
    }

    /**
     * Like playMovie, but the caller gives the title and URL of one part, and no subtitle label is
     * passed.
     */
    public static void playPart(@NonNull Context context, @NonNull MovieDetail detail, @NonNull String title, @NonNull String url, @NonNull String type) {
        context.startActivity(basePlayer(context, title, url, type)
                .putExtra("use_proxy", true)
                .putExtra("detail_url", detail.detailUrl)
                .putExtra("source_id", detail.sourceId)
                .putExtra("thumbnail", detail.thumbnail)
                .putExtra("year", detail.year)
                .putExtra("quality", detail.quality)
                .putExtra("subtitles", new ArrayList<>(detail.subtitles)));
    }

    public static void playChannel(@NonNull Context context, @NonNull IptvChannel channel) {
        // IPTV channels always play as HLS without the proxy, and the group is shown as the
        // subtitle.
        context.startActivity(basePlayer(context, channel.name, channel.url, "hls")
                .putExtra("use_proxy", false)
                .putExtra("subtitle", channel.group));
    }

    public static void playLocal(@NonNull Context context, @NonNull String title, @NonNull String uri) {
        // Local files play as mp4 without the proxy.
        context.startActivity(basePlayer(context, title, uri, "mp4")
                .putExtra("use_proxy", false));
    }

    @NonNull
    private static Intent basePlayer(@NonNull Context context, @NonNull String title, @NonNull String url, @NonNull String type) {
        return new Intent(context, PlayerActivity.class)
                .putExtra("title", title)
                .putExtra("url", url)
                .putExtra("type", type);
    }
}
