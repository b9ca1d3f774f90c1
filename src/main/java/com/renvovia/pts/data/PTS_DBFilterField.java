/*
 * Extends the column description with what a query filter needs: a comparison operator and a flag
 * for combining with other filters. Nested enums convert filter joins and operators between
 * integer codes, readable names, SQL symbols and the padded SQL text used in a WHERE clause. The
 * JSON constructor first lets the parent read the name, value and index. It then reads an optional
 * "operator" key through the SQL-symbol parser, so a filter can be built from the same JSON shape
 * as a plain field.
 */
package com.renvovia.pts.data;

import android.util.Log;

import org.json.JSONObject;

public class PTS_DBFilterField extends PTS_DBField
{
    // Logging
    static final String STR_LOG_TAG = "PTS_DBFilterield";

    /**
     * Join type between filters. fromInt and fromString both fall back to eftAnd for unknown
     * codes, unknown words and null.
     */
    public enum eFilterType
    {
        eftAnd,
        eftOr;

        public static eFilterType fromInt( int nType )
        {
            switch( nType )
            {
                case 0:
                    return eftAnd;
                case 1:
                    return eftOr;
                default:
                    return eftAnd;
            }
        }

        public static eFilterType fromString( String sType )
        {
            try
            {
                // Matching ignores case, so "or" and "Or" both give eftOr.
                if (sType.equalsIgnoreCase("AND"))
                {
                    return eftAnd;
                }
                else if (sType.equalsIgnoreCase("OR"))
                {
                    return eftOr;
                }
                else
                {
                    return eftAnd;
                }
            }
            catch (Exception ex)
            {
                return eftAnd;
            }
        }
    }

    /**
     * Comparison applied between a field and its value. fromInt codes 0 to 7 follow declaration
     * order, so 7 is efoNotLIKE and anything outside that range is efoEqual.
     */
    public enum eFilterOperator
    {
        efoEqual,
        efoNotEqual,
        efoLIKE,
        efoGreaterThan,
        efoGreaterThanOrEqual,
        efoLessThan,
        efoLessThanOrEqual,
        efoNotLIKE;

        public static eFilterOperator fromInt( int nType )
        {
            switch( nType )
            {
                case 0:
                    return efoEqual;
                case 1:
                    return efoNotEqual;
                case 2:
                    return efoLIKE;
                case 3:
                    return efoGreaterThan;
                case 4:
                    return efoGreaterThanOrEqual;
                case 5:
                    return efoLessThan;
                case 6:
                    return efoLessThanOrEqual;
                case 7:
                    return efoNotLIKE;
                default:
                    return efoEqual;
            }
        }

        /**
         * Accepts the underscore names in any case; NOTLIKE is written without an underscore. An
         * unmatched string such as "Between" keeps the efoEqual default, and null throws inside
         * the try and also gives efoEqual.
         */
        public static eFilterOperator fromString( String sOperator )
        {
            eFilterOperator eReturn = eFilterOperator.efoEqual; // default
            try
            {
                if (sOperator.equalsIgnoreCase("Equal"))
                {
                    eReturn = eFilterOperator.efoEqual;
                }
                else if (sOperator.equalsIgnoreCase("Not_Equal"))
                {
                    eReturn = eFilterOperator.efoNotEqual;
                }
                else if (sOperator.equalsIgnoreCase("LIKE"))
                {
                    eReturn = eFilterOperator.efoLIKE;
                }
                else if (sOperator.equalsIgnoreCase("NOTLIKE"))
                {
                    eReturn = eFilterOperator.efoNotLIKE;
                }
                else if (sOperator.equalsIgnoreCase("Greater_Than"))
                {
                    eReturn = eFilterOperator.efoGreaterThan;
                }
                else if (sOperator.equalsIgnoreCase("Greater_Than_Equal"))
                {
                    eReturn = eFilterOperator.efoGreaterThanOrEqual;
                }
                else if (sOperator.equalsIgnoreCase("Less_Than"))
                {
                    eReturn = eFilterOperator.efoLessThan;
                }
                else if (sOperator.equalsIgnoreCase("Less_Than_Equal"))
                {
                    eReturn = eFilterOperator.efoLessThanOrEqual;
                }
            }
            catch (Exception ex)
            {
                eReturn = eFilterOperator.efoEqual;
            }
            return eReturn;
        }

