/*
 * Declares a table of named int constants that other code reads by name; it has no logic, state or
 * call order of its own. Every value is a hexadecimal literal beginning 0x7f11, and the values
 * rise strictly in declaration order, so no two names share a number. The names also ascend in
 * character-code order, so sorted-by-name and sorted-by-value give the same sequence. Because each
 * field is static final with a constant initializer, Java copies the value into every class that
 * reads it, so a changed value reaches those classes only once they are recompiled too.
 */
package com.yuyh.library;

public final class R$string {
  /**
   * Numbering opens with a run of 27 consecutive values, 0x7f110001 through 0x7f11001b (0x1b is
   * 27), one per field with no holes, so any name added inside this run would collide with an
   * existing neighbour.
   */
  public static final int abc_action_bar_home_description = 0x7f110001;

  public static final int abc_action_bar_up_description = 0x7f110002;

  public static final int abc_action_menu_overflow_description = 0x7f110003;

  public static final int abc_action_mode_done = 0x7f110004;

  public static final int abc_activity_chooser_view_see_all = 0x7f110005;

  public static final int abc_activitychooserview_choose_application = 0x7f110006;

  public static final int abc_capital_off = 0x7f110007;

  public static final int abc_capital_on = 0x7f110008;

  public static final int abc_menu_alt_shortcut_label = 0x7f110009;

  public static final int abc_menu_ctrl_shortcut_label = 0x7f11000a;

  public static final int abc_menu_delete_shortcut_label = 0x7f11000b;

  public static final int abc_menu_enter_shortcut_label = 0x7f11000c;

  public static final int abc_menu_function_shortcut_label = 0x7f11000d;

  public static final int abc_menu_meta_shortcut_label = 0x7f11000e;

  public static final int abc_menu_shift_shortcut_label = 0x7f11000f;

  public static final int abc_menu_space_shortcut_label = 0x7f110010;

  public static final int abc_menu_sym_shortcut_label = 0x7f110011;

  public static final int abc_prepend_shortcut_label = 0x7f110012;

  public static final int abc_search_hint = 0x7f110013;

  public static final int abc_searchview_description_clear = 0x7f110014;

  public static final int abc_searchview_description_query = 0x7f110015;

  public static final int abc_searchview_description_search = 0x7f110016;

  public static final int abc_searchview_description_submit = 0x7f110017;

  public static final int abc_searchview_description_voice = 0x7f110018;

  public static final int abc_shareactionprovider_share_with = 0x7f110019;

  public static final int abc_shareactionprovider_share_with_application = 0x7f11001a;

  public static final int abc_toolbar_collapse_description = 0x7f11001b;

  /**
   * Values need only be distinct and rising, not contiguous: this one jumps from 0x7f11001b to
   * 0x7f11004f, skipping 0x34 (52) numbers.
   */
  public static final int app_name = 0x7f11004f;

  /**
   * app_name sorts before appbar_scrolling_view_behavior because the underscore (code 95) is lower
   * than the letter b (code 98), and the values keep the same order, 0x7f11004f then 0x7f110051.
   */
  public static final int appbar_scrolling_view_behavior = 0x7f110051;

  /**
   * bottom_sheet_behavior precedes bottomsheet_action_expand_halfway for the same reason, an
   * underscore against the letter s, matching 0x7f110069 before 0x7f11006a.
   */
  public static final int bottom_sheet_behavior = 0x7f110069;

  public static final int bottomsheet_action_expand_halfway = 0x7f11006a;

  /**
   * These four names with one shared prefix take 0x7f11006f through 0x7f110072 in a row, sorted by
   * their last word: bottom, float, follow, title.
   */
  public static final int bye_burger_bottom_behavior = 0x7f11006f;

  public static final int bye_burger_float_behavior = 0x7f110070;

  public static final int bye_burger_follow_behavior = 0x7f110071;

  public static final int bye_burger_title_behavior = 0x7f110072;

  public static final int character_counter_content_description = 0x7f11008c;

  public static final int character_counter_overflowed_content_description = 0x7f11008d;

  public static final int character_counter_pattern = 0x7f11008e;

