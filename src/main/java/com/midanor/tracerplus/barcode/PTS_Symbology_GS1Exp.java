/*
 * Settings tagged GS1DataBarLimitedExp: sets only its tag and name, and reads just the inherited
 * enabled flag.
 */
package com.midanor.tracerplus.barcode;

public class PTS_Symbology_GS1Exp extends PTS_Symbology
{
    public PTS_Symbology_GS1Exp()
    {
        this.Symbology = PTS_Symbology.ePTS_Symbology.GS1DataBarLimitedExp;
        this.Name = "GS1DataBarLimitedExp";
    }
}
