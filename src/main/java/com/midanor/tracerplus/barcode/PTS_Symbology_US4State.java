/*
 * Tags a base symbology as US4State, named "US 4 State"; no JSON reading.
 */
package com.midanor.tracerplus.barcode;

public class PTS_Symbology_US4State extends PTS_Symbology
{
	public PTS_Symbology_US4State()
	{
		Symbology = ePTS_Symbology.US4State;
		Name = "US 4 State";
	}
}
