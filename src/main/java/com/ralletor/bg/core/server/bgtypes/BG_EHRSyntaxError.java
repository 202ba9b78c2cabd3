/*
 * Extends IOException, so the tokenizer-based readers can throw it wherever IOException is already
 * declared.
 */
package com.ralletor.bg.core.server.bgtypes;

import java.io.IOException;

/**
 * Text that BG_THumanReadableInputStream cannot read; the message names the line.
 */
@SuppressWarnings("serial")
public class BG_EHRSyntaxError
	extends IOException
{
	public BG_EHRSyntaxError( String s )
	{
		super( s ) ;
	}

} // class BG_EHRSyntaxError

/* [eof] */
