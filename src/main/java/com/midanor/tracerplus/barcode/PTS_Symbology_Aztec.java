/*
 * Aztec settings: sets only its tag and name, and uses the inherited enabled-only JSON reading.
 */
package com.midanor.tracerplus.barcode;

public class PTS_Symbology_Aztec extends PTS_Symbology
{
    public PTS_Symbology_Aztec()
    {
        this.Symbology = PTS_Symbology.ePTS_Symbology.Aztec;
        this.Name = "Aztec";
    }
}
