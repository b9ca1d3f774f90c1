package com.renvovia.pts.tracerplus.reporting;

import android.util.Log;

import java.util.Date;
import java.util.Vector;

import org.apache.cordova.CordovaInterface;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A function owned by a variable. It combines the values of its operand variables with one
 * operator, which defaults to add.
 */
public class PTS_Function
{	
	static final String 	STR_LOG_TAG = "PTS_Function";

	/**********************************************************************************************************
	 * Enums and Static variables
	 **********************************************************************************************************/
	public enum eTP_FunctionOperator
	{
		eAdd,
		eSubtract,
		eMultiply,
		eDivide,
		eModulus,
		eMin,
		eMax,
		eLeft,
		eRight,
		eMid,
		eMidRight
	}

	//Operator strings as they appear in the "operator" attribute
	private static String STR_OPTYPE_ADD = "+";
	private static String STR_OPTYPE_SUBTRACT = "-";
	private static String STR_OPTYPE_MULTIPLY = "*";
	private static String STR_OPTYPE_DIVIDE = "/";
	private static String STR_OPTYPE_MOD = "%";
	private static String STR_OPTYPE_MIN = "MIN";
	private static String STR_OPTYPE_MAX = "MAX";
	private static String STR_OPTYPE_LEFT = "LEFT";
	private static String STR_OPTYPE_RIGHT = "RIGHT";
	private static String STR_OPTYPE_MID = "MID";
	private static String STR_OPTYPE_MIDRIGHT = "MIDRIGHT";
	
	/**********************************************************************************************************
	 * Instance Variables
	 **********************************************************************************************************/
	//reference to the PhoneGap context
	private CordovaInterface m_pContext = null;
	
	//Reference to the variable manager
	private PTS_VariableMgr m_pVarMgr = null;
	
	//Reference to the variable that owns this function
	private PTS_Variable m_pParentVar = null;
	
	//The list of operand variables for this function
	private Vector<PTS_Variable> m_aVarList = null;
	
	//the operator type
	private eTP_FunctionOperator m_eFunctionOperation = eTP_FunctionOperator.eAdd;
		
	/**********************************************************************************************************
	 * ctors
	 **********************************************************************************************************/
	
	/**
	 * Constructor
	 * @param context		Cordova context
	 * @param pVarMgr		variable manager
	 * @param pParentVar	variable that owns this function
	 */
	public PTS_Function( CordovaInterface context, PTS_VariableMgr pVarMgr, PTS_Variable pParentVar )
	{
		//setup the context
		m_pContext = context;
		m_pVarMgr = pVarMgr;
		m_pParentVar = pParentVar;
	}//PTS_Function() ctor
	
	/**********************************************************************************************************
	 * XML Loader
	 **********************************************************************************************************/
	
	/**
	 * Parse the Function nodes and create any new variables.
	 * <function operator="">
	 *     <variable name="variable1" ... />
	 *     ... other variables used for the function
	 * </function>
	 * @param pFunctionNode
	 * @return true if the function has child nodes and was loaded, false otherwise
	 */
	public boolean loadFromXml( Node pFunctionNode )
	{
		//validate input
		if( pFunctionNode == null )
			return false;
		
		try
		{
			//Get the operator type
			Node opType = pFunctionNode.getAttributes().getNamedItem("operator");
			if( opType != null )
				_setOperatorType( opType.getNodeValue() );
			
			//get the list of operand nodes
			NodeList FunctionNodeList = pFunctionNode.getChildNodes();
			// A function with no child nodes counts as not loaded, even though the operator may
			// already have been set.
			if( FunctionNodeList == null || FunctionNodeList.getLength() <= 0 )
				return false;
			
			//iterate thru the nodes and create/get the Operands
			for( int nIndex = 0; nIndex < FunctionNodeList.getLength(); ++nIndex )
			{
				Node pOperandNode = FunctionNodeList.item( nIndex );
				
				// Text and whitespace nodes have null attributes and are skipped here. getLength()
				// is never below 0, so that part of the test never skips a node.
				if( pOperandNode.getAttributes() == null || pOperandNode.getAttributes().getLength() < 0 )
					continue;
				
				//get the name of the operand
				Node nmOperand = pOperandNode.getAttributes().getNamedItem("name");
				if( nmOperand == null )
					continue;//move on to the next one
				
				PTS_Variable pOperand = null;
				String sOperandName = nmOperand.getNodeValue();
				
				//check to see if the name is that of the current variable
				if( sOperandName.equalsIgnoreCase(m_pParentVar.getName()) )
				{
					pOperand = m_pParentVar;
				}
				else
				{
					//see if the variable already exists
					pOperand = m_pVarMgr.getVariableByName(sOperandName);
					if( pOperand == null )
					{
						pOperand = new PTS_Variable( m_pContext, m_pVarMgr);
						pOperand.loadFromXml( pOperandNode );
						
						m_pVarMgr.addVariableToList( pOperand );
					}
				}
				
				//add the variable to the list of operand variables
				_getVariableList().add( pOperand );
			}//for each operand node
			
			return true;
		}
		catch( Exception gen_e )
		{
			//an unknown error occurred.
			Log.d( STR_LOG_TAG, "loadFromXml: Exception: " + gen_e.getMessage() );
			return false;
		}
	}//loadFromXml()

	
	/**********************************************************************************************************
	 * Function Methods
	 **********************************************************************************************************/
	
