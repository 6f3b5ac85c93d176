/*
 * Checks the custom tabs binder proxy and the default BaseRandom directly, without any activity. A
 * Binder subclass acts as the service end. The proxy from ICustomTabsService.Stub.asInterface
 * writes each call into a Parcel, and onTransact reads it back in the same field order and records
 * one line per call, so the test compares what was sent with what arrived. The random tests draw
 * repeatedly and check that every result lies in its half-open range.
 */
package com.syrefen.rttkolkata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.customtabs.ICustomTabsService;
import app.customtabs.SessionCallback;
import util.random.BaseRandom;

/** Library code that the app carries without calling it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCodeTest {
    /**
     * Both sides must use this interface token; enforceInterface in the service checks the token
     * the proxy wrote first.
     */
    private static final String DESCRIPTOR = "android.support.customtabs.ICustomTabsService";

    /** A service side that records what each transaction carried and answers true. */
    private static class RecordingService extends Binder {
        /**
         * One entry per transaction, in arrival order; for example, warmup 7 for a warmup call
         * carrying 7.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface(DESCRIPTOR);
            // Code 2 carries one long. Every other code starts with the session binder, which
            // reads back as null when none was sent.
            if (code == 2) {
                calls.add("warmup " + data.readLong());
            } else {
                IBinder session = data.readStrongBinder();
                String call = (code == 3 ? "newSession" : code == 4 ? "mayLaunchUrl" : "setSessionExtras") + " " + (session != null);
                // Each nullable Parcelable is preceded by an int flag that is 1 when a value
                // follows, so the flag is read first. The reads keep the proxy's order: the
                // session, then the Uri for code 4, then the Bundle except for code 3, then the
                // Bundle list for code 4.
                if (code == 4 && data.readInt() == 1) call += " " + Uri.CREATOR.createFromParcel(data);
                if (code != 3 && data.readInt() == 1) call += " " + Bundle.CREATOR.createFromParcel(data).getString("k");
                if (code == 4) call += " " + data.createTypedArrayList(Bundle.CREATOR).size();
                calls.add(call);
            }
            // The proxy reads an exception header before the result, so the reply must start with
            // writeNoException; the int 1 then decodes as true.
            reply.writeNoException();
            reply.writeInt(1);
            return true;
        }
    }

    @Test
    public void customTabsProxyCarriesEachCallOverTheBinder() throws Exception {
        RecordingService service = new RecordingService();
        ICustomTabsService proxy = ICustomTabsService.Stub.asInterface(service);
        Binder sessionBinder = new Binder();
        SessionCallback session = () -> sessionBinder;
        Bundle extras = new Bundle();
        extras.putString("k", "v");

        assertTrue(proxy.warmup(7L));
        assertTrue(proxy.newSession(session));
        assertTrue(proxy.mayLaunchUrl(session, Uri.parse("https://example.org/a"), extras, Collections.singletonList(new Bundle())));
        // A null session and null extras go out as a null binder and a 0 flag, which the recording
        // shows as false with no extras.
        assertTrue(proxy.setSessionExtras(null, null));
        assertEquals(List.of("warmup 7", "newSession true", "mayLaunchUrl true https://example.org/a v 1", "setSessionExtras false"),
                service.calls);
    }

    @Test
    public void asInterfaceGivesNullOrTheLocalObject() {
        // A null binder gives a null interface rather than a proxy.
        assertNull(ICustomTabsService.Stub.asInterface(null));
        Binder local = new Binder();
        ICustomTabsService service = ICustomTabsService.Stub.asInterface(new RecordingService());
        // Once the binder holds a local interface under the descriptor, asInterface must return
        // that same object instead of wrapping the binder in a proxy.
        local.attachInterface(service, DESCRIPTOR);
        assertSame(service, ICustomTabsService.Stub.asInterface(local));
    }

    @Test
    public void defaultRandomDrawsInsideEachRange() {
        // Each pass draws from several ranges: a positive one, one with a negative low, an odd
        // width of 3, and -2 to Integer.MAX_VALUE. The last is wider than an int can hold as high
        // minus low.
        for (int i = 0; i < 200; i++) {
            int range = BaseRandom.Default.nextIntRange(5, 13);
            assertTrue(range >= 5 && range < 13);
            int power = BaseRandom.Default.nextIntRange(-4, 4);
            assertTrue(power >= -4 && power < 4);
            int odd = BaseRandom.Default.nextIntRange(0, 3);
            assertTrue(odd >= 0 && odd < 3);
            int wide = BaseRandom.Default.nextIntRange(-2, Integer.MAX_VALUE);
            assertTrue(wide >= -2);
            int until = BaseRandom.Default.nextIntUntil(10);
            assertTrue(until >= 0 && until < 10);
            // Four bits give 0 to 15, and zero bits must give 0.
            int bits = BaseRandom.Default.nextBits(4);
            assertTrue(bits >= 0 && bits < 16);
        }
        assertEquals(0, BaseRandom.Default.nextBits(0));
    }

    @Test
    public void emptyRangeIsRejectedAndDefaultStaysOneInstance() throws Exception {
        // A low equal to the high leaves no value to draw, so the call must throw
        // IllegalArgumentException.
        try {
            BaseRandom.Default.nextIntRange(3, 3);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Writing Default out and reading it back must give the very same instance, so it stays
        // one object across serialization.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(BaseRandom.Default);
        assertSame(BaseRandom.Default, new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject());
    }
}
