/*
 * Australian Postal settings: sets only its tag and name, and uses the inherited enabled-only JSON
 * reading.
 */
package com.midanor.tracerplus.barcode;

public class PTS_Symbology_AustralianPostal extends PTS_Symbology
{
    public PTS_Symbology_AustralianPostal()
    {
        this.Symbology = PTS_Symbology.ePTS_Symbology.AustralianPostal;
        this.Name = "Australian Postal";
    }
}
