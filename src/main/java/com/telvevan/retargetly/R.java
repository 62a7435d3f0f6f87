package com.telvevan.retargetly;

public final class R
{
  private R()
  {
  }
  
  public static final class attr
  {
    public static final int font = 2130968754;
    public static final int fontProviderAuthority = 2130968756;
    public static final int fontProviderCerts = 2130968757;
    public static final int fontProviderFetchStrategy = 2130968758;
    public static final int fontProviderFetchTimeout = 2130968759;
    public static final int fontProviderPackage = 2130968760;
    public static final int fontProviderQuery = 2130968761;
    public static final int fontStyle = 2130968762;
    public static final int fontWeight = 2130968763;
    
    private attr() {}
  }
  
  public static final class bool
  {
    public static final int abc_action_bar_embed_tabs = 2131034112;
    
    private bool() {}
  }
  
  public static final class color
  {
    public static final int notification_action_color_filter = 2131099819;
    public static final int notification_icon_bg_color = 2131099820;
    public static final int notification_material_background_media_default_color = 2131099821;
    public static final int primary_text_default_material_dark = 2131099833;
    public static final int ripple_material_light = 2131099839;
    public static final int secondary_text_default_material_dark = 2131099840;
    public static final int secondary_text_default_material_light = 2131099841;
    
    private color() {}
  }
  
  public static final class dimen
  {
    public static final int compat_button_inset_horizontal_material = 2131165311;
    public static final int compat_button_inset_vertical_material = 2131165312;
    public static final int compat_button_padding_horizontal_material = 2131165313;
    public static final int compat_button_padding_vertical_material = 2131165314;
    public static final int compat_control_corner_material = 2131165315;
    public static final int notification_action_icon_size = 2131165444;
    public static final int notification_action_text_size = 2131165445;
    public static final int notification_big_circle_margin = 2131165449;
    public static final int notification_content_margin_start = 2131165450;
    public static final int notification_large_icon_height = 2131165451;
    public static final int notification_large_icon_width = 2131165452;
    public static final int notification_main_column_padding_top = 2131165453;
    public static final int notification_media_narrow_margin = 2131165454;
    public static final int notification_right_icon_size = 2131165455;
    public static final int notification_right_side_padding_top = 2131165456;
    public static final int notification_small_icon_background_padding = 2131165457;
    public static final int notification_small_icon_size_as_large = 2131165458;
    public static final int notification_subtext_size = 2131165459;
    public static final int notification_top_pad = 2131165460;
    public static final int notification_top_pad_large_text = 2131165461;
    
    private dimen() {}
  }
  
  public static final class drawable
  {
    public static final int notification_action_background = 2131230897;
    public static final int notification_bg = 2131230898;
    public static final int notification_bg_low = 2131230899;
    public static final int notification_bg_low_normal = 2131230900;
    public static final int notification_bg_low_pressed = 2131230901;
    public static final int notification_bg_normal = 2131230902;
    public static final int notification_bg_normal_pressed = 2131230903;
    public static final int notification_icon_background = 2131230904;
    public static final int notification_template_icon_bg = 2131230905;
    public static final int notification_template_icon_low_bg = 2131230906;
    public static final int notification_tile_bg = 2131230907;
    public static final int notify_panel_notification_icon_bg = 2131230908;
    
    private drawable() {}
  }
  
  public static final class id
  {
    public static final int action0 = 2131296262;
    public static final int action_container = 2131296271;
    public static final int action_divider = 2131296273;
    public static final int action_image = 2131296274;
    public static final int action_text = 2131296281;
    public static final int actions = 2131296282;
    public static final int async = 2131296295;
    public static final int blocking = 2131296299;
    public static final int cancel_action = 2131296308;
    public static final int chronometer = 2131296321;
    public static final int end_padder = 2131296369;
    public static final int forever = 2131296384;
    public static final int icon = 2131296391;
    public static final int icon_group = 2131296392;
    public static final int info = 2131296399;
    public static final int italic = 2131296401;
    public static final int line1 = 2131296408;
    public static final int line3 = 2131296409;
    public static final int media_actions = 2131296430;
    public static final int normal = 2131296453;
    public static final int notification_background = 2131296454;
    public static final int notification_main_column = 2131296455;
    public static final int notification_main_column_container = 2131296456;
    public static final int right_icon = 2131296482;
    public static final int right_side = 2131296483;
    public static final int status_bar_latest_event_content = 2131296531;
    public static final int text = 2131296536;
    public static final int text2 = 2131296537;
    public static final int time = 2131296544;
    public static final int title = 2131296545;
    
    private id() {}
  }
  
  public static final class integer
  {
    public static final int cancel_button_image_alpha = 2131361796;
    public static final int google_play_services_version = 2131361799;
    public static final int status_bar_notification_info_maxnum = 2131361819;
    
    private integer() {}
  }
  
  public static final class layout
  {
    public static final int notification_action = 2131427396;
    public static final int notification_action_tombstone = 2131427397;
    public static final int notification_media_action = 2131427398;
    public static final int notification_media_cancel_action = 2131427399;
    public static final int notification_template_big_media = 2131427400;
    public static final int notification_template_big_media_custom = 2131427401;
    public static final int notification_template_big_media_narrow = 2131427402;
    public static final int notification_template_big_media_narrow_custom = 2131427403;
    public static final int notification_template_custom_big = 2131427404;
    public static final int notification_template_icon_group = 2131427405;
    public static final int notification_template_lines_media = 2131427406;
    public static final int notification_template_media = 2131427407;
    public static final int notification_template_media_custom = 2131427408;
    public static final int notification_template_part_chronometer = 2131427409;
    public static final int notification_template_part_time = 2131427410;
    
    private layout() {}
  }
  
  public static final class string
  {
    public static final int alert_location;
    public static final int app_name;
    public static final int common_google_play_services_unknown_issue = 2131624146;
    public static final int status_bar_notification_info_overflow = 2131624279;
    
    static
    {
      alert_location = 2131624082;
      app_name = 2131624085;
    }
    
    private string() {}
  }
  
  public static final class style
  {
    public static final int TextAppearance_Compat_Notification = 2131689737;
    public static final int TextAppearance_Compat_Notification_Info = 2131689738;
    public static final int TextAppearance_Compat_Notification_Info_Media = 2131689739;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131689740;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689741;
    public static final int TextAppearance_Compat_Notification_Media = 2131689742;
    public static final int TextAppearance_Compat_Notification_Time = 2131689743;
    public static final int TextAppearance_Compat_Notification_Time_Media = 2131689744;
    public static final int TextAppearance_Compat_Notification_Title = 2131689745;
    public static final int TextAppearance_Compat_Notification_Title_Media = 2131689746;
    public static final int Widget_Compat_NotificationActionContainer = 2131689863;
    public static final int Widget_Compat_NotificationActionText = 2131689864;
    
    private style() {}
  }
  
  public static final class styleable
  {
    public static final int[] FontFamily = { 2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968761 };
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_font = 3;
    public static final int FontFamilyFont_fontStyle = 4;
    public static final int FontFamilyFont_fontWeight = 5;
    public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 2130968754, 2130968762, 2130968763 };
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    
    private styleable() {}
  }
}
