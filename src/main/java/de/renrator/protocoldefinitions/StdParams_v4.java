/*
 * Set is 0 and Get is 1; SET and GET wrap them in one-element arrays for call sites that take a
 * byte[], and final fixes only those array references.
 */
package de.renrator.protocoldefinitions;

// --------------------------------------------------------------------------------------------------------------------
// --- File implementation ---
// --------------------------------------------------------------------------------------------------------------------

public class StdParams_v4 
{
	public static final byte Set				= 0;
	public static final byte Get				= 1;
	public static final byte[] SET				= {Set};
	public static final byte[] GET				= {Get};
}
