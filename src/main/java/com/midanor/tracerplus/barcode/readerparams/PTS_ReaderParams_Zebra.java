/*
 * Holds Zebra scanner reader settings, with defaults set in the constructor, which also tags the
 * reader type as Zebra. initFromJson overrides only the keys present in the JSON, routing each
 * through a setter. The int setter overloads turn integer codes into the base class's enums via
 * their fromInt, so the JSON stores these enums as numbers.
 */
package com.midanor.tracerplus.barcode.readerparams;

import org.json.JSONException;
import org.json.JSONObject;

public class PTS_ReaderParams_Zebra extends PTS_ReaderParams
{
	protected boolean m_bEmdkEnabled;
	protected PTS_ReaderParams.ePTS_AimType m_eAimType;
	protected int m_nAimTimer;
	protected PTS_ReaderParams.ePTS_Picklist m_ePicklist;
	protected int m_nDiffSymTimeout;
	protected int m_nSameSymTimeout;
	protected int m_nReadDelay;
	protected PTS_ReaderParams.ePTS_Inverse1DMode m_eInverse1DMode;
	

	/**
	 * JSON key names read by initFromJson; each one feeds a single field through its setter.
	 */
	public static String JSON_PROP_READERPARAMS_EMDKENABLED = "emdkenabled";
	public static String JSON_PROP_READERPARAMS_AIMTYPE = "aimtype";
	public static String JSON_PROP_READERPARAMS_AIMTIMER = "aimtimer";
	public static String JSON_PROP_READERPARAMS_PICKLIST = "picklist";
	public static String JSON_PROP_READERPARAMS_DIFFSYMTIMEOUT = "diffsymtimeout";
	public static String JSON_PROP_READERPARAMS_SAMESYMTIMEOUT = "samesymtimeout";
	public static String JSON_PROP_READERPARAMS_READDELAY = "readdelay";
	public static String JSON_PROP_READERPARAMS_INVERSE1DMODE = "inverse1dmode";
	
	/**
	 * Defaults applied by the constructor. The rescan value seeds both the same-symbol and the
	 * different-symbol timeout.
	 */
	public static int INT_DEFAULT_SYMBOL_AIMTIMER = 500;
	public static int INT_DEFAULT_SYMBOL_RESCAN_TIMEOUT = 500;
	public static int INT_DEFAULT_SYMBOL_READDELAY = 100;

	
	public PTS_ReaderParams_Zebra()
	{
		super();
		
		m_bEmdkEnabled = true;
		m_eAimType = ePTS_AimType.Trigger;
		m_nAimTimer = INT_DEFAULT_SYMBOL_AIMTIMER;
		m_nDiffSymTimeout =  INT_DEFAULT_SYMBOL_RESCAN_TIMEOUT;
		m_nSameSymTimeout =  INT_DEFAULT_SYMBOL_RESCAN_TIMEOUT;
		m_nReadDelay = INT_DEFAULT_SYMBOL_READDELAY;
		m_ePicklist = ePTS_Picklist.Disabled;
		m_eInverse1DMode = ePTS_Inverse1DMode.Disabled;
		
		// Set after super(), so this value replaces whatever the base constructor assigned.
		BarcodeReaderType = ePTS_BarcodeScannerType.Zebra;
	}
	
	
	public boolean getEmdkEnabled()
	{
		return m_bEmdkEnabled;
	}
	
	public ePTS_AimType getAimType()
	{
		return m_eAimType;
	}
	
	public int getAimTimer()
	{
		return m_nAimTimer;
	}
	
	public ePTS_Picklist getPicklistType()
	{
		return m_ePicklist;
	}
	
	public ePTS_Inverse1DMode getInverse1DMode()
	{
		return m_eInverse1DMode;
	}
	
	public int getDiffSymbolTimeout()
	{
		return m_nDiffSymTimeout;
	}
	
	public int getSameSymbolTimeout()
	{
		return m_nSameSymTimeout;
	}
	
