package app.resources;

/**
 * Holds one layout identifier. main is a blank final, read at run time.
 */
public final class LayoutRes {
    public static final int main;

    static {
        main = 2131492864;
    }
}
