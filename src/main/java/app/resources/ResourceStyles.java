/*
 * Two compile-time constant style identifiers, inlined by the compiler wherever a theme or text
 * appearance is applied.
 */
package app.resources;

/**
 * An int class containing one int member for each style the app's code uses, its own or
 * appcompat's.
 */
public final class ResourceStyles {
    public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = 0x7f10002c;
    public static final int DialogFingerprintTheme = 0x7f1000a2;
}
