package com.ralmeria.nmplayer;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int nm_background = 2131100404;
        public static int nm_black = 2131100405;
        public static int nm_border = 2131100406;
        public static int nm_brand = 2131100407;
        public static int nm_brand_hover = 2131100408;
        public static int nm_card = 2131100409;
        public static int nm_card_alt = 2131100410;
        public static int nm_error = 2131100411;
        public static int nm_overlay = 2131100412;
        public static int nm_success = 2131100413;
        public static int nm_surface = 2131100414;
        public static int nm_text_muted = 2131100415;
        public static int nm_text_primary = 2131100416;
        public static int nm_text_secondary = 2131100417;
        public static int nm_transparent = 2131100418;
        public static int nm_warning = 2131100419;
        public static int nm_white = 2131100420;
        public static int selector_nav_color = 2131100438;
    }

    public static final class dimen {
        private dimen() {}

        public static int bottom_nav_height = 2131165266;
        public static int focus_stroke = 2131165367;
        public static int radius_lg = 2131166016;
        public static int radius_md = 2131166017;
        public static int radius_sm = 2131166018;
        public static int radius_xl = 2131166019;
        public static int space_2xl = 2131166020;
        public static int space_lg = 2131166021;
        public static int space_md = 2131166022;
        public static int space_sm = 2131166023;
        public static int space_xl = 2131166024;
        public static int space_xs = 2131166025;
        public static int toolbar_height = 2131166026;
    }

    public static final class drawable {
        private drawable() {}

        public static int banner = 2131230841;
        public static int bg_badge_brand = 2131230842;
        public static int bg_badge_dark = 2131230843;
        public static int bg_brand_gradient = 2131230844;
        public static int bg_card_selector = 2131230845;
        public static int bg_chip_selector = 2131230846;
        public static int bg_circle_brand = 2131230847;
        public static int bg_circle_surface = 2131230848;
        public static int bg_dialog = 2131230849;
        public static int bg_input = 2131230850;
        public static int bg_overlay_gradient = 2131230851;
        public static int bg_poster_fallback = 2131230852;
        public static int ic_back = 2131230948;
        public static int ic_close = 2131230957;
        public static int ic_download = 2131230958;
        public static int ic_history = 2131230959;
        public static int ic_home = 2131230960;
        public static int ic_launcher = 2131230962;
        public static int ic_lock = 2131230963;
        public static int ic_logout = 2131230964;
        public static int ic_person = 2131230972;
        public static int ic_play = 2131230973;
        public static int ic_refresh = 2131230974;
        public static int ic_search = 2131230975;
        public static int ic_theme = 2131230977;
        public static int ic_tv = 2131230978;
    }

    public static final class id {
        private id() {}

        public static int avatarText = 2131361881;
        public static int backButton = 2131361883;
        public static int badgeText = 2131361884;
        public static int bottomNavigation = 2131361893;
        public static int cancelButton = 2131361901;
        public static int categoryRecycler = 2131361905;
        public static int categorySection = 2131361906;
        public static int categorySpinner = 2131361907;
        public static int channelCount = 2131361916;
        public static int channelRecycler = 2131361917;
        public static int clearButton = 2131361922;
        public static int contentGroup = 2131361934;
        public static int continueRecycler = 2131361937;
        public static int continueSection = 2131361938;
        public static int countdownText = 2131361942;
        public static int descriptionText = 2131361956;
        public static int detailText = 2131361962;
        public static int downloadButton = 2131361971;
        public static int downloadRecycler = 2131361972;
        public static int emailText = 2131361990;
        public static int emptyMessage = 2131361992;
        public static int emptyState = 2131361993;
        public static int errorState = 2131361999;
        public static int errorText = 2131362000;
        public static int expiryText = 2131362055;
        public static int fallbackText = 2131362057;
        public static int fragmentContainer = 2131362074;
        public static int fullNameText = 2131362077;
        public static int groupText = 2131362085;
        public static int historyButton = 2131362092;
        public static int historyRecycler = 2131362093;
        public static int hostInput = 2131362099;
        public static int identityInput = 2131362102;
        public static int infoText = 2131362111;
        public static int labelText = 2131362119;
        public static int loadMoreButton = 2131362130;
        public static int loadingProgress = 2131362131;
        public static int loginButton = 2131362132;
        public static int loginCard = 2131362133;
        public static int loginProgress = 2131362134;
        public static int logoImage = 2131362135;
        public static int logoutButton = 2131362136;
        public static int metaText = 2131362166;
        public static int movieRecycler = 2131362176;
        public static int movieSectionTitle = 2131362177;
        public static int nameText = 2131362202;
        public static int nav_downloads = 2131362203;
        public static int nav_home = 2131362204;
        public static int nav_iptv = 2131362205;
        public static int nav_profile = 2131362206;
        public static int nav_search = 2131362207;
        public static int nextButton = 2131362218;
        public static int pageText = 2131362249;
        public static int pageTitle = 2131362250;
        public static int paginationRow = 2131362251;
        public static int partText = 2131362257;
        public static int partsRecycler = 2131362258;
        public static int partsSection = 2131362259;
        public static int passwordInput = 2131362260;
        public static int phoneText = 2131362266;
        public static int platformRecycler = 2131362268;
        public static int platformSection = 2131362269;
        public static int playButton = 2131362270;
        public static int playerView = 2131362271;
        public static int playlistRecycler = 2131362272;
        public static int posterFallback = 2131362276;
        public static int posterImage = 2131362277;
        public static int previousButton = 2131362279;
        public static int profileCard = 2131362280;
        public static int progressBar = 2131362281;
        public static int progressText = 2131362282;
        public static int qualityRecycler = 2131362285;
        public static int qualityText = 2131362286;
        public static int referenceText = 2131362290;
        public static int refreshButton = 2131362291;
        public static int relatedRecycler = 2131362292;
        public static int relatedSection = 2131362293;
        public static int removeButton = 2131362294;
        public static int resultTitle = 2131362296;
        public static int retryButton = 2131362297;
        public static int rootCard = 2131362303;
        public static int searchButton = 2131362316;
        public static int searchInput = 2131362317;
        public static int sizeText = 2131362338;
        public static int sourceRecycler = 2131362346;
        public static int sourceText = 2131362347;
        public static int statsText = 2131362368;
        public static int statusText = 2131362369;
        public static int streamRecycler = 2131362372;
        public static int streamSection = 2131362373;
        public static int subtitleText = 2131362377;
        public static int swipeRefresh = 2131362380;
        public static int themeButton = 2131362412;
        public static int titleText = 2131362416;
        public static int toolbarTitle = 2131362419;
        public static int topBar = 2131362421;
        public static int topOverlay = 2131362422;
        public static int typeText = 2131362436;
    }

    public static final class layout {
        private layout() {}

        public static int activity_details = 2131558428;
        public static int activity_history = 2131558429;
        public static int activity_login = 2131558430;
        public static int activity_main = 2131558431;
        public static int activity_player = 2131558432;
        public static int dialog_quality = 2131558449;
        public static int fragment_downloads = 2131558460;
        public static int fragment_home = 2131558461;
        public static int fragment_iptv = 2131558462;
        public static int fragment_profile = 2131558463;
        public static int fragment_search = 2131558464;
        public static int item_channel = 2131558467;
        public static int item_collection = 2131558468;
        public static int item_download = 2131558469;
        public static int item_history = 2131558470;
        public static int item_movie = 2131558471;
        public static int item_part = 2131558472;
        public static int item_quality = 2131558473;
        public static int item_source = 2131558474;
        public static int item_spinner = 2131558475;
        public static int item_spinner_dropdown = 2131558476;
        public static int item_stream = 2131558477;
        public static int view_player_controls = 2131558548;
    }

    public static final class menu {
        private menu() {}

        public static int main_bottom_nav = 2131689472;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131820572;
        public static int cancel = 2131820587;
        public static int clear = 2131820591;
        public static int download = 2131820593;
        public static int email_or_phone = 2131820594;
        public static int home = 2131820653;
        public static int hostname = 2131820654;
        public static int live_tv = 2131820657;
        public static int login = 2131820658;
        public static int logout = 2131820659;
        public static int next = 2131820760;
        public static int no_results = 2131820761;
        public static int no_results_message = 2131820762;
        public static int password = 2131820763;
        public static int play = 2131820769;
        public static int previous = 2131820770;
        public static int profile = 2131820771;
        public static int refresh = 2131820772;
        public static int retry = 2131820773;
        public static int saved = 2131820774;
        public static int search = 2131820775;
        public static int search_movies_hint = 2131820777;
        public static int server_hint = 2131820781;
        public static int watch_history = 2131820785;
    }

    public static final class style {
        private style() {}

        public static int NMButtonBrand = 2131886422;
        public static int NMButtonSecondary = 2131886423;
        public static int TextAppearance_NMPlayer_Body = 2131886639;
        public static int TextAppearance_NMPlayer_Title = 2131886640;
        public static int ThemeOverlay_NMPlayer_Dialog = 2131886864;
        public static int Theme_NMPlayer = 2131886749;
        public static int Widget_NMPlayer_BottomNavigation = 2131887248;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int network_security_config = 2132017154;
    }
}
