/*
 * Holds a flat table of named int values with no methods; other code reads them as keys. Most are
 * fixed in their declarations, which makes them compile-time constants that the compiler copies
 * into every class that names them. The rest are declared blank and assigned once in the static
 * block at the end, so readers fetch those at run time, and the first such read from outside runs
 * that block. Values rise with declaration order and none repeats, so a value set in the static
 * block still falls between its declared neighbours: alt_navbar_back_label gets 2131230782,
 * between alertTitle at 2131230781 and async at 2131230785.
 */
package app.resources;

/**
 * Final with no declared constructor, so the compiler supplies a public no-argument one; an
 * instance carries nothing, since every field is static.
 */
public final class IdRes {
    /**
     * Inline constant: a class compiled against it holds its own copy of the number, so changing
     * the value here does not reach that class until it is rebuilt.
     */
    public static final int accessibility_action_clickable_span = 2131230726;
    
    /**
     * The 32 fields accessibility_custom_action_0 to _31 are numbered in text order of their
     * names, not numeric order: _1 gets 2131230728, then _10 gets 2131230729, and _2 only gets
     * 2131230739, after _19.
     */
    public static final int accessibility_custom_action_0 = 2131230727;
    
    public static final int accessibility_custom_action_1 = 2131230728;
    
    public static final int accessibility_custom_action_10 = 2131230729;
    
    public static final int accessibility_custom_action_11 = 2131230730;
    
    public static final int accessibility_custom_action_12 = 2131230731;
    
    public static final int accessibility_custom_action_13 = 2131230732;
    
    public static final int accessibility_custom_action_14 = 2131230733;
    
    public static final int accessibility_custom_action_15 = 2131230734;
    
    public static final int accessibility_custom_action_16 = 2131230735;
    
    public static final int accessibility_custom_action_17 = 2131230736;
    
    public static final int accessibility_custom_action_18 = 2131230737;
    
    public static final int accessibility_custom_action_19 = 2131230738;
    
    public static final int accessibility_custom_action_2 = 2131230739;
    
    public static final int accessibility_custom_action_20 = 2131230740;
    
    public static final int accessibility_custom_action_21 = 2131230741;
    
    public static final int accessibility_custom_action_22 = 2131230742;
    
    public static final int accessibility_custom_action_23 = 2131230743;
    
    public static final int accessibility_custom_action_24 = 2131230744;
    
    public static final int accessibility_custom_action_25 = 2131230745;
    
    public static final int accessibility_custom_action_26 = 2131230746;
    
    public static final int accessibility_custom_action_27 = 2131230747;
    
    public static final int accessibility_custom_action_28 = 2131230748;
    
    public static final int accessibility_custom_action_29 = 2131230749;
    
    public static final int accessibility_custom_action_3 = 2131230750;
    
    public static final int accessibility_custom_action_30 = 2131230751;
    
    public static final int accessibility_custom_action_31 = 2131230752;
    
    public static final int accessibility_custom_action_4 = 2131230753;
    
    public static final int accessibility_custom_action_5 = 2131230754;
    
    public static final int accessibility_custom_action_6 = 2131230755;
    
    public static final int accessibility_custom_action_7 = 2131230756;
    
    public static final int accessibility_custom_action_8 = 2131230757;
    
    public static final int accessibility_custom_action_9 = 2131230758;
    
    /**
     * From here to wrap_content the same rising run continues, mostly one apart, with a few
     * numbers left out, such as between home at 2131230856 and icon at 2131230858.
     */
    public static final int action_bar = 2131230759;
    
    public static final int action_bar_activity_content = 2131230760;
    
    public static final int action_bar_container = 2131230761;
    
    public static final int action_bar_root = 2131230762;
    
    public static final int action_bar_spinner = 2131230763;
    
    public static final int action_bar_subtitle = 2131230764;
    
    public static final int action_bar_title = 2131230765;
    
    public static final int action_container = 2131230766;
    
    public static final int action_context_bar = 2131230767;
    
    public static final int action_divider = 2131230768;
    
    public static final int action_image = 2131230769;
    
    public static final int action_menu_divider = 2131230770;
    
    public static final int action_menu_presenter = 2131230771;
    
    public static final int action_mode_bar = 2131230772;
    
    public static final int action_mode_bar_stub = 2131230773;
    
    public static final int action_mode_close_button = 2131230774;
    
    public static final int action_text = 2131230775;
    
    public static final int actions = 2131230776;
    
    public static final int activity_chooser_view_content = 2131230777;
    
    public static final int add = 2131230778;
    
    public static final int adjust_height = 2131230779;
    
    public static final int adjust_width = 2131230780;
    
