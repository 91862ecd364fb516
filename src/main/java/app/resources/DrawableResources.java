/*
 * Maps each drawable name to a fixed int identifier, one public static final int constant per
 * drawable, all held in DrawableResources. Nothing is computed at run time; the class only holds
 * values. Every value shares the high half 0x7f07, and the low half runs from 0x0000 at the first
 * field to 0x00bf at the last, rising by one per line, so all 192 constants are distinct. The high
 * half also differs from the 0x7f04 used by BoolResources, so a drawable ID and a bool ID never
 * coincide.
 */
package app.resources;

/**
 * An int class containing one int member for each drawable in
 * the {@code res/} directory.
 */
public final class DrawableResources {
    /**
     * The low half of each value equals the field's position in this list counted from zero, so
     * this first entry has 0x0000. Each field is a compile-time constant set from a literal, so
     * Java copies the number into every class that reads it, and changing a value here means
     * recompiling those readers as well.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070000;
    public static final int abc_action_bar_item_background_material = 0x7f070001;
    public static final int abc_btn_borderless_material = 0x7f070002;
    public static final int abc_btn_check_material = 0x7f070003;
    /**
     * This _anim entry sits directly after its plain counterpart: abc_btn_check_material is
     * 0x7f070003 and this one is 0x7f070004, linked only by name and by adjacent numbers.
     */
    public static final int abc_btn_check_material_anim = 0x7f070004;
    /**
     * The frame numbers in these names are not ID offsets: _000 gets low half 0x0005 and _015 gets
     * 0x0006, consecutive despite the gap in the names.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f070005;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f070006;
    public static final int abc_btn_colored_material = 0x7f070007;
    public static final int abc_btn_default_mtrl_shape = 0x7f070008;
    public static final int abc_btn_radio_material = 0x7f070009;
    public static final int abc_btn_radio_material_anim = 0x7f07000a;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f07000b;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f07000c;
    /**
     * In the same way, _00001 and _00012 map to the consecutive low halves 0x000d and 0x000e.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f07000d;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f07000e;
    public static final int abc_cab_background_internal_bg = 0x7f07000f;
    public static final int abc_cab_background_top_material = 0x7f070010;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f070011;
    public static final int abc_control_background_material = 0x7f070012;
    public static final int abc_dialog_material_background = 0x7f070013;
    public static final int abc_edit_text_material = 0x7f070014;
    public static final int abc_ic_ab_back_material = 0x7f070015;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f070016;
    public static final int abc_ic_clear_material = 0x7f070017;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f070018;
    public static final int abc_ic_go_search_api_material = 0x7f070019;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f07001a;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f07001b;
    public static final int abc_ic_menu_overflow_material = 0x7f07001c;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f07001d;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f07001e;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f07001f;
    public static final int abc_ic_search_api_material = 0x7f070020;
    public static final int abc_ic_voice_search_api_material = 0x7f070021;
    /**
     * In each dark/light pair of this list block, the dark entry comes first and is one lower, for
     * example 0x7f070022 here and 0x7f070023 for the light entry.
     */
    public static final int abc_item_background_holo_dark = 0x7f070022;
    public static final int abc_item_background_holo_light = 0x7f070023;
    public static final int abc_list_divider_material = 0x7f070024;
    public static final int abc_list_divider_mtrl_alpha = 0x7f070025;
    public static final int abc_list_focused_holo = 0x7f070026;
    public static final int abc_list_longpressed_holo = 0x7f070027;
    public static final int abc_list_pressed_holo_dark = 0x7f070028;
    public static final int abc_list_pressed_holo_light = 0x7f070029;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f07002a;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f07002b;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f07002c;
    public static final int abc_list_selector_disabled_holo_light = 0x7f07002d;
    public static final int abc_list_selector_holo_dark = 0x7f07002e;
    public static final int abc_list_selector_holo_light = 0x7f07002f;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070030;
    public static final int abc_popup_background_mtrl_mult = 0x7f070031;
    public static final int abc_ratingbar_indicator_material = 0x7f070032;
    public static final int abc_ratingbar_material = 0x7f070033;
    public static final int abc_ratingbar_small_material = 0x7f070034;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070035;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070036;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070037;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070038;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f070039;
    public static final int abc_seekbar_thumb_material = 0x7f07003a;
    public static final int abc_seekbar_tick_mark_material = 0x7f07003b;
    public static final int abc_seekbar_track_material = 0x7f07003c;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f07003d;
    public static final int abc_spinner_textfield_background_material = 0x7f07003e;
    /**
     * The full star and the half star are separate IDs, 0x7f07003f and 0x7f070040, with no shared
     * value.
     */
    public static final int abc_star_black_48dp = 0x7f07003f;
    public static final int abc_star_half_black_48dp = 0x7f070040;
    public static final int abc_switch_thumb_material = 0x7f070041;
    public static final int abc_switch_track_mtrl_alpha = 0x7f070042;
    public static final int abc_tab_indicator_material = 0x7f070043;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f070044;
    public static final int abc_text_cursor_material = 0x7f070045;
    public static final int abc_text_select_handle_left_mtrl = 0x7f070046;
    public static final int abc_text_select_handle_middle_mtrl = 0x7f070047;
    public static final int abc_text_select_handle_right_mtrl = 0x7f070048;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f070049;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f07004a;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f07004b;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f07004c;
    public static final int abc_textfield_search_material = 0x7f07004d;
    /**
     * This is the last abc_-prefixed entry, at 0x7f07004e, so the 79 abc_ fields fill low halves
     * 0x0000 through 0x004e.
     */
    public static final int abc_vector_test = 0x7f07004e;
    /**
     * Worked check: 0x7f07004f minus the shared 0x7f070000 leaves 0x4f, which is 79, matching this
     * field's place as the eightieth in the list.
     */
    public static final int back = 0x7f07004f;
    public static final int background_login = 0x7f070050;
    /**
     * Tablet variants are separate constants one above their base, 0x7f070050 for background_login
     * and 0x7f070051 here; nothing in this class picks between them.
     */
    public static final int background_login_tablet = 0x7f070051;
    /**
     * The four checkbox entries alternate states and transitions: checked 0x52,
     * checked-to-unchecked animation 0x53, unchecked 0x54, unchecked-to-checked animation 0x55.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f070052;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070053;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f070054;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070055;
    /**
     * The radio entries follow the same four-step pattern as the checkbox ones, with low halves
     * 0x56 through 0x59.
     */
    public static final int btn_radio_off_mtrl = 0x7f070056;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070057;
    public static final int btn_radio_on_mtrl = 0x7f070058;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f070059;
    public static final int chevron_left = 0x7f07005a;
    public static final int chevron_right = 0x7f07005b;
    public static final int common_full_open_on_phone = 0x7f07005c;
    /**
     * The sign-in button set runs from 0x7f07005d to 0x7f07006e, eighteen constants. Icon and text
     * each have dark and light forms, each with focused, normal and normal_background variants,
     * plus one disabled entry.
     */
    public static final int common_google_signin_btn_icon_dark = 0x7f07005d;
    public static final int common_google_signin_btn_icon_dark_focused = 0x7f07005e;
    public static final int common_google_signin_btn_icon_dark_normal = 0x7f07005f;
    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f070060;
    public static final int common_google_signin_btn_icon_disabled = 0x7f070061;
    public static final int common_google_signin_btn_icon_light = 0x7f070062;
    public static final int common_google_signin_btn_icon_light_focused = 0x7f070063;
    public static final int common_google_signin_btn_icon_light_normal = 0x7f070064;
    public static final int common_google_signin_btn_icon_light_normal_background = 0x7f070065;
    public static final int common_google_signin_btn_text_dark = 0x7f070066;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f070067;
    public static final int common_google_signin_btn_text_dark_normal = 0x7f070068;
    public static final int common_google_signin_btn_text_dark_normal_background = 0x7f070069;
    public static final int common_google_signin_btn_text_disabled = 0x7f07006a;
    public static final int common_google_signin_btn_text_light = 0x7f07006b;
    public static final int common_google_signin_btn_text_light_focused = 0x7f07006c;
    public static final int common_google_signin_btn_text_light_normal = 0x7f07006d;
    public static final int common_google_signin_btn_text_light_normal_background = 0x7f07006e;
    /**
     * delete_button begins the run of single, unrelated names that follow the sign-in set, at
     * 0x7f07006f.
     */
    public static final int delete_button = 0x7f07006f;
    public static final int employee_person = 0x7f070070;
    /**
     * employee_person_bak has its own value, 0x7f070071, distinct from employee_person at
     * 0x7f070070, so the two names never resolve to the same ID.
     */
    public static final int employee_person_bak = 0x7f070071;
    public static final int erreur_connexion = 0x7f070072;
    public static final int error_account_icon = 0x7f070073;
    /**
     * Each error icon is paired with a tablet variant one value higher: account at 0x73/0x74 and
     * retry at 0x75/0x76.
     */
    public static final int error_account_icon_tablet = 0x7f070074;
    public static final int error_retry_icon = 0x7f070075;
    public static final int error_retry_icon_tablet = 0x7f070076;
    public static final int focus_frame = 0x7f070077;
    public static final int forward = 0x7f070078;
    public static final int frame_cam_pc = 0x7f070079;
    public static final int frame_pass = 0x7f07007a;
    public static final int frame_piece_bg = 0x7f07007b;
    public static final int googleg_disabled_color_18 = 0x7f07007c;
    public static final int googleg_standard_color_18 = 0x7f07007d;
    /**
     * The three back-arrow colours take consecutive low halves 0x7e, 0x7f and 0x80.
     */
    public static final int ic_ab_back_dark = 0x7f07007e;
    public static final int ic_ab_back_green = 0x7f07007f;
    /**
     * Here the low half crosses from 0x007f to 0x0080 with no gap. The 0x7f at the top of every
     * value is unrelated to the low half 0x7f of the entry above.
     */
    public static final int ic_ab_back_white = 0x7f070080;
    public static final int ic_action_refresh = 0x7f070081;
    public static final int ic_action_refresh_light = 0x7f070082;
    public static final int ic_alt_navbar_back = 0x7f070083;
    public static final int ic_camera = 0x7f070084;
    public static final int ic_camera_pressed = 0x7f070085;
    public static final int ic_close_black = 0x7f070086;
    public static final int ic_close_white = 0x7f070087;
    /**
     * The fingerprint error and success entries are adjacent, 0x88 and 0x89, with no shared base
     * value between them.
     */
    public static final int ic_fingerprint_error = 0x7f070088;
    public static final int ic_fingerprint_success = 0x7f070089;
    public static final int ic_fp_40px = 0x7f07008a;
    public static final int ic_launcher = 0x7f07008b;
    public static final int ic_menu_moreoverflow_dark = 0x7f07008c;
    public static final int ic_menu_moreoverflow_white = 0x7f07008d;
    /**
     * The ic_notification family spans 0x7f07008e through 0x7f07009c, fifteen constants including
     * this plain one and the _white entry at the end.
     */
    public static final int ic_notification = 0x7f07008e;
    public static final int ic_notification_comm = 0x7f07008f;
    public static final int ic_notification_coter = 0x7f070090;
    public static final int ic_notification_crsa = 0x7f070091;
    public static final int ic_notification_cvap = 0x7f070092;
    public static final int ic_notification_doc = 0x7f070093;
    public static final int ic_notification_mio = 0x7f070094;
    public static final int ic_notification_nevl = 0x7f070095;
    public static final int ic_notification_note = 0x7f070096;
    public static final int ic_notification_paie = 0x7f070097;
    public static final int ic_notification_phoe = 0x7f070098;
    public static final int ic_notification_refc = 0x7f070099;
    public static final int ic_notification_trv = 0x7f07009a;
    public static final int ic_notification_urg = 0x7f07009b;
    public static final int ic_notification_white = 0x7f07009c;
    /**
     * The login_ block holds twelve constants, 0x9d through 0xa8. The logo entries include a
     * tablet variant, 0xa3, placed by name order rather than next to any single base.
     */
    public static final int login_back_button_background = 0x7f07009d;
    public static final int login_calendar_icon = 0x7f07009e;
    public static final int login_lock_icon = 0x7f07009f;
    public static final int login_logo_omnivox = 0x7f0700a0;
    public static final int login_logo_omnivox_employe = 0x7f0700a1;
    public static final int login_logo_omnivox_etudiant = 0x7f0700a2;
    public static final int login_logo_omnivox_tablet = 0x7f0700a3;
    public static final int login_next_btn = 0x7f0700a4;
    public static final int login_next_button_background = 0x7f0700a5;
    public static final int login_next_button_inactive_background = 0x7f0700a6;
    public static final int login_user_icon = 0x7f0700a7;
    public static final int login_white_bg = 0x7f0700a8;
    /**
     * The notification_ background entries run 0xa9 through 0xb3.
     * notify_panel_notification_icon_bg follows at 0xb4 as a separate name.
     */
    public static final int notification_action_background = 0x7f0700a9;
    public static final int notification_bg = 0x7f0700aa;
    public static final int notification_bg_low = 0x7f0700ab;
    public static final int notification_bg_low_normal = 0x7f0700ac;
    public static final int notification_bg_low_pressed = 0x7f0700ad;
    public static final int notification_bg_normal = 0x7f0700ae;
    public static final int notification_bg_normal_pressed = 0x7f0700af;
    public static final int notification_icon_background = 0x7f0700b0;
    public static final int notification_template_icon_bg = 0x7f0700b1;
    public static final int notification_template_icon_low_bg = 0x7f0700b2;
    public static final int notification_tile_bg = 0x7f0700b3;
    public static final int notify_panel_notification_icon_bg = 0x7f0700b4;
    public static final int photo_camera_btn = 0x7f0700b5;
    /**
     * photo_etudiant and photo_etudiant_bg are distinct IDs, 0xb6 and 0xb7; the _bg suffix gives
     * no shared value.
     */
    public static final int photo_etudiant = 0x7f0700b6;
    public static final int photo_etudiant_bg = 0x7f0700b7;
    /**
     * The prelogin info block again pairs a base with a tablet variant one higher, 0xb8 and 0xb9.
     */
    public static final int prelogin_info_block = 0x7f0700b8;
    public static final int prelogin_info_block_tablet = 0x7f0700b9;
    public static final int prelogin_next_button_background = 0x7f0700ba;
    public static final int solid_border = 0x7f0700bb;
    public static final int student_person = 0x7f0700bc;
    public static final int text_input_background = 0x7f0700bd;
    /**
     * The tooltip frames close the list as a dark/light pair, 0xbe and 0xbf, with dark one lower.
     */
    public static final int tooltip_frame_dark = 0x7f0700be;
    /**
     * This last entry holds 0x7f0700bf, and 0x7f0700c0 is the first value in this range not used
     * above. Any new field must avoid every existing value so that no two names share an ID.
     */
    public static final int tooltip_frame_light = 0x7f0700bf;
}
