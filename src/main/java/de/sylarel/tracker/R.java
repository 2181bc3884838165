package de.sylarel.tracker;

/**
 * Zentrale R-Klasse: Referenzen auf Layouts, IDs und Konstanten.
 */
public final class R {

    private R() {}

    public static final class layout {
        public static int activity_admin = 2131427356;
        public static int activity_chat = 2131427357;
        public static int activity_main = 2131427358;
        public static int activity_radar = 2131427359;
        public static int activity_settings = 2131427360;
        public static int activity_stats = 2131427361;
        public static int dialog_admin_create_user = 2131427379;
        public static int dialog_crop_avatar = 2131427380;
        public static int item_admin_user = 2131427383;
        public static int item_chat_message = 2131427384;

        private layout() {}
    }

    public static final class id {
        public static int btnAdminPanel = 2131230821;
        public static int btnLogout = 2131230836;
        public static int profileCard = 2131231141;
        public static int tvUsername = 2131231331;
        public static int tvAuthStatusBadge = 2131231295;
        public static int tvAuthStatusDetails = 2131231296;
        public static int etServerUrl = 2131230952;
        public static int etLoginUsername = 2131230948;
        public static int etLoginPassword = 2131230947;
        public static int btnLogin = 2131230835;
        public static int etApiKey = 2131230946;
        public static int btnToggleSharing = 2131230853;
        public static int btnChat = 2131230827;
        public static int statusCard = 2131231237;
        public static int tvStatusTitle = 2131231325;
        public static int tvStatusSubtitle = 2131231324;
        public static int tvOnlineCount = 2131231312;
        public static int btnSettings = 2131230850;
        public static int avatarFrame = 2131230808;
        public static int btnPickAvatarPhoto = 2131230839;
        public static int tvAvatarTypeStatus = 2131231299;
        public static int btnResetToEmoji = 2131230846;
        public static int rbAv1 = 2131231146;
        public static int rbAv2 = 2131231147;
        public static int rbAv3 = 2131231148;
        public static int rbAv4 = 2131231149;
        public static int rbAv5 = 2131231150;
        public static int rbAv6 = 2131231151;
        public static int rbAv7 = 2131231152;
        public static int rbAv8 = 2131231153;
        public static int rgAvatars = 2131231167;

        public static int rvMessages = 2131231178;
        public static int etMessageInput = 2131230949;
        public static int btnVoiceNote = 2131230855;
        public static int btnOpenRadar = 2131230838;
        public static int btnSend = 2131230849;
        public static int messageRoot = 2131231053;
        public static int tvSenderName = 2131231322;
        public static int ivSenderPhoto = 2131231007;
        public static int bubbleLayout = 2131230858;
        public static int tvMessage = 2131231311;
        public static int voicePlayerLayout = 2131231347;
        public static int tvVoiceDuration = 2131231332;
        public static int btnPlayVoice = 2131230840;
        public static int pbVoiceProgress = 2131231134;
        public static int tvChatHeaderTitle = 2131231301;
        public static int tvChatHeaderSubtitle = 2131231300;
        public static int tvTime = 2131231326;
        public static int mapView = 2131231026;
        public static int tvCurrentSpeed = 2131231303;
        public static int tvUpdatesCount = 2131231327;
        public static int tvLastTime = 2131231309;
        public static int tvCoordinates = 2131231302;
        public static int btnCenterMe = 2131230825;
        public static int btnRefresh = 2131230841;
        public static int selectedUserCard = 2131231201;
        public static int tvSelectedUsername = 2131231321;
        public static int tvSelectedTimeAgo = 2131231320;
        public static int ivUserPhotoAvatar = 2131231009;
        public static int tvUserAvatar = 2131231328;
        public static int tvUserEmoji = 2131231329;
        public static int tvSelectedSpeed = 2131231319;
        public static int tvSelectedBattery = 2131231318;
        public static int tvSelectedAccuracy = 2131231316;
        public static int btnChatWithUser = 2131230828;

        public static int etUsername = 2131230953;
        public static int etNewUsername = 2131230951;
        public static int etNewPassword = 2131230950;
        public static int btnResetPass = 2131230845;
        public static int tvAvatarEmojiPreview = 2131231298;
        public static int tvAvatar = 2131231297;
        public static int rgColors = 2131231168;
        public static int rbColorPink = 2131231156;
        public static int rbColorCyan = 2131231154;
        public static int rbColorPurple = 2131231157;
        public static int rbColorGreen = 2131231155;
        public static int rgInterval = 2131231169;
        public static int rbInterval10 = 2131231158;
        public static int rbInterval30 = 2131231159;
        public static int rbInterval60 = 2131231160;
        public static int btnSaveSettings = 2131230847;
        public static int btnBack = 2131230822;

