/*
 * Configures the QR Code symbology. initFromJson does nothing for null and otherwise loads just
 * the shared base properties via _commonPropsFromJson.
 */
package com.midanor.tracerplus.barcode;

import org.json.JSONException;
import org.json.JSONObject;

public class PTS_Symbology_QrCode extends PTS_Symbology
{
	public PTS_Symbology_QrCode()
	{
		super();
		Symbology = ePTS_Symbology.QRCode;
		Name = "QR Code";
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
