/*
 * D2of5 settings without extra fields; initFromJson reads only the shared enabled flag.
 */
package com.midanor.tracerplus.barcode;

import org.json.JSONException;
import org.json.JSONObject;

public class PTS_Symbology_D2of5 extends PTS_Symbology
{
    public PTS_Symbology_D2of5()
    {
        this.Symbology = PTS_Symbology.ePTS_Symbology.D2of5;
        this.Name = "D2of5";
    }

    @Override
    public void initFromJson( JSONObject json )
    {
        if( json == null )
            return;
        
        // A non-boolean "enabled" is swallowed, so Enabled keeps its prior value.
        try
        {
            _commonPropsFromJson(json);
        } catch( JSONException e ) {}        
    }
    
}
