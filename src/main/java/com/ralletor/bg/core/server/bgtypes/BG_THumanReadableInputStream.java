/*
 * Turns text into values with one StreamTokenizer, whose position is the state every part shares.
 * ReadObject recurses for dict and array entries, and structure classes read their bodies through
 * BG_ReadFrom on the same tokenizer. Each body reader must stop just before the closing "}", which
 * ReadObject then checks. Any helper that looks one token ahead pushes it back. An EscapeReader
 * below the tokenizer resolves the escapes inside quotes first, so the tokenizer sees plain
 * characters.
 */
package com.ralletor.bg.core.server.bgtypes;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/*
*  Reads material in the human-readable form that BG_THumanReadableOutputStream writes
*  (see the grammar at its top) back into objects:
*
*   BG_TDict   -> Hashtable,  BG_TArray -> Vector,  BG_TTime -> Date,  ILLEGAL -> BG_TAnyNull
*   <ClassName> { ... } -> a new instance of BG_TBGTypes.GetBGClassFor(ClassName), read by its
*                          BG_ReadFrom on the same tokenizer
*
*  Bad text throws BG_EHRSyntaxError, text that ends early EOFException.
* */
public class BG_THumanReadableInputStream
	{
	/*-Members--------------------------------------------*/

	private StreamTokenizer iTokenizer;

	/*-Methods-------------------------------------------*/

	/*-------------------------------------------------------
	 * BG_THumanReadableInputStream
	 *-----------------------------------------------------*/
	public BG_THumanReadableInputStream(InputStream anInputStream)
		{
		// InputStreamReader here uses the platform default charset; EscapeReader sits between it
		// and the tokenizer.
		iTokenizer = new StreamTokenizer(new EscapeReader(new BufferedReader(new InputStreamReader(anInputStream))));
		// All but blanks, quotes and { } [ ] = makes up words, so a number keeps its suffix and
		// precision and d/M/yyyy is one word. No comments, no end of line tokens.
		iTokenizer.resetSyntax();
		iTokenizer.wordChars(33, 255);
		// Tabs, CR and LF fall in this range, so line ends are blanks, though lineno still counts
		// them for error messages.
		iTokenizer.whitespaceChars(0, ' ');
		iTokenizer.quoteChar('"');
		iTokenizer.quoteChar('\'');
		// Each of these is a token of its own even when it touches a word, so "[0]" reads as "[",
		// the word 0 and "]".
		for (char c : "{}[]=".toCharArray())
			iTokenizer.ordinaryChar(c);
		}

	/*-------------------------------------------------------
	 * BG_THumanReadableInputStream
	 *-----------------------------------------------------*/
	public BG_THumanReadableInputStream(StreamTokenizer aTokenizer)
		{
		// Lets BG_ReadFrom implementations read nested values without losing their place. The
		// tokenizer must already have the syntax set up by the other constructor, or words split
		// differently.
		iTokenizer = aTokenizer;
		}

	/*-------------------------------------------------------
	 * ReadObject
	 *-----------------------------------------------------*/
	public Object ReadObject() throws IOException, BG_EHRSyntaxError
		{
		// NextToken throws EOFException at end of input, so an empty text never reads as null.
		int token = NextToken();

		if (token == '"')
			return iTokenizer.sval;
		// A single-quoted token of any other length is not a Character; it reaches the next check
		// and fails as UnExpected token <39>.
		if ((token == '\'') && (iTokenizer.sval.length() == 1))
			return Character.valueOf(iTokenizer.sval.charAt(0));
		if (token != StreamTokenizer.TT_WORD)
			throw SyntaxError("UnExpected token <" + token + ">");

		String word = iTokenizer.sval;
		if (word.equals("TRUE"))
			return Boolean.TRUE;
		if (word.equals("FALSE"))
			return Boolean.FALSE;
		if (word.equals("NULL"))
			return null;
		// NULL gives Java null, while ILLEGAL gives the BG_TAnyNull marker, which BG_TOutputStream
		// writes as an Any null instead of sType_TNull.
		if (word.equals("ILLEGAL"))
			return BG_TAnyNull.sInstance;

		// Only a structure's name is followed by "{"; any other word is a number.
		if (iTokenizer.nextToken() != BG_TBGTypes.sType_BegOfHumanReadable)
			{
			// The looked-ahead token is returned for the caller, e.g. the "]" after the key in "[
			// 7 ] = 1". This also works at end of input, so a lone "12" reads as the integer 12.
			iTokenizer.pushBack();
			return ReadNumber(word);
			}

		Object obj;
		// Date, Hashtable and Vector are library classes without BG_IHumanReadable, so these three
		// names are handled here rather than through GetBGClassFor.
		if (word.equals("BG_TTime"))
			obj = ReadDate();
		else if (word.equals("BG_TDict"))
			obj = ReadEntries(new Hashtable<Object, Object>());
		else if (word.equals("BG_TArray"))
			obj = ReadEntries(new Vector<Object>());
		else
			obj = ReadHumanReadable(word);
		// Every branch leaves the "}" unread, so it is checked once here; a body that stops early
		// or reads past it fails with "Missing }".
		Expect(BG_TBGTypes.sType_EndOfHumanReadable);
		return obj;
		}

	/*-------------------------------------------------------
	 * ReadNumber
	 *-----------------------------------------------------*/
	private Object ReadNumber(String word) throws BG_EHRSyntaxError
		{
		// The two-letter unsigned suffixes are tested first because "5UB" also ends with B. Trace:
		// "300US" gives BG_TUInt16(300), "-3B" the Byte -3 and "2.5L" the Double 2.5, since L
		// marks a double and X a long. "300UB" parses as a short, and BG_TUInt8 keeps its low 8
		// bits, giving 44.
		try
			{
			if (word.endsWith("UB"))
				return new BG_TUInt8(Short.parseShort(Cut(word, 2)));
			if (word.endsWith("US"))
				return new BG_TUInt16(Integer.parseInt(Cut(word, 2)));
			if (word.endsWith("UL"))
				return new BG_TUInt32(Long.parseLong(Cut(word, 2)));
			if (word.endsWith("UX"))
				return new BG_TUInt64(Long.parseLong(Cut(word, 2)));
			if (word.endsWith("B"))
				return Byte.valueOf(Cut(word, 1));
			if (word.endsWith("S"))
				return Short.valueOf(Cut(word, 1));
			if (word.endsWith("X"))
				return Long.valueOf(Cut(word, 1));
			if (word.endsWith("L"))
				return Double.valueOf(Cut(word, 1));
			// A bare integer is an int; anything else, such as 1.5, 1.0E10 or NaN, a float.
			if (word.matches("-?[0-9]+"))
				return Integer.valueOf(word);
			// Float.valueOf also takes NaN, Infinity and exponents; "12Q" throws
			// NumberFormatException, caught below.
			return Float.valueOf(word);
			}
		catch (NumberFormatException e)
			{
			throw SyntaxError("UnExpected word <" + word + ">");
			}
		}

	private static String Cut(String word, int suffixLen)
		{
		// The caller has already checked the suffix, so the word is never shorter than suffixLen;
		// Cut("300US", 2) gives "300".
		return word.substring(0, word.length() - suffixLen);
		}

	/*-------------------------------------------------------
	 * ReadDate
	 *-----------------------------------------------------*/
	private Object ReadDate() throws IOException
		{
		// Collects every word up to the first other token, normally "}", joined by single blanks,
		// so a date spanning several words reaches the parser whole.
		StringBuilder text = new StringBuilder();
		while (NextToken() == StreamTokenizer.TT_WORD)
			text.append(iTokenizer.sval).append(' ');
		// Returns the non-word token, normally "}", for ReadObject's Expect.
		iTokenizer.pushBack();
		try
			{
			// Locks the formatter held as a static of BG_THumanReadableOutputStream, so no two
			// parses here use its state at once.
			synchronized (BG_THumanReadableOutputStream.sDateFormatter)
				{
				return BG_THumanReadableOutputStream.sDateFormatter.parse(text.toString());
				}
			}
		catch (ParseException e)
			{
			// "BG_TTime { yesterday }" ends here, for example.
			throw SyntaxError("Bad date <" + text + ">");
			}
		}

	/*-------------------------------------------------------
	 * ReadEntries
	 *-----------------------------------------------------*/
	private Object ReadEntries(Object table) throws IOException
		{
		// { [ <Obj> ] = <Obj> }*; a Vector's keys are its indices and are not needed.
		while (NextToken() == '[')
			{
			// Keys and values recurse through ReadObject, so entries may hold any value, nested
			// structures included.
			Object key = ReadObject();
			Expect(']');
			Expect('=');
			Object val = ReadObject();
			// For a Map, a repeated key keeps the later value, and Hashtable.put throws
			// NullPointerException when NULL stands on either side. For a Vector, values are
			// appended in text order, so a first entry "[ 5 ] = a" still lands at index 0.
			if (table instanceof Map)
				((Map<Object, Object>) table).put(key, val);
			else
				((List<Object>) table).add(val);
			}
		// Hands the token that ended the loop, normally "}", back to ReadObject. "BG_TDict { [ 1 ]
		// 2 }" instead fails at Expect('=') with "Missing =".
		iTokenizer.pushBack();
		return table;
		}

	/*-------------------------------------------------------
	 * ReadHumanReadable
	 *-----------------------------------------------------*/
	private Object ReadHumanReadable(String clName) throws IOException
		{
		BG_IHumanReadable obj;
		try
			{
			// A failing reflective lookup or construction, or a class that is not
			// BG_IHumanReadable, becomes a syntax error naming the type.
			obj = (BG_IHumanReadable) BG_TBGTypes.GetBGClassFor(clName).getDeclaredConstructor().newInstance();
			}
		catch (ReflectiveOperationException | ClassCastException e)
			{
			throw SyntaxError(BG_TStreamException.MessageFrom2("UnExpected type <" + clName + ">", e));
			}
		// Reads the body from the same tokenizer and must leave the "}" for ReadObject.
		obj.BG_ReadFrom(iTokenizer);
		return obj;
		}

	/*-------------------------------------------------------
	 * NextToken / Expect / SyntaxError
	 *-----------------------------------------------------*/
	private int NextToken() throws IOException
		{
		// Reads made through this method raise EOFException instead of returning TT_EOF, so text
		// ending inside a structure, such as "BG_TTree { [ \"a\" ] = 1", fails here.
		int token = iTokenizer.nextToken();
		if (token == StreamTokenizer.TT_EOF)
			throw new EOFException("BG_THumanReadableInputStream:End of input at line " + iTokenizer.lineno());
		return token;
		}

	private void Expect(int token) throws IOException
		{
		// The expected token is printed as a character, e.g. "Missing ]".
		if (NextToken() != token)
			throw SyntaxError("Missing " + (char) token);
		}

	private BG_EHRSyntaxError SyntaxError(String msg)
		{
		return new BG_EHRSyntaxError("BG_THumanReadableInputStream.ReadObject:" + msg + " at line " + iTokenizer.lineno());
		}

	/*-------------------------------------------------------
	 * EscapeReader
	 *-----------------------------------------------------*/
	// Inside quotes, turns the \\uXXXX escapes and the octal escapes of UTF-8 bytes that
	// WriteCharacter_ writes into the characters they stand for. StreamTokenizer knows the other
	// escapes, but would read \\u as u and each octal escape as a character of its own. Only
	// read(), which StreamTokenizer calls, is filtered.
	private final class EscapeReader extends FilterReader
		{
		/**
		 * The quote character open in the raw text, or 0 outside quotes; a quote of the other kind
		 * inside does not close it.
		 */
		private int iQuote = 0;
		/**
		 * Characters already decoded, handed out one per read() before more raw input is taken.
		 */
		private String iPending = "";

		EscapeReader(Reader aReader)
			{
			super(aReader);
			}

		public int read() throws IOException
			{
			// Pending characters skip the quote tracking below. So the quote in an escaped \"
			// cannot close the quote, and the second backslash of a doubled backslash cannot start
			// a new escape.
			if (iPending.length() > 0)
				{
				char c = iPending.charAt(0);
				iPending = iPending.substring(1);
				return c;
				}

			// At end of input this is -1, which matches no case and is passed on.
			int c = in.read();
			if (iQuote == 0)
				{
				if ((c == '"') || (c == '\''))
					iQuote = c;
				}
			// StreamTokenizer ends a quote at the line's end too.
			else if ((c == iQuote) || (c == '\n') || (c == '\r'))
				iQuote = 0;
			else if (c == '\\')
				{
				// A backslash at the end of input gives -1 here, which falls to the last branch
				// and returns the backslash alone.
				int d = in.read();
				// Code reads this character plus three more as hex, so "00e9" gives 233; that one
				// character replaces the six-character escape.
				if (d == 'u')
					iPending = String.valueOf((char) Code(in.read(), 4, 16));
				else if ((d >= '0') && (d <= '7'))
					{
					// The first byte of a UTF-8 sequence tells how many bytes follow it.
					int b = Code(d, 3, 8);
					// Trace: "\303" gives 195, at least 0xc0 (192), so one more escape follows;
					// "\342" gives 226, at least 0xe0 (224), so two more follow. A lone byte of
					// 0x80 or above decodes to the replacement character.
					byte[] bytes = new byte[(b >= 0xf0) ? 4 : (b >= 0xe0) ? 3 : (b >= 0xc0) ? 2 : 1];
					bytes[0] = (byte) b;
					for (int i = 1; i < bytes.length; i++)
						{
						// A character that is not a backslash is consumed and lost, so the escapes
						// of one sequence must follow each other unbroken.
						if (in.read() != '\\')
							throw SyntaxError("Bad octal escape");
						bytes[i] = (byte) Code(in.read(), 3, 8);
						}
					// A four-byte sequence decodes to two chars, which iPending hands out one at a
					// time.
					iPending = new String(bytes, StandardCharsets.UTF_8);
					}
				else
					{
					// Left for StreamTokenizer, with the escaped character.
					if (d >= 0)
						iPending = String.valueOf((char) d);
					// Returned unchanged, so the "\n" escape reaches StreamTokenizer as a
					// backslash followed by n.
					return c;
					}
				// iPending now holds the decoded text, so this call returns its first character.
				return read();
				}
			return c;
			}

		private int Code(int first, int digits, int radix) throws IOException
			{
			// Reads digits characters in all, the first already taken. At end of input the char
			// for -1 is appended, which fails parsing, as does "zzzz".
			StringBuilder code = new StringBuilder().append((char) first);
			while (code.length() < digits)
				code.append((char) in.read());
			try
				{
				return Integer.parseInt(code.toString(), radix);
				}
			catch (NumberFormatException e)
				{
				throw SyntaxError("Bad escape <\\" + code + ">");
				}
			}
		}
	}
