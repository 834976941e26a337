package org.acra.dialog;

public final class R {

    public static final class attr {
        public static final int font = 2130968743;
        public static final int fontProviderAuthority = 2130968745;
        public static final int fontProviderCerts = 2130968746;
        public static final int fontProviderFetchStrategy = 2130968747;
        public static final int fontProviderFetchTimeout = 2130968748;
        public static final int fontProviderPackage = 2130968749;
        public static final int fontProviderQuery = 2130968750;
        public static final int fontStyle = 2130968751;
        public static final int fontWeight = 2130968752;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099727;
        public static final int notification_icon_bg_color = 2131099728;
        public static final int ripple_material_light = 2131099739;
        public static final int secondary_text_default_material_light = 2131099741;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165264;
        public static final int compat_button_inset_vertical_material = 2131165265;
        public static final int compat_button_padding_horizontal_material = 2131165266;
        public static final int compat_button_padding_vertical_material = 2131165267;
        public static final int compat_control_corner_material = 2131165268;
        public static final int notification_action_icon_size = 2131165327;
        public static final int notification_action_text_size = 2131165328;
        public static final int notification_big_circle_margin = 2131165329;
        public static final int notification_content_margin_start = 2131165330;
        public static final int notification_large_icon_height = 2131165331;
        public static final int notification_large_icon_width = 2131165332;
        public static final int notification_main_column_padding_top = 2131165333;
        public static final int notification_media_narrow_margin = 2131165334;
        public static final int notification_right_icon_size = 2131165335;
        public static final int notification_right_side_padding_top = 2131165336;
        public static final int notification_small_icon_background_padding = 2131165337;
        public static final int notification_small_icon_size_as_large = 2131165338;
        public static final int notification_subtext_size = 2131165339;
        public static final int notification_top_pad = 2131165340;
        public static final int notification_top_pad_large_text = 2131165341;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131230838;
        public static final int notification_bg = 2131230839;
        public static final int notification_bg_low = 2131230840;
        public static final int notification_bg_low_normal = 2131230841;
        public static final int notification_bg_low_pressed = 2131230842;
        public static final int notification_bg_normal = 2131230843;
        public static final int notification_bg_normal_pressed = 2131230844;
        public static final int notification_icon_background = 2131230845;
        public static final int notification_template_icon_bg = 2131230846;
        public static final int notification_template_icon_low_bg = 2131230847;
        public static final int notification_tile_bg = 2131230848;
        public static final int notify_panel_notification_icon_bg = 2131230849;
    }

    public static final class id {
        public static final int action_container = 2131296271;
        public static final int action_divider = 2131296273;
        public static final int action_image = 2131296274;
        public static final int action_text = 2131296280;
        public static final int actions = 2131296281;
        public static final int async = 2131296288;
        public static final int blocking = 2131296292;
        public static final int chronometer = 2131296307;
        public static final int forever = 2131296345;
        public static final int icon = 2131296353;
        public static final int icon_group = 2131296354;
        public static final int info = 2131296361;
        public static final int italic = 2131296365;
        public static final int line1 = 2131296372;
        public static final int line3 = 2131296373;
        public static final int normal = 2131296390;
        public static final int notification_background = 2131296391;
        public static final int notification_main_column = 2131296392;
        public static final int notification_main_column_container = 2131296393;
        public static final int right_icon = 2131296412;
        public static final int right_side = 2131296413;
        public static final int tag_transition_group = 2131296458;
        public static final int text = 2131296459;
        public static final int text2 = 2131296460;
        public static final int time = 2131296472;
        public static final int title = 2131296473;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361802;
    }

    public static final class layout {
        public static final int notification_action = 2131427379;
        public static final int notification_action_tombstone = 2131427380;
        public static final int notification_template_custom_big = 2131427387;
        public static final int notification_template_icon_group = 2131427388;
        public static final int notification_template_part_chronometer = 2131427392;
        public static final int notification_template_part_time = 2131427393;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131624000;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689716;
        public static final int TextAppearance_Compat_Notification_Info = 2131689717;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689719;
        public static final int TextAppearance_Compat_Notification_Time = 2131689722;
        public static final int TextAppearance_Compat_Notification_Title = 2131689724;
        public static final int Widget_Compat_NotificationActionContainer = 2131689843;
        public static final int Widget_Compat_NotificationActionText = 2131689844;
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130968745, 2130968746, 2130968747, 2130968748, 2130968749, 2130968750};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130968743, 2130968751, 2130968752};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }
}