  /**
   * chip_text sorts after character_counter_pattern because chi follows cha, and its value
   * 0x7f110126 is well above the 0x7f11008e before it.
   */
  public static final int chip_text = 0x7f110126;

  public static final int clear_text_end_icon_content_description = 0x7f11012f;

  /**
   * Nine consecutive values, 0x7f1101ec to 0x7f1101f4, follow the alphabetical order of the
   * suffixes, from hours_ago through seconds_ago.
   */
  public static final int cube_ptr_hours_ago = 0x7f1101ec;

  public static final int cube_ptr_last_update = 0x7f1101ed;

  public static final int cube_ptr_minutes_ago = 0x7f1101ee;

  public static final int cube_ptr_pull_down = 0x7f1101ef;

  public static final int cube_ptr_pull_down_to_refresh = 0x7f1101f0;

  public static final int cube_ptr_refresh_complete = 0x7f1101f1;

  public static final int cube_ptr_refreshing = 0x7f1101f2;

  public static final int cube_ptr_release_to_refresh = 0x7f1101f3;

  public static final int cube_ptr_seconds_ago = 0x7f1101f4;

  /**
   * Ten names with this prefix run from 0x7f1101f5 to 0x7f1101fe; shorter names come before longer
   * ones that extend them, so error_details precedes error_details_clipboard_label.
   */
  public static final int customactivityoncrash_error_activity_close_app = 0x7f1101f5;

  public static final int customactivityoncrash_error_activity_error_details = 0x7f1101f6;

  public static final int customactivityoncrash_error_activity_error_details_clipboard_label = 0x7f1101f7;

  public static final int customactivityoncrash_error_activity_error_details_close = 0x7f1101f8;

  public static final int customactivityoncrash_error_activity_error_details_copied = 0x7f1101f9;

  public static final int customactivityoncrash_error_activity_error_details_copy = 0x7f1101fa;

  public static final int customactivityoncrash_error_activity_error_details_title = 0x7f1101fb;

  public static final int customactivityoncrash_error_activity_error_occurred_explanation = 0x7f1101fc;

  public static final int customactivityoncrash_error_activity_restart_app = 0x7f1101fd;

  public static final int customactivityoncrash_error_activity_unknown_exception = 0x7f1101fe;

  /**
   * The double underscore puts this name ahead of date_format_pattern_month, since an underscore
   * is lower than m; its value 0x7f110200 leaves 0x7f1101ff, one above the previous field, unused.
   */
  public static final int date_format_pattern__time = 0x7f110200;

  public static final int date_format_pattern_month = 0x7f110201;

  public static final int date_format_pattern_month_day = 0x7f110202;

  public static final int date_format_pattern_month_day_time = 0x7f110203;

  public static final int date_format_pattern_today = 0x7f110204;

  public static final int date_format_pattern_year_month_day = 0x7f110205;

  public static final int date_format_pattern_year_month_day_time = 0x7f110206;

  /**
   * Another single-value hole: the previous field ends at 0x7f110206 and this one starts at
   * 0x7f110208.
   */
  public static final int default_filedownloader_notification_content = 0x7f110208;

  public static final int default_filedownloader_notification_title = 0x7f110209;

  public static final int define_AndroidIconics = 0x7f11020a;

  /**
   * After define_AndroidIconics at 0x7f11020a the numbering resumes at 0x7f11027a, a gap of 0x70
   * (112).
   */
  public static final int error_icon_content_description = 0x7f11027a;

  /**
   * The exo_ names form one unbroken run from 0x7f110281 to 0x7f1102a0, 32 values, ordered by
   * their remaining words, so exo_track_surround precedes exo_track_surround_5_point_1 and
   * exo_track_surround_7_point_1.
   */
  public static final int exo_controls_fastforward_description = 0x7f110281;

  public static final int exo_controls_fullscreen_description = 0x7f110282;

  public static final int exo_controls_next_description = 0x7f110283;

  public static final int exo_controls_pause_description = 0x7f110284;

  public static final int exo_controls_play_description = 0x7f110285;

  public static final int exo_controls_previous_description = 0x7f110286;

