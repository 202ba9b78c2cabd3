/*
 * Tests BG_TUInt16 and BG_TUInt32. Values are masked to 16 or 32 bits, and increment stops at
 * zero. The fast pack and unpack helpers reject a wrong type tag, and the stream reader completes
 * a value even when its source returns one byte per read.
 */
package com.ralletor.bg.core.server.bgtypes.test;

import static org.junit.Assert.*;

import com.ralletor.bg.core.server.bgtypes.*;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import org.junit.Test;

public class BG_TUIntTest {

    @Test
    public void MaskingAndIncrement() {
        // 70000 is 0x11170, and keeping the low 16 bits leaves 0x1170, which is 4464.
        assertEquals(4464, new BG_TUInt16(70000).intValue());
        assertEquals(65535, new BG_TUInt16(-1).Value());
        assertEquals(4294967295L, new BG_TUInt32(-1L).longValue());
        // The stored 0xFFFFFFFF becomes -1 when narrowed to a Java int, while longValue keeps
        // 4294967295.
        assertEquals(-1, new BG_TUInt32(-1L).intValue());
        final BG_TUInt32 u = new BG_TUInt32(5L);
        // 5 - 7 would be -2, but the value stops at 0, and the later +3 gives exactly 3.
        u.increment(-7);
        assertEquals(0L, u.Value());
        u.increment(3);
        assertEquals(new BG_TUInt32(3L), u);
    }

    @Test
    public void FastPackAndItsWrongTag() throws Exception {
        final ByteArrayOutputStream b16 = new ByteArrayOutputStream();
        BG_TUInt16.BG_PackFast(new DataOutputStream(b16), 70000);
        assertEquals(4464, BG_TUInt16.BG_UnPackFast(b16.toByteArray()));

        final ByteArrayOutputStream b32 = new ByteArrayOutputStream();
        // 0x180000001 keeps only its low 32 bits, 0x80000001.
        BG_TUInt32.BG_PackFast(new DataOutputStream(b32), 0x180000001L);
        assertEquals(0x80000001L, BG_TUInt32.BG_UnPackFast(b32.toByteArray()));

        // The UInt32 bytes carry a tag other than the UInt16 tag, so the UInt16 unpack throws. A
        // leading tag 6 is likewise rejected by the UInt32 unpack.
        assertThrows(BG_TStreamException.class, () -> BG_TUInt16.BG_UnPackFast(b32.toByteArray()));
        assertThrows(BG_TStreamException.class, () -> BG_TUInt32.BG_UnPackFast(new byte[] { 6, 0, 0, 0, 0 }));
    }

    @Test
    public void UnPackWaitsForEveryByte() throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final BG_TOutputStream BGOut = new BG_TOutputStream(out);
        BGOut.WriteObject(new BG_TUInt16(0x1234));
        BGOut.WriteObject(new BG_TUInt32(0x12345678L));
        final byte[] bA = out.toByteArray();

        // A stream that hands over one byte per read, as a network stream may.
        final BG_TInputStream BGIn = new BG_TInputStream(new FilterInputStream(new ByteArrayInputStream(bA)) {
            // Capping every read at one byte means a reader that trusted a single read to fill its
            // buffer would get short data.
            public int read(final byte[] b, final int off, final int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        });
        assertEquals(new BG_TUInt16(0x1234), BGIn.ReadObject());
        assertEquals(new BG_TUInt32(0x12345678L), BGIn.ReadObject());

        // The UInt16 takes bytes 0 to 2, so offset 3 starts the five-byte UInt32. Taking only 3
        // bytes leaves its tag and two of four value bytes, so the reader hits the end and throws
        // EOFException.
        assertThrows(EOFException.class, () -> new BG_TInputStream(new ByteArrayInputStream(bA, 3, 3)).ReadObject());
    }
}
