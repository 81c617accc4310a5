/*
 * Holds the five colour ints of one theme, fixed at construction and read through getters.
 */
package unnamed;

/**
 * The five colours of one theme, as AppPreferences.getThemeColors() hands them out.
 */
public class ThemeColors {

    private final int primaryColor;
    private final int statusBarColor;
    private final int accentColor;
    private final int toolbarColor;
    private final int secondaryColor;

    /**
     * The argument order is primary, status bar, accent, toolbar, secondary; all are ints, so
     * swapped arguments still compile and show the wrong colours.
     */
    public ThemeColors(int primaryColor, int statusBarColor, int accentColor, int toolbarColor, int secondaryColor) {
        this.primaryColor = primaryColor;
        this.statusBarColor = statusBarColor;
        this.accentColor = accentColor;
        this.toolbarColor = toolbarColor;
        this.secondaryColor = secondaryColor;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getToolbarColor() {
        return toolbarColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }
}
