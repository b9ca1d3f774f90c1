/*
 * Settings tagged GS1DataBarLimitedLim: sets only its tag and name, and reads just the inherited
 * enabled flag.
 */
package com.midanor.tracerplus.barcode;

public class PTS_Symbology_GS1Lim extends PTS_Symbology
{
    public PTS_Symbology_GS1Lim()
    {
        this.Symbology = PTS_Symbology.ePTS_Symbology.GS1DataBarLimitedLim;
        this.Name = "GS1DataBarLimitedLim";
    }
    
}
