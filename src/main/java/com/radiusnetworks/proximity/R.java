package com.radiusnetworks.proximity;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class R {
  private R() {}

  public static final class attr {
    public static final int font = 2130903279;
    public static final int fontProviderAuthority = 2130903281;
    public static final int fontProviderCerts = 2130903282;
    public static final int fontProviderFetchStrategy = 2130903283;
    public static final int fontProviderFetchTimeout = 2130903284;
    public static final int fontProviderPackage = 2130903285;
    public static final int fontProviderQuery = 2130903286;
    public static final int fontStyle = 2130903287;
    public static final int fontWeight = 2130903289;

    private attr() {}
  }

  public static final class bool {
    public static final int abc_action_bar_embed_tabs = 2130968576;

    private bool() {}
  }

  public static final class color {
    public static final int notification_action_color_filter = 2131034282;
    public static final int notification_icon_bg_color = 2131034283;
    public static final int ripple_material_light = 2131034296;
    public static final int secondary_text_default_material_light = 2131034298;

    private color() {}
  }

  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 2131099753;
    public static final int compat_button_inset_vertical_material = 2131099754;
    public static final int compat_button_padding_horizontal_material = 2131099755;
    public static final int compat_button_padding_vertical_material = 2131099756;
    public static final int compat_control_corner_material = 2131099757;
    public static final int notification_action_icon_size = 2131099870;
    public static final int notification_action_text_size = 2131099871;
    public static final int notification_big_circle_margin = 2131099872;
    public static final int notification_content_margin_start = 2131099873;
    public static final int notification_large_icon_height = 2131099874;
    public static final int notification_large_icon_width = 2131099875;
    public static final int notification_main_column_padding_top = 2131099876;
    public static final int notification_media_narrow_margin = 2131099877;
    public static final int notification_right_icon_size = 2131099878;
    public static final int notification_right_side_padding_top = 2131099879;
    public static final int notification_small_icon_background_padding = 2131099880;
    public static final int notification_small_icon_size_as_large = 2131099881;
    public static final int notification_subtext_size = 2131099882;
    public static final int notification_top_pad = 2131099883;
    public static final int notification_top_pad_large_text = 2131099884;

    private dimen() {}
  }

  public static final class drawable {
    public static final int notification_action_background = 2131165385;
    public static final int notification_bg = 2131165386;
    public static final int notification_bg_low = 2131165387;
    public static final int notification_bg_low_normal = 2131165388;
    public static final int notification_bg_low_pressed = 2131165389;
    public static final int notification_bg_normal = 2131165390;
    public static final int notification_bg_normal_pressed = 2131165391;
    public static final int notification_icon_background = 2131165392;
    public static final int notification_template_icon_bg = 2131165393;
    public static final int notification_template_icon_low_bg = 2131165394;
    public static final int notification_tile_bg = 2131165395;
    public static final int notify_panel_notification_icon_bg = 2131165397;

    private drawable() {}
  }

  public static final class id {
    public static final int action_container = 2131231944;
    public static final int action_divider = 2131231946;
    public static final int action_image = 2131231948;
    public static final int action_text = 2131231963;
    public static final int actions = 2131231965;
    public static final int async = 2131231974;
    public static final int blocking = 2131231990;
    public static final int chronometer = 2131232002;
    public static final int forever = 2131232039;
    public static final int icon = 2131232047;
    public static final int icon_group = 2131232048;
    public static final int info = 2131232054;
    public static final int italic = 2131232056;
    public static final int line1 = 2131232064;
    public static final int line3 = 2131232065;
    public static final int normal = 2131232085;
    public static final int notification_background = 2131232086;
    public static final int notification_main_column = 2131232087;
    public static final int notification_main_column_container = 2131232088;
    public static final int right_icon = 2131232104;
    public static final int right_side = 2131232105;
    public static final int text = 2131232159;
    public static final int text2 = 2131232160;
    public static final int time = 2131232168;
    public static final int title = 2131232169;

    private id() {}
  }

  public static final class integer {
    public static final int status_bar_notification_info_maxnum = 2131296271;

    private integer() {}
  }

  public static final class layout {
    public static final int notification_action = 2131427418;
    public static final int notification_action_tombstone = 2131427419;
    public static final int notification_template_custom_big = 2131427427;
    public static final int notification_template_icon_group = 2131427428;
    public static final int notification_template_part_chronometer = 2131427432;
    public static final int notification_template_part_time = 2131427433;

    private layout() {}
  }

  public static final class string {
    public static final int app_name = 2131689521;
    public static final int status_bar_notification_info_overflow = 2131689576;

    private string() {}
  }

  public static final class style {
    public static final int TextAppearance_Compat_Notification = 2131755307;
    public static final int TextAppearance_Compat_Notification_Info = 2131755308;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131755310;
    public static final int TextAppearance_Compat_Notification_Time = 2131755313;
    public static final int TextAppearance_Compat_Notification_Title = 2131755315;
    public static final int Widget_Compat_NotificationActionContainer = 2131755483;
    public static final int Widget_Compat_NotificationActionText = 2131755484;

    private style() {}
  }

  public static final class styleable {
    public static final int[] FontFamily = {
        2130903281, 2130903282, 2130903283,
        2130903284, 2130903285, 2130903286};
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;

    public static final int[] FontFamilyFont = {
        16844082, 16844083, 16844095,
        16844143, 16844144, 2130903279, 2130903287,
        2130903288, 2130903289, 2130903603};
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

    private styleable() {}
  }
}
