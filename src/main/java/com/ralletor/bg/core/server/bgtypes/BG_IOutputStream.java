/*
 * Implemented by BG_TOutputStream. Bodies write raw fields through GetDataOutputStream and tagged
 * values through the Push methods or WriteObject. WriteBG_TAnyPrefix and WriteBG_TAnyPostfix go
 * around a value written with WriteObject.
 */
package com.ralletor.bg.core.server.bgtypes;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The binary stream that BG_IPackable bodies are written into.
 */
public interface BG_IOutputStream
{
	public DataOutputStream GetDataOutputStream() ;

	public void PushBG_TUInt8( short v ) throws IOException ;

	public void PushBG_TUInt32( long v ) throws IOException ;

	public void PushBG_TDouble( double v ) throws IOException ;

	public void WriteObject( Object obj ) throws IOException ;

	public void WriteBG_TAnyPrefix( Object obj ) throws IOException ;

	public void WriteBG_TAnyPostfix() throws IOException ;

} // interface BG_IOutputStream

/* [eof] */
