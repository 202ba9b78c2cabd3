/*
 * Carries its message in its own field rather than in Throwable's, so the text form can fill it
 * after construction. BG_ReadFrom reads one quoted value into that field and BG_WriteTo writes it
 * back. ThrowExc is how other throwables become this type.
 */
package com.ralletor.bg.core.server.bgtypes;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;

/**
 * The library's exception. Its text form is its message string.
 */
@SuppressWarnings("serial")
public class BG_EException
	extends Exception
	implements BG_IHumanReadable
{
	/**
	 * getMessage returns only this field; the no-argument constructor leaves it null.
	 */
	private String  iMessage ;

	public BG_EException()
	{
		super() ;
	}

	public BG_EException( String s )
	{
		iMessage = s ;
	}

	public String getMessage()
	{
		return iMessage ;
	}

	// --------
	// ThrowExc
	// --------
	//
	public static BG_EException ThrowExc( final Throwable t )
	{
		// A BG_EException is returned as it is; any other Throwable becomes one whose message is
		// "SimpleClassName:message".
		if ( t instanceof BG_EException )
		{
			return (BG_EException)t ;
		}
		return new BG_EException( BG_TStreamException.MessageFrom2( null, t )) ;
	}

	public void BG_WriteTo( PrintWriter s )
		throws IOException
	{
		new BG_THumanReadableOutputStream( s ).WriteObject( iMessage, false ) ;
	}

	public void BG_ReadFrom( StreamTokenizer s )
		throws IOException, BG_EHRSyntaxError
	{
		// A double-quoted token gives the string and NULL gives null; a number or structure fails
		// the cast with ClassCastException.
		iMessage = (String) new BG_THumanReadableInputStream( s ).ReadObject() ;
	}

} // class BG_EException

/* [eof] */