    public static final int alertTitle = 2131230781;
    
    /**
     * Blank final: with no initializer here, the static block must assign it exactly once or
     * compilation fails. Because it is not a constant variable, it cannot be used as a switch case
     * label, and reading it from another class first initializes this class.
     */
    public static final int alt_navbar_back_label;
    
    /**
     * Gets 2131230783 in the static block, one past alt_navbar_back_label; async at 2131230785
     * follows.
     */
    public static final int alt_navigation_bar;
    
    public static final int async = 2131230785;
    
    public static final int auto = 2131230786;
    
    /**
     * backBtn through backToMainRow are blank finals filled in with 2131230787 to 2131230790,
     * sitting between auto at 2131230786 and blocking at 2131230792.
     */
    public static final int backBtn;
    
    public static final int backToLoginBtn;
    
    public static final int backToMainBtn;
    
    public static final int backToMainRow;
    
    public static final int blocking = 2131230792;
    
    public static final int bottom = 2131230793;
    
    /**
     * btnBack through button_capture take 2131230794 to 2131230798 from the static block; buttons
     * then continues inline at 2131230799.
     */
    public static final int btnBack;
    
    public static final int btnEmployee;
    
    public static final int btnStudent;
    
    public static final int buttonPanel;
    
    public static final int button_capture;
    
    public static final int buttons = 2131230799;
    
    /**
     * The four camera overlay and surface fields, together with camera_focus and camera_frame_1,
     * are blank and take 2131230800 to 2131230805. The inline camera_land_fill_bottom resumes at
     * 2131230806.
     */
    public static final int cameraLoadingOverlay;
    
    public static final int cameraOverlay;
    
    public static final int cameraPreviewOverlay;
    
    public static final int cameraPreviewSurface;
    
    public static final int camera_focus;
    
    public static final int camera_frame_1;
    
    /**
     * The camera_land fields and camera_overlay_wrapper are inline constants, 2131230806 to
     * 2131230811, so callers compile these numbers in directly.
     */
    public static final int camera_land_fill_bottom = 2131230806;
    
    public static final int camera_land_fill_left = 2131230807;
    
    public static final int camera_land_fill_right = 2131230808;
    
    public static final int camera_land_fill_top = 2131230809;
    
    public static final int camera_land_static_fill_right = 2131230810;
    
    public static final int camera_overlay_wrapper = 2131230811;
    
    /**
     * Assigned 2131230812 in the static block; the next declared field, checkbox, is at
     * 2131230814.
     */
    public static final int cancel_button;
    
    public static final int checkbox = 2131230814;
    
    public static final int checked = 2131230815;
    
    public static final int chronometer = 2131230816;
    
    /**
     * clearDateButton, clearPasswordButton and clearUsernameButton are blank, set to 2131230817
     * through 2131230819 before content at 2131230821.
     */
    public static final int clearDateButton;
    
    public static final int clearPasswordButton;
    
    public static final int clearUsernameButton;
    
    public static final int content = 2131230821;
    
    public static final int contentContainer = 2131230822;
    
    public static final int contentPanel = 2131230823;
    
    public static final int custom = 2131230824;
    
    public static final int customPanel = 2131230825;
    
    public static final int dark = 2131230826;
    
    /**
     * Blank, set to 2131230827, just below the inline decor_content_parent at 2131230828.
     */
    public static final int dateEditText;
    
    public static final int decor_content_parent = 2131230828;
    
    public static final int default_activity_button = 2131230829;
    
    public static final int dialog_button = 2131230830;
    
    /**
     * dlgDatePicker and dlgDatePickerBtnDone are blank, set to 2131230832 and 2131230833.
     */
    public static final int dlgDatePicker;
    
    public static final int dlgDatePickerBtnDone;
    
    public static final int edit_query = 2131230834;
    
    /**
     * Blank, set to 2131230835, between edit_query at 2131230834 and end at 2131230836.
     */
    public static final int employeePerson;
    
    public static final int end = 2131230836;
    
    /**
     * errorText, errorTitle and error_connection_image are blank and take 2131230837 to
     * 2131230839.
     */
    public static final int errorText;
    
    public static final int errorTitle;
    
    public static final int error_connection_image;
    
    public static final int expand_activities_button = 2131230840;
    
    public static final int expanded_menu = 2131230841;
    
    public static final int fingerprint_container = 2131230842;
    
    /**
     * The fingerprint fields mix both kinds: fingerprint_container at 2131230842 and
     * fingerprint_divider at 2131230844 are inline, while description, icon, or and status are
     * blank at 2131230843 and 2131230845 to 2131230847. Moving a field between kinds changes
     * whether callers copy the number or read the field.
     */
    public static final int fingerprint_description;
    
