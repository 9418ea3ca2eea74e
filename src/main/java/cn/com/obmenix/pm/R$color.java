/*
 * Holds a fixed table of 976 public static final int constants and nothing else: no method runs,
 * no field changes, and the only constructor is private. Every name maps to a distinct value, and
 * the values climb by exactly one, from 0x7f060000 to 0x7f0603cf, in the same order as the names,
 * which ascend by raw character code. Callers read the fields directly by name. Each field is a
 * compile-time constant, so the Java compiler copies the number into every class that uses it, and
 * a changed value reaches those classes only when they are recompiled.
 */
package cn.com.obmenix.pm;

/**
 * Declared final, with only a private constructor, so it can be neither subclassed nor
 * instantiated from outside, and every member is reached statically as R$color.name. The '$' is a
 * legal identifier character. It is also the separator the Java compiler uses in the binary names
 * of nested classes, so a nested class color inside a class R in this same package would compile
 * to a class file of the same name and clash with this one.
 */
public final class R$color {
  /**
   * First entry, at position 0, with value 0x7f060000, which is 2131099648 in decimal. It sorts
   * ahead of every lowercase name because 'T' is character code 84 and 'a' is 97. The order
   * compares raw character codes rather than ignoring case, and that same rule settles each later
   * tie involving a capital letter.
   */
  public static final int Text = 0x7f060000;
  
  /**
   * The abc_ names fill positions 1 through 25 (0x01 to 0x19) as one unbroken block. The sort puts
   * a name ahead of any longer name it prefixes, so the four abc_search_url_text entries further
   * down run text, text_normal, text_pressed and text_selected at 0x0e to 0x11.
   */
  public static final int abc_background_cache_hint_selector_material_dark = 0x7f060001;
  
  public static final int abc_background_cache_hint_selector_material_light = 0x7f060002;
  
  /**
   * At the first differing character, the 'b' of borderless (98) comes before the 't' of text
   * (116), so this name takes 0x03 and abc_btn_colored_text_material takes 0x04. Length plays no
   * part once characters differ.
   */
  public static final int abc_btn_colored_borderless_text_material = 0x7f060003;
  
  public static final int abc_btn_colored_text_material = 0x7f060004;
  
  public static final int abc_color_highlight_material = 0x7f060005;
  
  public static final int abc_decor_view_status_guard = 0x7f060006;
  
  public static final int abc_decor_view_status_guard_light = 0x7f060007;
  
  public static final int abc_hint_foreground_material_dark = 0x7f060008;
  
  public static final int abc_hint_foreground_material_light = 0x7f060009;
  
  public static final int abc_primary_text_disable_only_material_dark = 0x7f06000a;
  
  public static final int abc_primary_text_disable_only_material_light = 0x7f06000b;
  
  public static final int abc_primary_text_material_dark = 0x7f06000c;
  
  public static final int abc_primary_text_material_light = 0x7f06000d;
  
  public static final int abc_search_url_text = 0x7f06000e;
  
  public static final int abc_search_url_text_normal = 0x7f06000f;
  
  public static final int abc_search_url_text_pressed = 0x7f060010;
  
  public static final int abc_search_url_text_selected = 0x7f060011;
  
  public static final int abc_secondary_text_material_dark = 0x7f060012;
  
  public static final int abc_secondary_text_material_light = 0x7f060013;
  
  /**
   * The six abc_tint_ names take 0x14 through 0x19 (positions 20 to 25) and close the abc_ block.
   * Character-code order places default between btn_checkable and edittext, and seek_thumb ahead
   * of spinner and switch_track.
   */
  public static final int abc_tint_btn_checkable = 0x7f060014;
  
  public static final int abc_tint_default = 0x7f060015;
  
  public static final int abc_tint_edittext = 0x7f060016;
  
  public static final int abc_tint_seek_thumb = 0x7f060017;
  
  public static final int abc_tint_spinner = 0x7f060018;
  
  public static final int abc_tint_switch_track = 0x7f060019;
  
  /**
   * Position 26 (0x1a). accentLight follows at 0x1b, and accent_material_dark only after it at
   * 0x1c, because 'L' (76) sorts before '_' (95). An underscore therefore trails every capital
   * letter but leads every lowercase one.
   */
  public static final int accent = 0x7f06001a;
  
  public static final int accentLight = 0x7f06001b;
  
  public static final int accent_material_dark = 0x7f06001c;
  
  public static final int accent_material_light = 0x7f06001d;
  
  /**
   * Value 0x1e, after accent_material_light. After the shared "ac", 'c' is compared with 't'.
   * androidx_ then follows because its second character 'n' beats this name's 'c'.
   */
  public static final int actionbar_color = 0x7f06001e;
  
  /**
   * The two androidx_core_ names sit at 0x1f and 0x20, so the low digits roll from f over to the
   * next sixteen here. Consecutive values stay exactly one apart across such a boundary, 31 to 32
   * in decimal.
   */
  public static final int androidx_core_ripple_material_light = 0x7f06001f;
  
  public static final int androidx_core_secondary_text_default_material_light = 0x7f060020;
  
  /**
   * Five background_ names take 0x21 to 0x25: the floating pair, the plain material pair, then
   * tab_pressed, ordered by 'f' < 'm' < 't'. Within each pair, dark precedes light because 'd' <
   * 'l'.
   */
  public static final int background_floating_material_dark = 0x7f060021;
  
  public static final int background_floating_material_light = 0x7f060022;
  
  public static final int background_material_dark = 0x7f060023;
  
  public static final int background_material_light = 0x7f060024;
  
  public static final int background_tab_pressed = 0x7f060025;
  
  /**
   * Nine base_ names take 0x26 to 0x2e (positions 38 to 46). base_loading_background comes after
   * base_light_gray because their first difference is 'i' against 'o', and base_middle_gray_light
   * follows base_middle_gray as its extension.
   */
  public static final int base_blue = 0x7f060026;
  
  public static final int base_green = 0x7f060027;
  
  public static final int base_light_gray = 0x7f060028;
  
  public static final int base_loading_background = 0x7f060029;
  
  public static final int base_middle_gray = 0x7f06002a;
  
  public static final int base_middle_gray_light = 0x7f06002b;
  
  public static final int base_red = 0x7f06002c;
  
  public static final int base_text_color_light = 0x7f06002d;
  
  public static final int base_yellow = 0x7f06002e;
  
  /**
   * Position 47 (0x2f). The value follows only from where the name falls in the sort, between
   * base_yellow and bgColor_overlay.
   */
  public static final int beijin = 0x7f06002f;
  
  /**
   * The bgColor_ entries (0x30 to 0x32) come before the bga_ entries (from 0x33) because the third
   * characters are 'C' (67) and 'a' (97). Sorting by eye while ignoring case would suggest the
   * reverse.
   */
  public static final int bgColor_overlay = 0x7f060030;
  
  public static final int bgColor_overlay_black = 0x7f060031;
  
  public static final int bgColor_svprogressdefaultview = 0x7f060032;
  
  /**
   * bga_adapter_ has four entries at 0x33 to 0x36. The bga_pp_ block that follows holds seventeen,
   * 0x37 through 0x47, so the bga_ prefix spans 21 consecutive values in all.
   */
  public static final int bga_adapter_divider = 0x7f060033;
  
  public static final int bga_adapter_empty_view_msg_textColor = 0x7f060034;
  
  public static final int bga_adapter_item_pressed = 0x7f060035;
  
  public static final int bga_adapter_line = 0x7f060036;
  
  public static final int bga_pp_activity_bg = 0x7f060037;
  
  /**
   * The three btn_confirm_ states run disabled 0x38, enabled 0x39, pressed 0x3a, in plain 'd' <
   * 'e' < 'p' order of their last word.
   */
  public static final int bga_pp_btn_confirm_disabled = 0x7f060038;
  
  public static final int bga_pp_btn_confirm_enabled = 0x7f060039;
  
  public static final int bga_pp_btn_confirm_pressed = 0x7f06003a;
  
  public static final int bga_pp_colorPrimary = 0x7f06003b;
  
  public static final int bga_pp_colorPrimaryDark = 0x7f06003c;
  
  public static final int bga_pp_common_textColor = 0x7f06003d;
  
  public static final int bga_pp_folder_count_textColor = 0x7f06003e;
  
  public static final int bga_pp_folder_name_textColor = 0x7f06003f;
  
  /**
   * The three loading_progress_ names order as centerColor, endColor, startColor at 0x40 to 0x42,
   * because of 'c' < 'e' < 's'. Nothing ties their order to any sequence the names may suggest.
   */
  public static final int bga_pp_loading_progress_centerColor = 0x7f060040;
  
  public static final int bga_pp_loading_progress_endColor = 0x7f060041;
  
  public static final int bga_pp_loading_progress_startColor = 0x7f060042;
  
  public static final int bga_pp_navigationBarColor = 0x7f060043;
  
  public static final int bga_pp_photo_item_bg = 0x7f060044;
  
  public static final int bga_pp_photo_selected_mask = 0x7f060045;
  
  public static final int bga_pp_preview_bottom_bg = 0x7f060046;
  
  public static final int bga_pp_take_photo_textColor = 0x7f060047;
  
  /**
   * Position 72 (0x48). It comes after the whole bga_ block because 'g' < 'i' at the second
   * character.
   */
  public static final int biometric_error_color = 0x7f060048;
  
  /**
   * Value 0x49 (73). The digits inside black_333333 and black_666666 only shape the sort, and
   * their values, 0x4a and 0x4b, come from position alone. black_grey follows them because digits
   * (48 to 57) sort before lowercase letters.
   */
  public static final int black = 0x7f060049;
  
  public static final int black_333333 = 0x7f06004a;
  
  public static final int black_666666 = 0x7f06004b;
  
  public static final int black_grey = 0x7f06004c;
  
  /**
   * blue is at 0x4d. Then come bluePrimary, bluePrimaryDark and bluePrimaryLight at 0x4e to 0x50,
   * then the three blue_ names at 0x51 to 0x53. A capital after the shared "blue" beats the
   * underscore, and within the Primary trio 'D' (68) precedes 'L' (76).
   */
  public static final int blue = 0x7f06004d;
  
  public static final int bluePrimary = 0x7f06004e;
  
  public static final int bluePrimaryDark = 0x7f06004f;
  
  public static final int bluePrimaryLight = 0x7f060050;
  
  public static final int blue_disabled = 0x7f060051;
  
  public static final int blue_normal = 0x7f060052;
  
  public static final int blue_pressed = 0x7f060053;
  
  /**
   * Value 0x54. It comes before the bottom_ pair (0x55, 0x56) because the third characters are 'r'
   * and 't'.
   */
  public static final int border_color = 0x7f060054;
  
  public static final int bottom_container_bg = 0x7f060055;
  
  public static final int bottom_tab = 0x7f060056;
  
  /**
   * Six bright_foreground_ names take 0x57 to 0x5c: disabled, inverse and plain, in 'd' < 'i' <
   * 'm' order, each as a dark then light pair.
   */
  public static final int bright_foreground_disabled_material_dark = 0x7f060057;
  
  public static final int bright_foreground_disabled_material_light = 0x7f060058;
  
  public static final int bright_foreground_inverse_material_dark = 0x7f060059;
  
  public static final int bright_foreground_inverse_material_light = 0x7f06005a;
  
  public static final int bright_foreground_material_dark = 0x7f06005b;
  
  public static final int bright_foreground_material_light = 0x7f06005c;
  
  /**
   * btn_select (0x5d) precedes btn_send_textcolor (0x5e) on 'l' against 'n'. The button_material
   * pair follows at 0x5f and 0x60 because 't' beats 'u' at the second character.
   */
  public static final int btn_select = 0x7f06005d;
  
  public static final int btn_send_textcolor = 0x7f06005e;
  
  public static final int button_material_dark = 0x7f06005f;
  
  public static final int button_material_light = 0x7f060060;
  
  /**
   * Value 0x61, which is 97. It comes before calendar_ because '_' (95) sorts ahead of 'a' (97) at
   * the second character.
   */
  public static final int c_top = 0x7f060061;
  
  public static final int calendar_background = 0x7f060062;
  
  public static final int calendar_zhe_day = 0x7f060063;
  
