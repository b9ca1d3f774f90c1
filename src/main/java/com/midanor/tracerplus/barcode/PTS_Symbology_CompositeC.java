/*
 * Composite C settings: sets only its tag and name, and reads just the inherited enabled flag.
 */
package com.midanor.tracerplus.barcode;

public class PTS_Symbology_CompositeC extends PTS_Symbology
{
   public PTS_Symbology_CompositeC()
    {
        this.Symbology = PTS_Symbology.ePTS_Symbology.CompositeC;
        this.Name = "Composite C";
    } 
}
