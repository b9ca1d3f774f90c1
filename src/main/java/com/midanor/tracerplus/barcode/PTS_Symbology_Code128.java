/*
 * Code 128 settings: flags enabling the EAN-128, ISBT-128 and plain variants, an ISBT table check,
 * redundancy, a length pair, and integer quiet-zone and security levels. The constructor sets only
 * the tag and name, so every other field starts at false or 0 until initFromJson copies present
 * keys over it.
 */
package com.midanor.tracerplus.barcode;

import org.json.JSONException;
import org.json.JSONObject;

public class PTS_Symbology_Code128 extends PTS_Symbology
{
    private static final String JSON_ENABLEEAN128 = "enableean128",
        JSON_ENABLEISBT128 = "enableisbt128",
        JSON_ENABLEPLAIN = "enableplain",
        JSON_CHECKISBTTABLE = "checkisbttable";

    public boolean CheckIsbtTable, EnableEan128, EnableIsbt128, EnablePlain;
    public int Isbt128ConcatMode, Length1,  Length2, ReducedQuietZone,
        SecurityLevel;
    public boolean Redundancy;
    
    public PTS_Symbology_Code128()
    {
        this.Symbology = PTS_Symbology.ePTS_Symbology.Code128;
        this.Name = "Code 128";
    }

    @Override
    public void initFromJson( JSONObject json )
    {
        if( json == null )
            return;

        // Reads run in the listed order and stop at the first JSONException, keeping the values
        // already set. A non-boolean "enabled" stops the whole read, because _commonPropsFromJson
        // rethrows.
        try
        {
            _commonPropsFromJson(json);
            if( json.has( JSON_REDUNDANCY ) )
                this.Redundancy = json.getBoolean( JSON_REDUNDANCY );
            if( json.has( JSON_LENGTH1 ) )
                this.Length1 = json.getInt( JSON_LENGTH1 );
            if( json.has( JSON_LENGTH2 ) )
                this.Length2 = json.getInt( JSON_LENGTH2 );
            if( json.has( JSON_CHECKISBTTABLE ) )
                this.CheckIsbtTable = json.getBoolean( JSON_CHECKISBTTABLE );
            if( json.has( JSON_ENABLEEAN128 ) )
                this.EnableEan128 = json.getBoolean( JSON_ENABLEEAN128 );
            if( json.has( JSON_ENABLEISBT128 ) )
                this.EnableIsbt128 = json.getBoolean( JSON_ENABLEISBT128 );
            if( json.has( JSON_ENABLEPLAIN ) )
                this.EnablePlain = json.getBoolean(JSON_ENABLEPLAIN);
            // Here the quiet-zone key is read as an int, while the I2of5 class reads the same key
            // as a boolean. A JSON true under this key makes getInt throw, so "securitylevel"
            // after it is not read.
            if( json.has( JSON_REDUCEDQUIETZONE ) )
                this.ReducedQuietZone = json.getInt( JSON_REDUCEDQUIETZONE );
            if( json.has( JSON_SECURITYLEVEL ) )
                this.SecurityLevel = json.getInt( JSON_SECURITYLEVEL );

        } catch( JSONException e )
        {
            //do nothing
        }

    }
}
