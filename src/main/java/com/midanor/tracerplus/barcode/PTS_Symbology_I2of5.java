/*
 * I2of5 settings: boolean flags for redundancy, reduced quiet zone, check-digit reporting,
 * Febraban and EAN-13 conversion, plus integer CheckDigit and SecurityLevel values and a length
 * pair. The constructor sets these flags to false and CheckDigit and SecurityLevel to 0, while
 * Length1 and Length2 keep their implicit 0.
 */
package com.midanor.tracerplus.barcode;

import org.json.JSONException;
import org.json.JSONObject;

public class PTS_Symbology_I2of5 extends PTS_Symbology
{
    /**
     * Here "reducedquietzone" is read as a boolean, so a numeric value under that key throws,
     * unlike the Code 128 class, which reads it as an int.
     */
    private static final String JSON_CONVERTTOEAN13 = "converttoean13", 
        JSON_CHECKDIGIT = "checkdigit",
        JSON_REPORTCHECKDIGIT = "reportcheckdigit",
        JSON_REDQUIETZONE = "reducedquietzone",
        JSON_FEBRABAN = "febraban", 
        JSON_SECLEVEL = "securitylevel";
    
    public boolean ConvertToEan13;
    public boolean ReportCheckDigit;
    public int CheckDigit;
    public int SecurityLevel;
    public boolean Redundancy, ReducedQuietZone;
    public int Length1,  Length2;
    public boolean Febraban;

    public PTS_Symbology_I2of5()
    {
        this.Symbology = PTS_Symbology.ePTS_Symbology.I2of5;
        this.Name = "I2of5";
        this.ReportCheckDigit = false;
        this.CheckDigit = 0;
        this.SecurityLevel = 0;
        this.ConvertToEan13 = false;
        this.Redundancy = false;
        this.ReducedQuietZone = false;
        this.Febraban = false;
        this.ConvertToEan13 = false;
    }

    @Override
    public void initFromJson( JSONObject json )
    {
        if( json == null )
            return;
        
        // The reads happen in a fixed order inside one try: enabled, redundancy, reducedquietzone,
        // length1, length2, reportcheckdigit, securitylevel, checkdigit, febraban, converttoean13.
        // Any type mismatch ends the method, so {"checkdigit":"two","febraban":true} leaves
        // CheckDigit at 0 and Febraban false.
        try
        {
            _commonPropsFromJson(json);
            if( json.has( JSON_REDUNDANCY ) )
                this.Redundancy = json.getBoolean( JSON_REDUNDANCY );
            if( json.has( JSON_REDQUIETZONE ) )
                this.ReducedQuietZone = json.getBoolean( JSON_REDQUIETZONE );
            if( json.has( JSON_LENGTH1 ) )
                this.Length1 = json.getInt( JSON_LENGTH1 );
            if( json.has( JSON_LENGTH2 ) )
                this.Length2 = json.getInt( JSON_LENGTH2 );
            if( json.has( JSON_REPORTCHECKDIGIT ) )
                this.ReportCheckDigit = json.getBoolean( JSON_REPORTCHECKDIGIT );
            if( json.has( JSON_SECLEVEL ) )
                this.SecurityLevel = json.getInt( JSON_SECLEVEL );
            if( json.has( JSON_CHECKDIGIT ) )
                this.CheckDigit = json.getInt( JSON_CHECKDIGIT );
            if( json.has( JSON_FEBRABAN ) )
                this.Febraban = json.getBoolean( JSON_FEBRABAN );
            if( json.has( JSON_CONVERTTOEAN13 ) )
                this.ConvertToEan13 = json.getBoolean( JSON_CONVERTTOEAN13 );

        } catch( JSONException ex )
        {
            //do nothing
        }

    }
}
