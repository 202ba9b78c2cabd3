/*
 * Round-trip tests of the text form: each case renders with BG_THumanReadableOutputStream,
 * AsString or toString and parses the result with Read. The tree fixture drives every escape path,
 * numeric suffix and container. Other cases cover file info with unset fields, the writer's blank
 * and indent switches, Throwable text, and the errors the reader raises with their line numbers.
 */
package com.ralletor.bg.core.server.bgtypes.test;

import static org.junit.Assert.*;

import com.ralletor.bg.core.server.bgtypes.*;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.Test;

/** Text form; the pom runs it a second time with -Dbg.hr.charoct=1. */
public class BG_THumanReadableTest {

    static Object Read(final String text) throws Exception {
        // String.getBytes() and the reader's InputStreamReader both use the platform default
        // charset, so the text reaches the tokenizer as written.
        return new BG_THumanReadableInputStream(new ByteArrayInputStream(text.getBytes())).ReadObject();
    }

    /** A tree with a nested tree and a leaf of every value kind that text and binary share. */
    static BG_TTree EveryKindTree() {
        final Hashtable<Object, Object> dict = new Hashtable<>();
        dict.put("key", 1);
        dict.put(2, new BG_TUserInfo("owner"));
        final Vector<Object> array = new Vector<>();
        array.add("x");
        array.add(null);
        array.add(new Date(0));
        // The first string forces quote, line end, backslash, tab and non-ASCII escapes. The
        // numbers hit every suffix, and Long.MIN_VALUE and the unsigned maxima sit at the range
        // edges.
        final Object[] leaves = { "q\"uote\nnew line \u00e9 \u20ac \\ 'x'\t", '\'', '\u00fc', (byte) -3, (short) -300,
                42, Long.MIN_VALUE, 1.5e10f, -2.25e-7, new BG_TUInt8((short) 255), new BG_TUInt16(65535),
                new BG_TUInt32(4294967295L), new BG_TUInt64(-1L), true, new Date(1234567890123L), dict, array,
                new BG_TURL("file:/a b") };
        final BG_TTree tree = new BG_TTree();
        // Each leaf sits under its own key: "leaf0", "leaf1" and so on.
        for (int i = 0; i < leaves.length; ++i) tree.Add("leaf" + i, new BG_TTree(leaves[i]));
        return tree.Add("nested", new BG_TTree().Add("inner", new BG_TTree((Object) "value")));
    }

    @Test
    public void TreeReadsBackFromItsText() throws Exception {
        final BG_TTree tree = EveryKindTree();
        final String text = BG_THumanReadableOutputStream.AsString(tree);
        // With the property set, é and € are expected as the octal escapes of their UTF-8 bytes.
        // "\342" is 226, at least 224, so EscapeReader reads two more escapes for €.
        final boolean oct = Integer.getInteger("bg.hr.charoct", 0) > 0;
        assertTrue(text, text.contains(oct ? "\\303\\251 \\342\\202\\254" : "\\u00e9 \\u20ac"));
        assertNull(tree.resembles((BG_TTree) Read(text)));
    }

    static BG_TFileInfo SampleFileInfo() {
        final BG_TFileInfo info = new BG_TFileInfo();
        info.SetType(BG_TFileInfo.sFile);
        info.SetURL(new BG_TURL("file:/tmp/a.txt"));
        info.SetOwner(new BG_TUserInfo("anna"));
        info.SetSize(1234.0);
        info.SetAccessTime(new Date(1000L));
        info.SetModificationTime(new Date(2000L));
        info.SetCreationTime(new Date(3000L));
        info.SetFileType("text");
        return info;
    }

    static void AssertSameFileInfo(final BG_TFileInfo info, final BG_TFileInfo back) {
        assertEquals(info.GetType(), back.GetType());
        assertEquals(info.GetURL(), back.GetURL());
        assertEquals(info.GetOwner(), back.GetOwner());
        assertEquals(info.GetSize(), back.GetSize(), 0.0);
        assertEquals(info.GetAccessTime(), back.GetAccessTime());
        assertEquals(info.GetModificationTime(), back.GetModificationTime());
        assertEquals(info.GetCreationTime(), back.GetCreationTime());
        assertEquals(info.GetFileType(), back.GetFileType());
    }

    @Test
    public void FileInfoReadsBackWithOrWithoutTimes() throws Exception {
        final BG_TFileInfo info = SampleFileInfo();
        // toString gives the text form, so Read parses it straight back.
        AssertSameFileInfo(info, (BG_TFileInfo) Read(info.toString()));

        final BG_TFileInfo dir = new BG_TFileInfo();
        dir.SetURL(new BG_TURL("file:/tmp"));
        dir.SetSize(5.0);
        final BG_TFileInfo back = (BG_TFileInfo) Read(dir.toString());
        assertEquals(BG_TFileInfo.sDirectory, back.GetType());
        assertEquals(dir.GetURL(), back.GetURL());
        assertNull(back.GetOwner());
        assertNull(back.GetAccessTime());
        assertEquals(0.0, back.GetSize(), 0.0);
    }

    @Test
    public void BlankAndIndentSwitches() throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final BG_THumanReadableOutputStream writer = new BG_THumanReadableOutputStream(out);
        writer.SetAppendBlank(false);
        writer.SetIndentEnabled(false);
        final Vector<Object> array = new Vector<>();
        array.add(7);
        writer.WriteObject(array, false);
        writer.WriteRawln("");
        // The exact text pins the layout with both switches off, CRLF line ends included. The
        // second check shows the reader accepts it, since CR and LF are blanks to its tokenizer.
        assertEquals("BG_TArray  {\r\n [ 0 ] = 7\r\n }\r\n", out.toString());
        assertEquals(array, Read(out.toString()));
    }

    @Test
    public void ThrowableIsWrittenAsBG_EException() throws Exception {
        final String text = BG_THumanReadableOutputStream.AsString(new IllegalStateException("bad"));
        assertTrue(text, text.startsWith("BG_EException   {\"IllegalStateException:bad\""));
        // Reading it back creates a BG_EException by name, whose BG_ReadFrom takes the quoted
        // message.
        assertEquals("IllegalStateException:bad", ((BG_EException) Read(text)).getMessage());
    }

    @Test
    public void BadTextIsASyntaxErrorAndEarlyEndAnEOF() throws Exception {
        for (final String bad : new String[] { "BG_TDict { [ 1 ] 2 }", "12Q", "\n\n]", "BG_TNoSuchType { }",
                "\"\\uzzzz\"", "BG_TTime { yesterday }" }) {
            final BG_EHRSyntaxError e = assertThrows(BG_EHRSyntaxError.class, () -> Read(bad));
            assertTrue(e.getMessage(), e.getMessage().contains(" at line "));
        }
        // Two line ends come before the "]", so lineno is 3.
        assertTrue(assertThrows(BG_EHRSyntaxError.class, () -> Read("\n\n]")).getMessage().endsWith("at line 3"));
        // Text that ends inside a structure, and empty text, fail in NextToken with EOFException
        // rather than as syntax errors.
        assertThrows(EOFException.class, () -> Read("BG_TTree { [ \"a\" ] = 1"));
        assertThrows(EOFException.class, () -> Read(""));
    }
}
