/*
 * Extends the base database field with a TracerPlus field type, a data type and an
 * include-in-submit flag, which default to text, general and true. The nested enums turn names or
 * integer codes into types; names match without regard to case, and unknown input falls back to a
 * default instead of failing. A field is built from a name, a type and a key flag, or filled from
 * JSON, either by the constructor (name and value) or by initFromJson (name, index, data type and
 * field type).
 */
package com.renvovia.pts.tracerplus.data;

import android.util.Log;

import com.renvovia.pts.data.PTS_DBField;

import org.json.JSONException;
import org.json.JSONObject;

public class PTS_TPDBField extends PTS_DBField
{
	static final String STR_LOG_TAG = "PTS_TPDBField";
	
	//TP field types
	static final int TP_FIELDTYPE_TEXT =		0;
	static final int TP_FIELDTYPE_DROPDOWN =	1;
	static final int TP_FIELDTYPE_CHECKBOX =	2;
	static final int TP_FIELDTYPE_VARIABLE =	3;
	static final int TP_FIELDTYPE_SIGNATURE =	4;
	/**
	 * Codes 5 and 6 are unused, so calculated and image are 7 and 8 here but 5 and 6 in fromInt:
	 * toTPInt(ftImage) gives 8, yet fromInt(8) gives ftText.
	 */
	static final int TP_FIELDTYPE_CALCULATED =	7;
	static final int TP_FIELDTYPE_IMAGE =		8;
	
	//TRACER Plus form field type.
	public enum eTPDBFieldType
	{
		ftText,
		ftDropDown,
		ftCheckbox,
		ftVariable,
		ftSignature,
		ftCalculated,
		ftImage;
		
		public static eTPDBFieldType fromString( String sFieldType )
		{
			eTPDBFieldType eType = ftText;
			
			try
			{
				// A name that matches no branch keeps ftText, and a null name throws inside the
				// try and is swallowed, so it also yields ftText.
				if( sFieldType.equalsIgnoreCase("Text") )
					eType = ftText;
				else if( sFieldType.equalsIgnoreCase("DropDown") )
					eType = ftDropDown;
				else if( sFieldType.equalsIgnoreCase("CheckBox") )
					eType = ftCheckbox;
				else if( sFieldType.equalsIgnoreCase("Variable") )
					eType = ftVariable;
				else if( sFieldType.equalsIgnoreCase("Signature") )
					eType = ftSignature;
				else if( sFieldType.equalsIgnoreCase("Calculated") )
					eType = ftCalculated;
				else if( sFieldType.equalsIgnoreCase("Image") )
					eType = ftImage;
			}
			catch(Exception etpe)		
			{}//ignore
				
			return eType;
		}
		
		//maps by enum position, not by the TP_FIELDTYPE_* values
		public static eTPDBFieldType fromInt( int nFieldType )
		{
			eTPDBFieldType eType = ftText;
			
			switch( nFieldType )
			{
				case 0:	eType = ftText; break;
				case 1:	eType = ftDropDown; break;
				case 2:	eType = ftCheckbox; break;
				case 3:	eType = ftVariable; break;
				case 4:	eType = ftSignature; break;
				case 5:	eType = ftCalculated; break;
				case 6:	eType = ftImage; break;
				
				// Any code outside 0 to 6, negatives included, becomes ftText.
				default: eType =  ftText;
			}
			
			return eType;
		}
		
		public static int toTPInt( eTPDBFieldType type )
		{
			int nFieldType = 0;
			
			try
			{
				// A null type matches no branch and returns 0, the same code as text.
				if( type == ftText )
					nFieldType = TP_FIELDTYPE_TEXT;
				else if( type == ftDropDown )
					nFieldType = TP_FIELDTYPE_DROPDOWN;
				else if( type == ftCheckbox )
					nFieldType = TP_FIELDTYPE_CHECKBOX;
				else if( type == ftVariable )
					nFieldType = TP_FIELDTYPE_VARIABLE;
				else if( type == ftSignature )
					nFieldType = TP_FIELDTYPE_SIGNATURE;
				else if( type == ftCalculated )
					nFieldType = TP_FIELDTYPE_CALCULATED;
				else if( type == ftImage )
					nFieldType = TP_FIELDTYPE_IMAGE;
			}
			catch( Exception e )
			{}//ignore
				
			return nFieldType;
		}
	}	
	private eTPDBFieldType m_eFieldType = eTPDBFieldType.ftText;
	
	//TRACER Plus form data type.
	public enum eTPDBDataType
	{
		dtGeneral,
		dtNumeric,
		dtDateTime;
		
		public static eTPDBDataType fromString( String sDataType )
		{
			eTPDBDataType eDataType = dtGeneral;
			
			try
			{
				// Only General and Number are matched by name, so any other string, such as Date
				// or a typo, becomes dtDateTime; a null string throws, is caught, and leaves
				// dtGeneral.
				if( sDataType.equalsIgnoreCase("General") )
					eDataType = dtGeneral;
				else if( sDataType.equalsIgnoreCase("Number") )
					eDataType = dtNumeric;
				else
					eDataType = dtDateTime;
			}
			catch(Exception etpe)		
			{}//ignore
			
			return eDataType;
		}
		
