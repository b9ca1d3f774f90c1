/*
 * Tags a base symbology as TriOptic39, named "TriOptic 39"; no JSON reading.
 */
package com.midanor.tracerplus.barcode;

public class PTS_Symbology_TriOptic39 extends PTS_Symbology
{
	public PTS_Symbology_TriOptic39()
	{
		super();
		Symbology = ePTS_Symbology.TriOptic39;
		Name = "TriOptic 39";
	}
}
