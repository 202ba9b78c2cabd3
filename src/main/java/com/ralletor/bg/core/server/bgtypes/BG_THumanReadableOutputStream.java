/*
 * Converts Java values, BG unsigned number types, dates, maps, lists and BG_IHumanReadable objects
 * into a tagged text notation written to a PrintWriter. WriteObject picks the output form from the
 * runtime type. It recurses through WriteHashtable and WriteVector for nested collections,
 * clearing iNL while it does so, so that nested values end with a blank and each entry ends with
 * one explicit newline. Indentation depth is a static counter shared by every instance; it is
 * raised before each nested structure and lowered afterwards in a finally block. AsString runs the
 * whole path for one object into an in-memory buffer and returns the text.
 */
package com.ralletor.bg.core.server.bgtypes;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/*
*  Writes material in human-readable form into a character stream.
*  The material is formated as folows:
*
*   "STRING"
*   'C'
*
*   <n>UB / <n>B            ; unsigned byte / byte
*   <n>US / <n>S            ; unsigned short / short
*   <n>UL / <n>             ; unsigned int / int
*   <n>UX / <n>X            ; unsigned long / long
*   <n>L / <n>              ; double / float
*   TRUE / FALSE / NULL
*
*   Date        ::= BG_TTime { d/M/yyyy HH:m:s.SSS }
*   HashTable   ::= BG_TDict { { [ <Obj> ] = <Obj> }* }
*   Vector      ::= BG_TArray { { [ <n> ] = <Obj> }* }
*   BGType      ::= <ClassName> { Type-specific output }
* */
public class BG_THumanReadableOutputStream
	{
	/*-Consts----------------------------------------------*/
	private final static String sNewLineSep = "\r\n";


	/*-Static---------------------------------------------*/
	// Indent of structures
	private static int sIndent = 0;

	private static boolean sCharOct = false;

	// Also parses the dates that BG_THumanReadableInputStream reads back.
	static SimpleDateFormat sDateFormatter = new SimpleDateFormat("d/M/yyyy HH:m:s.SSS");

	/*-Members--------------------------------------------*/

	private PrintWriter iOutput;

	// Newline after every Object
	private boolean iNL;
	/**
	 * Separator written after an object that is not followed by a newline, so that consecutive
	 * values stay apart.
	 */
	private boolean iAppendBlank = true;
	/**
	 * When false, IncrementIndent and DecrementIndent return a single blank instead of depth-based
	 * padding.
	 */
	private boolean iIndentEnabled = true;
	/**
	 * One-element buffer reused by WriteCharacter_ to turn a char into a String for UTF-8
	 * encoding; it is allocated on first use.
	 */
	private char iCharArr[];

	/*-Methods-------------------------------------------*/

	static
		{
		sDateFormatter.setTimeZone(TimeZone.getDefault());
		// Integer.getInteger yields the default 0 when the property is absent or not an integer,
		// so octal mode is on only for a positive value.
		sCharOct = Integer.getInteger("bg.hr.charoct", 0).intValue() > 0;
		}

	/*-------------------------------------------------------
	 * BG_THumanReadableOutputStream
	 *-----------------------------------------------------*/
	public BG_THumanReadableOutputStream(OutputStream anOutputStream)
		{
		// The OutputStreamWriter uses the platform default charset. PrintWriter autoflush only
		// reacts to println, printf and format, so PrNL flushes explicitly after each newline.
		this(new PrintWriter(new BufferedWriter(new OutputStreamWriter(anOutputStream)), true));
		}

	/*-------------------------------------------------------
	 * BG_THumanReadableOutputStream
	 *-----------------------------------------------------*/
	public BG_THumanReadableOutputStream(PrintWriter anOutput)
		{
		iOutput = anOutput;
		// Top-level objects each end on their own line until a nested write clears this flag.
		iNL = true;
		}

	/**
	 * Takes effect on the next object that is not followed by a newline.
	 */
	public void SetAppendBlank(boolean aVal)
		{
		iAppendBlank = aVal;
		}

	public void SetIndentEnabled(boolean aVal)
		{
		iIndentEnabled = aVal;
		}

	/*-------------------------------------------------------
	 * WriteObject
	 *-----------------------------------------------------*/
	public final void WriteObject(Object obj) throws IOException
		{
		// Ends the object with a newline unless iNL is currently false.
		WriteObject(obj, true);
		}
		
	/*-------------------------------------------------------
	 * WriteObject
	 *-----------------------------------------------------*/
	public final synchronized void WriteObject(Object obj, boolean newl) throws IOException
		{
		// Order decides the tag: Integer and Float get no suffix, so 5 as Integer prints "5", as
		// Long "5X", and 5.0f prints "5.0". BG_IHumanReadable is tested before Map and List, so a
		// type implementing both is written through BG_WriteTo.
		if (obj == null)
			{
			iOutput.print("NULL");
			}
		else if (obj instanceof String)
			WriteString((String) obj);
		else if (obj instanceof BG_TUInt8)
			iOutput.print(((BG_TUInt8) obj).intValue() + "UB");
		else if (obj instanceof BG_TUInt16)
			iOutput.print(((BG_TUInt16) obj).intValue() + "US");
		else if (obj instanceof BG_TUInt32)
			iOutput.print(((BG_TUInt32) obj).longValue() + "UL");
		else if (obj instanceof BG_TUInt64)
			iOutput.print(((BG_TUInt64) obj).longValue() + "UX");
		// Java
		else if (obj instanceof Boolean)
			if (((Boolean) obj).booleanValue())
				iOutput.print("TRUE");
			else
				iOutput.print("FALSE");
		else if (obj instanceof Character)
			WriteCharacter((Character) obj);
		else if (obj instanceof Byte)
			iOutput.print(((Byte) obj).intValue() + "B");
		else if (obj instanceof Short)
			iOutput.print(((Short) obj).intValue() + "S");
		else if (obj instanceof Integer)
			iOutput.print(((Integer) obj).intValue());
		else if (obj instanceof Long)
			iOutput.print(((Long) obj).longValue() + "X");
		else if (obj instanceof Double)
			iOutput.print(((Double) obj).doubleValue() + "L");
		else if (obj instanceof Float)
			iOutput.print(((Float) obj).floatValue());
		else if (obj instanceof Date)
			WriteDate((Date) obj);

		// BGOutput
		else if (obj instanceof BG_IHumanReadable)
			WriteHumanReadable((BG_IHumanReadable) obj);

		// Collections
		else if (obj instanceof Map)
			synchronized (obj)
				{
				// Holding the map's monitor blocks other code that synchronizes on the same map
				// while its entries are iterated.
				WriteHashtable((Map) obj);
				}
		else if (obj instanceof List)
			synchronized (obj)
				{
				WriteVector((List) obj);
				}

		// Legal??
		else if (obj instanceof BG_TAnyNull)
			iOutput.print("ILLEGAL");
		else if (obj instanceof java.lang.Throwable)
			// Hilfslösung
            WriteHumanReadable(BG_EException.ThrowExc((Throwable) obj));
		else
			{
			// Unmatched types throw, except class names containing BGM_TClientHandler, which print
			// nothing but still receive the trailing newline or blank below.
			String clNam = obj.getClass().getName();
			if (clNam.indexOf("BGM_TClientHandler") < 0)
				throw new BG_TStreamException("BG_THumanReadableOutputStream.WriteObject:Unsupported Object:" + clNam);
			}

		// A newline needs both the instance flag and the caller's flag; otherwise the optional
		// blank separator is written.
		if (iNL && newl)
			PrNL();
		else if (iAppendBlank)
			iOutput.print(" ");
		}

	/*-------------------------------------------------------
	 * WriteRaw
	 *-----------------------------------------------------*/
	public final void WriteRaw(String str)
		{
		// No newline and no flush; the text stays buffered until a later PrNL.
		iOutput.print(str);
		}
		
	/*-------------------------------------------------------
	 * WriteRawln
	 *-----------------------------------------------------*/
	public final void WriteRawln(String str)
		{
		iOutput.print(str);
		PrNL();
		}
		
	/*-------------------------------------------------------
	 * PrNL
	 *-----------------------------------------------------*/
	private void PrNL()
		{
		// CRLF, then flush, because print alone never triggers the PrintWriter autoflush.
		iOutput.print(sNewLineSep);
		iOutput.flush();
		}
		
	/*-------------------------------------------------------
	 * WriteDate
	 *-----------------------------------------------------*/
	private final void WriteDate(Date date)
		{
		iOutput.print("BG_TTime   {  ");
		// SimpleDateFormat keeps mutable state, and this formatter is a static shared by all
		// instances, so each format call is serialized on it.
		synchronized (sDateFormatter)
			{
			iOutput.print(sDateFormatter.format(date));
			}
		iOutput.print("  }");
		}

	/*-------------------------------------------------------
	 * WriteString
	 *-----------------------------------------------------*/
	private final void WriteString(String obj) throws IOException
		{
		int len = obj.length();

		iOutput.print("\"");
		// Runs of printable ASCII other than double quote, backslash and apostrophe are copied in
		// one substring; every other char goes through WriteCharacter_. For example, a'b is
		// written as "a\'b".
		for (int i = 0; i < len; )
			{
			char c = obj.charAt(i++);
			if (c == '"')
				{
				// Handled here because WriteCharacter_ prints a double quote unescaped.
				iOutput.print("\\\"");
				}
			else if (((c >= 32) && (c < 127)) && (c != '\\') && (c != '\''))
				{
				// String-Fragment >= 32  und <127, has no quote and has no \
				// copy the stuff 'in blocks'
				int savPos = i - 1;
				c = 0;

				for (; i < len; i++)
					{
					c = obj.charAt(i);

					if ((c < 32) || (c >= 127) || (c == '"') || (c == '\\') || (c == '\''))
						break;
					}
				// savPos is i - 1 because the first char of the run was already consumed by
				// charAt(i++).
				iOutput.print(obj.substring(savPos, i));
				}
			else
				WriteCharacter_(c);
			}
		iOutput.print("\"");
		}

	/*-------------------------------------------------------
	 * WriteCharacter
	 *-----------------------------------------------------*/
	private final void WriteCharacter(Character obj) throws IOException
		{
		iOutput.print("'");
		// The Character is auto-unboxed to char.
		WriteCharacter_(obj);
		iOutput.print("'");
		}

	/*-------------------------------------------------------
	 * WriteCharacter_
	 *-----------------------------------------------------*/
	private final void WriteCharacter_(char c) throws IOException
		{
		// Backslash and apostrophe are tested before the printable range, because both lie inside
		// it and must be escaped.
		if (c == '\\')
			iOutput.print("\\\\");
		else if (c == '\'')
			iOutput.print("\\'");
		else if ((c >= 32) && (c < 127))
			iOutput.print(c);
		else if (c == '\n')
			iOutput.print("\\n");
		else if (c == '\r')
			iOutput.print("\\r");
		else if (c == '\b')
			iOutput.print("\\b");
		else if (c == '\t')
			iOutput.print("\\t");
		else if (sCharOct)
			{
			if (iCharArr == null)
				iCharArr = new char[1];
			iCharArr[0] = c;
			// getBytes with a charset name can throw UnsupportedEncodingException, an IOException,
			// which is why these writers declare IOException. A char outside 32..126 is encoded to
			// UTF-8 bytes, and each byte is written as a backslash plus three octal digits; for
			// example, U+00E9 gives bytes C3 A9 and is written as \303\251.
			byte[] bytes = new String(iCharArr).getBytes("UTF8");
			for (int i = 0; i < bytes.length; i++)
				{
				// Masking with 0xff turns the signed byte into 0..255, so the octal form has one
				// to three digits, padded to three below.
				String oc = Integer.toOctalString(bytes[i] & 0xff);
				int len = oc.length();
				iOutput.print("\\");
				if (len == 1)
					iOutput.print("00");
				else if (len == 2)
					iOutput.print("0");
				iOutput.print(oc);
				}
			}
		else
			{
			// Hex
			String str = Integer.toHexString(c);
			int len = str.length();
			iOutput.print("\\u");
			if (len == 1)
				iOutput.print("000");
			else if (len == 2)
				iOutput.print("00");
			else if (len == 3)
				iOutput.print("0");
			iOutput.print(str);
			}
		}

	/*-------------------------------------------------------
	 * WriteHashtable
	 *-----------------------------------------------------*/
	private final void WriteHashtable(Map<?,?> table) throws IOException
		{
		// Each entry is written on its own indented line as "[ key ] = value", followed by the
		// closing brace at the outer indent.
		iOutput.print("BG_TDict   {");
		PrNL();

		String indent = IncrementIndent();

		/*--------------------*/
		boolean sav = iNL;
		try
		{
		// With iNL false, the key and value end with the optional blank, and the PrNL after the
		// value ends the entry. The saved value is restored in finally so that a failing nested
		// write does not leave later writes inline.
		iNL = false;
		for (Map.Entry<?, ?> theEntry : table.entrySet())
			{
			// Spaces
			iOutput.print(indent);

			iOutput.print("[ ");
			// Nested maps or lists recurse here and raise the shared depth further.
			WriteObject(theEntry.getKey());
			iOutput.print(" ] = ");
			WriteObject(theEntry.getValue());
			PrNL();
			}

		}
		finally
			{
			iNL = sav;
			// The padding returned for the outer level is reused for the closing brace.
			indent = DecrementIndent();
			}
		/*--------------------*/
		iOutput.print(indent + "}");
		}

	/*-------------------------------------------------------
	 * WriteVector
	 *-----------------------------------------------------*/
	private final void WriteVector(List<?> list) throws IOException
		{
		// List indices are written explicitly, starting at 0.
		iOutput.print("BG_TArray  {");
		PrNL();

		String indent = IncrementIndent();

		/*--------------------*/
		try
		{
		boolean sav = iNL;
		// The caller holds the list's monitor, so size() is read against a list that others
		// synchronizing on it cannot change.
		for (int i = 0; i < list.size(); i++)
			{
			Object val = list.get(i);

			iOutput.print(indent);
			iOutput.print("[ " + i + " ] = ");

			// iNL is cleared only around each element and set back to true after it, then restored
			// to the saved value once the loop finishes.
			iNL = false;
			WriteObject(val);
			PrNL();
			iNL = true;
			}
		iNL = sav;

		}
		finally
			{
			indent = DecrementIndent();
			}
		/*--------------------*/
		iOutput.print(indent + "}");
		}

	/*-------------------------------------------------------
	 * WriteHumanReadable
	 *-----------------------------------------------------*/
	private final void WriteHumanReadable(BG_IHumanReadable obj)
		throws IOException
		{
		// Only the simple class name is printed; for example, a class a.b.Foo is written as "Foo
		// {". A class in no package has no dot and throws.
		String clName = obj.getClass().getName();

		// Determine package
		int ind = clName.lastIndexOf('.');
		if (ind < 0)
			throw new BG_TStreamException("BG_THumanReadableOutputStream.WriteHumanReadable:wrong package:" + clName);

		iOutput.print(clName.substring(ind + 1) + "   " + "{");
		String indent = IncrementIndent();

		/*--------------------*/
		try
		{
		// The object writes its own body straight to the PrintWriter. The depth is raised
		// meanwhile, but the indent string is not passed to it.
		obj.BG_WriteTo(iOutput);
		}
		finally
			{
			indent = DecrementIndent();
			}
		/*--------------------*/
		iOutput.print(indent + "}");
		}

	/*-------------------------------------------------------
	 * IncrementIndent
	 *-----------------------------------------------------*/
	public final String IncrementIndent()
		{
		// The static counter is shared by all instances. The returned string is the padding for
		// the new depth.
		sIndent++;
		if (iIndentEnabled)
			return IndentString();
		return " ";
		}

	/*-------------------------------------------------------
	 * DecrementIndent
	 *-----------------------------------------------------*/
	public final String DecrementIndent()
		{
		sIndent--;
		// Clamped at zero so that an extra decrement never produces a negative array size in
		// IndentString.
		if (sIndent < 0)
			sIndent = 0;
		if (iIndentEnabled)
			return IndentString();
		return " ";
		}

	/*-------------------------------------------------------
	 * IndentString
	 *-----------------------------------------------------*/
	public final String IndentString()
		{
		// Three spaces per level; for example, depth 2 gives 6 spaces.
		byte[] indent = new byte[sIndent * 3];
		for (int k = 0; k < indent.length; k++)
			indent[k] = ' ';
		return new String(indent);
		}



	/*=====================================================*/
	public static final String AsString(Object obj)

		{
		// WriteObject ends with PrNL, which flushes the BufferedWriter chain into this buffer
		// before toString reads it.
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		BG_THumanReadableOutputStream BGOut = new BG_THumanReadableOutputStream(out);

		try
			{
			BGOut.WriteObject(obj);
			}
		catch (Exception e)
			{
			// Exceptions are printed and not rethrown, so the caller still gets a string.
			e.printStackTrace();
			}
		// Decoded with the platform default charset, the same one the OutputStreamWriter used to
		// encode.
		return out.toString();
		}
	}