	public int getReadDelay()
	{
		return m_nReadDelay;
	}
	
	
	/**
	 * Unlike the symbology loaders, this reads no base common properties. A null object leaves
	 * every current value in place.
	 */
	public void initFromJson( JSONObject obj )
	{
		if( obj == null )
			return;
		
		try
		{
			// Keys are read in this order, and the first JSONException (for example "aimtimer":
			// "fast") abandons the rest. Earlier settings stick and later ones keep their previous
			// values.
			if( obj.has( JSON_PROP_READERPARAMS_EMDKENABLED ) )
				setEmdkEnabled( obj.getBoolean( JSON_PROP_READERPARAMS_EMDKENABLED ) );
			
			if( obj.has( JSON_PROP_READERPARAMS_AIMTYPE ) )
				setAimType( obj.getInt( JSON_PROP_READERPARAMS_AIMTYPE ) );

			if( obj.has( JSON_PROP_READERPARAMS_AIMTIMER ) )
				setAimTimer( obj.getInt( JSON_PROP_READERPARAMS_AIMTIMER ) );
			
			if( obj.has( JSON_PROP_READERPARAMS_PICKLIST ) )
				setPicklist( obj.getInt( JSON_PROP_READERPARAMS_PICKLIST ) );
			
			if( obj.has( JSON_PROP_READERPARAMS_DIFFSYMTIMEOUT ) )
				setDiffSymTimeout( obj.getInt( JSON_PROP_READERPARAMS_DIFFSYMTIMEOUT ) );
			
			if( obj.has( JSON_PROP_READERPARAMS_SAMESYMTIMEOUT ) )
				setSameSymTimeout( obj.getInt( JSON_PROP_READERPARAMS_SAMESYMTIMEOUT ) );
			
			if( obj.has( JSON_PROP_READERPARAMS_READDELAY ) )
				setReadDelay( obj.getInt( JSON_PROP_READERPARAMS_READDELAY ) );
			
			if( obj.has( JSON_PROP_READERPARAMS_INVERSE1DMODE ) )
				setInverse1DMode( obj.getInt( JSON_PROP_READERPARAMS_INVERSE1DMODE ) );
		}
		catch( JSONException ex )
		{
		}
	}
	
	
	public void setEmdkEnabled( boolean val )
	{
		m_bEmdkEnabled = val;
	}
	
	public void setAimType( ePTS_AimType val )
	{
		m_eAimType = val;
	}
	
	/**
	 * Integer overload used by initFromJson. Which enum value a code yields is decided by
	 * ePTS_AimType.fromInt.
	 */
	public void setAimType( int val )
	{
		setAimType( ePTS_AimType.fromInt( val ) );
	}
	
	public void setAimTimer( int val )
	{
		m_nAimTimer = val;
	}
	
	public void setPicklist( ePTS_Picklist val )
	{
		m_ePicklist = val;
	}
	
	/**
	 * Integer overload used by initFromJson; the code is converted through ePTS_Picklist.fromInt.
	 */
	public void setPicklist( int val )
	{
		setPicklist( ePTS_Picklist.fromInt( val ) );
	}
	
	/**
	 * Stored as given with no range check, as are the other int setters here.
	 */
	public void setDiffSymTimeout( int val )
	{
		m_nDiffSymTimeout = val;
	}
	
	public void setSameSymTimeout( int val )
	{
		m_nSameSymTimeout = val;
	}
	
	public void setReadDelay( int val )
	{
		m_nReadDelay = val;
	}
	
	public void setInverse1DMode( ePTS_Inverse1DMode val )
	{
		m_eInverse1DMode = val;
	}
	
	/**
	 * Integer overload used by initFromJson; the code is converted through
	 * ePTS_Inverse1DMode.fromInt.
	 */
	public void setInverse1DMode( int val )
	{
		setInverse1DMode( ePTS_Inverse1DMode.fromInt( val ) );
	}
}
