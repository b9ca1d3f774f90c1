/*
 * Tags a base symbology as USPostNet, named "US Post Net"; no JSON reading.
 */
package com.midanor.tracerplus.barcode;

public class PTS_Symbology_USPostNet extends PTS_Symbology
{
	public PTS_Symbology_USPostNet()
	{
		super();
		Symbology = ePTS_Symbology.USPostNet;
		Name = "US Post Net";
	}
}