  /**
   * Four cardview_ names at 0x64 to 0x67. shadow_end_color comes before shadow_start_color because
   * 'e' < 's', not because of any pairing order.
   */
  public static final int cardview_dark_background = 0x7f060064;
  
  public static final int cardview_light_background = 0x7f060065;
  
  public static final int cardview_shadow_end_color = 0x7f060066;
  
  public static final int cardview_shadow_start_color = 0x7f060067;
  
  /**
   * The twelve chat_ names run 0x68 to 0x73 (104 to 115). chat_bottom_stroke_secret follows
   * chat_bottom_stroke as its extension, and chat_bubble_sender comes after both because "bo"
   * sorts before "bu".
   */
  public static final int chat_bg = 0x7f060068;
  
  public static final int chat_bottom_bg = 0x7f060069;
  
  public static final int chat_bottom_stroke = 0x7f06006a;
  
  public static final int chat_bottom_stroke_secret = 0x7f06006b;
  
  public static final int chat_bubble_sender = 0x7f06006c;
  
  public static final int chat_in_link_text_color = 0x7f06006d;
  
  public static final int chat_msg_time_color = 0x7f06006e;
  
  public static final int chat_out_link_text_color = 0x7f06006f;
  
  public static final int chat_pull_refresh = 0x7f060070;
  
  public static final int chat_top_bg = 0x7f060071;
  
  public static final int chat_top_line = 0x7f060072;
  
  public static final int chat_top_txt_color = 0x7f060073;
  
  /**
   * Value 0x74 (116). The radiobutton_ name with the same themeable_attribute_color suffix sits at
   * 0x33c (828), exactly 712 further on. The gap is fixed by everything sorted between the two.
   */
  public static final int checkbox_themeable_attribute_color = 0x7f060074;
  
  /**
   * colorAccent 0x75, colorPrimary 0x76 and colorPrimaryDark 0x77 come before color_1 to color_4
   * (0x78 to 0x7b), because capitals after "color" sort ahead of the underscore.
   */
  public static final int colorAccent = 0x7f060075;
  
  public static final int colorPrimary = 0x7f060076;
  
  public static final int colorPrimaryDark = 0x7f060077;
  
  public static final int color_1 = 0x7f060078;
  
  public static final int color_2 = 0x7f060079;
  
  public static final int color_3 = 0x7f06007a;
  
  public static final int color_4 = 0x7f06007b;
  
  /**
   * Value 0x7c. It follows color_4 because the digit '4' (52) sorts before 'h' (104). comment_
   * follows because 'l' < 'm' at the third character.
   */
  public static final int color_hei_8 = 0x7f06007c;
  
  /**
   * comment_text (0x7d) and comment_text_bottom (0x7e) precede common_bg (0x7f, decimal 127),
   * since "comme" sorts before "commo".
   */
  public static final int comment_text = 0x7f06007d;
  
  public static final int comment_text_bottom = 0x7f06007e;
  
  public static final int common_bg = 0x7f06007f;
  
  /**
   * Position 128 (0x80). The three customactivityoncrash_ names run accent, primary, primary_dark,
   * the last extending its predecessor.
   */
  public static final int customactivityoncrash_accent = 0x7f060080;
  
  public static final int customactivityoncrash_primary = 0x7f060081;
  
  public static final int customactivityoncrash_primary_dark = 0x7f060082;
  
  /**
   * darker_gray (0x83) sorts before darkgrey (0x84) because 'e' < 'g' at the fifth character.
   * dashline_color (0x85) then follows on 'r' against 's', and deep_ follows on 'a' against 'e'.
   */
  public static final int darker_gray = 0x7f060083;
  
  public static final int darkgrey = 0x7f060084;
  
  public static final int dashline_color = 0x7f060085;
  
  public static final int deep_gray = 0x7f060086;
  
  public static final int deep_red = 0x7f060087;
  
  /**
   * Eleven default_ names span 0x88 to 0x92 (136 to 146). default_color_expanded follows
   * default_color directly as its extension.
   */
  public static final int default_background_color = 0x7f060088;
  
  public static final int default_color = 0x7f060089;
  
  public static final int default_color_expanded = 0x7f06008a;
  
  public static final int default_high_light_color = 0x7f06008b;
  
  /**
   * selectedTextColor (0x8c) precedes textColor (0x8d) because 's' < 't'. The capital B in
   * indexBar ties both to the same prefix and does not change their order.
   */
  public static final int default_indexBar_selectedTextColor = 0x7f06008c;
  
  public static final int default_indexBar_textColor = 0x7f06008d;
  
  public static final int default_line_indicator_selected_color = 0x7f06008e;
  
  public static final int default_line_indicator_unselected_color = 0x7f06008f;
  
  public static final int default_progress_color = 0x7f060090;
  
  public static final int default_stroke_color = 0x7f060091;
  
  public static final int default_text_color = 0x7f060092;
  
  /**
   * The design_ prefix spans 0x93 to 0xb8, 38 consecutive entries. design_box_stroke_color follows
   * design_bottom_navigation_shadow_color because "bot" sorts before "box".
   */
  public static final int design_bottom_navigation_shadow_color = 0x7f060093;
  
  public static final int design_box_stroke_color = 0x7f060094;
  
  public static final int design_dark_default_color_background = 0x7f060095;
  
  public static final int design_dark_default_color_error = 0x7f060096;
  
  public static final int design_dark_default_color_on_background = 0x7f060097;
  
  public static final int design_dark_default_color_on_error = 0x7f060098;
  
  public static final int design_dark_default_color_on_primary = 0x7f060099;
  
  public static final int design_dark_default_color_on_secondary = 0x7f06009a;
  
  public static final int design_dark_default_color_on_surface = 0x7f06009b;
  
  /**
   * primary (0x9c), primary_dark (0x9d) and primary_variant (0x9e): the bare name comes first as a
   * prefix of the other two, then 'd' < 'v'.
   */
  public static final int design_dark_default_color_primary = 0x7f06009c;
  
  public static final int design_dark_default_color_primary_dark = 0x7f06009d;
  
  public static final int design_dark_default_color_primary_variant = 0x7f06009e;
  
  public static final int design_dark_default_color_secondary = 0x7f06009f;
  
  public static final int design_dark_default_color_secondary_variant = 0x7f0600a0;
  
  public static final int design_dark_default_color_surface = 0x7f0600a1;
  
  /**
   * The thirteen design_default_ names (0xa2 to 0xae) repeat the thirteen design_dark_default_
   * suffixes (0x95 to 0xa1) in the same order, so each partner lies exactly 13 further on.
   * Example: design_dark_default_color_error 0x96 and design_default_color_error 0xa3.
   */
  public static final int design_default_color_background = 0x7f0600a2;
  
  public static final int design_default_color_error = 0x7f0600a3;
  
  public static final int design_default_color_on_background = 0x7f0600a4;
  
  public static final int design_default_color_on_error = 0x7f0600a5;
  
  public static final int design_default_color_on_primary = 0x7f0600a6;
  
  public static final int design_default_color_on_secondary = 0x7f0600a7;
  
  public static final int design_default_color_on_surface = 0x7f0600a8;
  
  public static final int design_default_color_primary = 0x7f0600a9;
  
  public static final int design_default_color_primary_dark = 0x7f0600aa;
  
  public static final int design_default_color_primary_variant = 0x7f0600ab;
  
  public static final int design_default_color_secondary = 0x7f0600ac;
  
  public static final int design_default_color_secondary_variant = 0x7f0600ad;
  
  public static final int design_default_color_surface = 0x7f0600ae;
  
  public static final int design_error = 0x7f0600af;
  
  /**
   * Seven design_fab_ names at 0xb0 to 0xb6: shadow_end, shadow_mid, shadow_start, then
   * stroke_end_inner, stroke_end_outer, stroke_top_inner, stroke_top_outer, by letter order only.
   */
  public static final int design_fab_shadow_end_color = 0x7f0600b0;
  
  public static final int design_fab_shadow_mid_color = 0x7f0600b1;
  
  public static final int design_fab_shadow_start_color = 0x7f0600b2;
  
  public static final int design_fab_stroke_end_inner_color = 0x7f0600b3;
  
  public static final int design_fab_stroke_end_outer_color = 0x7f0600b4;
  
  public static final int design_fab_stroke_top_inner_color = 0x7f0600b5;
  
  public static final int design_fab_stroke_top_outer_color = 0x7f0600b6;
  
  public static final int design_icon_tint = 0x7f0600b7;
  
  public static final int design_snackbar_background_color = 0x7f0600b8;
  
  public static final int dialog_edit_txt_color = 0x7f0600b9;
  
  /**
   * Four dim_ names at 0xba to 0xbd. They come after dialog_edit_txt_color (0xb9) because 'a' <
   * 'm' at the third character.
   */
  public static final int dim_foreground_disabled_material_dark = 0x7f0600ba;
  
  public static final int dim_foreground_disabled_material_light = 0x7f0600bb;
  
  public static final int dim_foreground_material_dark = 0x7f0600bc;
  
  public static final int dim_foreground_material_light = 0x7f0600bd;
  
  /**
   * disconnect (0xbe) precedes disconnectbg (0xbf), since a name always precedes its own
   * extension.
   */
  public static final int disconnect = 0x7f0600be;
  
  public static final int disconnectbg = 0x7f0600bf;
  
  /**
   * The numeric suffixes sort as text, so gray_1 (0xc0), gray_10 (0xc1) and gray_7 (0xc2) follow
   * one another. The same three suffixes repeat under upsdk_ at 0x3b0 to 0x3b2, each exactly 752
   * (0x2f0) further on.
   */
  public static final int emui_color_gray_1 = 0x7f0600c0;
  
  public static final int emui_color_gray_10 = 0x7f0600c1;
  
  public static final int emui_color_gray_7 = 0x7f0600c2;
  
  /**
   * The error_color pair (0xc3, 0xc4) precedes event_center (0xc5) on 'r' against 'v', and exo_
   * follows on 'v' against 'x'.
   */
  public static final int error_color_material_dark = 0x7f0600c3;
  
  public static final int error_color_material_light = 0x7f0600c4;
  
  public static final int event_center = 0x7f0600c5;
  
  /**
   * The exo_ pair (0xc6, 0xc7) precedes the extension_ pair (0xc8, 0xc9) because "exo" sorts
   * before "ext". install precedes upgrade within the latter.
   */
  public static final int exo_edit_mode_background_color = 0x7f0600c6;
  
  public static final int exo_error_message_background_color = 0x7f0600c7;
  
  public static final int extension_btn_color_install = 0x7f0600c8;
  
  public static final int extension_btn_color_upgrade = 0x7f0600c9;
  
  /**
   * fab (0xca) and fab_pressed (0xcb) come before fbutton_ because 'a' < 'b' at the second
   * character.
   */
  public static final int fab = 0x7f0600ca;
  
  public static final int fab_pressed = 0x7f0600cb;
  
  /**
   * Ten fbutton_ names span 0xcc to 0xd5. The eight color_ ones come first and the default pair
   * last, because "c" sorts before "d" after "fbutton_".
   */
  public static final int fbutton_color_alizarin = 0x7f0600cc;
  
  public static final int fbutton_color_alizarin_dark = 0x7f0600cd;
  
  public static final int fbutton_color_concrete = 0x7f0600ce;
  
  public static final int fbutton_color_green_sea = 0x7f0600cf;
  
  public static final int fbutton_color_nephritis = 0x7f0600d0;
  
  public static final int fbutton_color_orange = 0x7f0600d1;
  
  public static final int fbutton_color_peter_river = 0x7f0600d2;
  
  public static final int fbutton_color_turquoise = 0x7f0600d3;
  
  public static final int fbutton_default_color = 0x7f0600d4;
  
  public static final int fbutton_default_pressed_color = 0x7f0600d5;
  
  /**
   * first (0xd6) and first_dianji (0xd7). The extension follows the bare name.
   */
  public static final int first = 0x7f0600d6;
  
  public static final int first_dianji = 0x7f0600d7;
  
  /**
   * font_tab_selected_color (0xd8) precedes font_tab_unselected_color (0xd9) because 's' < 'u',
   * not because of any pairing.
   */
  public static final int font_tab_selected_color = 0x7f0600d8;
  
  public static final int font_tab_unselected_color = 0x7f0600d9;
  
