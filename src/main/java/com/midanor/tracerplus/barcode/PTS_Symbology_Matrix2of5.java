/*
 * Sets up the Matrix2of5 symbology. initFromJson skips a null object and otherwise reads only the
 * base properties, stopping quietly on a JSONException.
 */
package com.midanor.tracerplus.barcode;

import org.json.JSONException;
import org.json.JSONObject;

public class PTS_Symbology_Matrix2of5 extends PTS_Symbology
{
	public PTS_Symbology_Matrix2of5()
	{
		super();
		Symbology = ePTS_Symbology.Matrix2of5;
		Name = "Matrix2of5";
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