  public static final int exo_controls_repeat_all_description = 0x7f110287;

  public static final int exo_controls_repeat_off_description = 0x7f110288;

  public static final int exo_controls_repeat_one_description = 0x7f110289;

  public static final int exo_controls_rewind_description = 0x7f11028a;

  public static final int exo_controls_shuffle_description = 0x7f11028b;

  public static final int exo_controls_stop_description = 0x7f11028c;

  public static final int exo_download_completed = 0x7f11028d;

  public static final int exo_download_description = 0x7f11028e;

  public static final int exo_download_downloading = 0x7f11028f;

  public static final int exo_download_failed = 0x7f110290;

  public static final int exo_download_notification_channel_name = 0x7f110291;

  public static final int exo_download_removing = 0x7f110292;

  public static final int exo_item_list = 0x7f110293;

  public static final int exo_track_bitrate = 0x7f110294;

  public static final int exo_track_mono = 0x7f110295;

  public static final int exo_track_resolution = 0x7f110296;

  public static final int exo_track_selection_auto = 0x7f110297;

  public static final int exo_track_selection_none = 0x7f110298;

  public static final int exo_track_selection_title_audio = 0x7f110299;

  public static final int exo_track_selection_title_text = 0x7f11029a;

  public static final int exo_track_selection_title_video = 0x7f11029b;

  public static final int exo_track_stereo = 0x7f11029c;

  public static final int exo_track_surround = 0x7f11029d;

  public static final int exo_track_surround_5_point_1 = 0x7f11029e;

  public static final int exo_track_surround_7_point_1 = 0x7f11029f;

  public static final int exo_track_unknown = 0x7f1102a0;

  /**
   * exposed_dropdown_menu_content_description follows the whole exo_ run because exo_ sorts before
   * expo, and its value 0x7f1102a2 skips 0x7f1102a1.
   */
  public static final int exposed_dropdown_menu_content_description = 0x7f1102a2;

  public static final int fab_transformation_scrim_behavior = 0x7f1102b0;

  public static final int fab_transformation_sheet_behavior = 0x7f1102b1;

  public static final int fuzzydatetime__now = 0x7f1102e5;

  public static final int hide_bottom_view_on_scroll_behavior = 0x7f11030d;

  /**
   * The digits in these names are only part of the identifier: http_status_404 holds 0x7f11032a,
   * not 404, so code that compares a numeric status against these fields would not match.
   */
  public static final int http_status_400 = 0x7f110329;

  public static final int http_status_404 = 0x7f11032a;

  public static final int http_status_408 = 0x7f11032b;

  public static final int http_status_500 = 0x7f11032c;

  public static final int http_status_503 = 0x7f11032d;

  public static final int http_status_504 = 0x7f11032e;

  public static final int http_status_error = 0x7f11032f;

  public static final int http_time_out = 0x7f110330;

  public static final int icon_content_description = 0x7f110331;

  /**
   * ijkplayer_dummy sorts after icon_content_description because c is lower than j, and it takes
   * 0x7f110333, skipping 0x7f110332.
   */
  public static final int ijkplayer_dummy = 0x7f110333;

  public static final int item_view_role_description = 0x7f11036c;

  public static final int jump_ad = 0x7f11036d;

  /**
   * Eleven consecutive values, 0x7f110371 to 0x7f11037b; each name ending in _tip sits directly
   * after the name it extends, as in background_keep_setting then background_keep_setting_tip.
   */
  public static final int kpa_already_setting = 0x7f110371;

  public static final int kpa_background_keep_setting = 0x7f110372;

  public static final int kpa_background_keep_setting_tip = 0x7f110373;

  public static final int kpa_deep_keep_setting = 0x7f110374;

  public static final int kpa_deep_keep_setting_tip = 0x7f110375;

  public static final int kpa_ignore_battery_setting = 0x7f110376;

  public static final int kpa_ignore_battery_setting_tip = 0x7f110377;

  public static final int kpa_quick_setting = 0x7f110378;

  public static final int kpa_setting_tip = 0x7f110379;

