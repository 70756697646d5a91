package com.norvomex.module.clean;

public final class R {

    public static final class layout {

        public static final int ivy_module_clean_activity_huojian = 2130968647;
        public static final int ivy_module_clean_dialog_frame = 2130968648;
        public static final int ivy_module_clean_native_ad = 2130968649;
    }

    public static final class style{
        public static final int ivy_module_clean_Transparent = 2131558768;
        public static final int ivy_module_clean_add_dialog = 2131558769;
        public static final int ivy_module_clean_dialog_anim = 2131558770;
    }

    public static final class id {
        public static final int ivy_module_clean_window = 2131820770;
        public static final int ivy_module_clean_theme_pic = 2131820771;
        public static final int ivy_module_clean_text = 2131820772;
        public static final int ivy_module_clean_smoke = 2131820767;
        public static final int ivy_module_clean_fire = 2131820768;
        public static final int ivy_module_clean_progress = 2131820769;
        public static final int ivy_module_clean_delete = 2131820774;
        public static final int ivy_module_clean_ad = 2131820775;
        public static final int ivy_module_clean_text_description = 2131820773;
    }

    public static final class drawable {

        public static final int ivy_module_clean_speed_rocket = 2130837693;
        public static final int ivy_module_clean_speed_rocket_fire = 2130837694;
        public static final int ivy_module_clean_smoke_list = 2130837692;
        public static final int ivy_module_clean_smoke6 = 2130837690;
        public static final int ivy_module_clean_smoke5 = 2130837689;
        public static final int ivy_module_clean_smoke4 = 2130837688;
        public static final int ivy_module_clean_smoke3 = 2130837687;
        public static final int ivy_module_clean_smoke2 = 2130837686;
        public static final int ivy_module_clean_smoke1 = 2130837685;
        public static final int ivy_module_clean_smoke7 = 2130837691;
        public static final int ivy_module_clean_text_ad_passed = 2130837696;
        public static final int ivy_module_clean_text_ad_normal = 2130837695;
        public static final int ivy_module_clean_delete = 2130837681;
        public static final int ivy_module_clean_native_ad_go = 2130837682;
        public static final int ivy_module_clean_shape_round = 2130837684;
        public static final int ivy_module_clean_select_text_ad = 2130837683;
        public static final int ivy_module_clean_theme_pic = 2130837697;
        public static final int ivy_module_clean_card_bg = 2130837680;
    }

    public static final class string {
        public static final int app_name = 2131361902;
        public static final int ivy_module_clean_size = 2131361962;
        public static final int ivy_module_clean_size_n = 2131361963;

    }

    public static final class anim {
        public static final int ivy_module_clean_dialog_appear = 2131034130;
        public static final int ivy_module_clean_dialog_disappear = 2131034131;
        public static final int ivy_module_clean_fade_in = 2131034132;
        public static final int ivy_module_clean_fade_out = 2131034133;

    }

    public static final class color {
        public static final int ivy_module_clean_black = 2131755082;
        public static final int ivy_module_clean_transparent = 2131755083;

    }
}