        /**
         * Accepts both SQL symbols and the underscore names, but only LIKE and NOTLIKE ignore
         * case. So "like" gives efoLIKE, while "greater_than" matches nothing and returns
         * efoEqual. Both "!=" and "<>" give efoNotEqual.
         */
        public static eFilterOperator fromSQLString( String sOperator )
        {
            eFilterOperator eReturn = eFilterOperator.efoEqual; // default
            try
            {
                     if ( (sOperator.equals("=")) || (sOperator.equals("Equal")) )
                {
                    eReturn = eFilterOperator.efoEqual;
                }
                else if ( (sOperator.equals("<>")) || (sOperator.equals("Not_Equal")) || (sOperator.equals("!=")) )
                {
                    eReturn = eFilterOperator.efoNotEqual;
                }
                else if (sOperator.equalsIgnoreCase("LIKE"))
                {
                    eReturn = eFilterOperator.efoLIKE;
                }
                else if (sOperator.equalsIgnoreCase("NOTLIKE"))
                {
                    eReturn = eFilterOperator.efoNotLIKE;
                }
                else if ( (sOperator.equals(">")) || (sOperator.equals("Greater_Than")) )
                {
                    eReturn = eFilterOperator.efoGreaterThan;
                }
                else if ( (sOperator.equals(">=")) || (sOperator.equals("Greater_Than_Equal")) )
                {
                    eReturn = eFilterOperator.efoGreaterThanOrEqual;
                }
                else if ( (sOperator.equals("<")) || (sOperator.equals("Less_Than")) )
                {
                    eReturn = eFilterOperator.efoLessThan;
                }
                else if ( (sOperator.equals("<=")) || (sOperator.equals("Less_Than_Equal")) )
                {
                    eReturn = eFilterOperator.efoLessThanOrEqual;
                }
            }
            catch (Exception ex)
            {
                eReturn = eFilterOperator.efoEqual;
            }
            return eReturn;
        }

        /**
         * Returns the operator with a space on each side so it can sit between a column name and a
         * value. For efoNotLIKE it gives " NOT LIKE ", so "Name" joined with it and "'a%'" reads
         * "Name NOT LIKE 'a%'".
         */
        public static String toSQLString( eFilterOperator eOperator )
        {
            String sReturn = "=";

            try
            {
                // Every constant has a case here, so the unpadded initial "=" is returned only
                // when the switch throws.
                switch (eOperator)
                {
                    case efoEqual:
                        sReturn = " = ";
                        break;
                    case efoNotEqual:
                        sReturn = " <> ";
                        break;
                    case efoLIKE:
                        sReturn = " LIKE ";
                        break;
                    case efoNotLIKE:
                        sReturn = " NOT LIKE ";
                        break;
                    case efoGreaterThan:
                        sReturn = " > ";
                        break;
                    case efoGreaterThanOrEqual:
                        sReturn = " >= ";
                        break;
                    case efoLessThan:
                        sReturn = " < ";
                        break;
                    case efoLessThanOrEqual:
                        sReturn = " <= ";
                        break;
                }
            }
            catch (Exception ex)
            {
                // null operator: keep the plain "=" fallback
            }
            return sReturn;
        }
    }

    /**
     * Starts as efoEqual in both constructors and is replaced only through a setFilterOperator
     * overload.
     */
    private eFilterOperator m_eOperator;
    /**
     * Neither constructor reads it from JSON, so it stays false unless setAndWithAllOtherFilters
     * is called.
     */
    private boolean m_bAndWithAllOtherFilters;

    /**
     * The implicit parent constructor runs first and sets the field defaults: index -1, ftString
     * and dtGeneral.
     */
    public PTS_DBFilterField()
    {
        m_eOperator = eFilterOperator.efoEqual; // default
        m_bAndWithAllOtherFilters = false;
    }

    /**
     * A null jsonField passes through the parent constructor, then throws at has(), and the
     * exception is caught and logged. Because the operator was set to efoEqual just before, the
     * filter still falls back to equality.
     */
    public PTS_DBFilterField( JSONObject jsonField )
    {
        super( jsonField );
        try
        {
            m_eOperator = eFilterOperator.efoEqual; // default
            // The operator text goes through fromSQLString, so both "<=" and "Less_Than_Equal" are
            // accepted here.
            if (jsonField.has("operator"))
            {
                setFilterOperator(jsonField.getString("operator"));
            }
        }
        catch (Exception ex)
        {
            Log.d(STR_LOG_TAG, "PTS_DBFilterField: Exception: " + ex.getMessage() );
        }
    }


    /**
     * Parses with fromSQLString rather than fromString, so SQL symbols are accepted but name
     * matching is case-sensitive, except for LIKE and NOTLIKE.
     */
    public void setFilterOperator( String sOperator )
    {
        m_eOperator = eFilterOperator.fromSQLString( sOperator );
    }

    public void setFilterOperator( int nOperator )
    {
        m_eOperator = eFilterOperator.fromInt( nOperator );
    }

    /**
     * Stores eOperator as given, including null; passing that null to toSQLString yields the bare
     * "=" fallback.
     */
    public void setFilterOperator( eFilterOperator eOperator )
    {
        m_eOperator = eOperator;
    }

    public eFilterOperator getFilterOperator()
    {
        return m_eOperator;
    }

    public void setAndWithAllOtherFilters( boolean bValue )
    {
        m_bAndWithAllOtherFilters = bValue;
    }

    public boolean getAndWithAllOtherFilters()
    {
        return m_bAndWithAllOtherFilters;
    }



}