  /**
   * The foreground_material pair (0xda, 0xdb) precedes forget_pwd (0xdc), since "fore" sorts
   * before "forg".
   */
  public static final int foreground_material_dark = 0x7f0600da;
  
  public static final int foreground_material_light = 0x7f0600db;
  
  public static final int forget_pwd = 0x7f0600dc;
  
  /**
   * The two gl_ names (0xdd, 0xde) come before gray because 'l' < 'r' at the second character.
   */
  public static final int gl_pic_preview_color = 0x7f0600dd;
  
  public static final int gl_send_tv_color = 0x7f0600de;
  
  /**
   * gray is at 0xdf, then gray_E5E5E5 at 0xe0 before gray_black at 0xe1, because 'E' (69) sorts
   * before 'b' (98). gray_white2 closes the group at 0xe2.
   */
  public static final int gray = 0x7f0600df;
  
  public static final int gray_E5E5E5 = 0x7f0600e0;
  
  public static final int gray_black = 0x7f0600e1;
  
  public static final int gray_white2 = 0x7f0600e2;
  
  /**
   * green (0xe3) and green_bg_10531M (0xe4) precede grey (0xe5), since "gree" sorts before "grey"
   * at the fourth character.
   */
  public static final int green = 0x7f0600e3;
  
  public static final int green_bg_10531M = 0x7f0600e4;
  
  public static final int grey = 0x7f0600e5;
  
  /**
   * Four group_ names at 0xe6 to 0xe9. The three file_ names sort person, size, time, and
   * item_pressed follows because 'f' < 'i'.
   */
  public static final int group_file_person_color = 0x7f0600e6;
  
  public static final int group_file_size_color = 0x7f0600e7;
  
  public static final int group_file_time_color = 0x7f0600e8;
  
  public static final int group_item_pressed = 0x7f0600e9;
  
  public static final int half_transparent = 0x7f0600ea;
  
  /**
   * The highlighted_text pair is at 0xeb and 0xec. Then hintColor (0xed) on 'g' < 'n',
   * holidayColor (0xee), hollowCircleColor (0xef) on 'i' < 'l', and holo_blue (0xf0) on 'l' < 'o'.
   */
  public static final int highlighted_text_material_dark = 0x7f0600eb;
  
  public static final int highlighted_text_material_light = 0x7f0600ec;
  
  public static final int hintColor = 0x7f0600ed;
  
  public static final int holidayColor = 0x7f0600ee;
  
  public static final int hollowCircleColor = 0x7f0600ef;
  
  public static final int holo_blue = 0x7f0600f0;
  
  public static final int holo_blue_light = 0x7f0600f1;
  
  /**
   * The two horizontal_ names at 0xf2 and 0xf3 close the h names. divider comes before the other
   * because 'd' sorts first.
   */
  public static final int horizontal_divider = 0x7f0600f2;
  
  public static final int horizontal_toutiao = 0x7f0600f3;
  
  /**
   * Nine image_color_ names fill 0xf4 to 0xfc, with each final word in plain letter order from
   * accent to yellow.
   */
  public static final int image_color_accent = 0x7f0600f4;
  
  public static final int image_color_black = 0x7f0600f5;
  
  public static final int image_color_blue = 0x7f0600f6;
  
  public static final int image_color_cyan = 0x7f0600f7;
  
  public static final int image_color_primary = 0x7f0600f8;
  
  public static final int image_color_red = 0x7f0600f9;
  
  public static final int image_color_text = 0x7f0600fa;
  
  public static final int image_color_white = 0x7f0600fb;
  
  public static final int image_color_yellow = 0x7f0600fc;
  
  /**
   * Seven inr_ names span 0xfd to 0x103 (253 to 259). The low two hex digits pass 0xff at
   * inr_field_value and carry into 0x100 at inr_main_bg, still just one apart.
   */
  public static final int inr_depart = 0x7f0600fd;
  
  public static final int inr_field = 0x7f0600fe;
  
  public static final int inr_field_value = 0x7f0600ff;
  
  public static final int inr_main_bg = 0x7f060100;
  
  public static final int inr_name = 0x7f060101;
  
  public static final int inr_signature = 0x7f060102;
  
  public static final int inr_signature_hint = 0x7f060103;
  
  /**
   * Four inter_phone_ names at 0x104 to 0x107. chat_john_bg precedes chat_not_john_bg on 'j'
   * against 'n'.
   */
  public static final int inter_phone_action = 0x7f060104;
  
  public static final int inter_phone_chat_john_bg = 0x7f060105;
  
  public static final int inter_phone_chat_not_john_bg = 0x7f060106;
  
  public static final int inter_phone_person_bg = 0x7f060107;
  
  /**
   * Position 264 (0x108). kpa_text follows at 0x109, and leave_ begins at 0x10a.
   */
  public static final int jt1 = 0x7f060108;
  
  public static final int kpa_text = 0x7f060109;
  
  /**
   * Seven leave_ names span 0x10a to 0x110 (266 to 272). The four list_ names order apply_time,
   * date, line, title.
   */
  public static final int leave_detail_bubble_bg = 0x7f06010a;
  
  public static final int leave_grey_2 = 0x7f06010b;
  
  public static final int leave_label_text_grey = 0x7f06010c;
  
  public static final int leave_list_apply_time_color = 0x7f06010d;
  
  public static final int leave_list_date_color = 0x7f06010e;
  
  public static final int leave_list_line_color = 0x7f06010f;
  
  public static final int leave_list_title_color = 0x7f060110;
  
  /**
   * light_gray (0x111), light_gray2 (0x112), light_yellow2 (0x113). The trailing digit only
   * extends the name, so light_gray2 sits right after light_gray.
   */
  public static final int light_gray = 0x7f060111;
  
  public static final int light_gray2 = 0x7f060112;
  
  public static final int light_yellow2 = 0x7f060113;
  
  /**
   * line (0x114) precedes list_item_activated (0x115) and list_item_click (0x116) because "lin"
   * sorts before "lis". litter_blue (0x117) follows on 's' against 't'.
   */
  public static final int line = 0x7f060114;
  
  public static final int list_item_activated = 0x7f060115;
  
  public static final int list_item_click = 0x7f060116;
  
  public static final int litter_blue = 0x7f060117;
  
  /**
   * The two ll_ names (0x118, 0x119) come after litter_blue because 'i' < 'l' at the second
   * character.
   */
  public static final int ll_background_10501 = 0x7f060118;
  
  public static final int ll_graybg = 0x7f060119;
  
  /**
   * login_bg (0x11a) is followed by lunarHolidayTextColor (0x11b) and lunarTextColor (0x11c), 'H'
   * before 'T'. lv_cacheColorHint (0x11d) follows on 'u' against 'v'.
   */
  public static final int login_bg = 0x7f06011a;
  
  public static final int lunarHolidayTextColor = 0x7f06011b;
  
  public static final int lunarTextColor = 0x7f06011c;
  
  public static final int lv_cacheColorHint = 0x7f06011d;
  
  /**
   * The m3_ prefix starts here at 0x11e and runs to 0x258, 315 consecutive entries and nearly a
   * third of the table. The digit '3' keeps the whole block ahead of main_tab_ and material_.
   */
  public static final int m3_appbar_overlay_color = 0x7f06011e;
  
  public static final int m3_assist_chip_icon_tint_color = 0x7f06011f;
  
  public static final int m3_assist_chip_stroke_color = 0x7f060120;
  
  /**
   * Five m3_button_ names at 0x121 to 0x125. ripple_color precedes ripple_color_selector as its
   * prefix.
   */
  public static final int m3_button_background_color_selector = 0x7f060121;
  
  public static final int m3_button_foreground_color_selector = 0x7f060122;
  
  public static final int m3_button_outline_color_selector = 0x7f060123;
  
  public static final int m3_button_ripple_color = 0x7f060124;
  
  public static final int m3_button_ripple_color_selector = 0x7f060125;
  
  /**
   * m3_calendar_ (0x126, 0x127), m3_card_ (0x128 to 0x12a), then m3_chip_ (0x12b to 0x12f),
   * ordered by 'a' < 'h' at the second letter of the word.
   */
  public static final int m3_calendar_item_disabled_text = 0x7f060126;
  
  public static final int m3_calendar_item_stroke_color = 0x7f060127;
  
  public static final int m3_card_foreground_color = 0x7f060128;
  
  public static final int m3_card_ripple_color = 0x7f060129;
  
  public static final int m3_card_stroke_color = 0x7f06012a;
  
  public static final int m3_chip_assist_text_color = 0x7f06012b;
  
  public static final int m3_chip_background_color = 0x7f06012c;
  
  public static final int m3_chip_ripple_color = 0x7f06012d;
  
  public static final int m3_chip_stroke_color = 0x7f06012e;
  
  public static final int m3_chip_text_color = 0x7f06012f;
  
  /**
   * Five m3_dark_ names (0x130 to 0x134) precede the two m3_default_ names (0x135, 0x136), since
   * "da" sorts before "de".
   */
  public static final int m3_dark_default_color_primary_text = 0x7f060130;
  
  public static final int m3_dark_default_color_secondary_text = 0x7f060131;
  
  public static final int m3_dark_highlighted_text = 0x7f060132;
  
  public static final int m3_dark_hint_foreground = 0x7f060133;
  
  public static final int m3_dark_primary_text_disable_only = 0x7f060134;
  
  public static final int m3_default_color_primary_text = 0x7f060135;
  
  public static final int m3_default_color_secondary_text = 0x7f060136;
  
  /**
   * The m3_dynamic_ names fill 0x137 to 0x140, ten entries: five dark_, two default_, then
   * highlighted, hint and primary in letter order.
   */
  public static final int m3_dynamic_dark_default_color_primary_text = 0x7f060137;
  
  public static final int m3_dynamic_dark_default_color_secondary_text = 0x7f060138;
  
  public static final int m3_dynamic_dark_highlighted_text = 0x7f060139;
  
  public static final int m3_dynamic_dark_hint_foreground = 0x7f06013a;
  
  public static final int m3_dynamic_dark_primary_text_disable_only = 0x7f06013b;
  
  public static final int m3_dynamic_default_color_primary_text = 0x7f06013c;
  
  public static final int m3_dynamic_default_color_secondary_text = 0x7f06013d;
  
  public static final int m3_dynamic_highlighted_text = 0x7f06013e;
  
  public static final int m3_dynamic_hint_foreground = 0x7f06013f;
  
  public static final int m3_dynamic_primary_text_disable_only = 0x7f060140;
  
  public static final int m3_elevated_chip_background_color = 0x7f060141;
  
  public static final int m3_highlighted_text = 0x7f060142;
  
  public static final int m3_hint_foreground = 0x7f060143;
  
  /**
   * Six m3_navigation_ names at 0x144 to 0x149. The bar_ ones precede the item_ ones because 'b' <
   * 'i'.
   */
  public static final int m3_navigation_bar_item_with_indicator_icon_tint = 0x7f060144;
  
  public static final int m3_navigation_bar_item_with_indicator_label_tint = 0x7f060145;
  
  public static final int m3_navigation_bar_ripple_color_selector = 0x7f060146;
  
  public static final int m3_navigation_item_background_color = 0x7f060147;
  
  public static final int m3_navigation_item_icon_tint = 0x7f060148;
  
  public static final int m3_navigation_item_text_color = 0x7f060149;
  
  /**
   * popupmenu (0x14a), primary_text (0x14b) and radiobutton (0x14c) follow m3_navigation_ by plain
   * letter order.
   */
  public static final int m3_popupmenu_overlay_color = 0x7f06014a;
  
  public static final int m3_primary_text_disable_only = 0x7f06014b;
  
  public static final int m3_radiobutton_ripple_tint = 0x7f06014c;
  
  /**
   * Tone suffixes sort as strings, so 0, 10, 100, 20, 30 and so on up to 99 give 13 entries per
   * family, and neutral100 (0x14f) sits between neutral10 (0x14e) and neutral20 (0x150).
   */
  public static final int m3_ref_palette_dynamic_neutral0 = 0x7f06014d;
  
  public static final int m3_ref_palette_dynamic_neutral10 = 0x7f06014e;
  
  public static final int m3_ref_palette_dynamic_neutral100 = 0x7f06014f;
  
  public static final int m3_ref_palette_dynamic_neutral20 = 0x7f060150;
  