  public static final int kpa_sleep_setting = 0x7f11037a;

  public static final int kpa_sleep_setting_tip = 0x7f11037b;

  /**
   * Within this prefix, names differing only by a capital compare by character code, so
   * libraryName (N) precedes libraryVersion (V) and libraryWebsite (W), all on consecutive values
   * 0x7f1103b7 to 0x7f1103c1.
   */
  public static final int library_AndroidIconics_author = 0x7f1103b7;

  public static final int library_AndroidIconics_authorWebsite = 0x7f1103b8;

  public static final int library_AndroidIconics_isOpenSource = 0x7f1103b9;

  public static final int library_AndroidIconics_libraryDescription = 0x7f1103ba;

  public static final int library_AndroidIconics_libraryName = 0x7f1103bb;

  public static final int library_AndroidIconics_libraryVersion = 0x7f1103bc;

  public static final int library_AndroidIconics_libraryWebsite = 0x7f1103bd;

  public static final int library_AndroidIconics_licenseId = 0x7f1103be;

  public static final int library_AndroidIconics_owner = 0x7f1103bf;

  public static final int library_AndroidIconics_repositoryLink = 0x7f1103c0;

  public static final int library_AndroidIconics_year = 0x7f1103c1;

  /**
   * This group is not contiguous: 0x7f1103ce and 0x7f1103d0 are skipped between
   * loading_default_reload, loading_error and loading_no_data.
   */
  public static final int loading_click_retry = 0x7f1103c9;

  public static final int loading_default_empty = 0x7f1103ca;

  public static final int loading_default_load_failed = 0x7f1103cb;

  public static final int loading_default_no_network = 0x7f1103cc;

  public static final int loading_default_reload = 0x7f1103cd;

  public static final int loading_error = 0x7f1103cf;

  public static final int loading_no_data = 0x7f1103d1;

  public static final int loading_no_network = 0x7f1103d2;

  /**
   * The m3_ names sort ahead of material_ because the digit 3 is lower than the letter a; they
   * fill 25 consecutive values, 0x7f1103f4 to 0x7f11040c.
   */
  public static final int m3_ref_typeface_brand_display_regular = 0x7f1103f4;

  public static final int m3_ref_typeface_brand_medium = 0x7f1103f5;

  public static final int m3_ref_typeface_brand_regular = 0x7f1103f6;

  public static final int m3_ref_typeface_plain_medium = 0x7f1103f7;

  public static final int m3_ref_typeface_plain_regular = 0x7f1103f8;

  public static final int m3_sys_motion_easing_accelerated = 0x7f1103f9;

  public static final int m3_sys_motion_easing_decelerated = 0x7f1103fa;

  public static final int m3_sys_motion_easing_emphasized = 0x7f1103fb;

  public static final int m3_sys_motion_easing_linear = 0x7f1103fc;

  public static final int m3_sys_motion_easing_standard = 0x7f1103fd;

  public static final int m3_sys_typescale_body_large_font = 0x7f1103fe;

  public static final int m3_sys_typescale_body_medium_font = 0x7f1103ff;

  public static final int m3_sys_typescale_body_small_font = 0x7f110400;

  public static final int m3_sys_typescale_display_large_font = 0x7f110401;

  public static final int m3_sys_typescale_display_medium_font = 0x7f110402;

  public static final int m3_sys_typescale_display_small_font = 0x7f110403;

  public static final int m3_sys_typescale_headline_large_font = 0x7f110404;

  public static final int m3_sys_typescale_headline_medium_font = 0x7f110405;

  public static final int m3_sys_typescale_headline_small_font = 0x7f110406;

  public static final int m3_sys_typescale_label_large_font = 0x7f110407;

  public static final int m3_sys_typescale_label_medium_font = 0x7f110408;

  public static final int m3_sys_typescale_label_small_font = 0x7f110409;

  public static final int m3_sys_typescale_title_large_font = 0x7f11040a;

  public static final int m3_sys_typescale_title_medium_font = 0x7f11040b;

  public static final int m3_sys_typescale_title_small_font = 0x7f11040c;

