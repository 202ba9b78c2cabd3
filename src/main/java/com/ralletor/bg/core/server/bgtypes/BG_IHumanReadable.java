/*
 * Implementations need a no-argument constructor: the text reader creates the class by name, then
 * calls BG_ReadFrom on its own tokenizer.
 */
package com.ralletor.bg.core.server.bgtypes;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;

/**
 * A value with a text form. BG_WriteTo writes what stands inside "ClassName { ... }", and
 * BG_ReadFrom reads it back, leaving the closing "}" to its caller.
 */
public interface BG_IHumanReadable
{
	public void BG_WriteTo( PrintWriter s ) throws IOException ;

	public void BG_ReadFrom( StreamTokenizer s ) throws IOException, BG_EHRSyntaxError ;

} // interface BG_IHumanReadable

/* [eof] */
