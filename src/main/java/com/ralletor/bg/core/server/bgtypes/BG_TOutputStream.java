/*
 * Encodes values for BG_TInputStream: WriteObject asks TypeOf for the code, writes it, then writes
 * the body. It recurses into maps, lists and packables, whose BG_Pack calls back into this same
 * object. The four library packables and the unsigned wrappers get their body alone; other
 * packables also get their name and the end marker that BG_TInputStream checks. Nothing here
 * flushes or closes, so the caller keeps charge of the underlying stream.
 */
package com.ralletor.bg.core.server.bgtypes;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Writes values into the binary stream, big-endian: one BG_TBGTypes.sType code, then the body.
 * Strings are their UTF-8 bytes after an int count, dates their milliseconds, dicts and arrays an
 * int count and then their entries. Any other BG_IPackable is written as its short class name, its
 * body and sType_EndOfPackable; BG_TInputStream finds the class by that name in BG_TBGTypes.
 */
public class BG_TOutputStream
	implements BG_IOutputStream
{
/**
 * Bodies writing through GetDataOutputStream add to this same stream, between the code and any
 * postfix written here.
 */
private final DataOutputStream  iOutput ;

public BG_TOutputStream( OutputStream out )
{
	iOutput = new DataOutputStream( out ) ;
}

public DataOutputStream GetDataOutputStream()
{
	return iOutput ;
}

public void PushBG_TUInt8( short v )
	throws IOException
{
	// writeByte keeps the low 8 bits of v, so 255 goes out as 0xff and 300 as 44.
	iOutput.writeByte( BG_TBGTypes.sType_TUInt8 ) ;
	iOutput.writeByte( v ) ;
}

public void PushBG_TUInt32( long v )
	throws IOException
{
	// BG_TUInt32.BG_PackFast writes the whole encoding; PullBG_TUInt32 reads it back as five
	// bytes.
	BG_TUInt32.BG_PackFast( iOutput, v ) ;
}

public void PushBG_TDouble( double v )
	throws IOException
{
	iOutput.writeByte( BG_TBGTypes.sType_TDouble ) ;
	iOutput.writeDouble( v ) ;
}

// -----------
// WriteObject
// -----------
//
public void WriteObject( Object obj )
	throws IOException
{
	if ( obj == null )
	{
		// Null is one byte with no body.
		iOutput.writeByte( BG_TBGTypes.sType_TNull ) ;
		return ;
	}
	// Checked before TypeOf, which matches no type for this class and would throw. The two bytes
	// carry no postfix, matching BG_TInputStream's early return.
	if ( obj instanceof BG_TAnyNull )
	{
		iOutput.writeByte( BG_TBGTypes.sType_TAny ) ;
		iOutput.writeByte( BG_TBGTypes.sAnyType_Null ) ;
		return ;
	}

	// TypeOf throws before anything is written for this value, though an enclosing map or list may
	// already have written earlier entries.
	final byte  type = TypeOf( obj ) ;
	iOutput.writeByte( type ) ;

	switch ( type )
	{
	case BG_TBGTypes.sType_TInt8:   iOutput.writeByte(( Byte )obj ) ; break ;
	case BG_TBGTypes.sType_TInt16:  iOutput.writeShort(( Short )obj ) ; break ;
	case BG_TBGTypes.sType_TInt32:  iOutput.writeInt(( Integer )obj ) ; break ;
	case BG_TBGTypes.sType_TInt64:  iOutput.writeLong(( Long )obj ) ; break ;
	case BG_TBGTypes.sType_TBool:   iOutput.writeBoolean(( Boolean )obj ) ; break ;
	// Two bytes, the UTF-16 unit.
	case BG_TBGTypes.sType_TChar:   iOutput.writeChar(( Character )obj ) ; break ;
	case BG_TBGTypes.sType_TFloat:  iOutput.writeFloat(( Float )obj ) ; break ;
	case BG_TBGTypes.sType_TDouble: iOutput.writeDouble(( Double )obj ) ; break ;
	// Only the milliseconds are kept; BG_TInputStream returns a plain Date.
	case BG_TBGTypes.sType_TTime:   iOutput.writeLong((( Date )obj ).getTime() ) ; break ;

	case BG_TBGTypes.sType_TString:
		final byte []  bA = (( String )obj ).getBytes( StandardCharsets.UTF_8 ) ;
		// The count is the UTF-8 byte length, so "é" writes 2.
		iOutput.writeInt( bA.length ) ;
		iOutput.write( bA ) ;
		break ;

	case BG_TBGTypes.sType_TDict:
		// Any Map is accepted and comes back as a Hashtable, its entries written in this map's
		// iteration order.
		iOutput.writeInt((( Map<?,?> )obj ).size() ) ;
		for ( Map.Entry<?,?> entry : (( Map<?,?> )obj ).entrySet() )
		{
			WriteObject( entry.getKey() ) ;
			WriteObject( entry.getValue() ) ;
		}
		break ;

	case BG_TBGTypes.sType_TArray:
		// Any List comes back as a Vector; null elements go out as sType_TNull.
		iOutput.writeInt((( List<?> )obj ).size() ) ;
		for ( Object element : ( List<?> )obj )
		{
			WriteObject( element ) ;
		}
		break ;

	case BG_TBGTypes.sType_IPackable:
		final String  clName = obj.getClass().getName() ;
		// Only the part after the last dot is written, as a tagged string. A nested class
		// "p.Outer$Inner" goes out as "Outer$Inner", and the reader cannot tell apart classes with
		// that name in different packages.
		WriteObject( clName.substring( clName.lastIndexOf( '.' ) +1 )) ;
		(( BG_IPackable )obj ).BG_Pack( this ) ;
		// The same end marker closes Any values.
		WriteBG_TAnyPostfix() ;
		break ;

	default:        // the wrappers and the library's own packables: their body alone
		(( BG_IPackable )obj ).BG_Pack( this ) ;
	}
}

/**
 * The sType code that WriteObject writes for obj, which is not null.
 */
private static byte TypeOf( Object obj )
	throws BG_TStreamException
{
	// The first match wins, so order decides: a packable that is also a Map or List is written as
	// a dict or array without its own body, and a Date subclass as a plain time.
	if ( obj instanceof Byte )          return BG_TBGTypes.sType_TInt8 ;
	if ( obj instanceof Short )         return BG_TBGTypes.sType_TInt16 ;
	if ( obj instanceof Integer )       return BG_TBGTypes.sType_TInt32 ;
	if ( obj instanceof Long )          return BG_TBGTypes.sType_TInt64 ;
	if ( obj instanceof BG_TUInt8 )     return BG_TBGTypes.sType_TUInt8 ;
	if ( obj instanceof BG_TUInt16 )    return BG_TBGTypes.sType_TUInt16 ;
	if ( obj instanceof BG_TUInt32 )    return BG_TBGTypes.sType_TUInt32 ;
	if ( obj instanceof BG_TUInt64 )    return BG_TBGTypes.sType_TUInt64 ;
	if ( obj instanceof Boolean )       return BG_TBGTypes.sType_TBool ;
	if ( obj instanceof Character )     return BG_TBGTypes.sType_TChar ;
	if ( obj instanceof Float )         return BG_TBGTypes.sType_TFloat ;
	if ( obj instanceof Double )        return BG_TBGTypes.sType_TDouble ;
	if ( obj instanceof String )        return BG_TBGTypes.sType_TString ;
	if ( obj instanceof Date )          return BG_TBGTypes.sType_TTime ;
	if ( obj instanceof Map )           return BG_TBGTypes.sType_TDict ;
	if ( obj instanceof List )          return BG_TBGTypes.sType_TArray ;
	if ( obj instanceof BG_TFileInfo )  return BG_TBGTypes.sType_TFileInfo ;
	if ( obj instanceof BG_TURL )       return BG_TBGTypes.sType_TURL ;
	if ( obj instanceof BG_TUserInfo )  return BG_TBGTypes.sType_TUserInfo ;
	if ( obj instanceof BG_TTree )      return BG_TBGTypes.sType_TTree ;
	if ( obj instanceof BG_IPackable )  return BG_TBGTypes.sType_IPackable ;

	throw new BG_TStreamException( "BG_TOutputStream.WriteObject:Unsupported Object:" + obj.getClass().getName() ) ;
}

/**
 * A Date subclass is refused unless BG_TBGTypes.SetStreamAnyDateClass( true ).
 */
public void WriteBG_TAnyPrefix( Object obj )
	throws IOException
{
	// For a class it does not map, GetAnyTypeForClass returns sAnyType_Illegal, and the exception
	// leaves nothing written.
	final byte  anyType = BG_TBGTypes.GetAnyTypeForClass( obj ) ;

	if ( anyType == BG_TBGTypes.sAnyType_Illegal )
	{
		throw new BG_TStreamException( "BG_TOutputStream.WriteBG_TAnyPrefix:Illegal type:" + obj.getClass().getName() ) ;
	}
	iOutput.writeByte( BG_TBGTypes.sType_TAny ) ;
	// Only the two-byte prefix is written. The caller then writes the value with WriteObject,
	// whose own code BG_TInputStream reads, and ends with WriteBG_TAnyPostfix.
	iOutput.writeByte( anyType ) ;
}

public void WriteBG_TAnyPostfix()
	throws IOException
{
	iOutput.writeByte( BG_TBGTypes.sType_EndOfPackable ) ;
}

} // class BG_TOutputStream

/* [eof] */
