/*
 * Dutch Postal settings: sets only its tag and name, and reads just the inherited enabled flag.
 */
package com.midanor.tracerplus.barcode;

public class PTS_Symbology_DutchPostal extends PTS_Symbology
{
    public PTS_Symbology_DutchPostal()
    {
        this.Symbology = PTS_Symbology.ePTS_Symbology.DutchPostal;
        this.Name = "Dutch Postal";
    }
    
}
