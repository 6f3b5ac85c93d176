package app.customtabs;

import android.os.IInterface;

/**
 * The callback a caller of ICustomTabsService hands in with each session; its binder travels in
 * the transactions.
 */
public interface SessionCallback extends IInterface {
}
