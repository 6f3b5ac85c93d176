package app.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ICustomTabsService
        extends IInterface {

    public abstract boolean mayLaunchUrl(app.customtabs.SessionCallback session, Uri uri, Bundle extras1, List<Bundle> extras2)
            throws RemoteException;

    public abstract boolean newSession(app.customtabs.SessionCallback session)
            throws RemoteException;

    public abstract boolean setSessionExtras(app.customtabs.SessionCallback session, Bundle bundle1)
            throws RemoteException;

    public abstract boolean warmup(long l)
            throws RemoteException;

    public static abstract class Stub extends Binder
    implements ICustomTabsService
    {

        public static ICustomTabsService getDefaultImpl()
        {
            return Proxy.defaultImpl;
        }

        /**
         * Returns the in-process object directly when the binder belongs to this process, avoiding
         * parceling; otherwise wraps it in a proxy. A null binder gives null.
         */
        public static ICustomTabsService asInterface(IBinder ibinder)
        {
            if(ibinder == null)
                return null;
            Object obj = ibinder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            if(obj != null && (obj instanceof ICustomTabsService))
                return (ICustomTabsService)obj;
            else
                return new Proxy(ibinder);
        }

        private static class Proxy implements ICustomTabsService {

            /**
             * Fallback used only when the remote side reports that it did not handle a
             * transaction.
             */
            public static ICustomTabsService defaultImpl;
            private IBinder remote;

            public IBinder asBinder() {
                return remote;
            }

            public boolean mayLaunchUrl(app.customtabs.SessionCallback session, Uri uri, Bundle bundle, List<Bundle> list)
                    throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    // The descriptor must match the one the service checks with enforceInterface,
                    // or the call is rejected; it is written first in every transaction.
                    parcel.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    IBinder iBinder;
                    if (session != null)
                        iBinder = session.asBinder();
                    else
                        iBinder = null;
                    // A null session is written as a null binder, so the service receives no
                    // callback for it.
                    parcel.writeStrongBinder(iBinder);
                    // Each nullable parcelable is prefixed with a 1 or 0 presence flag; the
                    // service reads the flag before deciding whether to unparcel, so the order of
                    // writes must match its reads.
                    if (uri != null) {
                        parcel.writeInt(1);
                        uri.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (bundle != null) {
                        parcel.writeInt(1);
                        bundle.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // The typed list is written last, after the two flagged values, matching the
                    // order the receiver reads them.
                    parcel.writeTypedList(list);
                    // A false from transact means the remote side did not handle this code; only
                    // then, and only if a default implementation is registered, the call is routed
                    // to it instead of reading a reply.
                    if (remote.transact(4, parcel, parcel1, 0) || Stub.getDefaultImpl() == null) {
                        // Rethrows any exception the service wrote into the reply before the
                        // result is read.
                        parcel1.readException();
                        boolean flag = false;
                        // The boolean result travels as an int; any nonzero value counts as true.
                        if (parcel1.readInt() != 0)
                            flag = true;
                        return flag;
                    } else {
                        boolean flag1 = Stub.getDefaultImpl().mayLaunchUrl(session, uri, bundle, list);
                        return flag1;
                    }
                } finally {
                    // Both parcels come from a shared pool and are returned in finally so they are
                    // released even when transact or readException throws.
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public boolean newSession(app.customtabs.SessionCallback session)
                    throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    IBinder iBinder;
                    if (session != null)
                        iBinder = session.asBinder();
                    else
                        iBinder = null;
                    parcel.writeStrongBinder(iBinder);
                    // Transaction code 3 selects newSession; the only argument is the callback
                    // binder.
                    if (remote.transact(3, parcel, parcel1, 0) || Stub.getDefaultImpl() == null) {
                        parcel1.readException();
                        boolean flag = false;
                        if (parcel1.readInt() != 0)
                            flag = true;
                        return flag;
                    } else {
                        boolean flag1 = Stub.getDefaultImpl().newSession(session);
                        return flag1;
                    }
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public boolean setSessionExtras(app.customtabs.SessionCallback session, Bundle bundle)
                    throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    IBinder iBinder;
                    if (session != null)
                        iBinder = session.asBinder();
                    else
                        iBinder = null;
                    parcel.writeStrongBinder(iBinder);
                    if (bundle != null) {
                        parcel.writeInt(1);
                        bundle.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Transaction code 10 selects setSessionExtras on the service side; codes must
                    // stay aligned with the service's onTransact switch.
                    if (remote.transact(10, parcel, parcel1, 0) || Stub.getDefaultImpl() == null) {
                        parcel1.readException();
                        boolean flag = false;
                        if (parcel1.readInt() != 0)
                            flag = true;
                        return flag;
                    } else {
                        boolean flag1 = Stub.getDefaultImpl().setSessionExtras(session, bundle);
                        return flag1;
                    }
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public boolean warmup(long l)
                    throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // The long is written right after the token; this transaction uses code 2.
                    parcel.writeLong(l);
                    if (remote.transact(2, parcel, parcel1, 0) || Stub.getDefaultImpl() == null) {
                        parcel1.readException();
                        boolean flag = false;
                        if (parcel1.readInt() != 0)
                            flag = true;
                        return flag;
                    } else {
                        boolean flag1 = Stub.getDefaultImpl().warmup(l);
                        return flag1;
                    }
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            Proxy(IBinder ibinder) {
                remote = ibinder;
            }
        }
    }
}
