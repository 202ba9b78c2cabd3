/*
 * Implemented by BG_TInputStream. Bodies read fixed-width fields through GetDataInputStream and
 * tagged values through the Pull methods or ReadObject, in the writer's order.
 */
package com.ralletor.bg.core.server.bgtypes;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The binary stream that BG_IPackable bodies are read from.
 */
public interface BG_IInputStream
{
	public DataInputStream GetDataInputStream() ;

	public short PullBG_TUInt8() throws IOException ;

	public long PullBG_TUInt32() throws IOException ;

	public double PullBG_TDouble() throws IOException ;

	public Object ReadObject() throws IOException ;

} // interface BG_IInputStream

/* [eof] */
