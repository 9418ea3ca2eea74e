/*
 * Holds the integer identifiers of string resources as one public static final int per string, so
 * code can name a string instead of writing its raw number in a resource lookup. No method runs
 * here and the class keeps no state beyond these constants. The private constructor keeps it from
 * being instantiated. The values rise strictly in the alphabetical order of the field names, from
 * 2131820545 at the first field to 2131822711 at the last, so no two fields share an identifier.
 */
package com.syrorix.library.picker;

/**
 * Every field is a constant variable, a static final int with a literal initializer, so javac
 * copies the number into each class that reads it. Editing a value here therefore does not reach
 * classes compiled earlier, and they keep the old number until they are rebuilt. A field's name is
 * also its only handle, so renaming one means updating every reference to it.
 */
public final class R$string {
    /**
     * Each value must match the entry that the packaged resource table holds under the same name.
     * A stale or mistyped number resolves to a different string, or makes the lookup throw
     * Resources.NotFoundException. In this first run the numbers go up by one, 2131820545,
     * 2131820546 and so on to 2131820571, which gives 27 fields in 27 steps.
     */
    public static final int abc_action_bar_home_description = 2131820545;
    public static final int abc_action_bar_up_description = 2131820546;
    public static final int abc_action_menu_overflow_description = 2131820547;
    public static final int abc_action_mode_done = 2131820548;
    public static final int abc_activity_chooser_view_see_all = 2131820549;
    public static final int abc_activitychooserview_choose_application = 2131820550;
    public static final int abc_capital_off = 2131820551;
    public static final int abc_capital_on = 2131820552;
    public static final int abc_menu_alt_shortcut_label = 2131820553;
    public static final int abc_menu_ctrl_shortcut_label = 2131820554;
    public static final int abc_menu_delete_shortcut_label = 2131820555;
    public static final int abc_menu_enter_shortcut_label = 2131820556;
    public static final int abc_menu_function_shortcut_label = 2131820557;
    public static final int abc_menu_meta_shortcut_label = 2131820558;
    public static final int abc_menu_shift_shortcut_label = 2131820559;
    public static final int abc_menu_space_shortcut_label = 2131820560;
    public static final int abc_menu_sym_shortcut_label = 2131820561;
    public static final int abc_prepend_shortcut_label = 2131820562;
    public static final int abc_search_hint = 2131820563;
    public static final int abc_searchview_description_clear = 2131820564;
    public static final int abc_searchview_description_query = 2131820565;
    public static final int abc_searchview_description_search = 2131820566;
    public static final int abc_searchview_description_submit = 2131820567;
    public static final int abc_searchview_description_voice = 2131820568;
    public static final int abc_shareactionprovider_share_with = 2131820569;
    public static final int abc_shareactionprovider_share_with_application = 2131820570;
    public static final int abc_toolbar_collapse_description = 2131820571;
    /**
     * Consecutive numbering is not required, only a strictly rising order without repeats. Here
     * the value jumps by 52, from 2131820571 on the field above to 2131820623, and the next field
     * follows two steps later at 2131820625.
     */
    public static final int app_name = 2131820623;
    public static final int appbar_scrolling_view_behavior = 2131820625;
    /**
     * These eleven fields run without a break from 2131820633 to 2131820643, so 2131820643 minus
     * 2131820633 plus one gives the count of 11.
     */
    public static final int bga_pp_all_image = 2131820633;
    public static final int bga_pp_choose = 2131820634;
    public static final int bga_pp_confirm = 2131820635;
    public static final int bga_pp_download_img_failure = 2131820636;
    public static final int bga_pp_not_support_crop = 2131820637;
    public static final int bga_pp_not_support_take_photo = 2131820638;
    public static final int bga_pp_save_img_failure = 2131820639;
    public static final int bga_pp_save_img_success_folder = 2131820640;
    public static final int bga_pp_take_picture = 2131820641;
    public static final int bga_pp_toast_photo_picker_max = 2131820642;
    public static final int bga_pp_view_photo = 2131820643;
    /**
     * Values in this part rise by irregular steps: 2131820649, 2131820650, then 2131820655 through
     * 2131820658.
     */
    public static final int bottom_sheet_behavior = 2131820649;
    public static final int bottomsheet_action_expand_halfway = 2131820650;
    public static final int bye_burger_bottom_behavior = 2131820655;
    public static final int bye_burger_float_behavior = 2131820656;
    public static final int bye_burger_follow_behavior = 2131820657;
    public static final int bye_burger_title_behavior = 2131820658;
    /**
     * Another jump follows here. The field after these three counter entries moves on by 152, from
     * 2131820686 to 2131820838.
     */
    public static final int character_counter_content_description = 2131820684;
    public static final int character_counter_overflowed_content_description = 2131820685;
    public static final int character_counter_pattern = 2131820686;
    public static final int chip_text = 2131820838;
    public static final int clear_text_end_icon_content_description = 2131820847;
    public static final int close = 2131820854;
    /**
     * These nine fields take 2131821036 through 2131821044 in turn. The next field continues at
     * 2131821045 with no break in numbering, even though its name starts a new prefix.
     */
    public static final int cube_ptr_hours_ago = 2131821036;
    public static final int cube_ptr_last_update = 2131821037;
    public static final int cube_ptr_minutes_ago = 2131821038;
    public static final int cube_ptr_pull_down = 2131821039;
    public static final int cube_ptr_pull_down_to_refresh = 2131821040;
    public static final int cube_ptr_refresh_complete = 2131821041;
    public static final int cube_ptr_refreshing = 2131821042;
    public static final int cube_ptr_release_to_refresh = 2131821043;
    public static final int cube_ptr_seconds_ago = 2131821044;
    /**
     * These ten fields cover 2131821045 to 2131821054. Together with the nine above, they form one
     * unbroken run of nineteen values.
     */
    public static final int customactivityoncrash_error_activity_close_app = 2131821045;
    public static final int customactivityoncrash_error_activity_error_details = 2131821046;
    public static final int customactivityoncrash_error_activity_error_details_clipboard_label = 2131821047;
    public static final int customactivityoncrash_error_activity_error_details_close = 2131821048;
    public static final int customactivityoncrash_error_activity_error_details_copied = 2131821049;
    public static final int customactivityoncrash_error_activity_error_details_copy = 2131821050;
    public static final int customactivityoncrash_error_activity_error_details_title = 2131821051;
    public static final int customactivityoncrash_error_activity_error_occurred_explanation = 2131821052;
    public static final int customactivityoncrash_error_activity_restart_app = 2131821053;
    public static final int customactivityoncrash_error_activity_unknown_exception = 2131821054;
    /**
     * These seven fields run from 2131821056 to 2131821062. The first name contains a double
     * underscore, and code refers to it exactly as spelled.
     */
    public static final int date_format_pattern__time = 2131821056;
    public static final int date_format_pattern_month = 2131821057;
    public static final int date_format_pattern_month_day = 2131821058;
    public static final int date_format_pattern_month_day_time = 2131821059;
    public static final int date_format_pattern_today = 2131821060;
    public static final int date_format_pattern_year_month_day = 2131821061;
    public static final int date_format_pattern_year_month_day_time = 2131821062;
    public static final int default_filedownloader_notification_content = 2131821064;
    public static final int default_filedownloader_notification_title = 2131821065;
    public static final int define_AndroidIconics = 2131821066;
    /**
     * The value moves from 2131821066 on the field above to 2131821176 here, a step of 110, and
     * the strict rise in name order still holds.
     */
    public static final int err_camera_cannot_create_uri = 2131821176;
    public static final int error_icon_content_description = 2131821178;
    /**
     * The 32 fields that share this prefix fill 2131821185 to 2131821216 without a gap, since
     * 2131821216 minus 2131821185 is 31, plus one.
     */
    public static final int exo_controls_fastforward_description = 2131821185;
    public static final int exo_controls_fullscreen_description = 2131821186;
    public static final int exo_controls_next_description = 2131821187;
    public static final int exo_controls_pause_description = 2131821188;
    public static final int exo_controls_play_description = 2131821189;
    public static final int exo_controls_previous_description = 2131821190;
    public static final int exo_controls_repeat_all_description = 2131821191;
    public static final int exo_controls_repeat_off_description = 2131821192;
    public static final int exo_controls_repeat_one_description = 2131821193;
    public static final int exo_controls_rewind_description = 2131821194;
    public static final int exo_controls_shuffle_description = 2131821195;
    public static final int exo_controls_stop_description = 2131821196;
    public static final int exo_download_completed = 2131821197;
    public static final int exo_download_description = 2131821198;
    public static final int exo_download_downloading = 2131821199;
    public static final int exo_download_failed = 2131821200;
    public static final int exo_download_notification_channel_name = 2131821201;
    public static final int exo_download_removing = 2131821202;
    public static final int exo_item_list = 2131821203;
    public static final int exo_track_bitrate = 2131821204;
    public static final int exo_track_mono = 2131821205;
    public static final int exo_track_resolution = 2131821206;
    public static final int exo_track_selection_auto = 2131821207;
    public static final int exo_track_selection_none = 2131821208;
    public static final int exo_track_selection_title_audio = 2131821209;
    public static final int exo_track_selection_title_text = 2131821210;
    public static final int exo_track_selection_title_video = 2131821211;
    public static final int exo_track_stereo = 2131821212;
    public static final int exo_track_surround = 2131821213;
    public static final int exo_track_surround_5_point_1 = 2131821214;
    public static final int exo_track_surround_7_point_1 = 2131821215;
    public static final int exo_track_unknown = 2131821216;
    public static final int exposed_dropdown_menu_content_description = 2131821218;
    public static final int fab_transformation_scrim_behavior = 2131821232;
    public static final int fab_transformation_sheet_behavior = 2131821233;
    /**
     * From here the step between neighbours varies again: 2131821285, 2131821290, 2131821325 and
     * then 2131821353.
     */
    public static final int fuzzydatetime__now = 2131821285;
    public static final int go_to_setting = 2131821290;
    public static final int hide_bottom_view_on_scroll_behavior = 2131821325;
    /**
     * The number in each of these names is part of the identifier only. The field values are
     * resource ids from 2131821353 to 2131821358, not 400 to 504, so code that checks a status
     * number must not compare it with these fields.
     */
    public static final int http_status_400 = 2131821353;
    public static final int http_status_404 = 2131821354;
    public static final int http_status_408 = 2131821355;
    public static final int http_status_500 = 2131821356;
    public static final int http_status_503 = 2131821357;
    public static final int http_status_504 = 2131821358;
    public static final int http_status_error = 2131821359;
    public static final int http_time_out = 2131821360;
    public static final int icon_content_description = 2131821361;
    public static final int ijkplayer_dummy = 2131821363;
    /**
     * Values in this run rise by one or two at a time, for example 2131821370 to 2131821372 and
     * 2131821376 to 2131821378, and stay in name order throughout.
     */
    public static final int image_all_photo = 2131821364;
    public static final int image_cancel = 2131821365;
    public static final int image_clip = 2131821366;
    public static final int image_done = 2131821367;
    public static final int image_doodle = 2131821368;
    public static final int image_mosaic = 2131821369;
    public static final int image_mosaic_tip = 2131821370;
    public static final int image_original = 2131821372;
    public static final int image_preview = 2131821373;
    public static final int image_reset = 2131821375;
    public static final int image_rotate = 2131821376;
    public static final int image_text = 2131821378;
    public static final int image_undo = 2131821379;
    public static final int item_view_role_description = 2131821420;
    public static final int jump_ad = 2131821421;
    /**
     * These eleven fields hold 2131821425 to 2131821435 in a row, one per name, as the difference
     * of 10 plus one confirms.
     */
    public static final int kpa_already_setting = 2131821425;
    public static final int kpa_background_keep_setting = 2131821426;
    public static final int kpa_background_keep_setting_tip = 2131821427;
    public static final int kpa_deep_keep_setting = 2131821428;
    public static final int kpa_deep_keep_setting_tip = 2131821429;
    public static final int kpa_ignore_battery_setting = 2131821430;
    public static final int kpa_ignore_battery_setting_tip = 2131821431;
    public static final int kpa_quick_setting = 2131821432;
    public static final int kpa_setting_tip = 2131821433;
    public static final int kpa_sleep_setting = 2131821434;
    public static final int kpa_sleep_setting_tip = 2131821435;
    /**
     * These eleven fields take 2131821495 through 2131821505 in order. Their names follow one
     * pattern and differ only in the final word.
     */
    public static final int library_AndroidIconics_author = 2131821495;
    public static final int library_AndroidIconics_authorWebsite = 2131821496;
    public static final int library_AndroidIconics_isOpenSource = 2131821497;
    public static final int library_AndroidIconics_libraryDescription = 2131821498;
    public static final int library_AndroidIconics_libraryName = 2131821499;
    public static final int library_AndroidIconics_libraryVersion = 2131821500;
    public static final int library_AndroidIconics_libraryWebsite = 2131821501;
    public static final int library_AndroidIconics_licenseId = 2131821502;
    public static final int library_AndroidIconics_owner = 2131821503;
    public static final int library_AndroidIconics_repositoryLink = 2131821504;
    public static final int library_AndroidIconics_year = 2131821505;
    /**
     * The values rise unevenly: 2131821513 to 2131821517, then 2131821519, 2131821521 and
     * 2131821522.
     */
    public static final int loading_click_retry = 2131821513;
    public static final int loading_default_empty = 2131821514;
    public static final int loading_default_load_failed = 2131821515;
    public static final int loading_default_no_network = 2131821516;
    public static final int loading_default_reload = 2131821517;
    public static final int loading_error = 2131821519;
    public static final int loading_no_data = 2131821521;
    public static final int loading_no_network = 2131821522;
    /**
     * These 25 fields fill 2131821556 to 2131821580 without a gap. After them come twenty more,
     * 2131821584 to 2131821603, in the same unbroken way.
     */
    public static final int m3_ref_typeface_brand_display_regular = 2131821556;
    public static final int m3_ref_typeface_brand_medium = 2131821557;
    public static final int m3_ref_typeface_brand_regular = 2131821558;
    public static final int m3_ref_typeface_plain_medium = 2131821559;
    public static final int m3_ref_typeface_plain_regular = 2131821560;
    public static final int m3_sys_motion_easing_accelerated = 2131821561;
    public static final int m3_sys_motion_easing_decelerated = 2131821562;
    public static final int m3_sys_motion_easing_emphasized = 2131821563;
    public static final int m3_sys_motion_easing_linear = 2131821564;
    public static final int m3_sys_motion_easing_standard = 2131821565;
    public static final int m3_sys_typescale_body_large_font = 2131821566;
    public static final int m3_sys_typescale_body_medium_font = 2131821567;
    public static final int m3_sys_typescale_body_small_font = 2131821568;
    public static final int m3_sys_typescale_display_large_font = 2131821569;
    public static final int m3_sys_typescale_display_medium_font = 2131821570;
    public static final int m3_sys_typescale_display_small_font = 2131821571;
    public static final int m3_sys_typescale_headline_large_font = 2131821572;
    public static final int m3_sys_typescale_headline_medium_font = 2131821573;
    public static final int m3_sys_typescale_headline_small_font = 2131821574;
    public static final int m3_sys_typescale_label_large_font = 2131821575;
    public static final int m3_sys_typescale_label_medium_font = 2131821576;
    public static final int m3_sys_typescale_label_small_font = 2131821577;
    public static final int m3_sys_typescale_title_large_font = 2131821578;
    public static final int m3_sys_typescale_title_medium_font = 2131821579;
    public static final int m3_sys_typescale_title_small_font = 2131821580;
    public static final int material_clock_display_divider = 2131821584;
    public static final int material_clock_toggle_content_description = 2131821585;
    public static final int material_hour_selection = 2131821586;
    public static final int material_hour_suffix = 2131821587;
    public static final int material_minute_selection = 2131821588;
    public static final int material_minute_suffix = 2131821589;
    public static final int material_motion_easing_accelerated = 2131821590;
    public static final int material_motion_easing_decelerated = 2131821591;
    public static final int material_motion_easing_emphasized = 2131821592;
    public static final int material_motion_easing_linear = 2131821593;
    public static final int material_motion_easing_standard = 2131821594;
    public static final int material_slider_range_end = 2131821595;
    public static final int material_slider_range_start = 2131821596;
    public static final int material_timepicker_am = 2131821597;
    public static final int material_timepicker_clock_mode_description = 2131821598;
    public static final int material_timepicker_hour = 2131821599;
    public static final int material_timepicker_minute = 2131821600;
    public static final int material_timepicker_pm = 2131821601;
    public static final int material_timepicker_select_time = 2131821602;
    public static final int material_timepicker_text_input_mode_description = 2131821603;
    /**
     * These eight fields run from 2131821604 to 2131821611. The numbering then jumps to 2131821674
     * on the next field.
     */
    public static final int md_back_label = 2131821604;
    public static final int md_cancel_label = 2131821605;
    public static final int md_choose_label = 2131821606;
    public static final int md_custom_label = 2131821607;
    public static final int md_done_label = 2131821608;
    public static final int md_error_label = 2131821609;
    public static final int md_presets_label = 2131821610;
    public static final int md_storage_perm_error = 2131821611;
    public static final int mtrl_badge_numberless_content_description = 2131821674;
    public static final int mtrl_chip_close_icon_content_description = 2131821675;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131821676;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131821677;
    /**
     * These 31 fields share one prefix and hold 2131821678 through 2131821708 in turn, since the
     * difference is 30, plus one.
     */
    public static final int mtrl_picker_a11y_next_month = 2131821678;
    public static final int mtrl_picker_a11y_prev_month = 2131821679;
    public static final int mtrl_picker_announce_current_selection = 2131821680;
    public static final int mtrl_picker_cancel = 2131821681;
    public static final int mtrl_picker_confirm = 2131821682;
    public static final int mtrl_picker_date_header_selected = 2131821683;
    public static final int mtrl_picker_date_header_title = 2131821684;
    public static final int mtrl_picker_date_header_unselected = 2131821685;
    public static final int mtrl_picker_day_of_week_column_header = 2131821686;
    public static final int mtrl_picker_invalid_format = 2131821687;
    public static final int mtrl_picker_invalid_format_example = 2131821688;
    public static final int mtrl_picker_invalid_format_use = 2131821689;
    public static final int mtrl_picker_invalid_range = 2131821690;
    public static final int mtrl_picker_navigate_to_year_description = 2131821691;
    public static final int mtrl_picker_out_of_range = 2131821692;
    public static final int mtrl_picker_range_header_only_end_selected = 2131821693;
    public static final int mtrl_picker_range_header_only_start_selected = 2131821694;
    public static final int mtrl_picker_range_header_selected = 2131821695;
    public static final int mtrl_picker_range_header_title = 2131821696;
    public static final int mtrl_picker_range_header_unselected = 2131821697;
    public static final int mtrl_picker_save = 2131821698;
    public static final int mtrl_picker_text_input_date_hint = 2131821699;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131821700;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131821701;
    public static final int mtrl_picker_text_input_day_abbr = 2131821702;
    public static final int mtrl_picker_text_input_month_abbr = 2131821703;
    public static final int mtrl_picker_text_input_year_abbr = 2131821704;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131821705;
    public static final int mtrl_picker_toggle_to_day_selection = 2131821706;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131821707;
    public static final int mtrl_picker_toggle_to_year_selection = 2131821708;
    public static final int mtrl_timepicker_confirm = 2131821709;
    /**
     * Between here and the fields with numeric suffixes, the steps are 2131821724, 2131821729,
     * 2131821733 and 2131821736.
     */
    public static final int net_work_not_available = 2131821724;
    public static final int new_folder = 2131821729;
    public static final int no_net = 2131821733;
    public static final int no_url = 2131821736;
    /**
     * As with the status fields above, the suffixes 1000 to 1003 are part of the names. The values
     * these four fields hold are 2131821753 to 2131821756.
     */
    public static final int other_code_1000 = 2131821753;
    public static final int other_code_1001 = 2131821754;
    public static final int other_code_1002 = 2131821755;
    public static final int other_code_1003 = 2131821756;
    public static final int password_toggle_content_description = 2131821760;
    public static final int path_password_eye = 2131821761;
    public static final int path_password_eye_mask_strike_through = 2131821762;
    public static final int path_password_eye_mask_visible = 2131821763;
    public static final int path_password_strike_through = 2131821764;
    public static final int permission_camera_denied = 2131821769;
    public static final int permission_camera_never_ask_again = 2131821770;
    /**
     * These nine fields fill 2131821782 to 2131821790. The next field leaps by 346, to 2131822136.
     */
    public static final int picker_camera_new = 2131821782;
    public static final int picker_edit = 2131821783;
    public static final int picker_full_image = 2131821784;
    public static final int picker_full_image_fmt = 2131821785;
    public static final int picker_preview = 2131821786;
    public static final int picker_preview_fmt = 2131821787;
    public static final int picker_selected = 2131821788;
    public static final int picker_send = 2131821789;
    public static final int picker_whole_image = 2131821790;
    /**
     * These seven fields take 2131822136 to 2131822142, each one more than the last.
     */
    public static final int pull_to_refresh_date = 2131822136;
    public static final int pull_to_refresh_footer_pull_label = 2131822137;
    public static final int pull_to_refresh_footer_refreshing_label = 2131822138;
    public static final int pull_to_refresh_footer_release_label = 2131822139;
    public static final int pull_to_refresh_pull_label = 2131822140;
    public static final int pull_to_refresh_refreshing_label = 2131822141;
    public static final int pull_to_refresh_release_label = 2131822142;
    public static final int rationale_ask = 2131822148;
    public static final int rationale_ask_again = 2131822149;
    public static final int scan_qrcode_tip_text = 2131822351;
    public static final int search_menu_title = 2131822356;
    public static final int selected_pic_arrive_max = 2131822368;
    /**
     * The step from 2131822368 on the field above to 2131822489 here is 121, and the rise in name
     * order continues to the end.
     */
    public static final int status_bar_notification_info_overflow = 2131822489;
    public static final int tip_title = 2131822593;
    public static final int tip_type_not_image = 2131822594;
    public static final int tips_not_wifi = 2131822595;
    public static final int tips_not_wifi_cancel = 2131822596;
    public static final int tips_not_wifi_confirm = 2131822597;
    public static final int title_settings_dialog = 2131822599;
    /**
     * These four fields are the last and hold 2131822708 to 2131822711. That makes 2131822711 the
     * highest value in the class.
     */
    public static final int zxing_app_name = 2131822708;
    public static final int zxing_button_ok = 2131822709;
    public static final int zxing_msg_camera_framework_bug = 2131822710;
    public static final int zxing_msg_default_status = 2131822711;

    /**
     * Only this class can call a private constructor, and nothing here calls it, so no instance is
     * made. Callers read the fields through the class name.
     */
    private R$string() {
    }
}