  /**
   * The material_ run continues directly from 0x7f110410 to 0x7f110423, after a gap of three
   * values following 0x7f11040c.
   */
  public static final int material_clock_display_divider = 0x7f110410;

  public static final int material_clock_toggle_content_description = 0x7f110411;

  public static final int material_hour_selection = 0x7f110412;

  public static final int material_hour_suffix = 0x7f110413;

  public static final int material_minute_selection = 0x7f110414;

  public static final int material_minute_suffix = 0x7f110415;

  public static final int material_motion_easing_accelerated = 0x7f110416;

  public static final int material_motion_easing_decelerated = 0x7f110417;

  public static final int material_motion_easing_emphasized = 0x7f110418;

  public static final int material_motion_easing_linear = 0x7f110419;

  public static final int material_motion_easing_standard = 0x7f11041a;

  public static final int material_slider_range_end = 0x7f11041b;

  public static final int material_slider_range_start = 0x7f11041c;

  public static final int material_timepicker_am = 0x7f11041d;

  public static final int material_timepicker_clock_mode_description = 0x7f11041e;

  public static final int material_timepicker_hour = 0x7f11041f;

  public static final int material_timepicker_minute = 0x7f110420;

  public static final int material_timepicker_pm = 0x7f110421;

  public static final int material_timepicker_select_time = 0x7f110422;

  public static final int material_timepicker_text_input_mode_description = 0x7f110423;

  /**
   * The md_ names take 0x7f110424 to 0x7f11042b, picking up right after the material_ run with no
   * gap.
   */
  public static final int md_back_label = 0x7f110424;

  public static final int md_cancel_label = 0x7f110425;

  public static final int md_choose_label = 0x7f110426;

  public static final int md_custom_label = 0x7f110427;

  public static final int md_done_label = 0x7f110428;

  public static final int md_error_label = 0x7f110429;

  public static final int md_presets_label = 0x7f11042a;

  public static final int md_storage_perm_error = 0x7f11042b;

  /**
   * 36 consecutive values, 0x7f11046a to 0x7f11048d (0x8d minus 0x6a is 35, plus one); the picker
   * names are ordered word by word, so mtrl_picker_range_header_only_end_selected precedes
   * mtrl_picker_range_header_only_start_selected.
   */
  public static final int mtrl_badge_numberless_content_description = 0x7f11046a;

  public static final int mtrl_chip_close_icon_content_description = 0x7f11046b;

  public static final int mtrl_exceed_max_badge_number_content_description = 0x7f11046c;

  public static final int mtrl_exceed_max_badge_number_suffix = 0x7f11046d;

  public static final int mtrl_picker_a11y_next_month = 0x7f11046e;

  public static final int mtrl_picker_a11y_prev_month = 0x7f11046f;

  public static final int mtrl_picker_announce_current_selection = 0x7f110470;

  public static final int mtrl_picker_cancel = 0x7f110471;

  public static final int mtrl_picker_confirm = 0x7f110472;

  public static final int mtrl_picker_date_header_selected = 0x7f110473;

  public static final int mtrl_picker_date_header_title = 0x7f110474;

  public static final int mtrl_picker_date_header_unselected = 0x7f110475;

  public static final int mtrl_picker_day_of_week_column_header = 0x7f110476;

  public static final int mtrl_picker_invalid_format = 0x7f110477;

  public static final int mtrl_picker_invalid_format_example = 0x7f110478;

  public static final int mtrl_picker_invalid_format_use = 0x7f110479;

  public static final int mtrl_picker_invalid_range = 0x7f11047a;

  public static final int mtrl_picker_navigate_to_year_description = 0x7f11047b;

  public static final int mtrl_picker_out_of_range = 0x7f11047c;

  public static final int mtrl_picker_range_header_only_end_selected = 0x7f11047d;

  public static final int mtrl_picker_range_header_only_start_selected = 0x7f11047e;

  public static final int mtrl_picker_range_header_selected = 0x7f11047f;

  public static final int mtrl_picker_range_header_title = 0x7f110480;

  public static final int mtrl_picker_range_header_unselected = 0x7f110481;

  public static final int mtrl_picker_save = 0x7f110482;

