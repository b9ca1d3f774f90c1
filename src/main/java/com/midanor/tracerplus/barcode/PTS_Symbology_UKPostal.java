/*
 * Sets up the UK Postal symbology. Loading from JSON reads only the base common properties; a null
 * object or a JSONException leaves prior values unchanged.
 */
package com.midanor.tracerplus.barcode;

import org.json.JSONException;
import org.json.JSONObject;

public class PTS_Symbology_UKPostal extends PTS_Symbology
{	
	public PTS_Symbology_UKPostal()
	{
		super();
		Symbology = ePTS_Symbology.UKPostal;
		Name = "UK Postal";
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
