/*
 * The private constructor keeps sInstance the only value; the text reader returns it for ILLEGAL.
 */
package com.ralletor.bg.core.server.bgtypes;

/**
 * Stands for a null leaf of a BG_TTree in the binary stream; the text form prints it as ILLEGAL.
 */
public final class BG_TAnyNull
{
	public static final BG_TAnyNull  sInstance = new BG_TAnyNull() ;

	private BG_TAnyNull()
	{
	}

} // class BG_TAnyNull

/* [eof] */
