/*
 * Fixed color identifiers kept as compile-time constants, so the compiler copies each value into
 * the code that reads it.
 */
package app.core.resources;

/**
 * An int class containing one int member for each color in the {@code res/} directory that the
 * app's code uses.
 */
public final class ColorResources {
    public static final int hint_color = 0x7f050033;
    public static final int success_color = 0x7f050051;
    public static final int warning_color = 0x7f05005a;
}
