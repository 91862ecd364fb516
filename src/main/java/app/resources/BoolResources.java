package app.resources;

/**
 * An int class containing one int member for each bool in
 * the {@code res/} directory.
 */
public final class BoolResources {
    /**
     * Values run consecutively from 0x7f040000 in alphabetical name order; four entries.
     */
    public static final int abc_action_bar_embed_tabs = 0x7f040000;
    public static final int abc_config_actionMenuItemAllCaps = 0x7f040001;
    public static final int isSmallTablet = 0x7f040002;
    public static final int isTablet = 0x7f040003;
}
