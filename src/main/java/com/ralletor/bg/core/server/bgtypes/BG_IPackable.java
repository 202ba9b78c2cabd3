/*
 * Classes read back by name need a no-argument constructor, since BG_TInputStream creates them
 * reflectively before BG_UnPack.
 */
package com.ralletor.bg.core.server.bgtypes;

import java.io.IOException;

/**
 * A value that writes its own body into the binary stream and reads it back in the same order.
 */
public interface BG_IPackable
{
	public void BG_Pack( BG_IOutputStream BGOut ) throws IOException ;

	public void BG_UnPack( BG_IInputStream BGIn ) throws IOException ;

} // interface BG_IPackable

/* [eof] */
