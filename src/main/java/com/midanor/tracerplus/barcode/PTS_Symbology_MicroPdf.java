/*
 * Tags a base symbology as MicroPDF, named "Micro PDF"; no JSON reading.
 */
package com.midanor.tracerplus.barcode;

public class PTS_Symbology_MicroPdf extends PTS_Symbology
{
	public PTS_Symbology_MicroPdf()
	{
		super();
		Symbology = ePTS_Symbology.MicroPDF;
		Name = "Micro PDF";
	}
}
