/*
 * Composite AB settings with no fields of its own; initFromJson reads only the shared enabled
 * flag.
 */
package com.midanor.tracerplus.barcode;

import org.json.JSONException;
import org.json.JSONObject;

public class PTS_Symbology_CompositeAB extends PTS_Symbology
{
    public PTS_Symbology_CompositeAB()
    {
        this.Symbology = PTS_Symbology.ePTS_Symbology.CompositeAB;
        this.Name = "Composite AB";
    }

    @Override
    public void initFromJson( JSONObject json )
    {
        if( json == null )
            return;
        
        // A bad "enabled" value is ignored, leaving Enabled unchanged.
        try
        {
            _commonPropsFromJson(json);
        } catch( JSONException e ) {}
    }
    
}
