/*
 * Decodes the tagged binary stream: ReadObject reads a one-byte code and dispatches, recursing for
 * dict, array and Any contents. Packable bodies call back into this same object through
 * BG_IInputStream. Besides the DataInputStream, its only state is iInternKeys, which is set for
 * the body of each named packable and restored afterwards, so a nested packable's setting ends
 * with its body. Reads must match BG_TOutputStream's writes byte for byte; a mismatch shows up as
 * a wrong code or a misread body.
 */
package com.ralletor.bg.core.server.bgtypes;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads back what BG_TOutputStream writes. Dicts come back as Hashtable, arrays as Vector, an Any
 * null as null. An unknown code throws BG_TStreamException.
 */
public class BG_TInputStream
	implements BG_IInputStream
{
/**
 * Bodies reading through GetDataInputStream move this same stream forward.
 */
private final DataInputStream  iInput ;
// true while the body of a packable listed by BG_TBGTypes.SetInternKeyStringsForClass is read
private       boolean          iInternKeys = false ;

public BG_TInputStream( InputStream in )
{
	iInput = new DataInputStream( in ) ;
}

public DataInputStream GetDataInputStream()
{
	return iInput ;
}

public short PullBG_TUInt8()
	throws IOException
{
	// The layout PushBG_TUInt8 writes: the code, then the byte as 0..255. BG_TUInt8's own
	// BG_UnPack reads the byte alone.
	Expect( BG_TBGTypes.sType_TUInt8 ) ;
	return (short) iInput.readUnsignedByte() ;
}

public long PullBG_TUInt32()
	throws IOException
{
	// Always five bytes, the counterpart of PushBG_TUInt32's BG_PackFast; readFully throws
	// EOFException if fewer remain.
	final byte []  bA = new byte[ 5 ] ;
	iInput.readFully( bA ) ;
	return BG_TUInt32.BG_UnPackFast( bA ) ;
}

public double PullBG_TDouble()
	throws IOException
{
	Expect( BG_TBGTypes.sType_TDouble ) ;
	return iInput.readDouble() ;
}

private void Expect( byte type )
	throws IOException
{
	final byte  got = iInput.readByte() ;

	// The stream is not rewound, so after this exception the reader sits one byte past the bad
	// code.
	if ( got != type )
	{
		throw new BG_TStreamException( "Unexpected value" + got ) ;
	}
}

// ----------
// ReadObject
// ----------
//
public Object ReadObject()
	throws IOException
{
	// readByte throws EOFException at the end of the stream, so exhausted input never reads as
	// null.
	final byte  type = iInput.readByte() ;
	int         siz ;

	switch ( type )
	{
	// A plain null. The Any null below also comes back as null, so the two cannot be told apart
	// after reading.
	case BG_TBGTypes.sType_TNull:     return null ;
	case BG_TBGTypes.sType_TInt8:     return Byte.valueOf( iInput.readByte() ) ;
	case BG_TBGTypes.sType_TInt16:    return Short.valueOf( iInput.readShort() ) ;
	case BG_TBGTypes.sType_TInt32:    return Integer.valueOf( iInput.readInt() ) ;
	case BG_TBGTypes.sType_TInt64:    return Long.valueOf( iInput.readLong() ) ;
	case BG_TBGTypes.sType_TBool:     return Boolean.valueOf( iInput.readBoolean() ) ;
	case BG_TBGTypes.sType_TChar:     return Character.valueOf( iInput.readChar() ) ;
	case BG_TBGTypes.sType_TFloat:    return Float.valueOf( iInput.readFloat() ) ;
	case BG_TBGTypes.sType_TDouble:   return Double.valueOf( iInput.readDouble() ) ;
	// Milliseconds since the epoch, as BG_TOutputStream writes getTime().
	case BG_TBGTypes.sType_TTime:     return new Date( iInput.readLong() ) ;
	// No class name precedes these; the code alone picks the class, and its BG_UnPack reads the
	// body, e.g. one unsigned byte for BG_TUInt8.
	case BG_TBGTypes.sType_TUInt8:    return ReadBody( new BG_TUInt8() ) ;
	case BG_TBGTypes.sType_TUInt16:   return ReadBody( new BG_TUInt16() ) ;
	case BG_TBGTypes.sType_TUInt32:   return ReadBody( new BG_TUInt32() ) ;
	case BG_TBGTypes.sType_TUInt64:   return ReadBody( new BG_TUInt64() ) ;
	case BG_TBGTypes.sType_TFileInfo: return ReadBody( new BG_TFileInfo() ) ;
	case BG_TBGTypes.sType_TURL:      return ReadBody( new BG_TURL() ) ;
	case BG_TBGTypes.sType_TUserInfo: return ReadBody( new BG_TUserInfo() ) ;
	case BG_TBGTypes.sType_TTree:     return ReadBody( new BG_TTree() ) ;
	case BG_TBGTypes.sType_IPackable: return ReadPackable() ;

	case BG_TBGTypes.sType_TString:
		// The count is in bytes, not characters: "é" arrives as 2 followed by its two UTF-8 bytes.
		// A negative count makes the array creation throw NegativeArraySizeException.
		final byte []  bA = new byte[ iInput.readInt() ] ;
		iInput.readFully( bA ) ;
		return new String( bA, StandardCharsets.UTF_8 ) ;

	case BG_TBGTypes.sType_TDict:
		// siz entries follow, each a key and then its value, both tagged.
		siz = iInput.readInt() ;
		final Hashtable<Object,Object>  dict = new Hashtable<>() ;
		for ( int i = 0 ; i < siz ; ++i )
		{
			Object  key = ReadObject() ;
			// Interning applies only while iInternKeys is set; otherwise keys are fresh strings on
			// every read.
			if ( iInternKeys && ( key instanceof String ))
			{
				key = (( String )key ).intern() ;
			}
			// A repeated key keeps the later value. A null key or value, as sType_TNull gives,
			// makes Hashtable.put throw NullPointerException.
			dict.put( key, ReadObject() ) ;
		}
		return dict ;

	case BG_TBGTypes.sType_TArray:
		siz = iInput.readInt() ;
		final Vector<Object>  vec = new Vector<>() ;
		for ( int i = 0 ; i < siz ; ++i )
		{
			// Element order is kept.
			vec.addElement( ReadObject() ) ;
		}
		return vec ;

	case BG_TBGTypes.sType_TAny:
		// sAnyType_Null stands alone; any other value carries its own code and the postfix.
		if ( iInput.readByte() == BG_TBGTypes.sAnyType_Null )
		{
			return null ;
		}
		// The any-type byte read above is only checked for sAnyType_Null. The value carries its
		// own code, read here, and Expect then checks the postfix.
		final Object  val = ReadObject() ;
		Expect( BG_TBGTypes.sType_EndOfPackable ) ;
		return val ;

	default:
		throw new BG_TStreamException( "BG_TInputStream.ReadObject:Unknown type:" + type ) ;
	}
}

private Object ReadBody( BG_IPackable obj )
	throws IOException
{
	// Returns obj so the switch cases above can return the filled object directly.
	obj.BG_UnPack( this ) ;
	return obj ;
}

/**
 * The short class name, then the body and sType_EndOfPackable; the class comes from
 * BG_TBGTypes.GetBGClassFor, so RegisterBGType and SetClassLoader apply.
 */
private Object ReadPackable()
	throws IOException
{
	// The name is a tagged value; anything but a string fails this cast with ClassCastException
	// before the class lookup.
	final String        name = (String) ReadObject() ;
	final BG_IPackable  obj ;

	try
	{
		obj = (BG_IPackable) BG_TBGTypes.GetBGClassFor( name ).getDeclaredConstructor().newInstance() ;
	}
	catch ( ReflectiveOperationException | ClassCastException e )
	{
		throw new BG_TStreamException( "BG_TInputStream.ReadObject:" + BG_TStreamException.MessageFrom2( name, e )) ;
	}

	final boolean  sav = iInternKeys ;
	// Looked up by full class name, although the stream carries only the short one.
	iInternKeys = BG_TBGTypes.GetInternKeyStringsForClass( obj.getClass().getName() ) ;
	try
	{
		ReadBody( obj ) ;
	}
	finally
	{
		// Restored even when the body throws, so the caller's setting survives for its remaining
		// entries.
		iInternKeys = sav ;
	}
	// Checked after the body, so a body that reads too little or too much fails here.
	Expect( BG_TBGTypes.sType_EndOfPackable ) ;
	return obj ;
}

} // class BG_TInputStream

/* [eof] */
