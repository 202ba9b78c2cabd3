/*
 * Wraps an unsigned 32-bit value in a long so the full range fits, exposes it as a Number, and
 * moves it through the BG binary streams as four big-endian bytes. Instance packing writes only
 * those bytes; the static fast path adds a leading type tag byte, giving five bytes.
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
public class BG_TUInt32
   extends java.lang.Number
   implements BG_IPackable
{
public static final long      sMinValue = 0L;
public static final long      sMaxValue = 4294967295L;
private static final String  sInflateException = "Inflate JBG_TUInt32:" ;
/**
 * Masking keeps this within 0..4294967295, so -1 becomes 4294967295. increment clamps results
 * below zero to 0 and above 4294967295 to 4294967295.
 */
private        long           iValue;

public BG_TUInt32()
{
   iValue = 0L;
}

public BG_TUInt32( BG_TUInt32 other )
{
   iValue = other.iValue;
}

public BG_TUInt32( long val )
{
   iValue = val & 0xffffffffL;
}

/**
 * intValue, shortValue and byteValue truncate, so 4294967295 gives -1 from each.
 */
public byte   byteValue(){  return (byte)iValue;  }
public double doubleValue(){  return (double)iValue;  }
public float  floatValue(){  return (float)iValue;  }
public int    intValue(){  return (int)iValue;  }
public long   longValue(){  return iValue;  }
public short  shortValue(){  return (short)iValue;  }

public long  Value(){  return iValue;  }
public void  setValue( long val )
{
   iValue = val & 0xffffffffL;
}

/**
 * The sum is taken in long arithmetic, where a value below 2^32 plus any int cannot overflow. So 5
 * plus -10 ends at 0, and 4294967290 plus 10 ends at 4294967295.
 */
public final void  increment( int v )
{
   iValue += (long)v;

   if ( iValue < 0L ) iValue = 0L;
   if ( iValue > sMaxValue ) iValue = sMaxValue;
}

public final String  toString()
{
   return  (String.valueOf( iValue ));
}

public boolean  equals( Object obj )
{
   if ( obj == null )
   {
      return false ;
   }

   if ( ! ( obj instanceof BG_TUInt32 ))
   {
      return false ;
   }

   return  (iValue == ((BG_TUInt32)obj).Value()) ;
}

/**
 * Uses the same folding as Long.hashCode; the high half is always zero here, so the result is the
 * low 32 bits.
 */
public int  hashCode(){  return (int)(iValue^(iValue>>>32)) ;  }

public final void  BG_Pack( BG_IOutputStream BGOut )
   throws IOException
{
   BGOut.GetDataOutputStream().write( Stream() );
}
final byte []  Stream()
{
   final byte [] retval = new byte[ 4 ]; // 4x8bits=1x32
   retval[0]=(byte)((iValue >>> 24) & 0xffL);
   retval[1]=(byte)((iValue >>> 16) & 0xffL);
   retval[2]=(byte)((iValue >>>  8) & 0xffL);
   retval[3]=(byte)((iValue       ) & 0xffL);
   return retval ;
}
public final void  BG_UnPack( BG_IInputStream BGIn )
   throws IOException
{
   final byte [] bA = new byte [ 4 ]; // 4x8bits=1x32
   BGIn.GetDataInputStream().readFully(bA);
   Inflate(bA);
}
   /**
    * Builds the value from two 16-bit halves, so {0, 1, 0, 2} gives 65538; any length other than
    * four throws BG_TStreamException.
    */
   final void Inflate ( final byte [] s )
            throws IOException
{
   if ((s!=null)&&(s.length==4)) {
      final long i1 = (long)((s[0] & 0xff) << 8 |
                             (s[1] & 0xff)     );
      final int i2 = (s[2] & 0xff) << 8 |
                     (s[3] & 0xff)     ;
      iValue = 0xffffffffL & (i1 << 16 |
                              i2 &  0xffffL);
      return ;
   }
   throw new BG_TStreamException( sInflateException );
}

/**
 * Unlike Inflate there is no length check. The int expression is negative when the top byte is
 * 0x80 or more, and the final mask restores the unsigned value, so {0x80,0,0,0} gives 2147483648.
 */
public BG_TUInt32( final byte [] bA )
{
   iValue = (long)(((bA[0] & 0xff) << 8 | (bA[1] & 0xff)) << 16 |
                    (bA[2] & 0xff) << 8 | (bA[3] & 0xff)       ) & 0xFFFFFFFFL;
}


/**
 * Expects five bytes, the type tag and then the value big-endian, and uses the same sign handling
 * as the byte-array constructor.
 */
public static final long BG_UnPackFast ( final byte [] bA )
   throws IOException
{
  if ( bA[ 0 ] != BG_TBGTypes.sType_TUInt32 ) throw new BG_TStreamException( "Unexpected value" + bA[ 0 ]) ;

  return (long)(((bA[1] & 0xff) << 8 | (bA[2] & 0xff)) << 16 |
                (bA[3] & 0xff) << 8 | (bA[4] & 0xff)       ) & 0xFFFFFFFFL;
}

/**
 * Only the low 32 bits of l are written after the tag, so 65538 writes tag, 0, 1, 0, 2.
 */
public static final void BG_PackFast  ( final DataOutputStream s, final long l )
   throws IOException
{
   s.writeByte( BG_TBGTypes.sType_TUInt32 );
   s.write(( int )(l >>> 24) & 0xff );
   s.write(( int )(l >>> 16) & 0xff );
   s.write(( int )(l >>> 8 ) & 0xff );
   s.write(( int )(l >>> 0 ) & 0xff );
}


} // class BG_TUInt32

/* [eof] */
