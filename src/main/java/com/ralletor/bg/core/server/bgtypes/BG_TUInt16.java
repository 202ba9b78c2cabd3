/*
 * Wraps an unsigned 16-bit value as a Number and moves it through the BG binary streams as two
 * big-endian bytes. Instance packing writes only those bytes; the static fast path writes or
 * expects a leading type tag byte, giving three bytes.
 */
package com.ralletor.bg.core.server.bgtypes;

import java.io.DataOutputStream;
import java.io.IOException;

//
// Class functions as addapter
//

/**
 * Class functions as addapter.
 * <p>
 *
 */
public class BG_TUInt16
   extends java.lang.Number
   implements BG_IPackable
{
public static final int       sMinValue = 0;
public static final int       sMaxValue = 65535;
private static final String  sInflateException = "Inflate JBG_TUInt16:" ;
/**
 * Masking keeps this within 0..65535, so -1 becomes 65535 and 65536 becomes 0.
 */
private        int            iValue;

public BG_TUInt16()
{
   iValue = 0;
}

public BG_TUInt16( BG_TUInt16 other )
{
   iValue = other.iValue ;
}

public BG_TUInt16( int val )
{
   iValue = val & 0xffff ;
}

/**
 * byteValue and shortValue truncate, so 65535 gives -1 from each.
 */
public byte   byteValue(){  return (byte)iValue;  }
public double doubleValue(){  return (double)iValue;  }
public float  floatValue(){  return (float)iValue;  }
public int    intValue(){  return iValue;  }
public long   longValue(){  return (long)iValue;  }
public short  shortValue(){  return (short)iValue;  }

public int  Value(){  return iValue;  }
public void setValue( int val )
{
   iValue = val & 0xffff ;
}

public String  toString()
{
   return  (String.valueOf( iValue ));
}

public boolean  equals( Object obj )
{
   if ( obj == null )
   {
      return false ;
   }

   if ( ! ( obj instanceof BG_TUInt16 ))
   {
      return false ;
   }

   return  (iValue == ((BG_TUInt16)obj).Value()) ;
}

public int  hashCode(){  return iValue;  }

public final void  BG_Pack( BG_IOutputStream BGOut )
   throws IOException
{
   BGOut.GetDataOutputStream().write( Stream() );
}
/**
 * High byte first: 258 packs to {1, 2}.
 */
final byte []  Stream()
{
   final byte [] retval = new byte[ 2 ]; // 2x8bits=1x16
   retval[0]=(byte)((iValue >>>  8) & 0xff);
   retval[1]=(byte)((iValue       ) & 0xff);
   return retval ;
}
public final void  BG_UnPack( BG_IInputStream BGIn )
   throws IOException
{
   final byte [] bA = new byte [ 2 ]; // 2x8bits=1x16
   BGIn.GetDataInputStream().readFully(bA);
   Inflate(bA);
}
   /**
    * Accepts exactly two bytes; anything else throws BG_TStreamException.
    */
   final void Inflate ( final byte [] s )
            throws IOException
{
   if ((s!=null)&&(s.length==2)) {
      final int i = (s[0] & 0xff) << 8 |
                    (s[1] & 0xff) ;
      iValue = i & 0xffff ;
      return ;
   }
   throw new BG_TStreamException( sInflateException );
}

/**
 * Reads bA[0] and bA[1] big-endian without a length check, so a shorter array throws
 * ArrayIndexOutOfBoundsException.
 */
public BG_TUInt16( final byte [] bA )
{
   iValue = ( bA[ 0 ] & 0xff ) << 8 |
            ( bA[ 1 ] & 0xff ) ;
}

/**
 * Expects the type tag at bA[0] and the value in bA[1..2], so {tag, 1, 2} returns 258.
 */
public static final int BG_UnPackFast ( final byte [] bA )
   throws IOException
{
  if ( bA[ 0 ] != BG_TBGTypes.sType_TUInt16 ) throw new BG_TStreamException( "Unexpected value" + bA[ 0 ]) ;

  return ( bA[ 1 ] & 0xff ) << 8 |
         ( bA[ 2 ] & 0xff ) ;
}

/**
 * Only the low 16 bits of i are written after the tag.
 */
public static final void BG_PackFast  ( final DataOutputStream s, final int i )
   throws IOException
{
   s.writeByte( BG_TBGTypes.sType_TUInt16 );
   s.write(( i >>> 8 ) & 0xff );
   s.write( i & 0xff );
}

} // class BG_TUInt16

/* [eof] */