  public static final int m3_ref_palette_dynamic_neutral30 = 0x7f060151;
  
  public static final int m3_ref_palette_dynamic_neutral40 = 0x7f060152;
  
  public static final int m3_ref_palette_dynamic_neutral50 = 0x7f060153;
  
  public static final int m3_ref_palette_dynamic_neutral60 = 0x7f060154;
  
  public static final int m3_ref_palette_dynamic_neutral70 = 0x7f060155;
  
  public static final int m3_ref_palette_dynamic_neutral80 = 0x7f060156;
  
  public static final int m3_ref_palette_dynamic_neutral90 = 0x7f060157;
  
  public static final int m3_ref_palette_dynamic_neutral95 = 0x7f060158;
  
  public static final int m3_ref_palette_dynamic_neutral99 = 0x7f060159;
  
  /**
   * Starts at 0x15a, right after neutral99 (0x159), because '9' (57) sorts before '_' (95). Each
   * 13-entry family begins exactly 13 after the previous one.
   */
  public static final int m3_ref_palette_dynamic_neutral_variant0 = 0x7f06015a;
  
  public static final int m3_ref_palette_dynamic_neutral_variant10 = 0x7f06015b;
  
  public static final int m3_ref_palette_dynamic_neutral_variant100 = 0x7f06015c;
  
  public static final int m3_ref_palette_dynamic_neutral_variant20 = 0x7f06015d;
  
  public static final int m3_ref_palette_dynamic_neutral_variant30 = 0x7f06015e;
  
  public static final int m3_ref_palette_dynamic_neutral_variant40 = 0x7f06015f;
  
  public static final int m3_ref_palette_dynamic_neutral_variant50 = 0x7f060160;
  
  public static final int m3_ref_palette_dynamic_neutral_variant60 = 0x7f060161;
  
  public static final int m3_ref_palette_dynamic_neutral_variant70 = 0x7f060162;
  
  public static final int m3_ref_palette_dynamic_neutral_variant80 = 0x7f060163;
  
  public static final int m3_ref_palette_dynamic_neutral_variant90 = 0x7f060164;
  
  public static final int m3_ref_palette_dynamic_neutral_variant95 = 0x7f060165;
  
  public static final int m3_ref_palette_dynamic_neutral_variant99 = 0x7f060166;
  
  /**
   * The family starts step by 13: primary0 at 0x167, secondary0 at 0x174, tertiary0 at 0x181. The
   * five dynamic families fill 0x14d to 0x18d, 65 entries.
   */
  public static final int m3_ref_palette_dynamic_primary0 = 0x7f060167;
  
  public static final int m3_ref_palette_dynamic_primary10 = 0x7f060168;
  
  public static final int m3_ref_palette_dynamic_primary100 = 0x7f060169;
  
  public static final int m3_ref_palette_dynamic_primary20 = 0x7f06016a;
  
  public static final int m3_ref_palette_dynamic_primary30 = 0x7f06016b;
  
  public static final int m3_ref_palette_dynamic_primary40 = 0x7f06016c;
  
  public static final int m3_ref_palette_dynamic_primary50 = 0x7f06016d;
  
  public static final int m3_ref_palette_dynamic_primary60 = 0x7f06016e;
  
  public static final int m3_ref_palette_dynamic_primary70 = 0x7f06016f;
  
  public static final int m3_ref_palette_dynamic_primary80 = 0x7f060170;
  
  public static final int m3_ref_palette_dynamic_primary90 = 0x7f060171;
  
  public static final int m3_ref_palette_dynamic_primary95 = 0x7f060172;
  
  public static final int m3_ref_palette_dynamic_primary99 = 0x7f060173;
  
  public static final int m3_ref_palette_dynamic_secondary0 = 0x7f060174;
  
  public static final int m3_ref_palette_dynamic_secondary10 = 0x7f060175;
  
  public static final int m3_ref_palette_dynamic_secondary100 = 0x7f060176;
  
  public static final int m3_ref_palette_dynamic_secondary20 = 0x7f060177;
  
  public static final int m3_ref_palette_dynamic_secondary30 = 0x7f060178;
  
  public static final int m3_ref_palette_dynamic_secondary40 = 0x7f060179;
  
  public static final int m3_ref_palette_dynamic_secondary50 = 0x7f06017a;
  
  public static final int m3_ref_palette_dynamic_secondary60 = 0x7f06017b;
  
  public static final int m3_ref_palette_dynamic_secondary70 = 0x7f06017c;
  
  public static final int m3_ref_palette_dynamic_secondary80 = 0x7f06017d;
  
  public static final int m3_ref_palette_dynamic_secondary90 = 0x7f06017e;
  
  public static final int m3_ref_palette_dynamic_secondary95 = 0x7f06017f;
  
  public static final int m3_ref_palette_dynamic_secondary99 = 0x7f060180;
  
  public static final int m3_ref_palette_dynamic_tertiary0 = 0x7f060181;
  
  public static final int m3_ref_palette_dynamic_tertiary10 = 0x7f060182;
  
  public static final int m3_ref_palette_dynamic_tertiary100 = 0x7f060183;
  
  public static final int m3_ref_palette_dynamic_tertiary20 = 0x7f060184;
  
  public static final int m3_ref_palette_dynamic_tertiary30 = 0x7f060185;
  
  public static final int m3_ref_palette_dynamic_tertiary40 = 0x7f060186;
  
  public static final int m3_ref_palette_dynamic_tertiary50 = 0x7f060187;
  
  public static final int m3_ref_palette_dynamic_tertiary60 = 0x7f060188;
  
  public static final int m3_ref_palette_dynamic_tertiary70 = 0x7f060189;
  
  public static final int m3_ref_palette_dynamic_tertiary80 = 0x7f06018a;
  
  public static final int m3_ref_palette_dynamic_tertiary90 = 0x7f06018b;
  
  public static final int m3_ref_palette_dynamic_tertiary95 = 0x7f06018c;
  
  public static final int m3_ref_palette_dynamic_tertiary99 = 0x7f06018d;
  
  /**
   * The non-dynamic families begin here: error0 at 0x18e. The word "dynamic" sorts before "error",
   * so every dynamic family comes first.
   */
  public static final int m3_ref_palette_error0 = 0x7f06018e;
  
  public static final int m3_ref_palette_error10 = 0x7f06018f;
  
  public static final int m3_ref_palette_error100 = 0x7f060190;
  
  public static final int m3_ref_palette_error20 = 0x7f060191;
  
  public static final int m3_ref_palette_error30 = 0x7f060192;
  
  public static final int m3_ref_palette_error40 = 0x7f060193;
  
  public static final int m3_ref_palette_error50 = 0x7f060194;
  
  public static final int m3_ref_palette_error60 = 0x7f060195;
  
  public static final int m3_ref_palette_error70 = 0x7f060196;
  
  public static final int m3_ref_palette_error80 = 0x7f060197;
  
  public static final int m3_ref_palette_error90 = 0x7f060198;
  
  public static final int m3_ref_palette_error95 = 0x7f060199;
  
  public static final int m3_ref_palette_error99 = 0x7f06019a;
  
  /**
   * Six non-dynamic families (error, neutral, neutral_variant, primary, secondary, tertiary) cover
   * 0x18e to 0x1db, 78 entries. Each starts 13 after the last, for example neutral0 0x19b and
   * neutral_variant0 0x1a8.
   */
  public static final int m3_ref_palette_neutral0 = 0x7f06019b;
  
  public static final int m3_ref_palette_neutral10 = 0x7f06019c;
  
  public static final int m3_ref_palette_neutral100 = 0x7f06019d;
  
  public static final int m3_ref_palette_neutral20 = 0x7f06019e;
  
  public static final int m3_ref_palette_neutral30 = 0x7f06019f;
  
  public static final int m3_ref_palette_neutral40 = 0x7f0601a0;
  
  public static final int m3_ref_palette_neutral50 = 0x7f0601a1;
  
  public static final int m3_ref_palette_neutral60 = 0x7f0601a2;
  
  public static final int m3_ref_palette_neutral70 = 0x7f0601a3;
  
  public static final int m3_ref_palette_neutral80 = 0x7f0601a4;
  
  public static final int m3_ref_palette_neutral90 = 0x7f0601a5;
  
  public static final int m3_ref_palette_neutral95 = 0x7f0601a6;
  
  public static final int m3_ref_palette_neutral99 = 0x7f0601a7;
  
  public static final int m3_ref_palette_neutral_variant0 = 0x7f0601a8;
  
  public static final int m3_ref_palette_neutral_variant10 = 0x7f0601a9;
  
  public static final int m3_ref_palette_neutral_variant100 = 0x7f0601aa;
  
  public static final int m3_ref_palette_neutral_variant20 = 0x7f0601ab;
  
  public static final int m3_ref_palette_neutral_variant30 = 0x7f0601ac;
  
  public static final int m3_ref_palette_neutral_variant40 = 0x7f0601ad;
  
  public static final int m3_ref_palette_neutral_variant50 = 0x7f0601ae;
  
  public static final int m3_ref_palette_neutral_variant60 = 0x7f0601af;
  
  public static final int m3_ref_palette_neutral_variant70 = 0x7f0601b0;
  
  public static final int m3_ref_palette_neutral_variant80 = 0x7f0601b1;
  
  public static final int m3_ref_palette_neutral_variant90 = 0x7f0601b2;
  
  public static final int m3_ref_palette_neutral_variant95 = 0x7f0601b3;
  
  public static final int m3_ref_palette_neutral_variant99 = 0x7f0601b4;
  
  public static final int m3_ref_palette_primary0 = 0x7f0601b5;
  
  public static final int m3_ref_palette_primary10 = 0x7f0601b6;
  
  public static final int m3_ref_palette_primary100 = 0x7f0601b7;
  
  public static final int m3_ref_palette_primary20 = 0x7f0601b8;
  
  public static final int m3_ref_palette_primary30 = 0x7f0601b9;
  
  public static final int m3_ref_palette_primary40 = 0x7f0601ba;
  
  public static final int m3_ref_palette_primary50 = 0x7f0601bb;
  
  public static final int m3_ref_palette_primary60 = 0x7f0601bc;
  
  public static final int m3_ref_palette_primary70 = 0x7f0601bd;
  
  public static final int m3_ref_palette_primary80 = 0x7f0601be;
  
  public static final int m3_ref_palette_primary90 = 0x7f0601bf;
  
  public static final int m3_ref_palette_primary95 = 0x7f0601c0;
  
  public static final int m3_ref_palette_primary99 = 0x7f0601c1;
  
  public static final int m3_ref_palette_secondary0 = 0x7f0601c2;
  
  public static final int m3_ref_palette_secondary10 = 0x7f0601c3;
  
  public static final int m3_ref_palette_secondary100 = 0x7f0601c4;
  
  public static final int m3_ref_palette_secondary20 = 0x7f0601c5;
  
  public static final int m3_ref_palette_secondary30 = 0x7f0601c6;
  
  public static final int m3_ref_palette_secondary40 = 0x7f0601c7;
  
  public static final int m3_ref_palette_secondary50 = 0x7f0601c8;
  
  public static final int m3_ref_palette_secondary60 = 0x7f0601c9;
  
  public static final int m3_ref_palette_secondary70 = 0x7f0601ca;
  
  public static final int m3_ref_palette_secondary80 = 0x7f0601cb;
  
  public static final int m3_ref_palette_secondary90 = 0x7f0601cc;
  
  public static final int m3_ref_palette_secondary95 = 0x7f0601cd;
  
  public static final int m3_ref_palette_secondary99 = 0x7f0601ce;
  
  public static final int m3_ref_palette_tertiary0 = 0x7f0601cf;
  
  public static final int m3_ref_palette_tertiary10 = 0x7f0601d0;
  
  public static final int m3_ref_palette_tertiary100 = 0x7f0601d1;
  
  public static final int m3_ref_palette_tertiary20 = 0x7f0601d2;
  
  public static final int m3_ref_palette_tertiary30 = 0x7f0601d3;
  
  public static final int m3_ref_palette_tertiary40 = 0x7f0601d4;
  
  public static final int m3_ref_palette_tertiary50 = 0x7f0601d5;
  
  public static final int m3_ref_palette_tertiary60 = 0x7f0601d6;
  
