/*
 * Tags a base symbology as MailMark, named "Mail Mark"; no JSON reading.
 */
package com.midanor.tracerplus.barcode;

public class PTS_Symbology_MailMark extends PTS_Symbology
{
	public PTS_Symbology_MailMark()
	{
		super();
		Symbology = ePTS_Symbology.MailMark;
		Name = "Mail Mark";
	}
}
