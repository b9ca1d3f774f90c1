/*
 * Canadian Postal settings: sets only its tag and name, and reads just the inherited enabled flag.
 */
package com.midanor.tracerplus.barcode;

public class PTS_Symbology_CanadianPostal extends PTS_Symbology
{
    public PTS_Symbology_CanadianPostal()
    {
        this.Symbology = PTS_Symbology.ePTS_Symbology.CanadianPostal;
        this.Name = "Canadian Postal";
    }
}
