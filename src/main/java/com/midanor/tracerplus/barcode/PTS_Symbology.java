/*
 * Base settings object for one barcode symbology, holding an enabled flag, a display name and an
 * enum tag. It reads the shared "enabled" key from JSON. Subclasses set the tag and name in their
 * constructors and may override initFromJson, calling _commonPropsFromJson first and then reading
 * their own keys.
 */
package com.midanor.tracerplus.barcode;

import org.json.JSONException;
import org.json.JSONObject;

public class PTS_Symbology
{

    public static enum ePTS_Symbology
    {
        Unknown,
        AustralianPostal,
        Aztec,
        CanadianPostal,
        Chinese2of5,
        Codabar,
        Code11,
        Code128,
        Code39,
        Code93,
        CompositeAB,
        CompositeC,
        D2of5,
        DataMatrix,
        DutchPostal,
        EAN13,
        EAN8,
        GS1DataBarLimited,
        GS1DataBarLimitedExp,
        GS1DataBarLimitedLim,
        HanXin,
        I2of5,
        JapanesePostal,
        Korean3of5,
        MailMark,
        Matrix2of5,
        MicroPDF,
        MicroQR,
        MSI,
        PDF417,
        QRCode,
        Signature,
        TLC39,
        TriOptic39,
        UKPostal,
        UPCA,
        UPCE0,
        UPCE1,
        UPCEANParams,
        US4State,
        US4StateFics,
        USPlanet,
        USPostNet,
        WebCode;

        // values are numbered in declaration order; anything out of range maps to Unknown
        public static ePTS_Symbology fromInt( int value )
        {
            ePTS_Symbology[] all = values();
            // values() holds 43 entries, so fromInt(42) yields WebCode, while fromInt(43) or
            // fromInt(-1) yields Unknown instead of throwing.
            if( value < 0 || value >= all.length )
                return Unknown;
            return all[value];
        }
    }
    protected static final String JSON_ENABLED = "enabled";
    public static final String JSON_LENGTH1 = "length1",
        JSON_LENGTH2 = "length2",
        JSON_REDUNDANCY = "redundancy",
        JSON_REDUCEDQUIETZONE = "reducedquietzone",
        JSON_SECURITYLEVEL = "securitylevel";
    public boolean Enabled = true;
    public String Name;
    public ePTS_Symbology Symbology;

    public PTS_Symbology()
    {
    }

    public void initFromJson( JSONObject source )
    {
        if( source == null )
            return;

        // A JSONException from a non-boolean "enabled" value is swallowed here, so Enabled keeps
        // its previous value.
        try
        {
            _commonPropsFromJson( source );
        } catch( JSONException ex )
        {
            //don't do anything
        }

    }

    /**
     * Reads only "enabled". A missing key leaves Enabled unchanged, which is true by default. A
     * value that is not a boolean throws, and the catch below passes that exception on to the
     * caller.
     */
    protected void _commonPropsFromJson( JSONObject source ) throws JSONException
    {
        if( source == null )
            return;
        try
        {
            if( source.has( JSON_ENABLED ) )
                Enabled = source.getBoolean( JSON_ENABLED );
        } catch( JSONException ex )
        {
            throw ex;
        }
    }

}
