/*
 * Tags a base symbology as US4StateFics, named "US 4 State FICs"; no JSON reading.
 */
package com.midanor.tracerplus.barcode;

public class PTS_Symbology_US4StateFics extends PTS_Symbology
{
	public PTS_Symbology_US4StateFics()
	{
		super();
		Symbology = ePTS_Symbology.US4StateFics;
		Name = "US 4 State FICs";
	}
}
