/*
 * Robolectric tests of library code bundled in the app. They cover the Analytics application's
 * tracker, and the results of com.google.android.gms.common.util.c.a for installed and missing
 * packages. They also cover WakeLockEvent's parcel round trip, its reading of unknown and
 * truncated fields, and the keys and defaults in the flag holders c and e. Packages are installed
 * through the shadow package manager; parcels are written with SafeParcelWriter or writeToParcel
 * and read back through WakeLockEvent.CREATOR.
 */
package in.bribenex.climeit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.stats.WakeLockEvent;
import com.google.android.gms.common.stats.c;
import com.google.android.gms.common.stats.e;
import com.google.android.gms.common.stats.f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GmsFilesTest {

    private void install(Context context, String name, int flags) {
        // Builds a package whose ApplicationInfo carries the given flags, so lookups of it by name
        // through the PackageManager find those flags.
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private WakeLockEvent read(Parcel parcel) {
        // Writing leaves the position at the end and createFromParcel reads from the current
        // position, so the parcel must be rewound first.
        parcel.setDataPosition(0);
        return (WakeLockEvent) WakeLockEvent.CREATOR.createFromParcel(parcel);
    }

    /** The Analytics application hands out one tracker. */
    @Test
    public void analyticsHandsOutOneTracker() {
        // The cast relies on Robolectric creating the application class that the app declares.
        Analytics app = (Analytics) RuntimeEnvironment.getApplication();
        assertNotNull(app.getTracker());
        // Repeated calls must return the very same instance, not only equal ones.
        assertSame(app.getTracker(), app.getTracker());
    }

    /** A package counts as stopped only when installed with FLAG_STOPPED, the gms package too. */
    @Test
    public void packageStoppedFlag() {
        Context context = RuntimeEnvironment.getApplication();
        // One package is installed as stopped and one as running, plus the gms package as stopped,
        // so both package kinds are covered.
        install(context, "org.example.stopped", ApplicationInfo.FLAG_STOPPED);
        install(context, "org.example.running", ApplicationInfo.FLAG_INSTALLED);
        install(context, "com.google.android.gms", ApplicationInfo.FLAG_STOPPED);
        assertTrue(com.google.android.gms.common.util.c.a(context, "org.example.stopped"));
        assertFalse(com.google.android.gms.common.util.c.a(context, "org.example.running"));
        assertTrue(com.google.android.gms.common.util.c.a(context, "com.google.android.gms"));
        // The unknown package is never installed; the assertion expects false for it rather than
        // an exception.
        assertFalse(com.google.android.gms.common.util.c.a(context, "org.example.unknown"));
    }

    /** A WakeLockEvent written to a parcel reads back with every field equal. */
    @Test
    public void wakeLockEventRoundTrip() {
        // Every argument gets a distinct value, so reading back a field from the wrong slot shows
        // up as a mismatch in the assertions below.
        WakeLockEvent event = new WakeLockEvent(1, 2L, 11, "four", 5, Arrays.asList("six", "6"), "twelve", 8L, 14,
                "ten", "thirteen", 15.5f, 16L, "seventeen");
        Parcel parcel = Parcel.obtain();
        event.writeToParcel(parcel, 0);
        WakeLockEvent back = read(parcel);
        assertEquals(1, back.a);
        assertEquals(2L, back.a());
        assertEquals(11, back.b());
        assertEquals("four", back.c());
        assertEquals("ten", back.d());
        assertEquals("seventeen", back.e());
        assertEquals(5, back.f());
        assertEquals(Arrays.asList("six", "6"), back.g());
        assertEquals("twelve", back.h());
        assertEquals(8L, back.j());
        assertEquals(14, back.k());
        assertEquals("thirteen", back.m());
        assertEquals(15.5f, back.n(), 0f);
        assertEquals(16L, back.o());
        parcel.recycle();
    }

    /** Unknown field ids are skipped by size, absent fields stay unset, and an overread throws. */
    @Test
    public void wakeLockEventUnknownFieldAndOverread() {
        Parcel parcel = Parcel.obtain();
        // The returned start position is what finishObjectHeader needs to record the size of the
        // object written in between.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 7);
        // Unknown ids are placed between known ones, so reading must resume correctly after each
        // skip, for example for id 4 after id 9.
        SafeParcelWriter.writeString(parcel, 3, "unknown", false);
        SafeParcelWriter.writeLong(parcel, 2, 99L);
        SafeParcelWriter.writeString(parcel, 9, "unknown too", false);
        SafeParcelWriter.writeString(parcel, 4, "tag", false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        WakeLockEvent event = read(parcel);
        assertEquals(7, event.a);
        assertEquals(99L, event.a());
        assertEquals("tag", event.c());
        // Fields never written keep their defaults: null for references and 0 for the int.
        assertNull(event.d());
        assertNull(event.g());
        assertEquals(0, event.f());
        parcel.recycle();

        Parcel shorter = Parcel.obtain();
        start = SafeParcelWriter.beginObjectHeader(shorter);
        SafeParcelWriter.writeInt(shorter, 1, 7);
        SafeParcelWriter.writeLong(shorter, 2, 99L);
        SafeParcelWriter.finishObjectHeader(shorter, start);
        // writeInt writes at the current position, which finishObjectHeader left at the end, so
        // the parcel is rewound before the first int is overwritten.
        shorter.setDataPosition(0);
        // Replaces the parcel's first int with dataSize - start - 4, so the header no longer
        // matches the fields that follow; reading must then fail with a ParseException whose
        // message starts with Overread.
        shorter.writeInt(shorter.dataSize() - start - 4);
        try {
            read(shorter);
            fail("overread not caught");
        } catch (SafeParcelReader.ParseException expected) {
            assertTrue(expected.getMessage().startsWith("Overread"));
        }
        shorter.recycle();
    }

    /** The stats flags carry their keys and defaults. */
    @Test
    public void statsFlagDefaults() {
        // Each holder exposes key and defaultValue; the level default is compared to f.b itself
        // rather than to a literal.
        assertEquals("gms:common:stats:max_num_of_events", c.a.key);
        assertEquals(100, c.a.defaultValue);
        assertEquals("gms:common:stats:max_chunk_size", c.b.key);
        assertEquals(100, c.b.defaultValue);
        assertEquals("gms:common:stats:wakeLocks:level", e.a.key);
        assertEquals(f.b, e.a.defaultValue);
        assertEquals("gms:common:stats:wakelocks:time_out_duration", e.b.key);
        assertEquals(600000L, e.b.defaultValue);
    }
}
