package com.midanor.tracerplus.barcode;

/**
 * UPC/EAN parameter group. It uses only the base class defaults.
 */
public class PTS_Symbology_UpcEanParams extends PTS_Symbology
{
	public PTS_Symbology_UpcEanParams()
	{
		super();
		Symbology = ePTS_Symbology.UPCEANParams;
		Name = "UPC EAN Params";
	}
}
