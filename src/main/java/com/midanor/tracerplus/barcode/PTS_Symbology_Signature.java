/*
 * Tags a base symbology as Signature, named "Signature"; no JSON reading.
 */
package com.midanor.tracerplus.barcode;

public class PTS_Symbology_Signature extends PTS_Symbology
{
	public PTS_Symbology_Signature()
	{
		super();
		
		Symbology = ePTS_Symbology.Signature;
		Name = "Signature";
	}
}
