/*
 * Maps names to int values with the same split as the id table: most are fixed inline and copied
 * into callers at compile time, while the rest are blank finals assigned once in the static block,
 * which runs on the first outside read of any of them. Values climb with declaration order from
 * 2131623936 to 2131624043, and none repeats.
 */
package app.resources;

/**
 * Every field is static, so the implicit public constructor yields an instance with nothing in it.
 */
public final class StringRes {
    /**
     * BackToLogin and BackToMain hold the two lowest values, 2131623936 and 2131623937. Most names
     * starting with a capital come before the lower-case ones, matching character-code order.
     */
    public static final int BackToLogin = 2131623936;
    
    public static final int BackToMain = 2131623937;
    
    /**
     * Blank final set to 2131623938 in the static block. Because it is not a constant variable, it
     * cannot be a switch case label, and each outside read goes through the field rather than a
     * copied number.
     */
    public static final int Cancel;
    
    public static final int CommunicationInterrupted;
    
    public static final int DoneBtn = 2131623940;
    
    /**
     * Blank, set to 2131623941, between DoneBtn at 2131623940 and Employees at 2131623942.
     */
    public static final int EMAIL_UNAVAILABLE;
    
    public static final int Employees = 2131623942;
    
    /**
     * The eight error fields from ErrorCompleteForm to ErrorTitleDownloadManager are blank and
     * take 2131623943 to 2131623950 in declaration order.
     */
    public static final int ErrorCompleteForm;
    
    public static final int ErrorMsgBug;
    
    public static final int ErrorMsgDocument;
    
    public static final int ErrorMsgDownloadManager;
    
    public static final int ErrorMsgNetwork;
    
    public static final int ErrorMsgStorage;
    
    public static final int ErrorTitleDocument;
    
    public static final int ErrorTitleDownloadManager;
    
    public static final int GCM_SENDER_ID = 2131623951;
    
    public static final int LoginBack = 2131623952;
    
    public static final int LoginConnect;
    
    public static final int LoginDateHint = 2131623954;
    
    public static final int LoginEmployee = 2131623955;
    
    public static final int LoginStudent = 2131623956;
    
    public static final int LoginUsernameHint = 2131623957;
    
    /**
     * The four Menu fields take 2131623958 to 2131623961, and NoInternetLogin, Ok and
     * PHONE_CALL_UNAVAILABLE continue with 2131623962 to 2131623964, all from the static block.
     */
    public static final int MenuCopyLink;
    
    public static final int MenuOpenIn;
    
    public static final int MenuOpenWebBrowser;
    
    public static final int MenuPrint;
    
    public static final int NoInternetLogin;
    
    public static final int Ok;
    
    public static final int PHONE_CALL_UNAVAILABLE;
    
    public static final int PasswordHint = 2131623965;
    
    /**
     * Blank, set to 2131623966; Refresh, also blank, gets 2131623968 between the inline
     * PreLoginConnect and RetryLastOperation.
     */
    public static final int Pick_date_title;
    
    public static final int PreLoginConnect = 2131623967;
    
    public static final int Refresh;
    
    public static final int RetryLastOperation = 2131623969;
    
    public static final int Students = 2131623970;
    
    public static final int Username = 2131623971;
    
    /**
     * The abc_ fields are inline constants numbered 2131623972 to 2131623998 without gaps.
     */
    public static final int abc_action_bar_home_description = 2131623972;
    
    public static final int abc_action_bar_up_description = 2131623973;
    
    public static final int abc_action_menu_overflow_description = 2131623974;
    
    public static final int abc_action_mode_done = 2131623975;
    
    public static final int abc_activity_chooser_view_see_all = 2131623976;
    
    public static final int abc_activitychooserview_choose_application = 2131623977;
    
    public static final int abc_capital_off = 2131623978;
    
    public static final int abc_capital_on = 2131623979;
    
    public static final int abc_menu_alt_shortcut_label = 2131623980;
    
    public static final int abc_menu_ctrl_shortcut_label = 2131623981;
    
    public static final int abc_menu_delete_shortcut_label = 2131623982;
    
    public static final int abc_menu_enter_shortcut_label = 2131623983;
    
    public static final int abc_menu_function_shortcut_label = 2131623984;
    
    public static final int abc_menu_meta_shortcut_label = 2131623985;
    
    public static final int abc_menu_shift_shortcut_label = 2131623986;
    
    public static final int abc_menu_space_shortcut_label = 2131623987;
    
    public static final int abc_menu_sym_shortcut_label = 2131623988;
    
    public static final int abc_prepend_shortcut_label = 2131623989;
    
    public static final int abc_search_hint = 2131623990;
    
    public static final int abc_searchview_description_clear = 2131623991;
    
    public static final int abc_searchview_description_query = 2131623992;
    
    public static final int abc_searchview_description_search = 2131623993;
    
    public static final int abc_searchview_description_submit = 2131623994;
    
    public static final int abc_searchview_description_voice = 2131623995;
    
    public static final int abc_shareactionprovider_share_with = 2131623996;
    
    public static final int abc_shareactionprovider_share_with_application = 2131623997;
    
