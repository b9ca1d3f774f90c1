/*
 * Holds the report's variables in insertion order, with the list created on the first add, and
 * offers lookup by name and resets by section. resetVarsForSection restores the initial value of
 * each variable whose reset-on state equals the given section.
 */
package com.renvovia.pts.tracerplus.reporting;

import android.util.Log;

import java.util.Vector;

import org.apache.cordova.CordovaInterface;

public class PTS_VariableMgr
{
    static final String STR_LOG_TAG  = "PTS_VariableMgr";

    // -  -  -  -  -  -  -  -  -  -  -  -

    private CordovaInterface    m_pContext = null;
    
    /**
     * Stays null until the first addVariableToList, so the lookup and reset methods check it
     * first.
     */
    private Vector<PTS_Variable> m_aVarList = null;
    
    // -  -  -  -  -  -  -  -  -  -  -  -

    public  PTS_VariableMgr(CordovaInterface pContext)
    {
        super();
        
        m_pContext = pContext;
    }

    /**
     * Returns the new variable's position, for example 2 for the third add; duplicates and null
     * are accepted as they are.
     */
    public int addVariableToList(PTS_Variable pVariable)
    {
        int nIndex = -1;
        
        if (m_aVarList == null)
            m_aVarList = new Vector<PTS_Variable>();
        
        if (m_aVarList.add(pVariable))
            nIndex = m_aVarList.size() - 1;
        
        return nIndex;
    }
    
    /**
     * The match ignores case and the first one wins, so a later variable with the same name is
     * never returned; variables with null names are skipped.
     */
    public PTS_Variable getVariableByName(String sName)
    {
        PTS_Variable pFoundVar = null;
        
        if (m_aVarList == null)
            return pFoundVar;
        
        try
        {
            int nCount = m_aVarList.size();
            for (int i=0; i<nCount; ++i)
            {
                PTS_Variable pVar = m_aVarList.get(i);
                if ((pVar != null) &&
                    (pVar.getName() != null) &&
                    (pVar.getName().equalsIgnoreCase(sName)))
                {
                    pFoundVar = pVar;
                    break;
                }
            }
        }
        catch (Exception e)
        {
            Log.d(STR_LOG_TAG, "getVariableByName: Exception: " + e.getMessage());
        }
        
        return pFoundVar;
    }

    public void resetVarsForSection(PTS_ReportFormat.eTP_FormatState eSection)
    {
        try
        {
            if (m_aVarList == null)
                return;
            
            int nCount = m_aVarList.size();
            for (int i=0; i<nCount; ++i)
            {
                PTS_Variable pVar = m_aVarList.get(i);
                if ((pVar != null) &&
                    (pVar.getResetOnSection() == eSection))
                {
                    pVar.resetVar();
                }
            }
        }
        catch (Exception e)
        {
            Log.d(STR_LOG_TAG, "resetVarsForSection: Exception: " + e.getMessage());
        }
    }
}