	/**
	 * Perform the operation between the string value of the "child" variables.
	 * @return String Value of the result of the functional operation
	 */
	public String refreshFunction_String()
	{
		//start off with the parent variable's string value
		String sFunctionString = m_pParentVar.getValue_AsString(false);
		
		//validate input
		if( m_aVarList == null )
			return sFunctionString;
		
		//for now, this only performs the concatenation function using the + operator
		if( m_eFunctionOperation != eTP_FunctionOperator.eAdd )
			return sFunctionString;
		
		try
		{
			//block where the program is working on a string
			sFunctionString = "";
			int nVarCount = m_aVarList.size();
			for( int i = 0; i < nVarCount; ++i )
			{
				PTS_Variable pNextVar = m_aVarList.get(i);
				if( pNextVar == null )
					continue;
				
				String nextVarStr = pNextVar.getValue_AsString(false);
				if( nextVarStr == null )
					continue;
				
				sFunctionString += nextVarStr;
			}
		}//working on strings
		catch( Exception gen_e )
		{
			//set the result to an empty string
			sFunctionString = "";
			
			Log.d( STR_LOG_TAG, "refreshFunction_String: Exception: " + gen_e.getMessage() );
		}
		
		return sFunctionString;
	}//refreshFunction_String() method
	

	/**
	 * Perform the function operation between the values of the "child" variables.
	 * @return Integer value of the result of the functional operation
	 */
	public int refreshFunction_Int()
	{
		//start off with the parent variable's int value
		int nFunctionValue = m_pParentVar.getValue_AsInt(false);
		
		//sanity check
		if( m_aVarList == null )
			return nFunctionValue;
		
		try
		{
			int nVarCount = m_aVarList.size();
			for( int i = 0; i < nVarCount; ++i )
			{
				PTS_Variable pNextVar = m_aVarList.get(i);
				if( pNextVar == null )
					continue;
					
				int nNewValueInt = pNextVar.getValue_AsInt(false);
				// This checks the list index, not the number of values used. If item 0 is null,
				// item 1 is combined with the parent's value instead of replacing it.
				if( i == 0 )
				{
					nFunctionValue = nNewValueInt;
				}
				else
				{
					//We have a value to work with and to work with it
					switch( m_eFunctionOperation )
					{
						case eAdd:			nFunctionValue = nFunctionValue + nNewValueInt; break;
						case eSubtract:		nFunctionValue = nFunctionValue - nNewValueInt; break;
						case eMultiply:		nFunctionValue = nFunctionValue * nNewValueInt; break;
						// Dividing by a zero operand throws ArithmeticException, which is caught
						// below, and the whole result becomes 0. Integer overflow wraps around
						// silently.
						case eDivide:		nFunctionValue = nFunctionValue / nNewValueInt; break;
						
						case eModulus:		nFunctionValue = nFunctionValue % nNewValueInt; break;
						
						//the rest of the operators don't make sense here
						default:
							break;
					}//non-first index operator switch
				}
			}//for each child variable
		}
		catch( Exception gen_e )
		{
			nFunctionValue = 0;
			Log.d( STR_LOG_TAG, "refreshFunction_Int: Exception: " + gen_e.getMessage() );
		}
		
		return nFunctionValue;
	}//refreshFunction_Int() method	
	