    public static final int abc_toolbar_collapse_description = 2131623998;
    
    public static final int action_settings = 2131623999;
    
    public static final int actionbar_close_view = 2131624000;
    
    /**
     * Blank, set to 2131624001, between actionbar_close_view at 2131624000 and the first common_
     * field at 2131624002.
     */
    public static final int app_name;
    
    public static final int common_google_play_services_enable_button = 2131624002;
    
    public static final int common_google_play_services_enable_text = 2131624003;
    
    public static final int common_google_play_services_enable_title = 2131624004;
    
    public static final int common_google_play_services_install_button = 2131624005;
    
    public static final int common_google_play_services_install_text = 2131624006;
    
    public static final int common_google_play_services_install_title = 2131624007;
    
    public static final int common_google_play_services_notification_channel_name = 2131624008;
    
    public static final int common_google_play_services_notification_ticker = 2131624009;
    
    public static final int common_google_play_services_unknown_issue = 2131624010;
    
    public static final int common_google_play_services_unsupported_text = 2131624011;
    
    public static final int common_google_play_services_update_button = 2131624012;
    
    public static final int common_google_play_services_update_text = 2131624013;
    
    public static final int common_google_play_services_update_title = 2131624014;
    
    public static final int common_google_play_services_updating_text = 2131624015;
    
    public static final int common_google_play_services_wear_update_text = 2131624016;
    
    public static final int common_open_on_phone = 2131624017;
    
    public static final int common_signin_button_text = 2131624018;
    
    public static final int common_signin_button_text_long = 2131624019;
    
    /**
     * Blank, set to 2131624020. The two emergency_message fields, also blank, take 2131624022 and
     * 2131624023 around default_web_client_id at 2131624021.
     */
    public static final int default_notification_channel_name;
    
    public static final int default_web_client_id = 2131624021;
    
    public static final int emergency_message_data_property_name;
    
    public static final int emergency_message_relative_url;
    
    public static final int fcm_fallback_notification_channel_label = 2131624024;
    
    /**
     * The seven fingerprint text fields down to fingerprint_success are blank and take 2131624025
     * to 2131624031 in the static block.
     */
    public static final int fingerprint_error_not_recognized;
    
    public static final int fingerprint_error_too_many;
    
    public static final int fingerprint_error_too_many_no_password;
    
    public static final int fingerprint_error_unknown;
    
    public static final int fingerprint_error_unknown_no_password;
    
    public static final int fingerprint_hint;
    
    public static final int fingerprint_success;
    
    public static final int firebase_database_url = 2131624032;
    
    public static final int gcm_defaultSenderId = 2131624033;
    
    public static final int google_api_key = 2131624034;
    
    public static final int google_app_id = 2131624035;
    
    public static final int google_crash_reporting_api_key = 2131624036;
    
    public static final int google_storage_bucket = 2131624037;
    
    public static final int or = 2131624038;
    
    public static final int project_id = 2131624039;
    
    public static final int search_menu_title = 2131624040;
    
    /**
     * This field breaks the name order of its neighbours yet still takes 2131624041, right after
     * search_menu_title's 2131624040, so values track declaration position rather than spelling.
     */
    public static final int elnodexCopyright = 2131624041;
    
    public static final int status_bar_notification_info_overflow = 2131624042;
    
    public static final int use_password = 2131624043;

    static {
        // Runs once, on class initialization, and only assigns ints, each blank field exactly
        // once, in declaration order. Dropping or doubling an assignment fails compilation.
        Cancel = 2131623938;
        CommunicationInterrupted = 2131623939;
        EMAIL_UNAVAILABLE = 2131623941;
        ErrorCompleteForm = 2131623943;
        ErrorMsgBug = 2131623944;
        ErrorMsgDocument = 2131623945;
        ErrorMsgDownloadManager = 2131623946;
        ErrorMsgNetwork = 2131623947;
        ErrorMsgStorage = 2131623948;
        ErrorTitleDocument = 2131623949;
        ErrorTitleDownloadManager = 2131623950;
        LoginConnect = 2131623953;
        MenuCopyLink = 2131623958;
        MenuOpenIn = 2131623959;
        MenuOpenWebBrowser = 2131623960;
        MenuPrint = 2131623961;
        NoInternetLogin = 2131623962;
        Ok = 2131623963;
        PHONE_CALL_UNAVAILABLE = 2131623964;
        Pick_date_title = 2131623966;
        Refresh = 2131623968;
        app_name = 2131624001;
        default_notification_channel_name = 2131624020;
        emergency_message_data_property_name = 2131624022;
        emergency_message_relative_url = 2131624023;
        fingerprint_error_not_recognized = 2131624025;
        fingerprint_error_too_many = 2131624026;
        fingerprint_error_too_many_no_password = 2131624027;
        fingerprint_error_unknown = 2131624028;
        fingerprint_error_unknown_no_password = 2131624029;
        fingerprint_hint = 2131624030;
        // Final assignment; after it, every blank field in the class holds its number.
        fingerprint_success = 2131624031;
    }
}
