/*
 * Chinese 2 of 5 settings: sets only its tag and name, and reads just the inherited enabled flag.
 */
package com.midanor.tracerplus.barcode;

public class PTS_Symbology_Chinese2of5 extends PTS_Symbology
{
    public PTS_Symbology_Chinese2of5()
    {
        this.Symbology = PTS_Symbology.ePTS_Symbology.Chinese2of5;
        this.Name = "Chinese 2 of 5";
    }
}
