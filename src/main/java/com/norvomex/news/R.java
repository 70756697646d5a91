package com.norvomex.news;

public final class R {

    public static final class anim {
        public static final int ivynews_slide_in = 2131034139;
        public static final int ivynews_slide_out = 2131034140;
    }

    public static final class attr {
        public static final int ball_speed = 2130772190;
        public static final int block_horizontal_num = 2130772189;
        public static final int game_type = 2130772188;
        public static final int indicator = 2130771972;
        public static final int indicator_color = 2130771973;
        public static final int left_model_color = 2130772185;
        public static final int middle_model_color = 2130772186;
        public static final int pstsDividerColor = 2130772218;
        public static final int pstsDividerPadding = 2130772221;
        public static final int pstsIndicatorColor = 2130772216;
        public static final int pstsIndicatorHeight = 2130772219;
        public static final int pstsScrollOffset = 2130772223;
        public static final int pstsShouldExpand = 2130772225;
        public static final int pstsTabBackground = 2130772224;
        public static final int pstsTabPaddingLeftRight = 2130772222;
        public static final int pstsTextAllCaps = 2130772226;
        public static final int pstsUnderlineColor = 2130772217;
        public static final int pstsUnderlineHeight = 2130772220;
        public static final int right_model_color = 2130772187;
    }

    public static final class color {
        public static final int ivynews_background_card = 2131755135;
        public static final int ivynews_background_tab_pressed = 2131755136;
        public static final int ivynews_background_window = 2131755137;
        public static final int ivynews_fab_green_light = 2131755138;
        public static final int ivynews_fab_green_normal = 2131755139;
        public static final int ivynews_item_title = 2131755140;
        public static final int ivynews_loading = 2131755141;
        public static final int ivynews_title_color = 2131755142;
    }

    public static final class dimen {
        public static final int abc_button_inset_horizontal_material = 2131492925;
        public static final int abc_button_padding_vertical_material = 2131492928;
        public static final int ivynews_button_inset_vertical_material = 2131493043;
        public static final int ivynews_button_padding_horizontal_material = 2131493044;
        public static final int ivynews_control_corner_material = 2131493045;
        public static final int ivynews_control_inset_material = 2131493046;
        public static final int ivynews_control_padding_material = 2131493047;
        public static final int ivynews_desc_size = 2131493048;
        public static final int ivynews_item_margin = 2131493049;
        public static final int ivynews_logo_size = 2131493050;
        public static final int ivynews_title_size = 2131493051;
    }

    public static final class drawable {
        public static final int ivynews_actionbar_bottom = 2130837843;
        public static final int ivynews_ad = 2130837844;
        public static final int ivynews_back_top = 2130837845;
        public static final int ivynews_background_card = 2130837846;
        public static final int ivynews_background_tab = 2130837847;
        public static final int ivynews_background_tabs = 2130837848;
        public static final int ivynews_btn_shape_green_dark = 2130837849;
        public static final int ivynews_btn_shape_green_light = 2130837850;
        public static final int ivynews_closebtn = 2130837851;
        public static final int ivynews_hot_gray = 2130837852;
        public static final int ivynews_hot_white = 2130837853;
        public static final int ivynews_logo = 2130837854;
        public static final int ivynews_native_ad_go = 2130837855;
        public static final int ivynews_native_material_green = 2130837856;
        public static final int ivynews_progressbar_indeterminate_spinner_blue = 2130837857;
        public static final int ivynews_pull_down = 2130837858;
        public static final int ivynews_shape_round = 2130837859;
        public static final int ivynews_share_gray = 2130837860;
        public static final int ivynews_share_white = 2130837861;
        public static final int ivynews_source_gray = 2130837862;
        public static final int ivynews_source_white = 2130837863;
        public static final int ivynews_tabs_pattern_diagonal = 2130837864;
        public static final int ivynews_time_gray = 2130837865;
        public static final int ivynews_time_white = 2130837866;
        public static final int ivynews_video_count = 2130837867;
        public static final int ivynews_wifi_off = 2130837868;
    }

