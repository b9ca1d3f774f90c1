/*
 * Korean 3 of 5 settings: sets only its tag and name, and reads just the inherited enabled flag.
 */
package com.midanor.tracerplus.barcode;

public class PTS_Symbology_Korean3of5 extends PTS_Symbology
{
   public PTS_Symbology_Korean3of5()
    {
        this.Symbology = PTS_Symbology.ePTS_Symbology.Korean3of5;
        this.Name = "Korean 3 of 5";
    }
}