  public static final int m3_ref_palette_tertiary70 = 0x7f0601d7;
  
  public static final int m3_ref_palette_tertiary80 = 0x7f0601d8;
  
  public static final int m3_ref_palette_tertiary90 = 0x7f0601d9;
  
  public static final int m3_ref_palette_tertiary95 = 0x7f0601da;
  
  public static final int m3_ref_palette_tertiary99 = 0x7f0601db;
  
  /**
   * selection_control (0x1dc, 0x1dd), slider (0x1de to 0x1e1) and switch (0x1e2, 0x1e3) follow
   * m3_ref_ because 'r' < 's'. slider precedes switch because 'l' < 'w'.
   */
  public static final int m3_selection_control_button_tint = 0x7f0601dc;
  
  public static final int m3_selection_control_ripple_color_selector = 0x7f0601dd;
  
  public static final int m3_slider_active_track_color = 0x7f0601de;
  
  public static final int m3_slider_halo_color = 0x7f0601df;
  
  public static final int m3_slider_inactive_track_color = 0x7f0601e0;
  
  public static final int m3_slider_thumb_color = 0x7f0601e1;
  
  public static final int m3_switch_thumb_tint = 0x7f0601e2;
  
  public static final int m3_switch_track_tint = 0x7f0601e3;
  
  /**
   * m3_sys_color_dark_ holds 26 suffixes at 0x1e4 to 0x1fd. outline follows the on_ names because
   * "on" sorts before "ou".
   */
  public static final int m3_sys_color_dark_background = 0x7f0601e4;
  
  public static final int m3_sys_color_dark_error = 0x7f0601e5;
  
  public static final int m3_sys_color_dark_error_container = 0x7f0601e6;
  
  public static final int m3_sys_color_dark_inverse_on_surface = 0x7f0601e7;
  
  public static final int m3_sys_color_dark_inverse_primary = 0x7f0601e8;
  
  public static final int m3_sys_color_dark_inverse_surface = 0x7f0601e9;
  
  public static final int m3_sys_color_dark_on_background = 0x7f0601ea;
  
  public static final int m3_sys_color_dark_on_error = 0x7f0601eb;
  
  public static final int m3_sys_color_dark_on_error_container = 0x7f0601ec;
  
  public static final int m3_sys_color_dark_on_primary = 0x7f0601ed;
  
  public static final int m3_sys_color_dark_on_primary_container = 0x7f0601ee;
  
  public static final int m3_sys_color_dark_on_secondary = 0x7f0601ef;
  
  public static final int m3_sys_color_dark_on_secondary_container = 0x7f0601f0;
  
  public static final int m3_sys_color_dark_on_surface = 0x7f0601f1;
  
  public static final int m3_sys_color_dark_on_surface_variant = 0x7f0601f2;
  
  public static final int m3_sys_color_dark_on_tertiary = 0x7f0601f3;
  
  public static final int m3_sys_color_dark_on_tertiary_container = 0x7f0601f4;
  
  public static final int m3_sys_color_dark_outline = 0x7f0601f5;
  
  public static final int m3_sys_color_dark_primary = 0x7f0601f6;
  
  public static final int m3_sys_color_dark_primary_container = 0x7f0601f7;
  
  public static final int m3_sys_color_dark_secondary = 0x7f0601f8;
  
  public static final int m3_sys_color_dark_secondary_container = 0x7f0601f9;
  
  public static final int m3_sys_color_dark_surface = 0x7f0601fa;
  
  public static final int m3_sys_color_dark_surface_variant = 0x7f0601fb;
  
  public static final int m3_sys_color_dark_tertiary = 0x7f0601fc;
  
  public static final int m3_sys_color_dark_tertiary_container = 0x7f0601fd;
  
  /**
   * m3_sys_color_dynamic_dark_ has 22 entries (0x1fe to 0x213), four fewer than the dark_ set. It
   * has no error, error_container, on_error or on_error_container.
   */
  public static final int m3_sys_color_dynamic_dark_background = 0x7f0601fe;
  
  public static final int m3_sys_color_dynamic_dark_inverse_on_surface = 0x7f0601ff;
  
  public static final int m3_sys_color_dynamic_dark_inverse_primary = 0x7f060200;
  
  public static final int m3_sys_color_dynamic_dark_inverse_surface = 0x7f060201;
  
  public static final int m3_sys_color_dynamic_dark_on_background = 0x7f060202;
  
  public static final int m3_sys_color_dynamic_dark_on_primary = 0x7f060203;
  
  public static final int m3_sys_color_dynamic_dark_on_primary_container = 0x7f060204;
  
  public static final int m3_sys_color_dynamic_dark_on_secondary = 0x7f060205;
  
  public static final int m3_sys_color_dynamic_dark_on_secondary_container = 0x7f060206;
  
  public static final int m3_sys_color_dynamic_dark_on_surface = 0x7f060207;
  
  public static final int m3_sys_color_dynamic_dark_on_surface_variant = 0x7f060208;
  
  public static final int m3_sys_color_dynamic_dark_on_tertiary = 0x7f060209;
  
  public static final int m3_sys_color_dynamic_dark_on_tertiary_container = 0x7f06020a;
  
  public static final int m3_sys_color_dynamic_dark_outline = 0x7f06020b;
  
  public static final int m3_sys_color_dynamic_dark_primary = 0x7f06020c;
  
  public static final int m3_sys_color_dynamic_dark_primary_container = 0x7f06020d;
  
  public static final int m3_sys_color_dynamic_dark_secondary = 0x7f06020e;
  
  public static final int m3_sys_color_dynamic_dark_secondary_container = 0x7f06020f;
  
  public static final int m3_sys_color_dynamic_dark_surface = 0x7f060210;
  
  public static final int m3_sys_color_dynamic_dark_surface_variant = 0x7f060211;
  
  public static final int m3_sys_color_dynamic_dark_tertiary = 0x7f060212;
  
  public static final int m3_sys_color_dynamic_dark_tertiary_container = 0x7f060213;
  
  /**
   * The dynamic_light_ names (0x214 to 0x229) repeat the 22 dynamic_dark_ suffixes in order. Each
   * partner lies exactly 22 further on, for example background 0x1fe and 0x214.
   */
  public static final int m3_sys_color_dynamic_light_background = 0x7f060214;
  
  public static final int m3_sys_color_dynamic_light_inverse_on_surface = 0x7f060215;
  
  public static final int m3_sys_color_dynamic_light_inverse_primary = 0x7f060216;
  
  public static final int m3_sys_color_dynamic_light_inverse_surface = 0x7f060217;
  
  public static final int m3_sys_color_dynamic_light_on_background = 0x7f060218;
  
  public static final int m3_sys_color_dynamic_light_on_primary = 0x7f060219;
  
  public static final int m3_sys_color_dynamic_light_on_primary_container = 0x7f06021a;
  
  public static final int m3_sys_color_dynamic_light_on_secondary = 0x7f06021b;
  
  public static final int m3_sys_color_dynamic_light_on_secondary_container = 0x7f06021c;
  
  public static final int m3_sys_color_dynamic_light_on_surface = 0x7f06021d;
  
  public static final int m3_sys_color_dynamic_light_on_surface_variant = 0x7f06021e;
  
  public static final int m3_sys_color_dynamic_light_on_tertiary = 0x7f06021f;
  
  public static final int m3_sys_color_dynamic_light_on_tertiary_container = 0x7f060220;
  
  public static final int m3_sys_color_dynamic_light_outline = 0x7f060221;
  
  public static final int m3_sys_color_dynamic_light_primary = 0x7f060222;
  
  public static final int m3_sys_color_dynamic_light_primary_container = 0x7f060223;
  
  public static final int m3_sys_color_dynamic_light_secondary = 0x7f060224;
  
  public static final int m3_sys_color_dynamic_light_secondary_container = 0x7f060225;
  
  public static final int m3_sys_color_dynamic_light_surface = 0x7f060226;
  
  public static final int m3_sys_color_dynamic_light_surface_variant = 0x7f060227;
  
  public static final int m3_sys_color_dynamic_light_tertiary = 0x7f060228;
  
  public static final int m3_sys_color_dynamic_light_tertiary_container = 0x7f060229;
  
  /**
   * The light_ set (0x22a to 0x243) repeats all 26 dark_ suffixes, so each partner lies 70 further
   * on (22 + 22 + 26). Example: m3_sys_color_dark_error 0x1e5 and m3_sys_color_light_error 0x22b.
   */
  public static final int m3_sys_color_light_background = 0x7f06022a;
  
  public static final int m3_sys_color_light_error = 0x7f06022b;
  
  public static final int m3_sys_color_light_error_container = 0x7f06022c;
  
  public static final int m3_sys_color_light_inverse_on_surface = 0x7f06022d;
  
  public static final int m3_sys_color_light_inverse_primary = 0x7f06022e;
  
  public static final int m3_sys_color_light_inverse_surface = 0x7f06022f;
  
  public static final int m3_sys_color_light_on_background = 0x7f060230;
  
  public static final int m3_sys_color_light_on_error = 0x7f060231;
  
  public static final int m3_sys_color_light_on_error_container = 0x7f060232;
  
  public static final int m3_sys_color_light_on_primary = 0x7f060233;
  
  public static final int m3_sys_color_light_on_primary_container = 0x7f060234;
  
  public static final int m3_sys_color_light_on_secondary = 0x7f060235;
  
  public static final int m3_sys_color_light_on_secondary_container = 0x7f060236;
  
  public static final int m3_sys_color_light_on_surface = 0x7f060237;
  
  public static final int m3_sys_color_light_on_surface_variant = 0x7f060238;
  
  public static final int m3_sys_color_light_on_tertiary = 0x7f060239;
  
  public static final int m3_sys_color_light_on_tertiary_container = 0x7f06023a;
  
  public static final int m3_sys_color_light_outline = 0x7f06023b;
  
  public static final int m3_sys_color_light_primary = 0x7f06023c;
  
  public static final int m3_sys_color_light_primary_container = 0x7f06023d;
  
  public static final int m3_sys_color_light_secondary = 0x7f06023e;
  
  public static final int m3_sys_color_light_secondary_container = 0x7f06023f;
  
  public static final int m3_sys_color_light_surface = 0x7f060240;
  
  public static final int m3_sys_color_light_surface_variant = 0x7f060241;
  
  public static final int m3_sys_color_light_tertiary = 0x7f060242;
  
  public static final int m3_sys_color_light_tertiary_container = 0x7f060243;
  
  /**
   * m3_tabs_ (0x244, 0x245) precedes the three m3_text_button_ names (0x246 to 0x248), which
   * precede m3_textfield_, because '_' (95) sorts before 'f'.
   */
  public static final int m3_tabs_icon_color = 0x7f060244;
  
  public static final int m3_tabs_ripple_color = 0x7f060245;
  
  public static final int m3_text_button_background_color_selector = 0x7f060246;
  
  public static final int m3_text_button_foreground_color_selector = 0x7f060247;
  
  public static final int m3_text_button_ripple_color_selector = 0x7f060248;
  
  /**
   * Five m3_textfield_ names at 0x249 to 0x24d. indicator comes before input on 'd' against 'p'.
   */
  public static final int m3_textfield_filled_background_color = 0x7f060249;
  
  public static final int m3_textfield_indicator_text_color = 0x7f06024a;
  
  public static final int m3_textfield_input_text_color = 0x7f06024b;
  
  public static final int m3_textfield_label_color = 0x7f06024c;
  
  public static final int m3_textfield_stroke_color = 0x7f06024d;
  
  /**
   * Ten m3_timepicker_ names span 0x24e to 0x257. button_, clock_, display_ and secondary_ follow
   * one another by letter.
   */
  public static final int m3_timepicker_button_background_color = 0x7f06024e;
  
  public static final int m3_timepicker_button_ripple_color = 0x7f06024f;
  
  public static final int m3_timepicker_button_text_color = 0x7f060250;
  
  public static final int m3_timepicker_clock_text_color = 0x7f060251;
  
  public static final int m3_timepicker_display_background_color = 0x7f060252;
  
  public static final int m3_timepicker_display_ripple_color = 0x7f060253;
  
  public static final int m3_timepicker_display_stroke_color = 0x7f060254;
  
  public static final int m3_timepicker_display_text_color = 0x7f060255;
  
