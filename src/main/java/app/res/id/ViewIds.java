/*
 * Holds one view resource id, assigned once when the class is initialized.
 */
package app.res.id;

public final class ViewIds {


    public static final int viewRes;

    static {
        viewRes = 2131296986;
    }
}
