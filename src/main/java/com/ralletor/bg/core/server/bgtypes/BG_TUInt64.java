/*
 * Holds the 64 bits in a long and packs them as a bare 8-byte body. BG_TOutputStream writes the
 * type code before it, and BG_TInputStream has read that code before BG_UnPack runs. The Number
 * views convert the signed long, so for -1L intValue is -1 and doubleValue -1.0, unlike the
 * unsigned toString.
 */
package com.ralletor.bg.core.server.bgtypes;

import java.io.IOException;

/**
 * Unsigned 64 bit value. All 64 bits are kept, so no masking is needed; longValue gives the bits
 * as a signed long and toString the unsigned value, so -1L prints as 18446744073709551615.
 */
public class BG_TUInt64
   extends java.lang.Number
   implements BG_IPackable
{
private        long           iValue;

public BG_TUInt64()
{
   iValue = 0L;
}

public BG_TUInt64( long val )
{
   iValue = val;
}

public double doubleValue(){  return (double)iValue;  }
public float  floatValue(){  return (float)iValue;  }
public int    intValue(){  return (int)iValue;  }
public long   longValue(){  return iValue;  }

public String  toString()
{
   return  Long.toUnsignedString( iValue );
}

public boolean  equals( Object obj )
{
   // Equality compares the bits, consistent with hashCode.
   return  ( obj instanceof BG_TUInt64 ) && ( iValue == ((BG_TUInt64)obj).iValue ) ;
}

public int  hashCode(){  return Long.hashCode( iValue );  }

/**
 * Big-endian, 8 bytes.
 */
public final void  BG_Pack( BG_IOutputStream BGOut )
   throws IOException
{
   BGOut.GetDataOutputStream().writeLong( iValue );
}

public final void  BG_UnPack( BG_IInputStream BGIn )
   throws IOException
{
   // readLong throws EOFException if fewer than eight bytes remain.
   iValue = BGIn.GetDataInputStream().readLong();
}

} // class BG_TUInt64

/* [eof] */
