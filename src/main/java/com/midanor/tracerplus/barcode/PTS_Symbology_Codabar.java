/*
 * Codabar settings: adds two editing flags, a redundancy flag and a length pair, all read from
 * JSON after the shared enabled flag.
 */
package com.midanor.tracerplus.barcode;

import org.json.JSONException;
import org.json.JSONObject;

public class PTS_Symbology_Codabar extends PTS_Symbology
{
    private static final String JSON_CLSIEDITING = "clsiediting",
        JSON_NOTISEDITING = "notisediting";
    
    public boolean ClsiEditing, NotisEditing, Redundancy;
    /**
     * Length1 and Length2 are not set in the constructor, so they stay 0 unless JSON supplies
     * them.
     */
    public int Length1, Length2;

    public PTS_Symbology_Codabar()
    {
        this.Symbology = PTS_Symbology.ePTS_Symbology.Codabar;
        this.Name = "Codabar";
        this.NotisEditing = false;
        this.ClsiEditing = false;
    }

    @Override
    public void initFromJson( JSONObject source )
    {
        if( source == null )
            return;
        // Keys are read in order inside one try, so the first bad value stops the rest. With
        // {"clsiediting":true,"redundancy":"x","length1":4}, ClsiEditing becomes true, getBoolean
        // throws on "x", and Length1 stays 0.
        try
        {
            _commonPropsFromJson( source );
            if( source.has( JSON_CLSIEDITING ) )
                this.ClsiEditing = source.getBoolean( JSON_CLSIEDITING );
            if( source.has( JSON_NOTISEDITING ) )
                this.NotisEditing = source.getBoolean( JSON_NOTISEDITING );
            if( source.has( JSON_REDUNDANCY ) )
                this.Redundancy = source.getBoolean( JSON_REDUNDANCY );
            if( source.has( JSON_LENGTH1 ) )
                this.Length1 = source.getInt( JSON_LENGTH1 );
            if( source.has( JSON_LENGTH2 ) )
                this.Length2 = source.getInt( JSON_LENGTH2 );

        } catch( JSONException ex )
        {
            //just give up
        }
    }
}