	/**
	 * Perform the function operation between the values of the "child" variables.
	 * @return Double value of the result of the functional operation
	 */
	public Double refreshFunction_Double()
	{
		//start off with the parent variable's double value
		Double dFunctionValue = m_pParentVar.getValue_AsDouble(false);
		
		//sanity check
		if( m_aVarList == null )
			return dFunctionValue;
		
		try
		{
			int nVarCount = m_aVarList.size();
			for( int i = 0; i < nVarCount; ++i )
			{
				PTS_Variable pNextVar = m_aVarList.get(i);
				if( pNextVar == null )
					continue;
					
				Double dNewValueDouble = pNextVar.getValue_AsDouble(false);
				if( i == 0 )
				{
					dFunctionValue = dNewValueDouble;
				}
				else
				{
					//We have a value to work with and to work with it
					switch( m_eFunctionOperation )
					{
						case eAdd:			dFunctionValue = dFunctionValue + dNewValueDouble; break;
						case eSubtract:		dFunctionValue = dFunctionValue - dNewValueDouble; break;
						case eMultiply:		dFunctionValue = dFunctionValue * dNewValueDouble; break;
						case eDivide:		dFunctionValue = dFunctionValue / dNewValueDouble; break;
						
						case eModulus:		dFunctionValue = dFunctionValue % dNewValueDouble; break;
						
						//the rest of the operators don't make sense here
						default:
							break;
					}//non-first index operator switch
				}
			}//for each child variable
		}
		catch( Exception gen_e )
		{
			dFunctionValue = (double)0;
			Log.d( STR_LOG_TAG, "refreshFunction_Double: Exception: " + gen_e.getMessage() );
		}
		
		return dFunctionValue;
	}//refreshFunction_Double() method	
	
	/**
	 * Date functions are not implemented.
	 * @return always null
	 */
	public Date refreshFunction_Date()
	{
		
		return null;
	}//refreshFunction_Date() method		
	
	
	
	/**********************************************************************************************************
	 * Helper Methods
	 **********************************************************************************************************/
	
	// Getters /Setters
	private Vector<PTS_Variable> _getVariableList( )
	{
		if( m_aVarList == null )
			m_aVarList = new Vector<PTS_Variable>();
		
		return m_aVarList;
	}//_getVariableList()
	
	
	/**
	 * Given the string of the operator type, set the operator type.
	 * @param sOpType String 
	 */
	private void _setOperatorType( String sOpType )
	{
		//validate input
		if( sOpType == null )
			return;
		
		if( sOpType.equalsIgnoreCase(STR_OPTYPE_ADD) )
			_setOperatorType( eTP_FunctionOperator.eAdd );
		else if( sOpType.equalsIgnoreCase(STR_OPTYPE_SUBTRACT) )
			_setOperatorType( eTP_FunctionOperator.eSubtract );
		else if( sOpType.equalsIgnoreCase(STR_OPTYPE_MULTIPLY) )
			_setOperatorType( eTP_FunctionOperator.eMultiply );
		else if( sOpType.equalsIgnoreCase(STR_OPTYPE_DIVIDE) )
			_setOperatorType( eTP_FunctionOperator.eDivide );
		else if( sOpType.equalsIgnoreCase(STR_OPTYPE_MOD) )
			_setOperatorType( eTP_FunctionOperator.eModulus );
		else if( sOpType.equalsIgnoreCase(STR_OPTYPE_MIN) )
			_setOperatorType( eTP_FunctionOperator.eMin );
		else if( sOpType.equalsIgnoreCase(STR_OPTYPE_MAX) )
			_setOperatorType( eTP_FunctionOperator.eMax );
		else if( sOpType.equalsIgnoreCase(STR_OPTYPE_LEFT) )
			_setOperatorType( eTP_FunctionOperator.eLeft );
		else if( sOpType.equalsIgnoreCase(STR_OPTYPE_RIGHT) )
			_setOperatorType( eTP_FunctionOperator.eRight );
		else if( sOpType.equalsIgnoreCase(STR_OPTYPE_MID) )
			_setOperatorType( eTP_FunctionOperator.eMid );
		else if( sOpType.equalsIgnoreCase(STR_OPTYPE_MIDRIGHT) )
			_setOperatorType( eTP_FunctionOperator.eMidRight );
		
		//we do not set anything if there is an unknown operator type
	}//_setOperatorType( String )
	
	/**
	 * Set the member variable value for the operator type given the enumerated value
	 * @param eOpType    eTP_FunctionOperator (enum)
	 */
	private void _setOperatorType( eTP_FunctionOperator eOpType )
	{
		m_eFunctionOperation = eOpType;
	}//_setOperatorType( enum )
	
}//PTS_Function class
