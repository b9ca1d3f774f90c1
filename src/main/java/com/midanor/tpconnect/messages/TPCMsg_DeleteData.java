/*
 * Reads an incoming delete-data request from XML into a table type, a session index, a drop-down
 * field index, a filter combination type and a list of filter fields. processMsg walks the base
 * class's pull parser once. Filter values come from element attributes. Table type, session index
 * and drop-down index come from element text, found by remembering the last non-wrapper start tag
 * in sTag. Each filter's name depends on the table type read so far, so a table-type element that
 * appears after the filter fields does not change names already built.
 */
package com.midanor.tpconnect.messages;

import android.util.Log;

import com.renvovia.pts.data.PTS_DBFilterField;
import com.renvovia.pts.tracerplus.data.PTS_TPDB;

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public class TPCMsg_DeleteData extends TPCMsg_Base {

	// Log Tag
	protected static String STR_LOG_TAG = "TPCMsg_DeleteData";
	//	======== Private Members for this class ========
    private TPCMsg_Base.eTPC_TPDataTableType m_eTPDataTableType = TPCMsg_Base.eTPC_TPDataTableType.edtSession;
	/**
	 * Stays -1 when the session-index element is absent, and is set back to -1 when its text is
	 * not an integer.
	 */
	private int m_nSessionIndex = -1;
	/**
	 * Follows the same rule as the session index: -1 when absent or not numeric.
	 */
	private int m_nDDFieldIndex = -1;
    private PTS_DBFilterField.eFilterType m_eDataFilterType = PTS_DBFilterField.eFilterType.eftAnd;
	/**
	 * Stays null until getDataFilters is first called.
	 */
	private Vector<PTS_DBFilterField> m_aDataFilters = null;
	
	public TPCMsg_DeleteData()
	{
		_setMsgType(TPCMsg_Base.eTPC_MsgType.eData);
		_setMsgID(TPCMsg_Base.eTPC_MsgID.eDeleteData);
	}


	/**
	 * Converts a wire integer through fromInt, the same conversion processMsg uses for the
	 * table-type element text.
	 */
	public void setTPDataTableType(int eTPC_TPDataTableType) {
		m_eTPDataTableType = TPCMsg_Base.eTPC_TPDataTableType.fromInt(eTPC_TPDataTableType);
    }


	public void setTPDataTableType(TPCMsg_Base.eTPC_TPDataTableType eTPC_TPDataTableType) {
		m_eTPDataTableType = eTPC_TPDataTableType;
    }

    public TPCMsg_Base.eTPC_TPDataTableType getTPDataTableType() {
        return m_eTPDataTableType;
    }



	public void setSessionIndex (int nSessionIndex) {
		m_nSessionIndex = nSessionIndex;
	}
	
	public int getSessionIndex () {
		return m_nSessionIndex;
	}
	
	
	public void setDropDownIndex (int nDropDownIndex) {
		m_nDDFieldIndex = nDropDownIndex;
	}
	
	public int getDropDownIndex () {
		return m_nDDFieldIndex;
	}


    /**
     * Accepts the raw filter-type attribute of the filter-fields element and converts it with
     * fromString.
     */
    public void setDataFilterType(String sDataFilterType) {
        setDataFilterType(PTS_DBFilterField.eFilterType.fromString(sDataFilterType));
    }


    public void setDataFilterType(int eDataFilterType) {
        setDataFilterType(PTS_DBFilterField.eFilterType.fromInt(eDataFilterType));
    }


    public void setDataFilterType(PTS_DBFilterField.eFilterType eDataFilterType)
    {
        m_eDataFilterType = eDataFilterType;
    }


    public  PTS_DBFilterField.eFilterType getDataFilterType()
    {
        return m_eDataFilterType;
    }


	/**
	 * Creates the vector on first use, so callers never receive null. The returned vector is the
	 * one stored in the message, so adding to it changes this message's filters.
	 */
	public Vector<PTS_DBFilterField> getDataFilters() {
		if (m_aDataFilters == null)
			m_aDataFilters = new Vector<PTS_DBFilterField>();

		return m_aDataFilters;
	}

	
	// *******************
	// ** Message Methods **
	// *******************
	public Boolean processMsg() {

        // Stays false unless the loop reaches END_DOCUMENT without an exception.
        Boolean bResult = Boolean.valueOf(false);

		try {
	        XmlPullParser xmlParser = _getPullParserForMsg();
			int event = xmlParser.getEventType();
			String sTag = "";
			
			while (event != XmlPullParser.END_DOCUMENT) {
		         switch (event)
	             {
		             case XmlPullParser.START_TAG:
		                  { 
		                	  String sEle = xmlParser.getName();
		                	  // The msg, msgdata and options wrapper elements are skipped and
		                	  // leave sTag unchanged, so text inside them is not matched against a
		                	  // field element.
		                	  if (	sEle.equalsIgnoreCase(TPCMsg_Base.TPC_XML_ELE_MSG) == false && 
		                			sEle.equalsIgnoreCase(TPCMsg_Base.TPC_XML_ELE_MSGDATA) == false &&
		                			sEle.equalsIgnoreCase(TPCMsg_Base.TPC_XML_ELE_OPTIONS) == false)
		                	  {
		                		  if (sEle.equalsIgnoreCase(TPCMsg_DataRequest.TPC_XML_ELE_FILTERFIELDS)) {
					                  
        	                	      // A single attribute on the filter-fields container sets how
        	                	      // all following filters are combined.
        	                	      setDataFilterType(xmlParser.getAttributeValue(null, TPC_XML_ATTRIB_FILTERTYPE));

                    				} else if (sEle.equalsIgnoreCase(TPCMsg_DataRequest.TPC_XML_ELE_FILTERFIELD)) {
                   					  
            	                		// One filter object is built for each filter-field
            	                		// element. It is added only if every step in the try block
            	                		// succeeds.
            	                		PTS_DBFilterField oDBField = new PTS_DBFilterField();
            	                		try {
                	                		// A missing or non-numeric index attribute makes
                	                		// parseInt throw, and then the filter is dropped.
                	                		oDBField.setFieldIndex(Integer.parseInt(xmlParser.getAttributeValue(null, TPC_XML_ATTRIB_FILTERINDEX)));

                                            // Session tables name fields by a 1-based suffix:
                                            // filter index 0 gives the prefix followed by "1", and
                                            // index 2 gives the prefix followed by "3". Other
                                            // table types take the column name attribute as given.
                                            if (getTPDataTableType() == eTPC_TPDataTableType.edtSession)
                                                oDBField.setName(PTS_TPDB.STR_FIELDNAME_SESSIONDATAFIELDPREFIX + Integer.toString(oDBField.getFieldIndex() + 1));
                                            else
                                                oDBField.setName(xmlParser.getAttributeValue(null, TPC_XML_ATTRIB_FILTERCOLNAME));

                	                		oDBField.setFilterOperator(xmlParser.getAttributeValue(null, TPC_XML_ATTRIB_COMPAREOPERATOR));
            	                			oDBField.setValue(xmlParser.getAttributeValue(null, TPC_XML_ATTRIB_FILTERVALUE));
            	                			oDBField.setDataType(xmlParser.getAttributeValue(null, TPC_XML_ATTRIB_FILTERVALUETYPE));

            	                			getDataFilters().add(oDBField);
            	                		} catch (Exception ex) {
            	                			// Only the local object is marked, and it is never
            	                			// added, so a bad filter field is silently skipped
            	                			// while parsing continues.
            	                			oDBField.setFieldIndex(-1);
                	                	}
									} else {
		                		    	//  If nothing else, then we store the tag we're on.
				                		sTag = xmlParser.getName();
			                	  }
		                	  }
		                  }
		                  break;
		             case XmlPullParser.END_TAG:
		                  // Clearing on every end tag means text after a field's end tag, such as
		                  // whitespace before the next element, matches nothing.
		                  sTag = "";
		                  break;
		             case XmlPullParser.TEXT:
		                { 
         	        		// sTag holds the last non-wrapper element begun and is cleared at its
         	        		// end tag, so whitespace between elements is not read as a value.
         	        		if (sTag.equalsIgnoreCase(TPCMsg_DataRequest.TPC_XML_ELE_DATATABLETYPE)) {
									try {
                                        // Text that is not an integer falls back to the session
                                        // table type, the same as the field's default.
                                        setTPDataTableType(Integer.parseInt(xmlParser.getText()));
									} catch (Exception ex) {
                                        setTPDataTableType(TPCMsg_Base.eTPC_TPDataTableType.edtSession);
                                    }
									
                            } else if (sTag.equalsIgnoreCase(TPCMsg_DataRequest.TPC_XML_ELE_SESSIONINDEX)) {
									try {
										setSessionIndex(Integer.parseInt(xmlParser.getText()));
									} catch (Exception ex) {
										setSessionIndex(-1);
									}
							} else if (sTag.equalsIgnoreCase(TPCMsg_DataRequest.TPC_XML_ELE_DDFIELDINDEX)) {
									try {
										setDropDownIndex(Integer.parseInt(xmlParser.getText()));
									} catch (Exception ex) {
										setDropDownIndex(-1);
									}
						    }

		                }
		                break;
		            }
                
		         	// Get the next event
                	event = xmlParser.next();
			
			}
			
            // Fields set before a later parser exception keep their values even though false is
            // returned.
            bResult = Boolean.valueOf(true);

		} catch (Exception ex) {
			
            bResult = Boolean.valueOf(false);
            Log.d(STR_LOG_TAG, "processMsg: Exception: " + ex.getMessage());

		}

		return bResult;
		
	}
	
}
