/*
 * Code 11 settings: a length range that defaults to 1 through 24, plus redundancy and check-digit
 * reporting flags, each overridable from JSON.
 */
package com.midanor.tracerplus.barcode;

import org.json.JSONException;
import org.json.JSONObject;

public class PTS_Symbology_Code11 extends PTS_Symbology
{
    private static final String JSON_RPTCHECKDIGIT = "reportcheckdigit";
    
    public int Length1, Length2;
    public boolean Redundancy, ReportCheckDigit;

    public PTS_Symbology_Code11()
    {
        this.Symbology = PTS_Symbology.ePTS_Symbology.Code11;
        this.Name = "Code 11";
        this.Length1 = 1;
        this.Length2 = 24;
        this.Redundancy = false;
        this.ReportCheckDigit = false;
    }

    @Override
    public void initFromJson( JSONObject source )
    {
        if( source == null )
            return;
        // One try covers every read, so values already assigned stay when a later key fails. For
        // example, {"length1":2,"length2":"abc"} sets Length1 to 2, then getInt throws and Length2
        // keeps 24. Missing keys leave the constructor defaults.
        try
        {
            _commonPropsFromJson( source );
            if( source.has( JSON_RPTCHECKDIGIT ) )
                this.ReportCheckDigit = source.getBoolean( JSON_RPTCHECKDIGIT );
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
