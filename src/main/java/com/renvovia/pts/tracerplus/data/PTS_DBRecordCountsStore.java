/*
 * Holds three values that callers set and read back: a session index, a grid ID and a last record
 * count. Both ints start at -1 and the grid ID starts empty until set.
 */
package com.renvovia.pts.tracerplus.data;

public class PTS_DBRecordCountsStore
{	
	static final String 	STR_LOG_TAG = "PTS_DBRecordCountsStore";
	
	//member variables
	private int m_nSessionIndex = -1;
	private String m_sGridID = "";
	private int m_nLastRecordCount = -1;
	
	//constructor
	public PTS_DBRecordCountsStore()
	{}

	//**********************
    //** Accessors
	
    public void setSessionIndex( int nIndex )
    { m_nSessionIndex = nIndex; }
    public int getSessionIndex()
    { return m_nSessionIndex; }
    
    public void setGridID( String sGridID )
    { m_sGridID = sGridID; }
    public String getGridID()
    { return m_sGridID; }
    
    /**
     * The parameter is named as an index, but it is stored unchanged as the last record count.
     */
    public void setLastRecordCount( int nIndex )
    { m_nLastRecordCount = nIndex; }
    public int getLastRecordCount()
    { return m_nLastRecordCount; }
}
