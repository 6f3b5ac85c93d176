/*
 * Holds one style resource id, assigned once when the class is initialized.
 */
package app.res.layout;

public final class StyleIds {


    public static final int styleRes;

    static {
        styleRes = 2131887157;
    }
}
