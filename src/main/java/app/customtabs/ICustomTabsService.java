/*
 * Client side of a Binder interface for calling a service in another process. Stub.asInterface
 * hands back the service object itself when the binder lives in this process and answers to the
 * descriptor string; otherwise it wraps the binder in a Proxy. Each Proxy method writes the
 * descriptor token and its arguments into a Parcel, sends them under a fixed transaction code,
 * rethrows any exception the remote side wrote, and reads an int that becomes the boolean result.
 * If transact returns false and a static default implementation is set, the call goes to that
 * object instead. Both Parcels are recycled on every path.
 */
package app.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Each method returns a boolean taken from the remote reply and throws RemoteException when the
 * call across processes fails.
 */
public interface ICustomTabsService
        extends IInterface {

    boolean mayLaunchUrl(SessionCallback session, Uri uri, Bundle extras, List<Bundle> otherLikelyBundles)
            throws RemoteException;

    boolean newSession(SessionCallback session)
            throws RemoteException;

    boolean setSessionExtras(SessionCallback session, Bundle extras)
            throws RemoteException;

    boolean warmup(long flags)
            throws RemoteException;

    public static abstract class Stub extends Binder
    implements ICustomTabsService
    {

        /**
         * Returns whatever Proxy.defaultImpl holds, which is null until some code assigns that
         * public field.
         */
        public static ICustomTabsService getDefaultImpl()
        {
            return Proxy.defaultImpl;
        }

        public static ICustomTabsService asInterface(IBinder binder)
        {
            // A null binder yields null, not a Proxy around nothing.
            if(binder == null)
                return null;
            // queryLocalInterface finds an object only when the binder was registered in this
            // process under this exact descriptor, and then calls go to it directly with no
            // parceling.
            IInterface localInterface = binder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            if(localInterface instanceof ICustomTabsService)
                return (ICustomTabsService)localInterface;
            else
                return new Proxy(binder);
        }

        private static class Proxy implements ICustomTabsService {

            /**
             * Consulted by every proxy method, but only after transact has returned false.
             */
            public static ICustomTabsService defaultImpl;
            private IBinder remote;

            public IBinder asBinder() {
                return remote;
            }

            public boolean mayLaunchUrl(SessionCallback session, Uri uri, Bundle extras, List<Bundle> otherLikelyBundles)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first so the receiving side can check it against its
                    // descriptor before reading any argument.
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // A null session is sent as a null binder, not skipped, so the field order
                    // stays fixed.
                    data.writeStrongBinder(session != null ? session.asBinder() : null);
                    // A 1 or 0 presence flag precedes each nullable Parcelable, and the receiver
                    // reads the flag to decide whether to unparcel. The fields must be written in
                    // the order the receiver reads them.
                    if (uri != null) {
                        data.writeInt(1);
                        uri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeTypedList(otherLikelyBundles);
                    // Code 4 must match the code the receiving side assigns to this method. When
                    // transact reports the code unhandled but no default exists, the reply is
                    // still read. A reply int of 1 gives true and 0 gives false.
                    if (remote.transact(4, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt() != 0;
                    } else {
                        return Stub.getDefaultImpl().mayLaunchUrl(session, uri, extras, otherLikelyBundles);
                    }
                } finally {
                    // Runs on every path, including a thrown exception and the return from the
                    // default implementation.
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean newSession(SessionCallback session)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongBinder(session != null ? session.asBinder() : null);
                    // Same pattern with code 3 and only the session binder as argument.
                    if (remote.transact(3, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt() != 0;
                    } else {
                        return Stub.getDefaultImpl().newSession(session);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean setSessionExtras(SessionCallback session, Bundle extras)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongBinder(session != null ? session.asBinder() : null);
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 10, with the extras sent behind a presence flag.
                    if (remote.transact(10, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt() != 0;
                    } else {
                        return Stub.getDefaultImpl().setSessionExtras(session, extras);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean warmup(long flags)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // Flags are sent as a full 64-bit long.
                    data.writeLong(flags);
                    if (remote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt() != 0;
                    } else {
                        return Stub.getDefaultImpl().warmup(flags);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The binder kept here is used by every transact call and returned by asBinder.
             */
            Proxy(IBinder binder) {
                remote = binder;
            }
        }
    }
}
