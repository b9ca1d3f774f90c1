package com.midanor.tracerplus.barcode;

/**
 * Web Code symbology. It uses only the base class defaults.
 */
public class PTS_Symbology_WebCode extends PTS_Symbology
{
	public PTS_Symbology_WebCode()
	{
		super();
		Symbology = ePTS_Symbology.WebCode;
		Name = "Web Code";
	}
}