    public static final int fingerprint_divider = 2131230844;
    
    public static final int fingerprint_icon;
    
    public static final int fingerprint_or;
    
    public static final int fingerprint_status;
    
    public static final int forever = 2131230848;
    
    public static final int fragment_container_view_tag = 2131230849;
    
    public static final int frameBtn = 2131230850;
    
    public static final int frameDate = 2131230851;
    
    public static final int framePassword = 2131230852;
    
    public static final int frameUsername = 2131230853;
    
    public static final int group_divider = 2131230854;
    
    public static final int header = 2131230855;
    
    public static final int home = 2131230856;
    
    public static final int icon = 2131230858;
    
    public static final int icon_group = 2131230859;
    
    public static final int icon_only = 2131230860;
    
    public static final int image = 2131230862;
    
    public static final int info = 2131230863;
    
    public static final int infoImage = 2131230864;
    
    public static final int italic = 2131230865;
    
    /**
     * Blank, set to 2131230866, between italic at 2131230865 and light at 2131230867.
     */
    public static final int layout_webview;
    
    public static final int light = 2131230867;
    
    public static final int line1 = 2131230868;
    
    public static final int line3 = 2131230869;
    
    public static final int line_end = 2131230870;
    
    public static final int line_start = 2131230871;
    
    public static final int listMode = 2131230872;
    
    public static final int list_item = 2131230873;
    
    /**
     * loginTitle, login_name and login_password are blank and take 2131230874 to 2131230876,
     * before logo at 2131230877.
     */
    public static final int loginTitle;
    
    public static final int login_name;
    
    public static final int login_password;
    
    public static final int logo = 2131230877;
    
    public static final int lost_communication_box = 2131230878;
    
    public static final int mainContent = 2131230879;
    
    public static final int message = 2131230880;
    
    /**
     * Blank, set to 2131230881, after message at 2131230880.
     */
    public static final int messageView;
    
    public static final int multiply = 2131230883;
    
    /**
     * Blank, set to 2131230885; none follows at 2131230886.
     */
    public static final int nextBtn;
    
    public static final int none = 2131230886;
    
    public static final int normal = 2131230887;
    
    public static final int notification_background = 2131230888;
    
    public static final int notification_main_column = 2131230889;
    
    public static final int notification_main_column_container = 2131230890;
    
    public static final int off = 2131230891;
    
    public static final int on = 2131230892;
    
    public static final int parentPanel = 2131230893;
    
    /**
     * Blank, set to 2131230894, just before progressBar at 2131230895.
     */
    public static final int passwordEditText;
    
    public static final int progressBar = 2131230895;
    
    public static final int progress_circular = 2131230896;
    
    public static final int progress_horizontal = 2131230897;
    
    public static final int radio = 2131230898;
    
    public static final int rawBtn = 2131230899;
    
    public static final int rawTextEdit = 2131230900;
    
    /**
     * reportBtn and retryLastOpBtn are blank, at 2131230901 and 2131230902, before right_icon at
     * 2131230903.
     */
    public static final int reportBtn;
    
    public static final int retryLastOpBtn;
    
    public static final int right_icon = 2131230903;
    
    public static final int right_side = 2131230904;
    
    public static final int screen = 2131230905;
    
    public static final int scrollIndicatorDown = 2131230906;
    
    public static final int scrollIndicatorUp = 2131230907;
    
    public static final int scrollView = 2131230908;
    
    public static final int search_badge = 2131230909;
    
    public static final int search_bar = 2131230910;
    
    public static final int search_button = 2131230911;
    
    public static final int search_close_btn = 2131230912;
    
    public static final int search_edit_frame = 2131230913;
    
    public static final int search_go_btn = 2131230914;
    
    public static final int search_mag_icon = 2131230915;
    
    public static final int search_plate = 2131230916;
    
    public static final int search_src_text = 2131230917;
    
    public static final int search_voice_btn = 2131230918;
    
    public static final int select_dialog_listview = 2131230919;
    
    public static final int shortcut = 2131230920;
    
    public static final int spacer = 2131230924;
    
    public static final int special_effects_controller_view_tag = 2131230925;
    
    public static final int split_action_bar = 2131230926;
    
    public static final int src_atop = 2131230927;
    
    public static final int src_in = 2131230928;
    
    public static final int src_over = 2131230929;
    
    public static final int standard = 2131230930;
    
    /**
     * Blank, set to 2131230931, between standard at 2131230930 and submenuarrow at 2131230932.
     */
    public static final int studentPerson;
    
    public static final int submenuarrow = 2131230932;
    