		public static eTPDBDataType fromInt( int nDataType )
		{
			eTPDBDataType eType = dtGeneral;
			
			switch( nDataType )
			{
				case 0: eType = dtGeneral; break;
				case 1: eType = dtNumeric; break;
				case 2: eType = dtDateTime; break;
				
				// Codes outside 0 to 2 fall back to dtGeneral.
				default: eType =  dtGeneral;
			}
			
			return eType;
		}
	}	
	private eTPDBDataType m_eDataType = eTPDBDataType.dtGeneral;
	
	//does the field get included in the initial submit item
	private boolean m_bIncludeInSubmit = true;
	
	//constructor
	public PTS_TPDBField()
	{
	}
	
	public PTS_TPDBField( JSONObject jsonObj )
	{
		if( jsonObj == null )
			return;
	
		try
		{
			// Both keys are required, and getString throws if either is missing. Because the name
			// is set first, a missing value still leaves the name applied. The stack trace is
			// printed and the type fields keep their defaults.
			setName( jsonObj.getString("name") );
			setValue( jsonObj.getString("value") );
		}
		catch( JSONException join_e )
	    {
			join_e.printStackTrace();
	    }
	}
	
	//constructor
	public PTS_TPDBField( String sName, eTPDBFieldType eFieldType, Boolean bIsPrimaryKey )
	{
		setName( sName );
		setTPFieldType( eFieldType );
		// This sets the base class data type; the TracerPlus data type in m_eDataType stays at its
		// dtGeneral default.
		setDataType( eDBDataType.dtGeneral );
		setPrimaryKey( bIsPrimaryKey);
	}
	
	//accessors
	public void setTPFieldType( eTPDBFieldType eType )
	{ m_eFieldType = eType; }
	/**
	 * Goes through fromString, so an unrecognised name sets ftText instead of keeping the current
	 * type.
	 */
	public void setTPFieldTypeByString( String sType )
	{ setTPFieldType( eTPDBFieldType.fromString(sType) ); }
	public eTPDBFieldType getTPFieldType()
	{ return m_eFieldType; }
	
	public void setTPDataType( int nDataType )
	{ m_eDataType = eTPDBDataType.fromInt(nDataType); }
	public void setTPDataType( String sType )
	{ m_eDataType = eTPDBDataType.fromString(sType); }
	public void setTPDataType( eTPDBDataType eType )
	{ m_eDataType = eType; }	
	public eTPDBDataType getTPDataType()
	{ return m_eDataType; }
	
	public void setIncludeInSubmit( boolean bIncludeInSubmit )
	{ m_bIncludeInSubmit = bIncludeInSubmit; }
	public boolean getIncludeInSubmit()
	{ return m_bIncludeInSubmit; }
	
	/*****************************************
	 *  TracerPlus HTML5 Field Attributes
	 *****************************************/
	public static String STR_JSON_PROP_NAME = "name";
	public static String STR_JSON_PROP_INDEX = "index";
	public static String STR_JSON_PROP_DATATYPE = "datatype";
	public static String STR_JSON_PROP_FIELDTYPE = "fieldtype";
		
	public void initFromJson( JSONObject jsonObj )
	{
		if( jsonObj == null )
			return;

		try
		{			
			// Each key is optional, and an absent one leaves the current value. Keys are applied
			// in this order, so if one read throws (for example an index that is not a number),
			// earlier keys stay set, later ones are skipped, and the error is only logged.
			if( jsonObj.has(STR_JSON_PROP_NAME) )
				setName( jsonObj.getString(STR_JSON_PROP_NAME) );
			if( jsonObj.has(STR_JSON_PROP_INDEX) )
				setFieldIndex( jsonObj.getInt(STR_JSON_PROP_INDEX) );
			if( jsonObj.has(STR_JSON_PROP_DATATYPE) )
				setTPDataType( jsonObj.getString(STR_JSON_PROP_DATATYPE) );
			if( jsonObj.has(STR_JSON_PROP_FIELDTYPE) )
				setTPFieldTypeByString( jsonObj.getString(STR_JSON_PROP_FIELDTYPE) );
		}
		catch( Exception gen_e )
	    {
			Log.d( STR_LOG_TAG, "initFromJson: Exception: " + gen_e.getMessage() );
	    }	
	}//initFromJson()
	
	/**
	 * Get the TracerPlus name of the current field type.
	 * @return field type name, or an empty string if it has none
	 */
	private String _getTPDBFieldTypeAsString()
	{
		String sType = "";
		
		try
		{
			// ftVariable has no case, so it returns an empty string; a null field type throws in
			// the switch, is logged, and also returns empty. The name Checkbox differs in case
			// from the CheckBox that fromString tests, but the case-insensitive match still reads
			// it back.
			switch( m_eFieldType )
			{
				case ftText:		sType = "Text"; break;
				case ftDropDown:	sType = "DropDown"; break;
				case ftCheckbox:	sType = "Checkbox"; break;
				case ftCalculated:	sType = "Calculated"; break;
				case ftSignature:	sType = "Signature"; break;
				case ftImage:		sType = "Image"; break;				
			}
		}
		catch( Exception gen_e )
	    {
			Log.d( STR_LOG_TAG, "_getTPDBFieldTypeAsString: Exception: " + gen_e.getMessage() );
	    }
		
		return sType;
	}//_getTPDBFieldTypeAsString()
}
