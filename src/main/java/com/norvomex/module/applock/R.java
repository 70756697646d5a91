package com.norvomex.module.applock;

public final class R {
    public static final class dimen {
        public static final int applock_app_icon_size_list=2131492973;
        public static final int apply_button_corner_radius=2131492974;
        public static final int bottom_ab_h=2131492978;
        public static final int icon_padding_top=2131493028;
        public static final int icon_size=2131493029;
        public static final int lock_icon=2131493052;
        public static final int menu_height=2131493053;
        public static final int noti_icon=2131493054;
        public static final int numpad_font_size=2131493058;
        public static final int numpad_margin=2131493059;
        public static final int numpad_size=2131493060;
        public static final int numpad_stroke_width=2131493061;
        public static final int numpad_vertical_margin=2131493062;
        public static final int passwd_dot=2131493063;
        public static final int passwd_dot_size=2131493064;
        public static final int passwd_stroke_width=2131493065;
        public static final int pattern_circle_size=2131493066;
        public static final int pattern_inner_circle_size=2131493067;
        public static final int pattern_line_size=2131493068;
        public static final int pattern_margin=2131493069;
        public static final int pattern_outer_stroke_width=2131493070;
        public static final int theme_height=2131493081;
        public static final int theme_width=2131493082;
        public static final int toolbar_text_size=2131493083;
    }
    public static final class color {
        public static final int black_87=2131755020;
        public static final int body_text_2=2131755021;
        public static final int new_lock_gray_bac=2131755158;
        public static final int transparent=2131755211;
        public static final int white_100=2131755215;
    }
    public static final class string{

        public static final int app_header_apps=2131361924;
        public static final int app_header_social=2131361925;
        public static final int app_header_system=2131361926;
        public static final int app_lock=2131361927;
        public static final int app_name=2131361902;
        public static final int ask_lock_new=2131361931;
        public static final int brief_exit_detail=2131361935;
        public static final int hello_blank_fragment=2131361941;
        public static final int lock_success=2131362040;
        public static final int system_app_phone=2131362061;
        public static final int system_app_systemui=2131362062;
        public static final int unlock_success=2131362067;
    }
    public static final class mipmap{
        public static final int ic_launcher=2130903040;
    }
}
