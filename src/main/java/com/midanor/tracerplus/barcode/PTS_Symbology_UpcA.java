/*
 * Holds UPC-A settings: whether to report the check digit (default true) and which preamble to use
 * (default SysChar). Both can be overridden from JSON after the base properties are read.
 */
package com.midanor.tracerplus.barcode;

import org.json.JSONException;
import org.json.JSONObject;

public class PTS_Symbology_UpcA extends PTS_Symbology
{
	private static final String JSON_RPTCHECKDIGIT	= "reportcheckdigit";
	private static final String JSON_PREAMBLE		= "preamble";
	
	public enum ePTS_UpcA_Premable
	{
		None,
		SysChar,
		CountryAndSysChar;
		
		/**
		 * Maps 0, 1 and 2 to None, SysChar and CountryAndSysChar. Any other value, such as 7 or
		 * -1, falls back to SysChar.
		 */
		public static ePTS_UpcA_Premable fromInt( int val )
		{
			ePTS_UpcA_Premable ret = SysChar;
			
			switch( val )
			{
			case 0:
				ret = None;
				break;
				
			case 1:
				ret = SysChar;
				break;
				
			case 2:
				ret = CountryAndSysChar;
				break;
			}
			
			return ret;
		}
	}
	
	
	public boolean ReportCheckDigit;
	public ePTS_UpcA_Premable Preamble;

	
	public PTS_Symbology_UpcA()
	{
		super();
		
		Symbology = ePTS_Symbology.UPCA;
		Name = "UPC A";
		
		ReportCheckDigit = true;
		Preamble = ePTS_UpcA_Premable.SysChar;
	}
	
	public void initFromJson( JSONObject obj )
	{
		if( obj == null )
			return;
		
		try
		{
			// Base properties are read first. A JSONException here or at either key below ends
			// reading, so later keys keep their defaults.
			_commonPropsFromJson( obj );
			
			if( obj.has( JSON_RPTCHECKDIGIT ) )
				ReportCheckDigit = obj.getBoolean( JSON_RPTCHECKDIGIT );
			
			if( obj.has( JSON_PREAMBLE ) )
				Preamble = ePTS_UpcA_Premable.fromInt( obj.getInt( JSON_PREAMBLE ) );
		}
		catch( JSONException ex )
		{
		}
	}
}