        public static int tvFinalDistance = 2131231306;
        public static int tvFinalDuration = 2131231307;
        public static int tvFinalAvgSpeed = 2131231305;
        public static int tvFinalMaxSpeed = 2131231308;
        public static int tvLocationAttached = 2131231310;
        public static int btnCloseStats = 2131230829;

        public static int tvAdminSubtitle = 2131231293;
        public static int btnCreateNewUser = 2131230832;
        public static int btnRefreshAdmin = 2131230842;
        public static int rvAdminUsers = 2131231177;

        public static int btnTabGroup = 2131230852;
        public static int btnTabDirect = 2131230851;
        public static int tvDirectBadge = 2131231304;
        public static int tvRecipientLabel = 2131231314;
        public static int llRecipientBar = 2131231022;
        public static int btnSelectRecipient = 2131230848;
        public static int btnViewOnMap = 2131230854;
        public static int topBar = 2131231280;
        public static int bottomActions = 2131230816;
        public static int headerLayout = 2131230983;
        public static int mapControls = 2131231025;
        public static int statsGrid = 2131231236;
        public static int tvRadarTitle = 2131231313;
        public static int tvAdminRoleBadge = 2131231292;
        public static int tvAdminLastSeen = 2131231291;
        public static int tvAdminUsername = 2131231294;
        public static int btnDeleteUser = 2131230833;

        public static int btnRefreshChat = 2131230843;
        public static int tvServerDomain = 2131231323;
        public static int tvRecordTimer = 2131231315;
        public static int btnOpenChat = 2131230837;
        public static int llRecordingStatus = 2131231023;
        public static int ivCropPreview = 2131231005;

        public static int btnZoomIn = 2131230856;
        public static int btnZoomOut = 2131230857;
        public static int tvSelectedAvatar = 2131231317;
        public static int colorBadge = 2131230887;
        public static int avatarContainer = 2131230807;
        public static int ivUserPhoto = 2131231008;
        public static int btnRegister = 2131230844;
        public static int btnCancelCrop = 2131230824;
        public static int btnConfirmCrop = 2131230831;
        public static int btnCancelCreate = 2131230823;
        public static int btnChangeRole = 2131230826;
        public static int btnConfirmCreate = 2131230830;
        public static int btnFitAll = 2131230834;
        public static int headerBar = 2131230982;
        public static int ivPhotoAvatarPreview = 2131231006;
        public static int rbRoleAdmin = 2131231161;
        public static int rbRoleBanned = 2131231162;
        public static int rbRoleUser = 2131231163;
        public static int rgNewRole = 2131231170;
        public static int statusIndicatorDot = 2131231238;
        public static int tvUserRoleBadge = 2131231330;

        private id() {}
    }

    public static final class string {
        public static int app_name = 2131689502;
        public static int permission_rationale = 2131689670;
        public static int settings_title = 2131689682;
        public static int start_tracking = 2131689686;
        public static int stats_title = 2131689688;
        public static int status_paused = 2131689690;
        public static int status_ready = 2131689691;
        public static int status_tracking = 2131689692;
        public static int stop_tracking = 2131689693;
        public static int tracking_title = 2131689695;

        private string() {}
    }

    public static final class drawable {
        public static int bg_avatar_circle = 2131165305;
        public static int bg_radar_button = 2131165306;
        public static int bg_stat_card = 2131165307;
        public static int ic_arrow_back = 2131165324;
        public static int ic_gps = 2131165334;
        public static int ic_launcher_background = 2131165336;
        public static int ic_launcher_foreground = 2131165337;
        public static int ic_my_location = 2131165349;
        public static int ic_play = 2131165350;
        public static int ic_refresh = 2131165351;
        public static int ic_settings = 2131165353;
        public static int ic_stop = 2131165354;
        public static int ic_users = 2131165355;

        private drawable() {}
    }

    public static final class color {
        public static int accent_amber = 2131034137;
        public static int accent_cyan = 2131034138;
        public static int accent_emerald = 2131034139;
        public static int accent_pink = 2131034142;
        public static int accent_purple = 2131034143;
        public static int accent_red = 2131034144;
        public static int bg_card = 2131034151;
        public static int bg_dark = 2131034152;
        public static int black = 2131034153;
        public static int border_glass = 2131034154;
        public static int card_dark = 2131034165;
        public static int card_dark_stroke = 2131034166;
        public static int text_primary = 2131034892;
        public static int text_secondary = 2131034893;
        public static int white = 2131034896;

        private color() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {}
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {}
    }

    public static final class style {
        public static int Theme_SylarelTracker = 2131755633;

        private style() {}
    }
}
