/*
 * Sets up the US Planet symbology. initFromJson returns early on null and otherwise reads only the
 * common base properties, ignoring JSONException.
 */
package com.midanor.tracerplus.barcode;

import org.json.JSONException;
import org.json.JSONObject;

public class PTS_Symbology_USPlanet extends PTS_Symbology
{
	public PTS_Symbology_USPlanet()
	{
		super();
		Symbology = ePTS_Symbology.USPlanet;
		Name = "US Planet";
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
