package de.renrator.functions.subfunctions;

import de.renrator.exceptions.MssException;
import de.renrator.exceptions.ReaderErrorException;
import de.renrator.interfaces.CommunicationInterface;
import de.renrator.utils.CommandAnswerInfo;
import de.renrator.utils.ReaderIDInfo;

public class Reader_LEGIC {

	//This class is for LEGIC tag types only!
	
	/**
	 * Reads the reader-ID/Serial number.
	 * 
	 * @param cIntern_p {@link CommunicationInterface} 
	 * @return reader information as {@link ReaderIDInfo} object
	 * @throws MssException
	 */
	public static ReaderIDInfo readReaderID (CommunicationInterface cIntern_p) throws MssException
	{
		// IDB 2 holds the reader ID behind two leading bytes. A reply shorter than 2 bytes makes
		// the array size negative and throws.
		byte[] fData = Reader_LEGIC.getIDB(cIntern_p, (byte) 2);
		byte[] fReaderID = new byte[fData.length-2];	// The first two bytes are skipped
		System.arraycopy(fData, 2, fReaderID, 0, fReaderID.length);
		return new ReaderIDInfo(fReaderID);
	}

	/**
	 * {@link LEGIC_DIRECT#applState(CommunicationInterface, byte)}
	 * 
	 * @param cIntern_p {@link CommunicationInterface} 
	 * @return the application state
	 * @throws MssException
	 */
	public static byte getApplState (CommunicationInterface cIntern_p) throws MssException
	{
		// State 0 is passed here for reading the current state. A nonzero result is raised as an
		// exception rather than returned.
		CommandAnswerInfo objRes = LEGIC_DIRECT.applState(cIntern_p, (byte)0);
		if (objRes.getResult() != 0) throw new ReaderErrorException(objRes.getResult());
		return objRes.getData()[0];
	}
	
	/**
	 * {@link LEGIC_DIRECT#applState(CommunicationInterface, byte)}
	 * 
	 * @param cIntern_p {@link CommunicationInterface} 
	 * @param ucState_p the application state
	 * @return true if the application state was set successful
	 * @throws MssException
	 */
	public static boolean setApplState (CommunicationInterface cIntern_p, byte ucState_p) throws MssException
	{
		// A nonzero result is reported as false rather than thrown, unlike getApplState.
		return LEGIC_DIRECT.applState(cIntern_p, ucState_p).getResult() == 0;
	}
	
	/**
	 * {@link LEGIC_DIRECT#setIDB(CommunicationInterface, byte, byte[])}
	 * 
	 * @param cIntern_p {@link CommunicationInterface} 
	 * @param ucIDBAddr_p the address of the IDB to set
	 * @param pData_p the data to write to the IDB
	 * @return true if IBData was set successful
	 * @throws MssException
	 */
	public static boolean setIDB (CommunicationInterface cIntern_p, byte ucIDBAddr_p, byte[] pData_p) throws MssException
	{
		return LEGIC_DIRECT.setIDB(cIntern_p, ucIDBAddr_p, pData_p).getResult() == 0;
	}
	
	/**
	 * {@link LEGIC_DIRECT#getIDB(CommunicationInterface, byte)}
	 * 
	 * @param cIntern_p {@link CommunicationInterface} 
	 * @param ucIDBAddr_p the address of the IDB to read
	 * @return the IBData read from the IDB
	 * @throws MssException
	 */
	public static byte[] getIDB (CommunicationInterface cIntern_p, byte ucIDBAddr_p) throws MssException
	{
		CommandAnswerInfo objRes = LEGIC_DIRECT.getIDB(cIntern_p, ucIDBAddr_p);
		// A nonzero result throws, so callers such as readReaderID only ever see data from a
		// successful reply.
		if (objRes.getResult() != 0) throw new ReaderErrorException(objRes.getResult());
		return objRes.getData();
	}
}
