/*
 * EAN 8 settings without extra fields; initFromJson reads only the shared enabled flag.
 */
package com.midanor.tracerplus.barcode;

import org.json.JSONException;
import org.json.JSONObject;

public class PTS_Symbology_Ean8 extends PTS_Symbology
{
    public PTS_Symbology_Ean8()
    {
        this.Symbology = PTS_Symbology.ePTS_Symbology.EAN8;
        this.Name = "EAN 8";
    }

    @Override
    public void initFromJson( JSONObject json )
    {
        if( json == null )
            return;
        
        // A non-boolean "enabled" is swallowed, so Enabled keeps its earlier value.
        try
        {
            _commonPropsFromJson(json);
        } catch( JSONException e ) {}
    }
    
}
