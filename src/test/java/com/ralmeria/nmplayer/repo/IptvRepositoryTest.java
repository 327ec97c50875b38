/*
 * Feeds parseM3u one playlist that mixes CRLF and LF line endings, then checks which entries
 * become channels and how a missing name, group or id is filled in.
 */
package com.ralmeria.nmplayer.repo;

import static org.junit.Assert.assertEquals;

import com.ralmeria.nmplayer.model.IptvChannel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IptvRepositoryTest {
    @Test
    public void parseM3uReadsAttributesNamesUrlsAndGroups() {
        List<IptvChannel> channels = new IptvRepository(RuntimeEnvironment.getApplication()).parseM3u(
                "#EXTM3U\r\n"
                + "#EXTINF:-1 tvg-id=\"One.bd\" tvg-name=\"Ignored\" tvg-logo=\"http://logo/1.png\" group-title=\"News\",One TV\r\n"
                + "#EXTVLCOPT:http-user-agent=Test\r\n"
                + "http://stream/1.m3u8\r\n"
                + "#EXTINF:-1 tvg-id=\"Rtmp.bd\" group-title=\"News\",Rtmp TV\n"
                + "rtmp://stream/2\n"
                + "http://stream/orphan.m3u8\n"
                + "#EXTINF:-1 tvg-name=\"From Tvg\" group-title=\"\",\n"
                + "https://stream/3.m3u8\n"
                + "#EXTINF:-1\n"
                + "https://stream/4.m3u8\n");

        // Of the five URLs, the rtmp entry and the URL with no EXTINF before it are not in the
        // result; the EXTVLCOPT line between One TV's EXTINF and its URL does not stop that pair
        // from forming.
        assertEquals(3, channels.size());
        IptvChannel one = channels.get(0);
        assertEquals("One TV", one.name);
        assertEquals("One.bd", one.tvgId);
        assertEquals("http://logo/1.png", one.logo);
        assertEquals("News", one.group);
        assertEquals("http://stream/1.m3u8", one.url);
        assertEquals("stream", one.sourceHost);
        // The id is tvg-id, or the name when tvg-id is absent, plus "-" and the channel's index in
        // the result: One.bd-0 here, From Tvg-1 below.
        assertEquals("One.bd-0", one.id);
        // An empty display name falls back to tvg-name, and an empty group-title becomes "Other".
        assertEquals("From Tvg", channels.get(1).name);
        assertEquals("Other", channels.get(1).group);
        assertEquals("From Tvg-1", channels.get(1).id);
        // A bare EXTINF is named from its index plus one (index 2 gives "Live TV 3"), and a
        // missing group-title gives "Bangladesh", unlike the empty one above, which gave "Other".
        assertEquals("Live TV 3", channels.get(2).name);
        assertEquals("https://stream/4.m3u8", channels.get(2).url);
        assertEquals("Bangladesh", channels.get(2).group);
    }
}