  public static final int m3_timepicker_secondary_text_button_ripple_color = 0x7f060256;
  
  public static final int m3_timepicker_secondary_text_button_text_color = 0x7f060257;
  
  /**
   * The last m3_ entry, at 0x258 (600). tonal follows timepicker because 'i' < 'o'.
   */
  public static final int m3_tonal_button_ripple_color_selector = 0x7f060258;
  
  /**
   * main_tab_nor (0x259) and main_tab_select (0x25a) come right after the m3_ block, since '3'
   * (51) sorts before 'a' (97).
   */
  public static final int main_tab_nor = 0x7f060259;
  
  public static final int main_tab_select = 0x7f06025a;
  
  /**
   * The material_ prefix covers 0x25b to 0x2c0, 102 entries. The blue_grey_ names follow blue_600
   * because the digit '6' sorts before 'g'.
   */
  public static final int material_blue_500 = 0x7f06025b;
  
  public static final int material_blue_600 = 0x7f06025c;
  
  public static final int material_blue_grey_800 = 0x7f06025d;
  
  public static final int material_blue_grey_900 = 0x7f06025e;
  
  public static final int material_blue_grey_950 = 0x7f06025f;
  
  /**
   * cursor_color (0x260) sits between blue_grey_950 and the deep_teal_ pair by letter order, 'b' <
   * 'c' < 'd'.
   */
  public static final int material_cursor_color = 0x7f060260;
  
  public static final int material_deep_teal_200 = 0x7f060261;
  
  public static final int material_deep_teal_500 = 0x7f060262;
  
  /**
   * divider_color (0x263) follows deep_teal_ on 'e' against 'i' and precedes dynamic_ on 'i'
   * against 'y'.
   */
  public static final int material_divider_color = 0x7f060263;
  
  /**
   * material_dynamic_ repeats the 65 m3_ref_palette_dynamic_ names in the same order, so each
   * partner lies exactly 279 (0x117) further on. Example: primary0 0x167 and 0x27e.
   */
  public static final int material_dynamic_neutral0 = 0x7f060264;
  
  public static final int material_dynamic_neutral10 = 0x7f060265;
  
  public static final int material_dynamic_neutral100 = 0x7f060266;
  
  public static final int material_dynamic_neutral20 = 0x7f060267;
  
  public static final int material_dynamic_neutral30 = 0x7f060268;
  
  public static final int material_dynamic_neutral40 = 0x7f060269;
  
  public static final int material_dynamic_neutral50 = 0x7f06026a;
  
  public static final int material_dynamic_neutral60 = 0x7f06026b;
  
  public static final int material_dynamic_neutral70 = 0x7f06026c;
  
  public static final int material_dynamic_neutral80 = 0x7f06026d;
  
  public static final int material_dynamic_neutral90 = 0x7f06026e;
  
  public static final int material_dynamic_neutral95 = 0x7f06026f;
  
  public static final int material_dynamic_neutral99 = 0x7f060270;
  
  public static final int material_dynamic_neutral_variant0 = 0x7f060271;
  
  public static final int material_dynamic_neutral_variant10 = 0x7f060272;
  
  public static final int material_dynamic_neutral_variant100 = 0x7f060273;
  
  public static final int material_dynamic_neutral_variant20 = 0x7f060274;
  
  public static final int material_dynamic_neutral_variant30 = 0x7f060275;
  
  public static final int material_dynamic_neutral_variant40 = 0x7f060276;
  
  public static final int material_dynamic_neutral_variant50 = 0x7f060277;
  
  public static final int material_dynamic_neutral_variant60 = 0x7f060278;
  
  public static final int material_dynamic_neutral_variant70 = 0x7f060279;
  
  public static final int material_dynamic_neutral_variant80 = 0x7f06027a;
  
  public static final int material_dynamic_neutral_variant90 = 0x7f06027b;
  
  public static final int material_dynamic_neutral_variant95 = 0x7f06027c;
  
  public static final int material_dynamic_neutral_variant99 = 0x7f06027d;
  
  public static final int material_dynamic_primary0 = 0x7f06027e;
  
  public static final int material_dynamic_primary10 = 0x7f06027f;
  
  public static final int material_dynamic_primary100 = 0x7f060280;
  
  public static final int material_dynamic_primary20 = 0x7f060281;
  
  public static final int material_dynamic_primary30 = 0x7f060282;
  
  public static final int material_dynamic_primary40 = 0x7f060283;
  
  public static final int material_dynamic_primary50 = 0x7f060284;
  
  public static final int material_dynamic_primary60 = 0x7f060285;
  
  public static final int material_dynamic_primary70 = 0x7f060286;
  
  public static final int material_dynamic_primary80 = 0x7f060287;
  
  public static final int material_dynamic_primary90 = 0x7f060288;
  
  public static final int material_dynamic_primary95 = 0x7f060289;
  
  public static final int material_dynamic_primary99 = 0x7f06028a;
  
  public static final int material_dynamic_secondary0 = 0x7f06028b;
  
  public static final int material_dynamic_secondary10 = 0x7f06028c;
  
  public static final int material_dynamic_secondary100 = 0x7f06028d;
  
  public static final int material_dynamic_secondary20 = 0x7f06028e;
  
  public static final int material_dynamic_secondary30 = 0x7f06028f;
  
  public static final int material_dynamic_secondary40 = 0x7f060290;
  
  public static final int material_dynamic_secondary50 = 0x7f060291;
  
  public static final int material_dynamic_secondary60 = 0x7f060292;
  
  public static final int material_dynamic_secondary70 = 0x7f060293;
  
  public static final int material_dynamic_secondary80 = 0x7f060294;
  
  public static final int material_dynamic_secondary90 = 0x7f060295;
  
  public static final int material_dynamic_secondary95 = 0x7f060296;
  
  public static final int material_dynamic_secondary99 = 0x7f060297;
  
  public static final int material_dynamic_tertiary0 = 0x7f060298;
  
  public static final int material_dynamic_tertiary10 = 0x7f060299;
  
  public static final int material_dynamic_tertiary100 = 0x7f06029a;
  
  public static final int material_dynamic_tertiary20 = 0x7f06029b;
  
  public static final int material_dynamic_tertiary30 = 0x7f06029c;
  
  public static final int material_dynamic_tertiary40 = 0x7f06029d;
  
  public static final int material_dynamic_tertiary50 = 0x7f06029e;
  
  public static final int material_dynamic_tertiary60 = 0x7f06029f;
  
  public static final int material_dynamic_tertiary70 = 0x7f0602a0;
  
  public static final int material_dynamic_tertiary80 = 0x7f0602a1;
  
  public static final int material_dynamic_tertiary90 = 0x7f0602a2;
  
  public static final int material_dynamic_tertiary95 = 0x7f0602a3;
  
  public static final int material_dynamic_tertiary99 = 0x7f0602a4;
  
  /**
   * The grey shades sort as strings: 100 (0x2a5), 300 (0x2a6), 50 (0x2a7), 600 (0x2a8), so 50
   * lands after 300.
   */
  public static final int material_grey_100 = 0x7f0602a5;
  
  public static final int material_grey_300 = 0x7f0602a6;
  
  public static final int material_grey_50 = 0x7f0602a7;
  
  public static final int material_grey_600 = 0x7f0602a8;
  
  public static final int material_grey_800 = 0x7f0602a9;
  
  public static final int material_grey_850 = 0x7f0602aa;
  
  public static final int material_grey_900 = 0x7f0602ab;
  
  /**
   * Ten material_on_ names (0x2ac to 0x2b5): three under background, three under primary, and four
   * under surface, the last being stroke.
   */
  public static final int material_on_background_disabled = 0x7f0602ac;
  
  public static final int material_on_background_emphasis_high_type = 0x7f0602ad;
  
  public static final int material_on_background_emphasis_medium = 0x7f0602ae;
  
  public static final int material_on_primary_disabled = 0x7f0602af;
  
  public static final int material_on_primary_emphasis_high_type = 0x7f0602b0;
  
  public static final int material_on_primary_emphasis_medium = 0x7f0602b1;
  
  public static final int material_on_surface_disabled = 0x7f0602b2;
  
  public static final int material_on_surface_emphasis_high_type = 0x7f0602b3;
  
  public static final int material_on_surface_emphasis_medium = 0x7f0602b4;
  
  public static final int material_on_surface_stroke = 0x7f0602b5;
  
  /**
   * Six material_slider_ names at 0x2b6 to 0x2bb. tick_marks precedes track on 'i' against 'r'.
   */
  public static final int material_slider_active_tick_marks_color = 0x7f0602b6;
  
  public static final int material_slider_active_track_color = 0x7f0602b7;
  
  public static final int material_slider_halo_color = 0x7f0602b8;
  
  public static final int material_slider_inactive_tick_marks_color = 0x7f0602b9;
  
  public static final int material_slider_inactive_track_color = 0x7f0602ba;
  
  public static final int material_slider_thumb_color = 0x7f0602bb;
  
  /**
   * Five material_timepicker_ names (0x2bc to 0x2c0). clock_text_color precedes clockface because
   * '_' sorts before 'f'.
   */
  public static final int material_timepicker_button_background = 0x7f0602bc;
  
  public static final int material_timepicker_button_stroke = 0x7f0602bd;
  
  public static final int material_timepicker_clock_text_color = 0x7f0602be;
  
  public static final int material_timepicker_clockface = 0x7f0602bf;
  
  public static final int material_timepicker_modebutton_tint = 0x7f0602c0;
  
  /**
   * The mcv_ pair (0x2c1, 0x2c2) comes after material_ on 'a' against 'c', and md_ follows on 'c'
   * against 'd'.
   */
  public static final int mcv_text_date_dark = 0x7f0602c1;
  
  public static final int mcv_text_date_light = 0x7f0602c2;
  
  /**
   * Seven md_ names at 0x2c3 to 0x2c9, grouped as btn_, divider_, edittext_ and material_ by
   * letter.
   */
  public static final int md_btn_selected = 0x7f0602c3;
  
  public static final int md_btn_selected_dark = 0x7f0602c4;
  
  public static final int md_divider_black = 0x7f0602c5;
  
  public static final int md_divider_white = 0x7f0602c6;
  
  public static final int md_edittext_error = 0x7f0602c7;
  
  public static final int md_material_blue_600 = 0x7f0602c8;
  
  public static final int md_material_blue_800 = 0x7f0602c9;
  
  /**
   * Eleven meeting_ names (0x2ca to 0x2d4) parallel ten vote_ names. Partners lie 235 apart up to
   * text_grey_4 and 234 apart from text_hint on, because meeting_text_grey_5 has no vote_ partner.
   */
  public static final int meeting_bg = 0x7f0602ca;
  
  public static final int meeting_border = 0x7f0602cb;
  
  public static final int meeting_checked = 0x7f0602cc;
  
  public static final int meeting_line = 0x7f0602cd;
  
  public static final int meeting_text_grey = 0x7f0602ce;
  
  public static final int meeting_text_grey_2 = 0x7f0602cf;
  
  public static final int meeting_text_grey_3 = 0x7f0602d0;
  
  public static final int meeting_text_grey_4 = 0x7f0602d1;
  
  public static final int meeting_text_grey_5 = 0x7f0602d2;
  
  public static final int meeting_text_hint = 0x7f0602d3;
  
  public static final int meeting_text_normal = 0x7f0602d4;
  
  /**
   * The merge_ pair (0x2d5, 0x2d6) precedes moments_name_color (0x2d7) because 'e' < 'o'.
   */
  public static final int merge_msg_time = 0x7f0602d5;
  
  public static final int merge_user_name = 0x7f0602d6;
  
  public static final int moments_name_color = 0x7f0602d7;
  
  /**
   * The mtrl_ prefix spans 0x2d8 to 0x30a, 51 entries, beginning with eight btn_ names.
   */
  public static final int mtrl_btn_bg_color_selector = 0x7f0602d8;
  
  public static final int mtrl_btn_ripple_color = 0x7f0602d9;
  
  public static final int mtrl_btn_stroke_color_selector = 0x7f0602da;
  
  public static final int mtrl_btn_text_btn_bg_color_selector = 0x7f0602db;
  
  public static final int mtrl_btn_text_btn_ripple_color = 0x7f0602dc;
  
