/*
 * An IOException subtype for stream errors, with two static helpers that turn an optional message
 * and a throwable into text. MessageFrom builds a multi-line report with full stack traces and
 * follows the whole chain of linked SQLExceptions. MessageFrom2 builds a short one-line summary.
 */
package com.ralletor.bg.core.server.bgtypes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.SQLException;

@SuppressWarnings("serial")
public class BG_TStreamException
	extends IOException
{
	public BG_TStreamException()
	{
		super();
	}
	
	public BG_TStreamException( String s )
	{
		super( s ) ;
	}

	// -----------
	// MessageFrom
	// -----------
	//
	public static String MessageFrom( final String msg, final Throwable trwble )
	{
		final ByteArrayOutputStream  bA  = new ByteArrayOutputStream() ;
		final PrintWriter            pW  = new PrintWriter(new OutputStreamWriter( bA )) ;

		if ( msg != null  )
		{
			pW.print( msg ) ;
		}
		pW.println() ;

		// For an SQLException, each link of the getNextException chain gets its state, vendor code
		// and trace. The loop ends after writing EndSQLException once the chain runs out.
		if ( trwble instanceof SQLException )
		{
			SQLException  sqle = (SQLException)trwble ;

			for (;;)
			{
				pW.println("SQLState:"+sqle.getSQLState()) ;
				pW.println("VendorCode:"+sqle.getErrorCode()) ;
				sqle.printStackTrace( pW ) ;

				sqle = sqle.getNextException() ;

				if ( sqle != null )
				{
					pW.println("NextSQLException:") ;
				}
				else
				{
					pW.println("EndSQLException") ;
					break ;
				}
			}
		}
		else
		{
			trwble.printStackTrace( pW ) ;
		}

		// Flushing has to come before toString because the PrintWriter buffers its output;
		// failures from flush or close are swallowed so the gathered text is still returned.
		try{  pW.flush() ; } catch (Throwable t){  }
		try{  pW.close() ; } catch (Throwable t){  }
		try{  bA.close() ; } catch (Throwable t){  }
		return bA.toString() ;
	}

	// ------------
	// MessageFrom2
	// ------------
	//
	public static String MessageFrom2( final String msg, final Throwable trwble )
	{
		final StringBuffer  buf = new StringBuffer( 200 ) ;

		if ( msg != null )
		{
			buf.append( msg ) ;
			buf.append( ":" ) ;
		}
		final String  clName = trwble.getClass().getName() ;
		final int     ind = clName.lastIndexOf( '.' ) ;
		// Only the simple class name is kept, so java.sql.SQLException with message x and msg m
		// gives m:SQLException:x.
		buf.append( (ind>0) ? clName.substring( ind +1 ) : clName ) ;

		if ( trwble.getMessage() != null )
		{
			buf.append( ":" ) ;
			buf.append( trwble.getMessage() ) ;
		}

		return buf.toString() ;
	}

} // class BG_TStreamException

/* [eof] */
