/*
 * Sets up the PDF417 symbology. Its JSON loader returns on null and otherwise reads only the
 * common base properties, swallowing any JSONException.
 */
package com.midanor.tracerplus.barcode;

import org.json.JSONException;
import org.json.JSONObject;

public class PTS_Symbology_PDF417 extends PTS_Symbology
{
	public PTS_Symbology_PDF417()
	{
		super();
		Symbology = ePTS_Symbology.PDF417;
		Name = "PDF417";
	}
	
	public void initFromJson( JSONObject obj )
	{
		if( obj == null )
			return;
		
		try
		{
			_commonPropsFromJson( obj );
		}
		catch( JSONException ex )
		{
		}
	}
}
