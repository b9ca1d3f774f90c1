/*
 * Tags a base symbology as TLC39, named "TLC 39"; no JSON reading.
 */
package com.midanor.tracerplus.barcode;

public class PTS_Symbology_Tlc39 extends PTS_Symbology
{
	public PTS_Symbology_Tlc39()
	{
		super();
		Symbology = ePTS_Symbology.TLC39;
		Name = "TLC 39";
	}
}
