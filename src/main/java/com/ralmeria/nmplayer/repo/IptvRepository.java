/*
 * Supplies live TV channel lists for a playlist id. The custom id returns a fixed built-in list;
 * any other id fetches an M3U playlist as text from AppConfig.IPTV_BASE and parses it into
 * IptvChannel objects. parseM3u pairs each #EXTINF metadata line with the next non-comment URL
 * line, and parseEntry extracts the name and quoted attributes. categories builds an ordered group
 * list headed by "All Categories".
 */
package com.ralmeria.nmplayer.repo;

import android.content.Context;
import android.net.Uri;

import com.ralmeria.nmplayer.data.AppConfig;
import com.ralmeria.nmplayer.model.IptvChannel;
import com.ralmeria.nmplayer.network.ApiClient;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IptvRepository {
    public interface Callback {
        void onSuccess(List<IptvChannel> channels);
        void onError(String message);
    }

    public static final String PLAYLIST_BANGLADESH = "bangladesh";
    public static final String PLAYLIST_CATEGORY = "category";
    public static final String PLAYLIST_CUSTOM = "custom";

    /**
     * Matches key="value" pairs in an #EXTINF line; group-title="News" yields key group-title and
     * value News. Values cannot contain quotes.
     */
    private static final Pattern ATTRIBUTE =
            Pattern.compile("([A-Za-z0-9_-]+)=\"([^\"]*)\"");

    private final ApiClient api;

    public IptvRepository(Context context) {
        api = ApiClient.get(context);
    }

    /**
     * The custom list is delivered synchronously on the caller's thread; the other ids call back
     * through ApiClient.
     */
    public void load(String playlistId, Callback callback) {
        if (PLAYLIST_CUSTOM.equals(playlistId)) {
            callback.onSuccess(customChannels());
            return;
        }
        // Any id other than custom or category, including unknown ones, loads the country
        // playlist.
        String url = PLAYLIST_CATEGORY.equals(playlistId)
                ? AppConfig.IPTV_BASE + "/index.category.m3u"
                : AppConfig.IPTV_BASE + "/countries/bd.m3u";
        api.getText(url, new ApiClient.Callback<String>() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess(parseM3u(data));
            }

            @Override
            public void onError(ApiClient.ApiException exception) {
                callback.onError(exception.getMessage());
            }
        });
    }

    public List<IptvChannel> parseM3u(String text) {
        List<IptvChannel> channels = new ArrayList<>();
        if (text == null) return channels;
        // Carriage returns are removed so CRLF files split into the same lines as LF files.
        String[] lines = text.replace("\r", "").split("\n");
        String pending = null;
        for (String rawLine : lines) {
            String line = rawLine.trim();
            if (line.startsWith("#EXTINF")) {
                pending = line;
                continue;
            }
            // A URL line is used only after an #EXTINF line, with blank and comment lines between
            // them skipped. A second #EXTINF before any URL replaces the first.
            if (pending == null || line.isEmpty() || line.startsWith("#")) continue;
            // The ordinal is the count of channels already accepted, so rejected entries leave no
            // gaps in ids.
            IptvChannel channel = parseEntry(pending, line, channels.size());
            if (channel != null) channels.add(channel);
            pending = null;
        }
        return channels;
    }

    private IptvChannel parseEntry(String metadata, String url, int ordinal) {
        // Entries whose URL is not http or https are dropped, and parseM3u still clears pending,
        // so the metadata is not reused.
        if (!url.startsWith("http://") && !url.startsWith("https://")) return null;
        IptvChannel channel = new IptvChannel();
        // The name is the text after the last comma: '#EXTINF:-1 group-title="News",Channel One'
        // gives "Channel One". With no comma, the third accepted entry (ordinal 2) becomes "Live
        // TV 3".
        int comma = metadata.lastIndexOf(',');
        channel.name = comma >= 0 ? metadata.substring(comma + 1).trim()
                : "Live TV " + (ordinal + 1);
        Matcher matcher = ATTRIBUTE.matcher(metadata);
        // Attribute keys are compared case-insensitively, and a repeated key overwrites the
        // earlier value. tvg-name only fills a name that was empty after the comma.
        while (matcher.find()) {
            String key = matcher.group(1).toLowerCase(Locale.US);
            String value = matcher.group(2);
            if ("tvg-id".equals(key)) channel.tvgId = value;
            else if ("tvg-name".equals(key) && channel.name.isEmpty()) channel.name = value;
            else if ("tvg-logo".equals(key)) channel.logo = value;
            else if ("group-title".equals(key)) channel.group = value;
        }
        if (channel.group == null || channel.group.trim().isEmpty()) channel.group = "Other";
        channel.url = url;
        try {
            channel.sourceHost = Uri.parse(url).getHost();
        } catch (Exception ignored) {
        }
        // The ordinal suffix keeps ids distinct when entries share a tvg-id or name; tvg-id "abc"
        // at ordinal 3 gives "abc-3".
        channel.id = (channel.tvgId.isEmpty() ? channel.name : channel.tvgId)
                + "-" + ordinal;
        return channel;
    }

    /**
     * LinkedHashSet keeps first-seen order and drops duplicate groups. "All Categories" is always
     * first, even for an empty list.
     */
    public Set<String> categories(List<IptvChannel> channels) {
        Set<String> categories = new LinkedHashSet<>();
        categories.add("All Categories");
        for (IptvChannel channel : channels) {
            if (channel.group != null && !channel.group.isEmpty()) {
                categories.add(channel.group);
            }
        }
        return categories;
    }

    /**
     * Builds the fixed custom list from rows of name, URL and tvgId.
     */
    private List<IptvChannel> customChannels() {
        String[][] rows = {
                {"FIFA 5", "https://allottflix.com/short-pannel/?play=fifa5&e=.m3u8", "fifa5"},
                {"FIFA 2", "https://allottflix.com/short-pannel/?play=fifa2&e=.m3u8", "fifa2"},
                {"FIFA 3", "https://allottflix.com/short-pannel/?play=fifa3&e=.m3u8", "fifa3"},
                {"FIFA 4", "https://allottflix.com/short-pannel/?play=fifa4&e=.m3u8", "fifa4"},
                {"FIFA 6", "https://allottflix.com/short-pannel/?play=fifa6&e=.m3u8", "fifa6"},
                {"FIFA 7", "https://allottflix.com/short-pannel/?play=fifa7&e=.m3u8", "fifa7"},
                {"FIFA 6 Alt", "https://allottflix.com/short-pannel/?play=fifa6&e=.m3u8", "fifa6-alt"},
                {"1nyaler 23", "https://1nyaler.streamhostingcdn.top/stream/23/index.m3u8", "1nyaler-23"},
                {"1nyaler 26", "https://1nyaler.streamhostingcdn.top/stream/26/index.m3u8", "1nyaler-26"},
                {"Somoy TV", "https://live.thebosstv.com:30443/dwlive/Somoy-TV/chunks.m3u8", "somoy-tv"},
                {"Catalyst 85f770b7b76ethfu", "https://fra-prod-catalyst-0.lp-playback.studio/hls/video+85f770b7b76ethfu/index.m3u8", "catalyst"},
                {"1nyaler 32", "https://1nyaler.streamhostingcdn.top/stream/32/index.m3u8", "1nyaler-32"},
                {"Bein Sports Xumo", "https://bein-esp-xumo.amagi.tv/playlistR1080p.m3u8", "bein-xumo"},
                {"RMTV ES", "https://rmtv.akamaized.net/hls/live/2043153/rmtv-es-web/bitrate_3.m3u8", "rmtv-es"},
                {"Caze TV BR", "https://dfr80qz435crc.cloudfront.net/MNOP/Amagi/Caze/Caze_TV_BR/1080p-vtt/index.m3u8", "caze-tv-br"}
        };
        List<IptvChannel> channels = new ArrayList<>();
        for (int index = 0; index < rows.length; index++) {
            IptvChannel channel = new IptvChannel();
            channel.name = rows[index][0];
            channel.url = rows[index][1];
            channel.tvgId = rows[index][2];
            // Appending the row index gives ids of the form tvgId plus "-" plus row position, and
            // every custom channel goes into the single "Custom Streams" group.
            channel.id = channel.tvgId + "-" + index;
            channel.group = "Custom Streams";
            try {
                channel.sourceHost = Uri.parse(channel.url).getHost();
            } catch (Exception ignored) {
            }
            channels.add(channel);
        }
        return channels;
    }
}
