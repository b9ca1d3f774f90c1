/*
 * Tags a base symbology as MicroQR, named "Micro QR"; no JSON reading.
 */
package com.midanor.tracerplus.barcode;

public class PTS_Symbology_MicroQr extends PTS_Symbology
{
	public PTS_Symbology_MicroQr()
	{
		super();
		Symbology = ePTS_Symbology.MicroQR;
		Name = "Micro QR";
	}
}
