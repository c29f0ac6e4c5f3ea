package androidx.core;

public final class R {

	public static final class attr {
		public static final int alpha = 2130903079;
		public static final int font = 2130903189;
		public static final int fontProviderAuthority = 2130903191;
		public static final int fontProviderCerts = 2130903192;
		public static final int fontProviderFetchStrategy = 2130903193;
		public static final int fontProviderFetchTimeout = 2130903194;
		public static final int fontProviderPackage = 2130903195;
		public static final int fontProviderQuery = 2130903196;
		public static final int fontStyle = 2130903197;
		public static final int fontVariationSettings = 2130903198;
		public static final int fontWeight = 2130903199;
		public static final int ttcIndex = 2130903398;

		private attr() {
		}
	}

	public static final class color {
		public static final int notification_action_color_filter = 2131034223;
		public static final int notification_icon_bg_color = 2131034224;
		public static final int ripple_material_light = 2131034236;
		public static final int secondary_text_default_material_light = 2131034238;

		private color() {
		}
	}

	public static final class dimen {
		public static final int compat_button_inset_horizontal_material = 2131100504;
		public static final int compat_button_inset_vertical_material = 2131100505;
		public static final int compat_button_padding_horizontal_material = 2131100506;
		public static final int compat_button_padding_vertical_material = 2131100507;
		public static final int compat_control_corner_material = 2131100508;
		public static final int compat_notification_large_icon_max_height = 2131100509;
		public static final int compat_notification_large_icon_max_width = 2131100510;
		public static final int notification_action_icon_size = 2131100522;
		public static final int notification_action_text_size = 2131100523;
		public static final int notification_big_circle_margin = 2131100524;
		public static final int notification_content_margin_start = 2131100525;
		public static final int notification_large_icon_height = 2131100526;
		public static final int notification_large_icon_width = 2131100527;
		public static final int notification_main_column_padding_top = 2131100528;
		public static final int notification_media_narrow_margin = 2131100529;
		public static final int notification_right_icon_size = 2131100530;
		public static final int notification_right_side_padding_top = 2131100531;
		public static final int notification_small_icon_background_padding = 2131100532;
		public static final int notification_small_icon_size_as_large = 2131100533;
		public static final int notification_subtext_size = 2131100534;
		public static final int notification_top_pad = 2131100535;
		public static final int notification_top_pad_large_text = 2131100536;

		private dimen() {
		}
	}

	public static final class drawable {
		public static final int notification_action_background = 2131165442;
		public static final int notification_bg = 2131165443;
		public static final int notification_bg_low = 2131165444;
		public static final int notification_bg_low_normal = 2131165445;
		public static final int notification_bg_low_pressed = 2131165446;
		public static final int notification_bg_normal = 2131165447;
		public static final int notification_bg_normal_pressed = 2131165448;
		public static final int notification_icon_background = 2131165449;
		public static final int notification_template_icon_bg = 2131165450;
		public static final int notification_template_icon_low_bg = 2131165451;
		public static final int notification_tile_bg = 2131165452;
		public static final int notify_panel_notification_icon_bg = 2131165453;

		private drawable() {
		}
	}

	public static final class id {
		public static final int action_container = 2131230734;
		public static final int action_divider = 2131230736;
		public static final int action_image = 2131230737;
		public static final int action_text = 2131230743;
		public static final int actions = 2131230744;
		public static final int async = 2131230756;
		public static final int blocking = 2131230762;
		public static final int chronometer = 2131230813;
		public static final int forever = 2131230858;
		public static final int icon = 2131230890;
		public static final int icon_group = 2131230891;
		public static final int info = 2131230912;
		public static final int italic = 2131230936;
		public static final int line1 = 2131230963;
		public static final int line3 = 2131230964;
		public static final int normal = 2131231006;
		public static final int notification_background = 2131231007;
		public static final int notification_main_column = 2131231008;
		public static final int notification_main_column_container = 2131231009;
		public static final int right_icon = 2131231027;
		public static final int right_side = 2131231028;
		public static final int tag_transition_group = 2131231070;
		public static final int tag_unhandled_key_event_manager = 2131231071;
		public static final int tag_unhandled_key_listeners = 2131231072;
		public static final int text = 2131231077;
		public static final int text2 = 2131231078;
		public static final int time = 2131231089;
		public static final int title = 2131231090;

		private id() {
		}
	}

	public static final class integer {
		public static final int status_bar_notification_info_maxnum = 2131296261;

		private integer() {
		}
	}

	public static final class layout {
		public static final int notification_action = 2131361874;
		public static final int notification_action_tombstone = 2131361875;
		public static final int notification_template_custom_big = 2131361882;
		public static final int notification_template_icon_group = 2131361883;
		public static final int notification_template_part_chronometer = 2131361887;
		public static final int notification_template_part_time = 2131361888;

		private layout() {
		}
	}

	public static final class string {
		public static final int status_bar_notification_info_overflow = 2131558613;

		private string() {
		}
	}

	public static final class style {
		public static final int TextAppearance_Compat_Notification = 2131624191;
		public static final int TextAppearance_Compat_Notification_Info = 2131624192;
		public static final int TextAppearance_Compat_Notification_Line2 = 2131624194;
		public static final int TextAppearance_Compat_Notification_Time = 2131624197;
		public static final int TextAppearance_Compat_Notification_Title = 2131624199;
		public static final int Widget_Compat_NotificationActionContainer = 2131624305;
		public static final int Widget_Compat_NotificationActionText = 2131624306;

		private style() {
		}
	}

	public static final class styleable {
		public static final int ColorStateListItem_alpha = 2;
		public static final int ColorStateListItem_android_alpha = 1;
		public static final int ColorStateListItem_android_color = 0;
		public static final int[] ColorStateListItem = { 16843173, 16843551, 2130903079 };
		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_android_fontVariationSettings = 4;
		public static final int FontFamilyFont_android_fontWeight = 1;
		public static final int FontFamilyFont_android_ttcIndex = 3;
		public static final int FontFamilyFont_font = 5;
		public static final int FontFamilyFont_fontStyle = 6;
		public static final int FontFamilyFont_fontVariationSettings = 7;
		public static final int FontFamilyFont_fontWeight = 8;
		public static final int FontFamilyFont_ttcIndex = 9;
		public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130903189,
				2130903197, 2130903198, 2130903199, 2130903398 };
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;
		public static final int[] FontFamily = { 2130903191, 2130903192, 2130903193, 2130903194, 2130903195,
				2130903196 };
		public static final int GradientColorItem_android_color = 0;
		public static final int GradientColorItem_android_offset = 1;
		public static final int[] GradientColorItem = { 16843173, 16844052 };
		public static final int GradientColor_android_centerColor = 7;
		public static final int GradientColor_android_centerX = 3;
		public static final int GradientColor_android_centerY = 4;
		public static final int GradientColor_android_endColor = 1;
		public static final int GradientColor_android_endX = 10;
		public static final int GradientColor_android_endY = 11;
		public static final int GradientColor_android_gradientRadius = 5;
		public static final int GradientColor_android_startColor = 0;
		public static final int GradientColor_android_startX = 8;
		public static final int GradientColor_android_startY = 9;
		public static final int GradientColor_android_tileMode = 6;
		public static final int GradientColor_android_type = 2;
		public static final int[] GradientColor = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
				16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };

		private styleable() {
		}
	}

	private R() {
	}
}
