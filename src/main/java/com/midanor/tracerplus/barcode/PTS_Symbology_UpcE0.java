/*
 * Holds UPC-E0 settings for conversion to UPC-A and check-digit reporting, both off by default.
 * initFromJson reads the base properties, then each of the two keys that is present.
 */
package com.midanor.tracerplus.barcode;

import org.json.JSONException;
import org.json.JSONObject;

public class PTS_Symbology_UpcE0 extends PTS_Symbology
{
	private static final String JSON_RPTCHECKDIGIT	= "reportcheckdigit";
	private static final String JSON_CONVERTTOUPCA	= "converttoupca";
	
	public boolean ConvertToUpcA;
	public boolean ReportCheckDigit;
	
	
	public PTS_Symbology_UpcE0()
	{
		super();
		
		Symbology = ePTS_Symbology.UPCE0;
		Name = "UPC E0";
		
		ConvertToUpcA = false;
		ReportCheckDigit = false;
	}
	
	public void initFromJson( JSONObject obj )
	{
		if( obj == null )
			return;

		try
		{
			// If a key holds a non-boolean, getBoolean throws and the rest is skipped. Earlier
			// assignments stay and later fields keep their defaults.
			_commonPropsFromJson( obj );
			
			if( obj.has( JSON_CONVERTTOUPCA ) )
				ConvertToUpcA = obj.getBoolean( JSON_CONVERTTOUPCA );
			
			if( obj.has( JSON_RPTCHECKDIGIT ) )
				ReportCheckDigit = obj.getBoolean( JSON_RPTCHECKDIGIT );
		}
		catch( JSONException ex )
		{
		}
	}
}
