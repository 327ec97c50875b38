/*
 * Exposes fixed configuration values as static fields that are resolved once, when the class is
 * first loaded: two base addresses can be overridden by system properties, one is derived from
 * another, and one is a fixed string. The three picker lists are fixed-size lists built with
 * Arrays.asList, so their entries keep the order written here.
 */
package com.ralmeria.nmplayer.data;

import com.ralmeria.nmplayer.model.CollectionItem;
import com.ralmeria.nmplayer.model.SourceSite;

import java.util.Arrays;
import java.util.List;

/**
 * Constants only: backend endpoints and the fixed lists behind the source and collection pickers.
 * The backend and IPTV bases can be pointed elsewhere with the system properties nmplayer.api and
 * nmplayer.iptv.
 * The private constructor blocks instances.
 */
public final class AppConfig {
    /**
     * System.getProperty is read only during class initialisation, so an override such as
     * -Dnmplayer.api=... must be set before anything first touches AppConfig; setting it
     * afterwards has no effect.
     */
    public static final String API_BASE = System.getProperty("nmplayer.api", "https://api.media-backend.example");
    /**
     * Built by plain concatenation at load time, so it follows any API_BASE override; with the
     * default it becomes the default base followed by "/proxy". If API_BASE ends in a slash, the
     * result contains a double slash.
     */
    public static final String PROXY_BASE = API_BASE + "/proxy";
    /**
     * Unlike IPTV_BASE, this address has no system-property override and is always the literal
     * shown.
     */
    public static final String IPTV_CATALOG_BASE = "https://iptv-org.github.io/api";
    public static final String IPTV_BASE = System.getProperty("nmplayer.iptv", "https://iptv-org.github.io/iptv");

    /**
     * Eight entries in a list from Arrays.asList: set() works, but add() or remove() throw
     * UnsupportedOperationException. A new source therefore has to be added to this literal.
     */
    public static final List<SourceSite> SOURCES = Arrays.asList(
            new SourceSite("server-1", "Server 1"),
            new SourceSite("server-2", "Server 2"),
            new SourceSite("server-3", "Server 3"),
            new SourceSite("server-4", "Server 4"),
            new SourceSite("server-5", "Server 5"),
            new SourceSite("server-6", "Server 6"),
            new SourceSite("server-7", "Server 7"),
            new SourceSite("server-8", "Server 8")
    );

    /**
     * Each path ends with a slash. Viu passes a fifth color argument, so it uses a different
     * CollectionItem constructor from the other entries.
     */
    public static final List<CollectionItem> PLATFORMS = Arrays.asList(
            new CollectionItem("Netflix", "/director/netflix/", "N", "#E50914"),
            new CollectionItem("Amazon", "/director/amazon-prime/", "PV", "#00A8E1"),
            new CollectionItem("Altbalaji", "/director/altbalaji/", "ALT", "#EC3F8C"),
            new CollectionItem("Zee5", "/director/zee5/", "Z5", "#5B2CFF"),
            new CollectionItem("Voot", "/director/voot-originals/", "V", "#6D3DF5"),
            new CollectionItem("Mx Player", "/director/mx-player/", "MX", "#1D7CF2"),
            new CollectionItem("Hotstar", "/director/hotstar/", "HS", "#062B6F"),
            new CollectionItem("Viu", "/director/viu-originals/", "VIU", "#FFC400", "#111111"),
            new CollectionItem("Sony Liv", "/director/sonyliv-original/", "SL", "#22105F")
    );

    /**
     * All paths but one sit under /genre/; English Series uses "/series/". Badge texts are not
     * unique across lists: "HS" appears both here (Hindi Series) and in PLATFORMS (Hotstar), so
     * code must not use them as keys. Comedy, like Viu, passes the extra fifth color.
     */
    public static final List<CollectionItem> CATEGORIES = Arrays.asList(
            new CollectionItem("Hollywood", "/genre/hollywood/", "HW", "#DC2626"),
            new CollectionItem("Dual Audio", "/genre/dual-audio/", "DA", "#2563EB"),
            new CollectionItem("Bollywood", "/genre/bollywood/", "BW", "#DB2777"),
            new CollectionItem("Hindi Series", "/genre/web-series/", "HS", "#7C3AED"),
            new CollectionItem("English Series", "/series/", "ES", "#0891B2"),
            new CollectionItem("Hot Series", "/genre/tv-shows/", "HOT", "#EA580C"),
            new CollectionItem("Animation", "/genre/animation/", "AN", "#16A34A"),
            new CollectionItem("Action", "/genre/action/", "AC", "#B91C1C"),
            new CollectionItem("Adventure", "/genre/adventure/", "AD", "#0D9488"),
            new CollectionItem("Biography", "/genre/biography/", "BIO", "#4F46E5"),
            new CollectionItem("Comedy", "/genre/comedy/", "CO", "#CA8A04", "#111111"),
            new CollectionItem("Crime", "/genre/crime/", "CR", "#374151"),
            new CollectionItem("Drama", "/genre/drama/", "DR", "#9333EA"),
            new CollectionItem("Music", "/genre/music/", "MU", "#0284C7"),
            new CollectionItem("Mystery", "/genre/mystery/", "MY", "#312E81"),
            new CollectionItem("Family", "/genre/family/", "FA", "#65A30D"),
            new CollectionItem("Fantasy", "/genre/fantasy/", "FY", "#C026D3"),
            new CollectionItem("Horror", "/genre/horror/", "HO", "#111827"),
            new CollectionItem("History", "/genre/history/", "HI", "#92400E"),
            new CollectionItem("Romance", "/genre/romantic/", "RO", "#E11D48"),
            new CollectionItem("Science Fiction", "/genre/science-fiction/", "SF", "#0369A1"),
            new CollectionItem("Thriller", "/genre/thriller/", "TH", "#475569"),
            new CollectionItem("War", "/genre/war/", "WR", "#57534E"),
            new CollectionItem("Reality", "/genre/reality/", "RE", "#059669"),
            new CollectionItem("Documentary", "/genre/documentary/", "DOC", "#0F766E"),
            new CollectionItem("Unofficial Dubbed", "/genre/unofficial-dubbed/", "UD", "#BE123C"),
            new CollectionItem("TV Movie", "/genre/tv-movie/", "TV", "#1D4ED8"),
            new CollectionItem("Sci-Fi & Fantasy", "/genre/sci-fi-fantasy/", "SFF", "#6D28D9")
    );

    private AppConfig() {
    }
}
