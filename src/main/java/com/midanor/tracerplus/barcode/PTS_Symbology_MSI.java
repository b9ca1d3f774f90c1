/*
 * Sets up the MSI symbology. initFromJson ignores a null object and otherwise reads only the
 * base-class common properties.
 */
package com.midanor.tracerplus.barcode;

import org.json.JSONException;
import org.json.JSONObject;

public class PTS_Symbology_MSI extends PTS_Symbology
{
	public PTS_Symbology_MSI()
	{
		super();
		Symbology = ePTS_Symbology.MSI;
		Name = "MSI";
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
