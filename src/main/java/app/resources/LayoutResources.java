/*
 * Provides the layout identifiers that activities hand to setContentView, such as main in
 * OVXWebViewActivity.onCreate. The values come from the static block rather than from field
 * initializers, so they are not constant expressions: they can't appear as switch case labels and
 * are fetched when the class initializes. The values climb by one from main, so activity_camera is
 * main + 1 and dialog_login, the last, is main + 15. A new layout needs a value not already taken.
 */
package app.resources;

/**
 * Layout identifiers. Each field is a blank final, read at run time; main opens the range and the
 * others follow in name order.
 */
public final class LayoutResources {
    public static final int activity_camera;
    public static final int activity_communication_error;
    public static final int activity_communication_error_tablet;
    public static final int activity_emergency_message;
    public static final int activity_employee_login;
    public static final int activity_employee_login_tablet;
    public static final int activity_login;
    public static final int activity_login_tablet;
    public static final int activity_main;
    public static final int activity_prelogin;
    public static final int activity_prelogin_tablet;
    public static final int activity_student_employee;
    public static final int activity_student_employee_tablet;
    public static final int dialog_fingerprint;
    public static final int dialog_login;
    public static final int main;

    static {
        main = 2131492864;
        activity_camera = 2131492865;
        activity_communication_error = 2131492866;
        activity_communication_error_tablet = 2131492867;
        activity_emergency_message = 2131492868;
        activity_employee_login = 2131492869;
        activity_employee_login_tablet = 2131492870;
        activity_login = 2131492871;
        activity_login_tablet = 2131492872;
        activity_main = 2131492873;
        activity_prelogin = 2131492874;
        activity_prelogin_tablet = 2131492875;
        activity_student_employee = 2131492876;
        activity_student_employee_tablet = 2131492877;
        dialog_fingerprint = 2131492878;
        dialog_login = 2131492879;
    }
}