    public static final class id {
        public static final int BallGridPulse = 2131820566;
        public static final int battle_city = 2131820608;
        public static final int fast = 2131820610;
        public static final int hit_block = 2131820609;
        public static final int ivynews_actionbar = 2131820882;
        public static final int ivynews_desc = 2131820886;
        public static final int ivynews_header = 2131820892;
        public static final int ivynews_header_icon = 2131820893;
        public static final int ivynews_header_title = 2131820894;
        public static final int ivynews_image = 2131820887;
        public static final int ivynews_image_arrow = 2131820899;
        public static final int ivynews_list = 2131820891;
        public static final int ivynews_pager = 2131820896;
        public static final int ivynews_progressBar = 2131820898;
        public static final int ivynews_progress_loadMoreFooter = 2131820888;
        public static final int ivynews_pull_refresh = 2131820890;
        public static final int ivynews_retry = 2131820902;
        public static final int ivynews_source = 2131820883;
        public static final int ivynews_tabs = 2131820895;
        public static final int ivynews_text_loadMoreFooter_content = 2131820889;
        public static final int ivynews_text_refreshHeader = 2131820897;
        public static final int ivynews_time = 2131820884;
        public static final int ivynews_title = 2131820885;
        public static final int ivynews_webview = 2131820905;
        public static final int ivynews_webview_close = 2131820904;
        public static final int ivynews_webview_header = 2131820903;
        public static final int ivynews_wifi_off = 2131820900;
        public static final int ivynews_wifi_off_text = 2131820901;
        public static final int low = 2131820611;
        public static final int medium = 2131820612;
    }

    public static final class layout {
        public static final int ivynews_item_actionbar = 2130968680;
        public static final int ivynews_item_nativead = 2130968681;
        public static final int ivynews_item_text = 2130968682;
        public static final int ivynews_item_title_image = 2130968683;
        public static final int ivynews_layout_footer_content = 2130968684;
        public static final int ivynews_layout_list = 2130968685;
        public static final int ivynews_layout_loading = 2130968686;
        public static final int ivynews_layout_main = 2130968687;
        public static final int ivynews_layout_refresh_header = 2130968688;
        public static final int ivynews_layout_retry_connect = 2130968689;
        public static final int ivynews_layout_webview = 2130968690;
        public static final int ivynews_native_ad_view = 2130968691;
    }

    public static final class string {
        public static final int app_name = 2131361902;
        public static final int ivynews_check_wifi_off = 2131361911;
        public static final int ivynews_load_more = 2131361912;
        public static final int ivynews_loading = 2131361913;
        public static final int ivynews_market_net_data_ok = 2131361914;
        public static final int ivynews_no_network = 2131361915;
        public static final int ivynews_pull_to_refresh = 2131361916;
        public static final int ivynews_refreshing = 2131361917;
        public static final int ivynews_release_to_refresh = 2131361918;
        public static final int ivynews_retry = 2131361919;
        public static final int ivynews_title = 2131361920;
    }

    public static final class style {
        public static final int ivynew_webview_dialog_anim = 2131558776;
        public static final int ivynews_webview = 2131558777;
    }

    public static final class styleable {
        public static final int[] AVLoadingIndicatorView = {R.attr.indicator, R.attr.indicator_color};
        public static final int AVLoadingIndicatorView_indicator = 0;
        public static final int AVLoadingIndicatorView_indicator_color = 1;
        public static final int[] FunGame = {R.attr.left_model_color, R.attr.middle_model_color, R.attr.right_model_color};
        public static final int FunGame_left_model_color = 0;
        public static final int FunGame_middle_model_color = 1;
        public static final int FunGame_right_model_color = 2;
        public static final int[] FunGameHeader = {R.attr.game_type};
        public static final int FunGameHeader_game_type = 0;
        public static final int[] HitBlock = {R.attr.block_horizontal_num, R.attr.ball_speed};
        public static final int HitBlock_ball_speed = 1;
        public static final int HitBlock_block_horizontal_num = 0;
        public static final int[] PagerSlidingTabStrip = {R.attr.pstsIndicatorColor, R.attr.pstsUnderlineColor, R.attr.pstsDividerColor, R.attr.pstsIndicatorHeight, R.attr.pstsUnderlineHeight, R.attr.pstsDividerPadding, R.attr.pstsTabPaddingLeftRight, R.attr.pstsScrollOffset, R.attr.pstsTabBackground, R.attr.pstsShouldExpand, R.attr.pstsTextAllCaps};
        public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 8;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;
    }
}