  /**
   * btn_text_btn_ (0x2db, 0x2dc) comes before btn_text_color_ (0x2dd, 0x2de), since "text_b" sorts
   * before "text_c".
   */
  public static final int mtrl_btn_text_color_disabled = 0x7f0602dd;
  
  public static final int mtrl_btn_text_color_selector = 0x7f0602de;
  
  public static final int mtrl_btn_transparent_bg_color = 0x7f0602df;
  
  public static final int mtrl_calendar_item_stroke_color = 0x7f0602e0;
  
  public static final int mtrl_calendar_selected_range = 0x7f0602e1;
  
  public static final int mtrl_card_view_foreground = 0x7f0602e2;
  
  public static final int mtrl_card_view_ripple = 0x7f0602e3;
  
  /**
   * Four mtrl_chip_ names (0x2e4 to 0x2e7) precede three mtrl_choice_chip_ names (0x2e8 to 0x2ea),
   * because "chi" sorts before "cho".
   */
  public static final int mtrl_chip_background_color = 0x7f0602e4;
  
  public static final int mtrl_chip_close_icon_tint = 0x7f0602e5;
  
  public static final int mtrl_chip_surface_color = 0x7f0602e6;
  
  public static final int mtrl_chip_text_color = 0x7f0602e7;
  
  public static final int mtrl_choice_chip_background_color = 0x7f0602e8;
  
  public static final int mtrl_choice_chip_ripple_color = 0x7f0602e9;
  
  public static final int mtrl_choice_chip_text_color = 0x7f0602ea;
  
  public static final int mtrl_error = 0x7f0602eb;
  
  public static final int mtrl_fab_bg_color_selector = 0x7f0602ec;
  
  public static final int mtrl_fab_icon_text_color_selector = 0x7f0602ed;
  
  public static final int mtrl_fab_ripple_color = 0x7f0602ee;
  
  public static final int mtrl_filled_background_color = 0x7f0602ef;
  
  public static final int mtrl_filled_icon_tint = 0x7f0602f0;
  
  public static final int mtrl_filled_stroke_color = 0x7f0602f1;
  
  public static final int mtrl_indicator_text_color = 0x7f0602f2;
  
  /**
   * Four navigation_bar_ names (0x2f3 to 0x2f6) precede three navigation_item_ names (0x2f7 to
   * 0x2f9). colored_ precedes item_ within the bar names.
   */
  public static final int mtrl_navigation_bar_colored_item_tint = 0x7f0602f3;
  
  public static final int mtrl_navigation_bar_colored_ripple_color = 0x7f0602f4;
  
  public static final int mtrl_navigation_bar_item_tint = 0x7f0602f5;
  
  public static final int mtrl_navigation_bar_ripple_color = 0x7f0602f6;
  
  public static final int mtrl_navigation_item_background_color = 0x7f0602f7;
  
  public static final int mtrl_navigation_item_icon_tint = 0x7f0602f8;
  
  public static final int mtrl_navigation_item_text_color = 0x7f0602f9;
  
  public static final int mtrl_on_primary_text_btn_text_color_selector = 0x7f0602fa;
  
  public static final int mtrl_on_surface_ripple_color = 0x7f0602fb;
  
  public static final int mtrl_outlined_icon_tint = 0x7f0602fc;
  
  public static final int mtrl_outlined_stroke_color = 0x7f0602fd;
  
  public static final int mtrl_popupmenu_overlay_color = 0x7f0602fe;
  
  public static final int mtrl_scrim_color = 0x7f0602ff;
  
  /**
   * Five mtrl_tabs_ names at 0x300 to 0x304. icon_color_selector_colored follows
   * icon_color_selector as its extension.
   */
  public static final int mtrl_tabs_colored_ripple_color = 0x7f060300;
  
  public static final int mtrl_tabs_icon_color_selector = 0x7f060301;
  
  public static final int mtrl_tabs_icon_color_selector_colored = 0x7f060302;
  
  public static final int mtrl_tabs_legacy_text_color_selector = 0x7f060303;
  
  public static final int mtrl_tabs_ripple_color = 0x7f060304;
  
  public static final int mtrl_text_btn_text_color_selector = 0x7f060305;
  
  /**
   * The five textinput_ names (0x306 to 0x30a) follow text_btn_ (0x305) because "text_" sorts
   * before "texti".
   */
  public static final int mtrl_textinput_default_box_stroke_color = 0x7f060306;
  
  public static final int mtrl_textinput_disabled_color = 0x7f060307;
  
  public static final int mtrl_textinput_filled_box_default_background_color = 0x7f060308;
  
  public static final int mtrl_textinput_focused_box_stroke_color = 0x7f060309;
  
  public static final int mtrl_textinput_hovered_box_stroke_color = 0x7f06030a;
  
  /**
   * Position 779 (0x30b). The capital M puts it ahead of notification_, since 'M' (77) sorts
   * before 't' (116).
   */
  public static final int noMonth = 0x7f06030b;
  
  /**
   * Three notification_ names at 0x30c to 0x30e: action, icon, material.
   */
  public static final int notification_action_color_filter = 0x7f06030c;
  
  public static final int notification_icon_bg_color = 0x7f06030d;
  
  public static final int notification_material_background_media_default_color = 0x7f06030e;
  
  /**
   * orange (0x30f) precedes os_under_selector_color (0x310) because 'r' < 's'.
   */
  public static final int orange = 0x7f06030f;
  
  public static final int os_under_selector_color = 0x7f060310;
  
  /**
   * Three pic_ names (0x311 to 0x313) come before pickerview_ because "pic_" beats "pick" on '_'
   * (95) against 'k' (107).
   */
  public static final int pic_camera_bg = 0x7f060311;
  
  public static final int pic_pic_select_ft = 0x7f060312;
  
  public static final int pic_place_hold = 0x7f060313;
  
  /**
   * Nine pickerview_ names (0x314 to 0x31c). bgColor_default and bgColor_overlay precede bg_topbar
   * because 'C' sorts before '_'.
   */
  public static final int pickerview_bgColor_default = 0x7f060314;
  
  public static final int pickerview_bgColor_overlay = 0x7f060315;
  
  public static final int pickerview_bg_topbar = 0x7f060316;
  
  public static final int pickerview_timebtn_nor = 0x7f060317;
  
  public static final int pickerview_timebtn_pre = 0x7f060318;
  
  public static final int pickerview_topbar_title = 0x7f060319;
  
  public static final int pickerview_wheelview_textcolor_center = 0x7f06031a;
  
  public static final int pickerview_wheelview_textcolor_divider = 0x7f06031b;
  
  public static final int pickerview_wheelview_textcolor_out = 0x7f06031c;
  
  /**
   * Fourteen pms_ names span 0x31d to 0x32a. The colorAccent trio precedes country because "col"
   * sorts before "cou".
   */
  public static final int pms_chip_background = 0x7f06031d;
  
  public static final int pms_chip_textcolor = 0x7f06031e;
  
  public static final int pms_city = 0x7f06031f;
  
  public static final int pms_colorAccent = 0x7f060320;
  
  public static final int pms_colorPrimary = 0x7f060321;
  
  public static final int pms_colorPrimaryDark = 0x7f060322;
  
  public static final int pms_country = 0x7f060323;
  
  public static final int pms_district_street = 0x7f060324;
  
  public static final int pms_province = 0x7f060325;
  
  /**
   * sign_in (0x326), sign_in_stroke (0x327), sign_out (0x328), sign_out_stroke (0x329),
   * sign_report (0x32a): each stroke name follows its base as an extension.
   */
  public static final int pms_sign_in = 0x7f060326;
  
  public static final int pms_sign_in_stroke = 0x7f060327;
  
  public static final int pms_sign_out = 0x7f060328;
  
  public static final int pms_sign_out_stroke = 0x7f060329;
  
  public static final int pms_sign_report = 0x7f06032a;
  
  /**
   * pointColor (0x32b) follows pms_ because 'm' < 'o', and precedes primary because 'o' < 'r'.
   */
  public static final int pointColor = 0x7f06032b;
  
  /**
   * primary (0x32c) and primaryDark (0x32d) come before the eight primary_ names at 0x32e to
   * 0x335, because 'D' sorts before '_'.
   */
  public static final int primary = 0x7f06032c;
  
  public static final int primaryDark = 0x7f06032d;
  
  public static final int primary_dark_material_dark = 0x7f06032e;
  
  public static final int primary_dark_material_light = 0x7f06032f;
  
  public static final int primary_material_dark = 0x7f060330;
  
  public static final int primary_material_light = 0x7f060331;
  
  public static final int primary_text_default_material_dark = 0x7f060332;
  
  public static final int primary_text_default_material_light = 0x7f060333;
  
  public static final int primary_text_disabled_material_dark = 0x7f060334;
  
  public static final int primary_text_disabled_material_light = 0x7f060335;
  
  /**
   * progress_bg (0x336) and progress_start (0x337), then pulltorefresh_head_text_color (0x338) and
   * qq_bg (0x339), in plain letter order.
   */
  public static final int progress_bg = 0x7f060336;
  
  public static final int progress_start = 0x7f060337;
  
  public static final int pulltorefresh_head_text_color = 0x7f060338;
  
  public static final int qq_bg = 0x7f060339;
  
  /**
   * The radio_button_ pair (0x33a, 0x33b) precedes radiobutton_themeable_attribute_color (0x33c),
   * since '_' sorts before 'b'.
   */
  public static final int radio_button_selected_color = 0x7f06033a;
  
  public static final int radio_button_unselected_color = 0x7f06033b;
  
  public static final int radiobutton_themeable_attribute_color = 0x7f06033c;
  
  /**
   * receipt_read_color (0x33d) and receipt_read_color_bg (0x33e) precede red (0x33f) because "rec"
   * sorts before "red".
   */
  public static final int receipt_read_color = 0x7f06033d;
  
  public static final int receipt_read_color_bg = 0x7f06033e;
  
  public static final int red = 0x7f06033f;
  
  /**
   * Four review_ names at 0x340 to 0x343: bac, content, pep, time.
   */
  public static final int review_bac = 0x7f060340;
  
  public static final int review_content = 0x7f060341;
  
  public static final int review_pep = 0x7f060342;
  
  public static final int review_time = 0x7f060343;
  
  /**
   * ripple (0x344) precedes its material pair (0x345, 0x346). roster_ follows because 'i' < 'o'.
   */
  public static final int ripple = 0x7f060344;
  
  public static final int ripple_material_dark = 0x7f060345;
  
  public static final int ripple_material_light = 0x7f060346;
  
  /**
   * roster_item (0x347) and roster_item_pressed (0x348). The extension follows the base.
   */
  public static final int roster_item = 0x7f060347;
  
  public static final int roster_item_pressed = 0x7f060348;
  
  /**
   * roundColor (0x349) and roundProgressColor (0x34a) precede the round_corner_ pair (0x34b,
   * 0x34c), because capitals sort before '_'.
   */
  public static final int roundColor_svprogresshuddefault = 0x7f060349;
  
  public static final int roundProgressColor_svprogresshuddefault = 0x7f06034a;
  
  public static final int round_corner_progress_bar_background_default = 0x7f06034b;
  
  public static final int round_corner_progress_bar_progress_default = 0x7f06034c;
  
  /**
   * The rp_ prefix spans 0x34d to 0x36d, 33 entries. rp_best_ precedes rp_bg_ on 'e' against 'g'.
   */
  public static final int rp_best_luck_yellow = 0x7f06034d;
  
  public static final int rp_bg_light_grey = 0x7f06034e;
  
  public static final int rp_button_blue = 0x7f06034f;
  
  public static final int rp_divider_color = 0x7f060350;
  
  public static final int rp_main_black = 0x7f060351;
  
  public static final int rp_main_blue = 0x7f060352;
  
  public static final int rp_main_chat_bubble = 0x7f060353;
  
  public static final int rp_main_chat_bubble_dark = 0x7f060354;
  
  public static final int rp_main_chat_bubble_expire = 0x7f060355;
  
  public static final int rp_main_group_count = 0x7f060356;
  
  public static final int rp_main_primary = 0x7f060357;
  
  public static final int rp_main_primary_light = 0x7f060358;
  
  public static final int rp_main_put_money_disable = 0x7f060359;
  
  public static final int rp_main_put_money_enable = 0x7f06035a;
  
