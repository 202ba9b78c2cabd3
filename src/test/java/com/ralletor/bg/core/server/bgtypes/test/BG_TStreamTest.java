/*
 * Packs values with BG_TOutputStream into a byte array, reads them back with BG_TInputStream and
 * compares them. RoundTrip also demands that every written byte is consumed. The BG_TBGTypes
 * registry settings (registered names, class loader, key interning, date handling) are static
 * state, so each test that changes one restores it in a finally block before later tests run.
 * Exact wire bytes and the error paths for wrong tags, unknown tags and unpackable objects are
 * checked too.
 */
package com.ralletor.bg.core.server.bgtypes.test;

import static org.junit.Assert.*;

import com.ralletor.bg.core.server.bgtypes.*;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import org.junit.Test;

/** The binary streams and the type registry. */
public class BG_TStreamTest {

    /** A caller's own packable, streamed by its short name once registered. */
    public static class Point implements BG_IPackable, BG_IHumanReadable {
        /**
         * iX and iLabels are the whole streamed state, and equals compares both.
         */
        int iX;
        Hashtable<Object, Object> iLabels = new Hashtable<>();

        public boolean equals(final Object obj) {
            return obj instanceof Point && iX == ((Point) obj).iX && iLabels.equals(((Point) obj).iLabels);
        }

        /**
         * Only iX is hashed, which stays consistent with equals because equal points always share
         * iX.
         */
        public int hashCode() {
            return iX;
        }

        /**
         * Packing writes iX before iLabels, and BG_UnPack must read them in that same order, or
         * its casts would meet the wrong object.
         */
        public void BG_Pack(final BG_IOutputStream BGOut) throws IOException {
            BGOut.WriteObject(iX);
            BGOut.WriteObject(iLabels);
        }

        public void BG_UnPack(final BG_IInputStream BGIn) throws IOException {
            iX = (Integer) BGIn.ReadObject();
            iLabels = (Hashtable<Object, Object>) BGIn.ReadObject();
        }

        /**
         * Writes the same two values in the order BG_ReadFrom reads them back from the token
         * stream.
         */
        public void BG_WriteTo(final PrintWriter s) throws IOException {
            new BG_THumanReadableOutputStream(s).WriteObject(iX, false);
            new BG_THumanReadableOutputStream(s).WriteObject(iLabels, false);
        }

        public void BG_ReadFrom(final StreamTokenizer s) throws IOException, BG_EHRSyntaxError {
            iX = (Integer) new BG_THumanReadableInputStream(s).ReadObject();
            iLabels = (Hashtable<Object, Object>) new BG_THumanReadableInputStream(s).ReadObject();
        }
    }

