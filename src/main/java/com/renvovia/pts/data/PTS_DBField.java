/*
 * Describes one SQLite-style table column and the value it carries: its name, display name,
 * storage type, data category, default, primary-key and autoincrement flags, index and length. An
 * instance can be built empty, from explicit arguments, or from a JSON object holding a name, a
 * value and an optional index, and then adjusted through setters. getSQLStringForTableCreate and
 * getSQLStringForAlterTable read the current state each time they run. They assemble a column
 * clause from the name, the SQL type chosen from the field type, and an optional DEFAULT clause,
 * so any setter calls must come before them to show up in the output.
 */
package com.renvovia.pts.data;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PTS_DBField {

    // Logging
    static final String STR_LOG_TAG = "PTS_DBField";

    /**
     * Storage type of the column. _getDBFieldTypeAsString maps both ftString and ftText to TEXT,
     * ftReal to REAL and ftInteger to INTEGER, and _getDefaultValueAsString quotes defaults only
     * for the two text kinds.
     */
    public enum eDBFieldType
    {
        ftReal,
        ftString,
        ftInteger,
        ftText
    }

    /**
     * Category of the data held, kept apart from the storage type; neither SQL builder in this
     * class reads it.
     */
    public enum eDBDataType
    {
        dtGeneral,
        dtNumeric,
        dtDateTime;

        /**
         * Maps codes 0, 1 and 2 in declaration order; any other number, such as -1 or 5, falls
         * back to dtGeneral.
         */
        public static eDBDataType fromInt( int nType )
        {
            switch( nType )
            {
                case 0:
                    return dtGeneral;
                case 1:
                    return dtNumeric;
                case 2:
                    return dtDateTime;
                default:
                    return dtGeneral;
            }
        }

        /**
         * Matching ignores case, so "general" gives dtGeneral and "NUMBER" gives dtNumeric, while
         * every other non-null string, such as "Date" or "Text", gives dtDateTime.
         */
        public static eDBDataType fromString( String sType )
        {
            try
            {
                if (sType.equalsIgnoreCase("General"))
                {
                    return dtGeneral;
                }
                else if (sType.equalsIgnoreCase("Number"))
                {
                    return dtNumeric;
                }
                else
                {
                    return dtDateTime;
                }
            }
            catch (Exception ex)
            {
                // A null sType throws on the first equalsIgnoreCase call and lands here, so null
                // yields dtGeneral.
                return dtGeneral;
            }
        }
    }


    private String m_sName = "";
    private String m_sDisplayName = "";
    /**
     * These are boxed Booleans, and getSQLStringForTableCreate compares them with == true, which
     * unboxes them, so they must not be set to null before that method runs.
     */
    private Boolean m_bPrimaryKey, m_bAutoIncrement;
    private String m_sDefaultValue;
    /**
     * Values are held as text whatever the field type; the int and long setValue overloads store
     * the decimal string of the number, so setValue(42) stores "42". It stays null until a setter
     * or the JSON constructor sets it.
     */
    private String m_sValue;
    private eDBFieldType m_eFieldType;
    private eDBDataType m_eDataType;
    /**
     * Set to -1 by every constructor and changed only by setFieldIndex or the JSON index keys.
     */
    private int m_nFieldIndex;
    /**
     * No constructor assigns it, so it keeps Java's default of 0 until setLength is called.
     */
    private int m_nLength;

    public PTS_DBField()
    {
        m_nFieldIndex = -1;
        m_eFieldType = eDBFieldType.ftString; // default
        m_eDataType = eDBDataType.dtGeneral; // default
        m_bPrimaryKey = false;
        m_bAutoIncrement = false;
        m_sDefaultValue = "";
    }

    /**
     * Leaves the data type at dtGeneral and autoincrement off. sName and sDefaultValue are stored
     * as given, and a null or zero-length default later produces no DEFAULT clause.
     */
    public PTS_DBField( String sName, eDBFieldType nFieldType, Boolean bPrimaryKey, String sDefaultValue  )
    {
        m_nFieldIndex = -1;
        setName(sName);
        setFieldType(nFieldType);
        setDataType(eDBDataType.dtGeneral);
        setDefaultValue(sDefaultValue);
        setPrimaryKey(bPrimaryKey);
        m_bAutoIncrement = false;
    }

    /**
     * Sets the same defaults as the empty constructor before reading any JSON, so a null object or
     * a parse failure still leaves a field with those defaults.
     */
    public PTS_DBField( JSONObject jsonField )
    {
        m_nFieldIndex = -1;
        m_eFieldType = eDBFieldType.ftString; // default
        m_eDataType = eDBDataType.dtGeneral; // default
        m_bPrimaryKey = false;
        m_bAutoIncrement = false;
        m_sDefaultValue = "";
        if (jsonField == null)
        {
            return;
        }
        // get the data from the json...
        try
        {

            // All keys are read in order inside one try. If "name" or "value" is missing,
            // getString throws and the rest is skipped, so the index stays -1. A missing "value"
            // still keeps the name that was already set.
            setName(jsonField.getString("name"));
            setValue(jsonField.getString("value"));
            // When both keys are present, field_index wins over the shorter f_idx key.
            if (jsonField.has("field_index"))
            {
                setFieldIndex(jsonField.getInt("field_index"));
            }
            else if (jsonField.has("f_idx"))
            {
                setFieldIndex(jsonField.getInt("f_idx"));
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
    }

    public void setName( String sName )
    {
        m_sName = sName;
    }

    public String getName()
    {
        return m_sName;
    }

    public void setDisplayName( String sName )
    {
        m_sDisplayName = sName;
    }

    public String getDisplayName()
    {
        return m_sDisplayName;
    }

    public void setDefaultValue( String sDefaultValue )
    {
        m_sDefaultValue = sDefaultValue;
    }


    public String getDefaultValue()
    {
        return m_sDefaultValue;
    }


    public void setFieldIndex( int nFieldIndex )
    {
        m_nFieldIndex = nFieldIndex;
    }

    public int getFieldIndex()
    {
        return m_nFieldIndex;
    }

    public void setFieldType( eDBFieldType eFieldType )
    {
        m_eFieldType = eFieldType;
    }

    public eDBFieldType getFieldType()
    {
        return m_eFieldType;
    }

    /**
     * The int and String overloads go through eDBDataType.fromInt and fromString, so an unknown
     * code becomes dtGeneral and an unknown name becomes dtDateTime.
     */
    public void setDataType( int nDataType )
    {
        m_eDataType = eDBDataType.fromInt( nDataType );
    }

    public void setDataType( String sDataType )
    {
        m_eDataType = eDBDataType.fromString( sDataType );
    }

    public void setDataType( eDBDataType eDataType )
    {
        m_eDataType = eDataType;
    }

    public eDBDataType getDataType()
    {
        return m_eDataType;
    }

    public void setLength( int nLength )
    {
        m_nLength = nLength;
    }

    public int getLength()
    {
        return m_nLength;
    }

    public void setValue( String sValue )
    {
        m_sValue = sValue;
    }

    public void setValue( int nValue )
    {
        m_sValue = "" + nValue;
    }

    public void setValue( long nValue )
    {
        m_sValue = "" + nValue;
    }


    public String getValue()
    {
        return m_sValue;
    }

    public void setPrimaryKey( Boolean bPrimaryKey )
    {
        m_bPrimaryKey = bPrimaryKey;
    }

    public Boolean getPrimaryKey()
    {
        return m_bPrimaryKey;
    }

    public void setAutoIncrement( Boolean bAutoIncrement )
    {
        m_bAutoIncrement = bAutoIncrement;
    }

    public Boolean getAutoIncrement()
    {
        return m_bAutoIncrement;
    }

    /**
     * Builds one column definition for a CREATE TABLE statement, with no trailing comma. For the
     * name Field_Id, type ftInteger, an empty default and both flags true, it returns "Field_Id
     * INTEGER PRIMARY KEY AUTOINCREMENT".
     */
    public String getSQLStringForTableCreate()
    {
        // e.g., Field_Id INTEGER PRIMARY KEY AUTOINCREMENT,
        String sStatement = getName() + " " + _getDBFieldTypeAsString();
        // DEFAULT is placed before the key clauses. The helper returns an empty string when there
        // is no default, so no extra space is added.
        sStatement += _getDefaultValueAsString();
        if (m_bPrimaryKey == true )
        {
            sStatement += " PRIMARY KEY";
        }
        if (m_bAutoIncrement == true)
        {
            sStatement += " AUTOINCREMENT";
        }
        return sStatement;
    }

    /**
     * Returns only the part that follows ALTER TABLE and the table name, starting with a space; it
     * holds no table name itself. For Field_Name1 as ftReal with default 0 it yields " ADD COLUMN
     * Field_Name1 REAL DEFAULT 0".
     */
    public String getSQLStringForAlterTable()
    {
        // e.g., ALTER TABLE MoveIn ADD COLUMN Field_Name1 INTEGER;
        String sStatement = " ADD COLUMN " + getName() + " " + _getDBFieldTypeAsString();
        sStatement += _getDefaultValueAsString();
        return sStatement;
    }


    private String _getDBFieldTypeAsString()
    {
        String sFieldTypeName = "";

        try
        {
            // A null m_eFieldType, which setFieldType(null) allows, makes the switch throw; the
            // catch logs it and the type name stays empty.
            switch (m_eFieldType)
            {
                case ftString:
                    sFieldTypeName = "TEXT";
                    break;
                case ftReal:
                    sFieldTypeName = "REAL";
                    break;
                case ftInteger:
                    sFieldTypeName = "INTEGER";
                    break;
                case ftText:
                    sFieldTypeName = "TEXT";
                default:
                    break;
            }
        }
        catch (Exception ex)
        {
            Log.d(STR_LOG_TAG, "_getDBFieldTypeAsString: unknown exception");
        }
        return sFieldTypeName;
    }

    /**
     * Returns " DEFAULT " plus the default value. The value is wrapped in single quotes for
     * ftString and ftText and left bare for ftReal and ftInteger, so the default abc on a string
     * field gives " DEFAULT 'abc'".
     */
    private String _getDefaultValueAsString()
    {
        String sStatement = "";

        if ((getDefaultValue() == null) || (getDefaultValue().length() <= 0))
        {
            // no default value: nothing to add
            return sStatement;
        }

        // String is assumed here... we have a value ...
        sStatement += " DEFAULT ";

        try
        {
            switch (m_eFieldType)
            {
                case ftString:
                    sStatement += "'" + getDefaultValue() + "'";
                    break;
                case ftReal:
                    sStatement += getDefaultValue();
                    break;
                case ftInteger:
                    sStatement += getDefaultValue();
                    break;
                case ftText:
                    sStatement += "'" + getDefaultValue() + "'";
                default:
                    break;
            }
        }
        catch (Exception ex)
        {
            // If the switch throws on a null field type, the partial " DEFAULT " text is dropped
            // so the result holds no clause at all.
            sStatement = "";
            Log.d(STR_LOG_TAG, "_getDefaultValueAsString: unknown exception");
        }
        return sStatement;
    }


}