  public static final int mtrl_picker_text_input_date_hint = 0x7f110483;

  public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f110484;

  public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f110485;

  public static final int mtrl_picker_text_input_day_abbr = 0x7f110486;

  public static final int mtrl_picker_text_input_month_abbr = 0x7f110487;

  public static final int mtrl_picker_text_input_year_abbr = 0x7f110488;

  public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f110489;

  public static final int mtrl_picker_toggle_to_day_selection = 0x7f11048a;

  public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f11048b;

  public static final int mtrl_picker_toggle_to_year_selection = 0x7f11048c;

  public static final int mtrl_timepicker_confirm = 0x7f11048d;

  /**
   * net_work_not_available sorts before new_folder because t is lower than w, with values
   * 0x7f11049c and 0x7f1104a1.
   */
  public static final int net_work_not_available = 0x7f11049c;

  public static final int new_folder = 0x7f1104a1;

  public static final int no_net = 0x7f1104a5;

  public static final int no_url = 0x7f1104a8;

  /**
   * As with the http_status_ names, the trailing numbers are part of the names only:
   * other_code_1000 holds 0x7f1104b9, and the four values run consecutively to 0x7f1104bc.
   */
  public static final int other_code_1000 = 0x7f1104b9;

  public static final int other_code_1001 = 0x7f1104ba;

  public static final int other_code_1002 = 0x7f1104bb;

  public static final int other_code_1003 = 0x7f1104bc;

  /**
   * password_toggle_content_description comes before path_password_eye because pas sorts before
   * pat; the five values 0x7f1104c0 to 0x7f1104c4 are consecutive.
   */
  public static final int password_toggle_content_description = 0x7f1104c0;

  public static final int path_password_eye = 0x7f1104c1;

  public static final int path_password_eye_mask_strike_through = 0x7f1104c2;

  public static final int path_password_eye_mask_visible = 0x7f1104c3;

  public static final int path_password_strike_through = 0x7f1104c4;

  /**
   * Numbering jumps from 0x7f1104c4 to 0x7f110638 here; the seven pull_to_refresh_ values then run
   * without gaps to 0x7f11063e.
   */
  public static final int pull_to_refresh_date = 0x7f110638;

  public static final int pull_to_refresh_footer_pull_label = 0x7f110639;

  public static final int pull_to_refresh_footer_refreshing_label = 0x7f11063a;

  public static final int pull_to_refresh_footer_release_label = 0x7f11063b;

  public static final int pull_to_refresh_pull_label = 0x7f11063c;

  public static final int pull_to_refresh_refreshing_label = 0x7f11063d;

  public static final int pull_to_refresh_release_label = 0x7f11063e;

  public static final int rationale_ask = 0x7f110644;

  public static final int rationale_ask_again = 0x7f110645;

  public static final int scan_qrcode_tip_text = 0x7f11070f;

  public static final int search_menu_title = 0x7f110714;

  public static final int status_bar_notification_info_overflow = 0x7f110799;

  /**
   * tip_type_not_image precedes tips_not_wifi because an underscore is lower than s, and
   * title_settings_dialog follows both because p is lower than t.
   */
  public static final int tip_type_not_image = 0x7f110802;

  public static final int tips_not_wifi = 0x7f110803;

  public static final int tips_not_wifi_cancel = 0x7f110804;

  public static final int tips_not_wifi_confirm = 0x7f110805;

  public static final int title_settings_dialog = 0x7f110807;

  /**
   * These four names hold the largest values in the class, 0x7f110874 to 0x7f110877, so a name
   * sorting after zxing_msg_default_status would need a value above 0x7f110877 to keep name order
   * and value order aligned.
   */
  public static final int zxing_app_name = 0x7f110874;

  public static final int zxing_button_ok = 0x7f110875;

  public static final int zxing_msg_camera_framework_bug = 0x7f110876;

  public static final int zxing_msg_default_status = 0x7f110877;

  /**
   * With the class final and this private constructor its only one, no other class can create or
   * extend it; every field is static, so no instance is ever needed.
   */
  private R$string() {
  }
}