    /**
     * Returns just the bytes of one WriteObject call, with no framing, so tests can compare exact
     * wire bytes.
     */
    static byte[] Pack(final Object obj) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        new BG_TOutputStream(out).WriteObject(obj);
        return out.toByteArray();
    }

    /** Packs obj, unpacks it and checks that every byte was read. */
    static Object RoundTrip(final Object obj) throws IOException {
        final ByteArrayInputStream in = new ByteArrayInputStream(Pack(obj));
        final Object back = new BG_TInputStream(in).ReadObject();
        // An empty input afterwards proves the reader stopped exactly at the end of what was
        // written, neither short of it nor beyond it.
        assertEquals(0, in.available());
        return back;
    }

    @Test
    public void TreeRoundTrip() throws Exception {
        final BG_TTree tree = BG_THumanReadableTest.EveryKindTree();
        // The child made with no data is later expected back with null data, and the user-info
        // leaf checks that this type round-trips inside a tree.
        tree.Add("null", new BG_TTree()).Add("owner", new BG_TTree(new BG_TUserInfo("anna")));
        tree.GetChild("nested").Add("deeper", new BG_TTree().Add("x", new BG_TTree((Object) 1.0)));
        final BG_TTree back = (BG_TTree) RoundTrip(tree);
        // A null from resembles means no key differs; child order is compared separately with the
        // children lists.
        assertNull(tree.resembles(back));
        assertArrayEquals(tree.GetChildrenList(), back.GetChildrenList());
        assertNull(back.GetChild("null").GetData());
        assertEquals("kept", ((BG_TTree) RoundTrip(new BG_TTree().Add("empty", new BG_TTree("kept", 1)))).GetDataOfChild("empty"));
        assertEquals("root", ((BG_TTree) RoundTrip(new BG_TTree((Object) "root"))).GetData());
        // BG_TAnyNull reads back as a plain Java null.
        assertNull(RoundTrip(BG_TAnyNull.sInstance));
    }

    @Test
    public void FileInfoRoundTrip() throws Exception {
        final BG_TFileInfo info = BG_THumanReadableTest.SampleFileInfo();
        BG_THumanReadableTest.AssertSameFileInfo(info, (BG_TFileInfo) RoundTrip(info));
    }

    @Test
    public void WireFormat() throws Exception {
        // Tag 6, then 0x1234 as two big-endian bytes.
        assertArrayEquals(new byte[] { 6, 0x12, 0x34 }, Pack(new BG_TUInt16(0x1234)));
        // The string "é" is tag 65, a four-byte big-endian length of 2, then its two UTF-8 bytes,
        // so the length counts bytes, not chars.
        assertArrayEquals(new byte[] { 65, 0, 0, 0, 2, (byte) 0xc3, (byte) 0xa9 }, Pack("\u00e9"));
        assertArrayEquals(new byte[] { 64, 1 }, Pack(BG_TAnyNull.sInstance));
    }

    @Test
    public void RegisteredTypeStreamsByShortNameThroughTheClassLoader() throws Exception {
        final Point point = new Point();
        point.iX = 7;
        point.iLabels.put("label", new BG_TUInt8((short) 3));
        final List<String> asked = new ArrayList<>();
        // The wrapping loader records every class name it is asked for, so the final assertion can
        // show that Point was resolved through the loader set here.
        BG_TBGTypes.RegisterBGType("BG_TStreamTest$Point", "com.ralletor.bg.core.server.bgtypes.test");
        BG_TBGTypes.SetClassLoader(new ClassLoader(getClass().getClassLoader()) {
            protected Class<?> loadClass(final String name, final boolean resolve) throws ClassNotFoundException {
                asked.add(name);
                return super.loadClass(name, resolve);
            }
        });
        try {
            assertEquals(point, RoundTrip(point));
            assertEquals(point, BG_THumanReadableTest.Read(BG_THumanReadableOutputStream.AsString(point)));
        } finally {
            // Puts back the default loader even when an assertion fails, since the setting is
            // shared by every later test.
            BG_TBGTypes.SetClassLoader(BG_TBGTypes.class.getClassLoader());
        }
        assertTrue(asked.toString(), asked.contains(Point.class.getName()));
    }

    @Test
    public void DictKeysInternedOnlyInsideTheListedClass() throws Exception {
        final Point point = new Point();
        // A new String is a different object from the interned literal, so assertSame can tell
        // whether reading interned the key.
        point.iLabels.put(new String("label"), 1);
        final Hashtable<Object, Object> outside = new Hashtable<>(point.iLabels);
        BG_TBGTypes.RegisterBGType("BG_TStreamTest$Point", "com.ralletor.bg.core.server.bgtypes.test");
        BG_TBGTypes.SetInternKeyStringsForClass(Point.class.getName(), true);
        try {
            // While interning is on for Point, a key read inside Point comes back as the interned
            // literal, but the same table streamed on its own does not.
            assertSame("label", ((Point) RoundTrip(point)).iLabels.keys().nextElement());
            assertNotSame("label", ((Hashtable<?, ?>) RoundTrip(outside)).keys().nextElement());
        } finally {
            BG_TBGTypes.SetInternKeyStringsForClass(Point.class.getName(), false);
        }
        assertNotSame("label", ((Point) RoundTrip(point)).iLabels.keys().nextElement());
    }

    @Test
    public void DateSubclassLeafNeedsSetStreamAnyDateClass() throws Exception {
        final BG_TTree tree = new BG_TTree().Add("when", new BG_TTree(new Timestamp(1234567L)));
        // The call returns the previous setting, which the finally block restores.
        final boolean previous = BG_TBGTypes.SetStreamAnyDateClass(false);
        try {
            // With the setting off, a Timestamp leaf cannot be packed. With it on, the leaf reads
            // back as a Date with the same milliseconds.
            assertThrows(BG_TStreamException.class, () -> Pack(tree));
            BG_TBGTypes.SetStreamAnyDateClass(true);
            assertEquals(new Date(1234567L), ((BG_TTree) RoundTrip(tree)).GetDataOfChild("when"));
        } finally {
            BG_TBGTypes.SetStreamAnyDateClass(previous);
        }
    }

    @Test
    public void Errors() throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final BG_TOutputStream BGOut = new BG_TOutputStream(out);
        BGOut.PushBG_TDouble(1.0);
        BGOut.PushBG_TUInt8((short) 1);
        final BG_TInputStream BGIn = new BG_TInputStream(new ByteArrayInputStream(out.toByteArray()));
        // The first tag in the stream belongs to the double, so asking for a UInt8 throws.
        assertThrows(BG_TStreamException.class, () -> BGIn.PullBG_TUInt8());
        // The reader is moved on by 8 bytes, and from that position PullBG_TDouble is still
        // expected to reject the input.
        BGIn.GetDataInputStream().skipBytes(8);
        assertThrows(BG_TStreamException.class, () -> BGIn.PullBG_TDouble());
        // A leading tag 5 is rejected by PullBG_TUInt32 even though four value bytes follow it.
        assertThrows(BG_TStreamException.class, () -> new BG_TInputStream(new ByteArrayInputStream(new byte[] { 5, 1, 2, 3, 4 })).PullBG_TUInt32());
        assertThrows(BG_TStreamException.class, () -> new BG_TInputStream(new ByteArrayInputStream(new byte[] { 99 })).ReadObject());
        // A plain Object matches no streamable type, so packing it throws.
        assertThrows(BG_TStreamException.class, () -> Pack(new Object()));
        // an IPackable whose short name "Foo" names no class
        assertThrows(BG_TStreamException.class, () -> new BG_TInputStream(new ByteArrayInputStream(new byte[] { 13, 65, 0, 0, 0, 3, 'F', 'o', 'o' })).ReadObject());
    }
}
