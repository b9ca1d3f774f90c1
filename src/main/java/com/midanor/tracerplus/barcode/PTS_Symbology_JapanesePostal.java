/*
 * Japanese Postal settings: sets only its tag and name, and uses the inherited enabled-only JSON
 * reading.
 */
package com.midanor.tracerplus.barcode;

public class PTS_Symbology_JapanesePostal extends PTS_Symbology
{
    public PTS_Symbology_JapanesePostal()
    {
        this.Symbology = PTS_Symbology.ePTS_Symbology.JapanesePostal;
        this.Name = "Japanese Postal";
    }
    
    
}
