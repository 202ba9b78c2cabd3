/*
 * Holds the value in a short and packs it as one bare byte; the streams around it write and read
 * the type code. writeByte keeps the low 8 bits and readUnsignedByte returns 0..255, so 255 comes
 * back as 255, not -1.
 */
package com.ralletor.bg.core.server.bgtypes;

import java.io.IOException;

/**
 * Unsigned 8 bit value; masking keeps it within 0..255, so -1 becomes 255.
 */
public class BG_TUInt8
   extends java.lang.Number
   implements BG_IPackable
{
private        short          iValue;

public BG_TUInt8()
{
   iValue = 0;
}

public BG_TUInt8( short val )
{
   // For example, 300 & 0xff gives 44.
   iValue = (short)( val & 0xff );
}

public double doubleValue(){  return (double)iValue;  }
public float  floatValue(){  return (float)iValue;  }
public int    intValue(){  return iValue;  }
public long   longValue(){  return (long)iValue;  }

public String  toString()
{
   // Only the digits; the UB suffix the text reader needs is not added.
   return  (String.valueOf( iValue ));
}

public boolean  equals( Object obj )
{
   return  ( obj instanceof BG_TUInt8 ) && ( iValue == ((BG_TUInt8)obj).iValue ) ;
}

/**
 * The value itself, 0..255, consistent with equals.
 */
public int  hashCode(){  return iValue;  }

public final void  BG_Pack( BG_IOutputStream BGOut )
   throws IOException
{
   BGOut.GetDataOutputStream().writeByte( iValue );
}

public final void  BG_UnPack( BG_IInputStream BGIn )
   throws IOException
{
   iValue = (short) BGIn.GetDataInputStream().readUnsignedByte();
}

} // class BG_TUInt8

/* [eof] */