    public static final int submit_area = 2131230933;
    
    public static final int tabMode = 2131230934;
    
    public static final int tag_accessibility_actions = 2131230935;
    
    public static final int tag_accessibility_clickable_spans = 2131230936;
    
    public static final int tag_accessibility_heading = 2131230937;
    
    public static final int tag_accessibility_pane_title = 2131230938;
    
    public static final int tag_on_apply_window_listener = 2131230939;
    
    public static final int tag_on_receive_content_listener = 2131230940;
    
    public static final int tag_on_receive_content_mime_types = 2131230941;
    
    public static final int tag_screen_reader_focusable = 2131230942;
    
    public static final int tag_state_description = 2131230943;
    
    public static final int tag_transition_group = 2131230944;
    
    public static final int tag_unhandled_key_event_manager = 2131230945;
    
    public static final int tag_unhandled_key_listeners = 2131230946;
    
    public static final int tag_window_insets_animation_callback = 2131230947;
    
    public static final int text = 2131230948;
    
    public static final int text2 = 2131230949;
    
    public static final int textSpacerNoButtons = 2131230950;
    
    public static final int textSpacerNoTitle = 2131230951;
    
    public static final int textView1 = 2131230952;
    
    public static final int time = 2131230953;
    
    public static final int title = 2131230954;
    
    public static final int titleDividerNoCustom = 2131230955;
    
    public static final int title_template = 2131230956;
    
    /**
     * toolbar and toolbar_title are blank, at 2131230957 and 2131230958, before top at 2131230959.
     */
    public static final int toolbar;
    
    public static final int toolbar_title;
    
    public static final int top = 2131230959;
    
    public static final int topPanel = 2131230960;
    
    public static final int unchecked = 2131230961;
    
    public static final int uniform = 2131230962;
    
    public static final int up = 2131230963;
    
    /**
     * use_password_button and usernameEditText are blank, at 2131230965 and 2131230966; the inline
     * view_tree fields pick up at 2131230967.
     */
    public static final int use_password_button;
    
    public static final int usernameEditText;
    
    public static final int view_tree_lifecycle_owner = 2131230967;
    
    public static final int view_tree_saved_state_registry_owner = 2131230968;
    
    public static final int view_tree_view_model_store_owner = 2131230969;
    
    public static final int visible_removing_fragment_view_tag = 2131230970;
    
    public static final int whiteBg = 2131230971;
    
    public static final int wide = 2131230972;
    
    /**
     * Largest value in the class, 2131230974, with 2131230973 left unused.
     */
    public static final int wrap_content = 2131230974;

    static {
        // Runs once, when the class is initialized, and only assigns ints in the same order the
        // blank fields are declared. Removing a line leaves that field unassigned, and a second
        // assignment to a field is rejected; both stop compilation.
        alt_navbar_back_label = 2131230782;
        alt_navigation_bar = 2131230783;
        backBtn = 2131230787;
        backToLoginBtn = 2131230788;
        backToMainBtn = 2131230789;
        backToMainRow = 2131230790;
        btnBack = 2131230794;
        btnEmployee = 2131230795;
        btnStudent = 2131230796;
        buttonPanel = 2131230797;
        button_capture = 2131230798;
        cameraLoadingOverlay = 2131230800;
        cameraOverlay = 2131230801;
        cameraPreviewOverlay = 2131230802;
        cameraPreviewSurface = 2131230803;
        camera_focus = 2131230804;
        camera_frame_1 = 2131230805;
        cancel_button = 2131230812;
        clearDateButton = 2131230817;
        clearPasswordButton = 2131230818;
        clearUsernameButton = 2131230819;
        dateEditText = 2131230827;
        dlgDatePicker = 2131230832;
        dlgDatePickerBtnDone = 2131230833;
        employeePerson = 2131230835;
        errorText = 2131230837;
        errorTitle = 2131230838;
        error_connection_image = 2131230839;
        fingerprint_description = 2131230843;
        fingerprint_icon = 2131230845;
        fingerprint_or = 2131230846;
        fingerprint_status = 2131230847;
        layout_webview = 2131230866;
        loginTitle = 2131230874;
        login_name = 2131230875;
        login_password = 2131230876;
        messageView = 2131230881;
        nextBtn = 2131230885;
        passwordEditText = 2131230894;
        reportBtn = 2131230901;
        retryLastOpBtn = 2131230902;
        studentPerson = 2131230931;
        toolbar = 2131230957;
        toolbar_title = 2131230958;
        use_password_button = 2131230965;
        // Last of the blank fields and the highest value set here; after the block ends, all blank
        // fields hold their numbers.
        usernameEditText = 2131230966;
    }
}
