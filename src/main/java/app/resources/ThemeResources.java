/*
 * Holds two fixed integer constants as static fields and nothing else.
 */
package app.resources;

public final class ThemeResources {
    public static final int colorAttr = 2130969380;

    public static final int themeAttr = 2130968623;
}
