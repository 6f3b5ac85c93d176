/*
 * Holds one layout resource id, assigned once when the class is initialized.
 */
package app.res.layout;

public final class LayoutIds {


    public static final int layoutRes;

    static {
        layoutRes = 2130968913;
    }
}