  public static final int rp_main_record_bg = 0x7f06035b;
  
  public static final int rp_main_record_money = 0x7f06035c;
  
  public static final int rp_main_send_redpacket_bottom = 0x7f06035d;
  
  public static final int rp_main_send_redpacket_input_bg = 0x7f06035e;
  
  public static final int rp_main_text_grey = 0x7f06035f;
  
  public static final int rp_main_tip_grey = 0x7f060360;
  
  public static final int rp_main_year = 0x7f060361;
  
  /**
   * The three rp_money_ names (0x362 to 0x364) follow rp_main_ because "ma" sorts before "mo".
   * rp_msg_red (0x365) follows because 'o' < 's'.
   */
  public static final int rp_money_bg_color = 0x7f060362;
  
  public static final int rp_money_red_light = 0x7f060363;
  
  public static final int rp_money_white = 0x7f060364;
  
  public static final int rp_msg_red = 0x7f060365;
  
  /**
   * Six rp_text_ names (0x366 to 0x36b): black, blue, dark_grey, grey, light_grey, yellow.
   */
  public static final int rp_text_black = 0x7f060366;
  
  public static final int rp_text_blue = 0x7f060367;
  
  public static final int rp_text_dark_grey = 0x7f060368;
  
  public static final int rp_text_grey = 0x7f060369;
  
  public static final int rp_text_light_grey = 0x7f06036a;
  
  public static final int rp_text_yellow = 0x7f06036b;
  
  /**
   * rp_title_red (0x36c) precedes rp_top_red_color (0x36d), since "ti" sorts before "to". It also
   * follows rp_text_ since "te" sorts before "ti".
   */
  public static final int rp_title_red = 0x7f06036c;
  
  public static final int rp_top_red_color = 0x7f06036d;
  
  /**
   * Position 878 (0x36e), the first s name, because 'a' is the lowest second letter here.
   */
  public static final int sa_selector_text_color_tab = 0x7f06036e;
  
  /**
   * Three search_ names (0x36f to 0x371) precede four searchbox_ names (0x372 to 0x375), since '_'
   * sorts before 'b'.
   */
  public static final int search_editbg = 0x7f06036f;
  
  public static final int search_shortcut_background_color = 0x7f060370;
  
  public static final int search_shortcut_icon_color = 0x7f060371;
  
  public static final int searchbox_background_color = 0x7f060372;
  
  public static final int searchbox_hint_text_color = 0x7f060373;
  
  public static final int searchbox_icon_tint = 0x7f060374;
  
  public static final int searchbox_text_color = 0x7f060375;
  
  /**
   * Four secondary_text_ names at 0x376 to 0x379, the default pair before the disabled pair.
   */
  public static final int secondary_text_default_material_dark = 0x7f060376;
  
  public static final int secondary_text_default_material_light = 0x7f060377;
  
  public static final int secondary_text_disabled_material_dark = 0x7f060378;
  
  public static final int secondary_text_disabled_material_light = 0x7f060379;
  
  /**
   * secret_destroy_in (0x37a) precedes secret_destroy_out (0x37b) on 'i' against 'o'.
   */
  public static final int secret_destroy_in = 0x7f06037a;
  
  public static final int secret_destroy_out = 0x7f06037b;
  
  /**
   * selectCircleColor (0x37c), select_color (0x37d), selection (0x37e): 'C', then '_', then 'i'
   * after the shared "select".
   */
  public static final int selectCircleColor = 0x7f06037c;
  
  public static final int select_color = 0x7f06037d;
  
  public static final int selection = 0x7f06037e;
  
  /**
   * Three setting_ names at 0x37f to 0x381. setting_item_select follows setting_item as its
   * extension.
   */
  public static final int setting_bg = 0x7f06037f;
  
  public static final int setting_item = 0x7f060380;
  
  public static final int setting_item_select = 0x7f060381;
  
  /**
   * The snappingstepper_ pair (0x382, 0x383) precedes solar names on 'n' against 'o'.
   */
  public static final int snappingstepper_divider = 0x7f060382;
  
  public static final int snappingstepper_text = 0x7f060383;
  
  /**
   * solarHolidayTextColor (0x384), solarTermTextColor (0x385), solarTextColor (0x386). The last
   * two split on 'r' against 'x'.
   */
  public static final int solarHolidayTextColor = 0x7f060384;
  
  public static final int solarTermTextColor = 0x7f060385;
  
  public static final int solarTextColor = 0x7f060386;
  
  /**
   * spilt_line (0x387) is used as it stands. status_color (0x388) and style_color (0x389) follow
   * by "sta" before "sty".
   */
  public static final int spilt_line = 0x7f060387;
  
  public static final int status_color = 0x7f060388;
  
  public static final int style_color = 0x7f060389;
  
  /**
   * Seven sub_ names span 0x38a to 0x390. article_time_color precedes article_title_color on 'm'
   * against 't'.
   */
  public static final int sub_article_bg = 0x7f06038a;
  
  public static final int sub_article_bg_pressed = 0x7f06038b;
  
  public static final int sub_article_time_color = 0x7f06038c;
  
  public static final int sub_article_title_color = 0x7f06038d;
  
  public static final int sub_content_color = 0x7f06038e;
  
  public static final int sub_msg_time_color = 0x7f06038f;
  
  public static final int sub_progress = 0x7f060390;
  
  /**
   * Four swipe_color_ names at 0x391 to 0x394, the numeric suffix in step with position.
   */
  public static final int swipe_color_1 = 0x7f060391;
  
  public static final int swipe_color_2 = 0x7f060392;
  
  public static final int swipe_color_3 = 0x7f060393;
  
  public static final int swipe_color_4 = 0x7f060394;
  
  /**
   * Six switch_thumb_ names (0x395 to 0x39a): disabled, plain, normal, each dark then light.
   */
  public static final int switch_thumb_disabled_material_dark = 0x7f060395;
  
  public static final int switch_thumb_disabled_material_light = 0x7f060396;
  
  public static final int switch_thumb_material_dark = 0x7f060397;
  
  public static final int switch_thumb_material_light = 0x7f060398;
  
  public static final int switch_thumb_normal_material_dark = 0x7f060399;
  
  public static final int switch_thumb_normal_material_light = 0x7f06039a;
  
  /**
   * tabitem_color1 (0x39b) and tabitem_color2 (0x39c), then table_head (0x39d) and tabtitle_color
   * (0x39e), ordered by 'i' < 'l' < 't' at the fourth letter.
   */
  public static final int tabitem_color1 = 0x7f06039b;
  
  public static final int tabitem_color2 = 0x7f06039c;
  
  public static final int table_head = 0x7f06039d;
  
  public static final int tabtitle_color = 0x7f06039e;
  
  /**
   * test_color (0x39f) precedes the two test_mtrl_calendar_day names (0x3a0, 0x3a1).
   */
  public static final int test_color = 0x7f06039f;
  
  public static final int test_mtrl_calendar_day = 0x7f0603a0;
  
  public static final int test_mtrl_calendar_day_selected = 0x7f0603a1;
  
  /**
   * textColor_svprogresshuddefault_msg (0x3a2) precedes text_6 (0x3a3), text_7 (0x3a4) and
   * text_color (0x3a5), because 'C' sorts before '_' and digits before 'c'.
   */
  public static final int textColor_svprogresshuddefault_msg = 0x7f0603a2;
  
  public static final int text_6 = 0x7f0603a3;
  
  public static final int text_7 = 0x7f0603a4;
  
  public static final int text_color = 0x7f0603a5;
  
  /**
   * todaySolarTextColor (0x3a6) follows text_ on 'e' against 'o' and precedes toolbar_ on 'd'
   * against 'o'.
   */
  public static final int todaySolarTextColor = 0x7f0603a6;
  
  /**
   * Three toolbar_ names at 0x3a7 to 0x3a9. btn_nomal and btn_select share the btn_ prefix ahead
   * of spilt_line.
   */
  public static final int toolbar_btn_nomal = 0x7f0603a7;
  
  public static final int toolbar_btn_select = 0x7f0603a8;
  
  public static final int toolbar_spilt_line = 0x7f0603a9;
  
  /**
   * The tooltip_background_ pair (0x3aa, 0x3ab) follows toolbar_ because "toolb" sorts before
   * "toolt".
   */
  public static final int tooltip_background_dark = 0x7f0603aa;
  
  public static final int tooltip_background_light = 0x7f0603ab;
  
  /**
   * transparent (0x3ac) and transparent_background (0x3ad). The extension follows the base.
   */
  public static final int transparent = 0x7f0603ac;
  
  public static final int transparent_background = 0x7f0603ad;
  
  /**
   * tv_textblackcolor (0x3ae) precedes txtToDay (0x3af) on 'v' against 'x'.
   */
  public static final int tv_textblackcolor = 0x7f0603ae;
  
  public static final int txtToDay = 0x7f0603af;
  
  public static final int upsdk_color_gray_1 = 0x7f0603b0;
  
  public static final int upsdk_color_gray_10 = 0x7f0603b1;
  
  public static final int upsdk_color_gray_7 = 0x7f0603b2;
  
  /**
   * video_background (0x3b3) precedes video_bg (0x3b4) because the fifth characters after "video_"
   * are 'a' and 'g'.
   */
  public static final int video_background = 0x7f0603b3;
  
  public static final int video_bg = 0x7f0603b4;
  
  /**
   * Ten vote_ names span 0x3b5 to 0x3be. vote_bg lies 235 past meeting_bg (0x2ca), while
   * vote_text_hint lies 234 past meeting_text_hint (0x2d3).
   */
  public static final int vote_bg = 0x7f0603b5;
  
  public static final int vote_border = 0x7f0603b6;
  
  public static final int vote_checked = 0x7f0603b7;
  
  public static final int vote_line = 0x7f0603b8;
  
  public static final int vote_text_grey = 0x7f0603b9;
  
  public static final int vote_text_grey_2 = 0x7f0603ba;
  
  public static final int vote_text_grey_3 = 0x7f0603bb;
  
  public static final int vote_text_grey_4 = 0x7f0603bc;
  
  public static final int vote_text_hint = 0x7f0603bd;
  
  public static final int vote_text_normal = 0x7f0603be;
  
  /**
   * white (0x3bf) precedes white_bg_10531M, white_grey and white_transparent (0x3c0 to 0x3c2).
   */
  public static final int white = 0x7f0603bf;
  
  public static final int white_bg_10531M = 0x7f0603c0;
  
  public static final int white_grey = 0x7f0603c1;
  
  public static final int white_transparent = 0x7f0603c2;
  
  /**
   * window_bg (0x3c3) precedes workdayColor (0x3c4) because 'i' < 'o' at the second character.
   */
  public static final int window_bg = 0x7f0603c3;
  
  public static final int workdayColor = 0x7f0603c4;
  
  /**
   * Position 965 (0x3c5), the only y name.
   */
  public static final int yellow = 0x7f0603c5;
  
  /**
   * Ten zxing_ names fill 0x3c6 to 0x3cf. The four custom_ names have unprefixed partners 4, 4, 6
   * and 6 further on, because status_text and transparent fall between.
   */
  public static final int zxing_custom_possible_result_points = 0x7f0603c6;
  
  public static final int zxing_custom_result_view = 0x7f0603c7;
  
  public static final int zxing_custom_viewfinder_laser = 0x7f0603c8;
  
  public static final int zxing_custom_viewfinder_mask = 0x7f0603c9;
  
  public static final int zxing_possible_result_points = 0x7f0603ca;
  
  public static final int zxing_result_view = 0x7f0603cb;
  
  public static final int zxing_status_text = 0x7f0603cc;
  
  public static final int zxing_transparent = 0x7f0603cd;
  
  public static final int zxing_viewfinder_laser = 0x7f0603ce;
  
  /**
   * Last value, 0x7f0603cf, position 975, so the table holds 976 entries. The leading 7f keeps the
   * int sign bit clear, so every value is positive, topping out at 2131100623 against
   * Integer.MAX_VALUE 2147483647. As constants, the fields also work as switch case labels.
   */
  public static final int zxing_viewfinder_mask = 0x7f0603cf;
  
  /**
   * The sole constructor is private and empty, so no instance can be made outside the class and
   * none is needed, since every member is static.
   */
  private R$color() {}
}
