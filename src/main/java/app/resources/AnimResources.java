/*
 * Holds the single animation identifier, a compile-time constant inlined wherever it is used.
 */
package app.resources;

/**
 * An int class containing one int member for each anim in the {@code res/} directory that the
 * app's code uses.
 */
public final class AnimResources {
    public static final int hold = 0x7f020019;
}
