/*
 * Each open or play method fills an intent from a model object and starts it right away on the
 * given context. The details screen gets the same six fields whether it is reached from a search
 * result or from a history entry. The player always gets its title, URL and stream type from
 * basePlayer, and the other extras depend on the content: catalog streams carry their details and
 * subtitles with the proxy flag true, while live channels and local files set it false and carry
 * no detail fields.
 */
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
 * Builds and starts the intents for the details and player screens, under the extra keys those
 * activities define.
 */
public final class Navigation {

    private Navigation() {
        // Utility class.
    }

    public static void openMovie(@NonNull Context context, @NonNull Movie movie) {
        context.startActivity(new Intent(context, DetailsActivity.class)
                .putExtra(DetailsActivity.EXTRA_DETAIL_URL, movie.detailUrl)
                .putExtra(DetailsActivity.EXTRA_SOURCE_ID, movie.sourceId)
                .putExtra(DetailsActivity.EXTRA_TITLE, movie.title)
                .putExtra(DetailsActivity.EXTRA_THUMBNAIL, movie.thumbnail)
                .putExtra(DetailsActivity.EXTRA_YEAR, movie.year)
                .putExtra(DetailsActivity.EXTRA_QUALITY, movie.quality));
    }

    /**
     * Sends the same six extras as openMovie, taken from the history entry.
     */
    public static void openHistory(@NonNull Context context, @NonNull WatchHistoryItem item) {
        context.startActivity(new Intent(context, DetailsActivity.class)
                .putExtra(DetailsActivity.EXTRA_DETAIL_URL, item.detailUrl)
                .putExtra(DetailsActivity.EXTRA_SOURCE_ID, item.sourceId)
                .putExtra(DetailsActivity.EXTRA_TITLE, item.title)
                .putExtra(DetailsActivity.EXTRA_THUMBNAIL, item.thumbnail)
                .putExtra(DetailsActivity.EXTRA_YEAR, item.year)
                .putExtra(DetailsActivity.EXTRA_QUALITY, item.quality));
    }

    /**
     * The chosen stream's label goes out as EXTRA_SUBTITLE, and the subtitles are copied into a
     * new ArrayList so the intent carries its own list.
     */
    public static void playMovie(@NonNull Context context, @NonNull MovieDetail detail, @NonNull StreamOption stream) {
        context.startActivity(basePlayer(context, detail.title, stream.url, stream.type)
                .putExtra(PlayerActivity.EXTRA_USE_PROXY, true)
                .putExtra(PlayerActivity.EXTRA_DETAIL_URL, detail.detailUrl)
                .putExtra(PlayerActivity.EXTRA_SOURCE_ID, detail.sourceId)
                .putExtra(PlayerActivity.EXTRA_THUMBNAIL, detail.thumbnail)
                .putExtra(PlayerActivity.EXTRA_YEAR, detail.year)
                .putExtra(PlayerActivity.EXTRA_QUALITY, detail.quality)
                .putExtra(PlayerActivity.EXTRA_SUBTITLE, stream.label)
                .putExtra(PlayerActivity.EXTRA_SUBTITLES, new ArrayList<>(detail.subtitles)));
    }

    /**
     * Plays one part with its own title, URL and type. Unlike playMovie, it sends no
     * EXTRA_SUBTITLE.
     */
    public static void playPart(@NonNull Context context, @NonNull MovieDetail detail, @NonNull String title, @NonNull String url, @NonNull String type) {
        context.startActivity(basePlayer(context, title, url, type)
                .putExtra(PlayerActivity.EXTRA_USE_PROXY, true)
                .putExtra(PlayerActivity.EXTRA_DETAIL_URL, detail.detailUrl)
                .putExtra(PlayerActivity.EXTRA_SOURCE_ID, detail.sourceId)
                .putExtra(PlayerActivity.EXTRA_THUMBNAIL, detail.thumbnail)
                .putExtra(PlayerActivity.EXTRA_YEAR, detail.year)
                .putExtra(PlayerActivity.EXTRA_QUALITY, detail.quality)
                .putExtra(PlayerActivity.EXTRA_SUBTITLES, new ArrayList<>(detail.subtitles)));
    }

    /**
     * Channels are always typed as HLS and played without the proxy, and the channel group fills
     * the EXTRA_SUBTITLE slot.
     */
    public static void playChannel(@NonNull Context context, @NonNull IptvChannel channel) {
        context.startActivity(basePlayer(context, channel.name, channel.url, "hls")
                .putExtra(PlayerActivity.EXTRA_USE_PROXY, false)
                .putExtra(PlayerActivity.EXTRA_SUBTITLE, channel.group));
    }

    /**
     * Local URIs are always typed as mp4 and played without the proxy.
     */
    public static void playLocal(@NonNull Context context, @NonNull String title, @NonNull String uri) {
        context.startActivity(basePlayer(context, title, uri, "mp4")
                .putExtra(PlayerActivity.EXTRA_USE_PROXY, false));
    }

    /**
     * Every player intent starts from these three extras, and callers add the rest.
     */
    @NonNull
    private static Intent basePlayer(@NonNull Context context, @NonNull String title, @NonNull String url, @NonNull String type) {
        return new Intent(context, PlayerActivity.class)
                .putExtra(PlayerActivity.EXTRA_TITLE, title)
                .putExtra(PlayerActivity.EXTRA_URL, url)
                .putExtra(PlayerActivity.EXTRA_TYPE, type);
    }
}
