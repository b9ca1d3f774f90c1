package de.renrator.functions.subfunctions;

import de.renrator.TELID.T241Calibration;
import de.renrator.TELID.T243Calibration;
import de.renrator.TELID.TELIDCalibration;
import de.renrator.TELID.TELIDSensorInfo;
import de.renrator.exceptions.CommunicationException;
import de.renrator.exceptions.MssException;
import de.renrator.exceptions.ReaderErrorException;
import de.renrator.exceptions.WrongParameterException;
import de.renrator.functions.RFIDFunctions_3000;
import de.renrator.interfaces.CommunicationInterface;
import de.renrator.utils.GlobalParameters;
import de.renrator.utils.TagParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * Reader commands for one tag family, one static method per command; every command is built
 * through RFIDFunctions_3000.mProtocol_3000 and sent over the given interface.
 */
public class iID_L_3000
{
	/**
	 * Calibrations read from T241/T243 sensors, matched by serial number so each serial is read
	 * only once; shared by all callers and never cleared.
	 */
	private static List<TELIDCalibration> calibrations = new ArrayList<TELIDCalibration>();
	
	public static byte[] readROC(CommunicationInterface mInterface) throws MssException
	{
		// A result byte of 0 means success and 0x24 means no tag answered; any other result is
		// thrown as a ReaderErrorException.
		byte[] send = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) 0xA1, null, null, null);
		try
		{
			// A null response, or a CommunicationException raised here, ends at the
			// CommunicationException thrown after the catch, so the caller never gets null for a
			// transport failure.
			byte[] response = mInterface.read(mInterface.write(send, send.length));
			if(response != null)
			{
				if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0)
				{
					// A successful read sets the global tag type that readBytes and writeBytes
					// later use to pick block length, offset and maximum length.
					GlobalParameters.mTagType = 0xF6;
					return RFIDFunctions_3000.mProtocol_3000.getDataBytes(response);
				}
				else if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0x24)
					return null;//kein Tag da
				else
					throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(response));
			}
		}
		catch (CommunicationException e)
		{
			e.printStackTrace();
		}
		throw new CommunicationException();
	}
	
	public static byte[] readBlock(CommunicationInterface mInterface, byte blocknr) throws MssException
	{
		// The block number travels as a single address byte, so only blocks 0 to 255 can be
		// addressed.
		byte[] add = new byte[]{blocknr};
		byte[] send = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) 0xA3, null, add, null);
		try
		{
			byte[] response = mInterface.read(mInterface.write(send, send.length));
			if(response != null)
			{
				if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0)
				{
					return RFIDFunctions_3000.mProtocol_3000.getDataBytes(response);
				}
				else if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0x24)
					return null;//kein Tag da
				else
					throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(response));
			}
		}
		catch (CommunicationException e)
		{
			e.printStackTrace();
		}
		throw new CommunicationException();
	}
	
	public static boolean writeBlock(CommunicationInterface mInterface, byte blocknr, byte[] data) throws MssException
	{
		byte[] add = new byte[]{blocknr};
		byte[] send = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) 0xA2, null, add, data);
		try
		{
			byte[] response = mInterface.read(mInterface.write(send, send.length));
			if(response != null)
			{
				if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0)
				{
					return true;
				}
				else if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0x24)
					return false;//kein Tag da oder nicht geschrieben
				else
					throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(response));
			}
		}
		catch (CommunicationException e)
		{
			e.printStackTrace();
		}
		throw new CommunicationException();
	}
	
	/**
	 * Liest 16 Byte Daten ausgehend von Addressstart
	 * @param mInterface Schnittstelle zum Reader
	 * @param address 16 Bit Ganzzahl im Bereich zwischen 0 und 0xFFFF (addressstart%16 muss 0 ergeben)
	 * @return 16 Byte Daten
	 * @throws MssException
	 */
	public static byte[] readBlock16(CommunicationInterface mInterface, int address) throws MssException
	{
		// The address is sent high byte first in two bytes; bits above 16 are dropped, so 0x10010
		// is sent as 0x00 0x10.
		byte[] add = new byte[]{(byte) (address>>8), (byte) address};
		byte[] send = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) 0xD3, null, add, null);
		try
		{
			byte[] response = mInterface.read(mInterface.write(send, send.length));
			if(response != null)
			{
				if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0)
				{
					return RFIDFunctions_3000.mProtocol_3000.getDataBytes(response);
				}
				else if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0x24)
					return null;//kein Tag da
				else
					throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(response));
			}
		}
		catch (CommunicationException e)
		{
			e.printStackTrace();
		}
		throw new CommunicationException();
	}

	/**
	 * Schreibt 16 Byte Daten ausgehend von Addressstart
	 * @param mInterface Schnittstelle zum Reader
	 * @param address 16 Bit Ganzzahl im Bereich zwischen 0 und 0xFFFF (addressstart%16 muss 0 ergeben)
	 * @param data 16 Byte Daten, die geschrieben werden
	 * @return true, wenn geschrieben
	 * @throws MssException
	 */
	public static boolean writeBlock16(CommunicationInterface mInterface, int address, byte[] data) throws MssException
	{
		byte[] add = new byte[]{(byte) (address>>8), (byte) address};
		byte[] send = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) 0xD2, null, add, data);
		try
		{
			byte[] response = mInterface.read(mInterface.write(send, send.length));
			if(response != null)
			{
				if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0)
				{
					return true;
				}
				else if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0x24)
					return false;//kein Tag da
				else
					throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(response));
			}
		}
		catch (CommunicationException e)
		{
			e.printStackTrace();
		}
		throw new CommunicationException();
	}
	
	/**
	 * Liest 64 Byte Daten ausgehend von Addressstart
	 * @param mInterface Schnittstelle zum Reader
	 * @param address 16 Bit Ganzzahl im Bereich zwischen 0 und 0xFFFF (addressstart%64 muss 0 ergeben)
	 * @return 64 Byte Daten
	 * @throws MssException
	 */

	public static byte[] readBlock64(CommunicationInterface mInterface, int address) throws MssException
	{
		byte[] add = new byte[]{(byte) (address>>8), (byte) address};
		byte[] send = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) 0xDF, null, add, null);
		try
		{
			byte[] response = mInterface.read(mInterface.write(send, send.length));
			if(response != null)
			{
				if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0)
				{
					return RFIDFunctions_3000.mProtocol_3000.getDataBytes(response);
				}
				else if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0x24)
					return null;//kein Tag da
				else
					throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(response));
			}
		}
		catch (CommunicationException e)
		{
			e.printStackTrace();
		}
		throw new CommunicationException();
	}

	/**
	 * Schreibt 64 Byte Daten ausgehend von Addressstart
	 * @param mInterface Schnittstelle zum Reader
	 * @param address 16 Bit Ganzzahl im Bereich zwischen 0 und 0xFFFF (addressstart%64 muss 0 ergeben)
	 * @param data 64 Byte Daten, die geschrieben werden 
	 * @return true, wenn geschrieben
	 * @throws MssException
	 */

	public static boolean writeBlock64(CommunicationInterface mInterface, int address, byte[] data) throws MssException
	{
		byte[] add = new byte[]{(byte) (address>>8), (byte) address};
		byte[] send = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) 0xDE, null, add, data);
		try
		{
			byte[] response = mInterface.read(mInterface.write(send, send.length));
			if(response != null)
			{
				if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0)
				{
					return true;
				}
				else if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0x24)
					return false;//kein Tag da
				else
					throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(response));
			}
		}
		catch (CommunicationException e)
		{
			e.printStackTrace();
		}
		throw new CommunicationException();
	}

	/**
	 * Liest 128 Byte Daten ausgehend von Addressstart
	 * @param mInterface Schnittstelle zum Reader
	 * @param address 16 oder 24 Bit Ganzzahl im Bereich zwischen 0 und 0xFFFFFF (addressstart%128 muss 0 ergeben)
	 * @return 128 Byte Daten
	 * @throws MssException
	 */

	public static byte[] readBlock128(CommunicationInterface mInterface, int address) throws MssException
	{
		byte[] add;
		// Three address bytes are sent only when bits 16 to 23 are set; for example 0x012380 is
		// sent as 0x01 0x23 0x80, but 0x2380 as 0x23 0x80.
		if((address&0x00FF0000) != 0)
			add = new byte[]{(byte) (address>>16), (byte) (address>>8), (byte) address};
		else
			add = new byte[]{(byte) (address>>8), (byte) address};
		
		byte[] send = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) 0xDB, null, add, null);
		try
		{
			byte[] response = mInterface.read(mInterface.write(send, send.length));
			if(response != null)
			{
				if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0)
				{
					return RFIDFunctions_3000.mProtocol_3000.getDataBytes(response);
				}
				else if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0x24)
					return null;//kein Tag da
				else
					throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(response));
			}
		}
		catch (CommunicationException e)
		{
			e.printStackTrace();
		}
		throw new CommunicationException();
	}

	/**
	 * Schreibt 128 Byte Daten ausgehend von Addressstart
	 * @param mInterface Schnittstelle zum Reader
	 * @param address 16 oder 24 Bit Ganzzahl im Bereich zwischen 0 und 0xFFFFFF (addressstart%128 muss 0 ergeben)
	 * @param data 128 Byte Daten, die geschrieben werden
	 * @return true, wenn geschrieben
	 * @throws MssException
	 */

	public static boolean writeBlock128(CommunicationInterface mInterface, int address, byte[] data) throws MssException
	{
		byte[] add;
		if((address&0x00FF0000) != 0)
			add = new byte[]{(byte) (address>>16), (byte) (address>>8), (byte) address};
		else
			add = new byte[]{(byte) (address>>8), (byte) address};
		
		byte[] send = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) 0xDA, null, add, data);
		try
		{
			byte[] response = mInterface.read(mInterface.write(send, send.length));
			if(response != null)
			{
				if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0)
				{
					return true;
				}
				else if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0x24)
					return false;//kein Tag da
				else
					throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(response));
			}
		}
		catch (CommunicationException e)
		{
			e.printStackTrace();
		}
		throw new CommunicationException();
	}

	/**
	 * Liest einen Sensorwert des TELID; bei T241/T243 wird vorher die Kalibrierung geladen (einmal je Seriennummer)
	 * @param mInterface Schnittstelle zum Reader
	 * @param Sensornumber Nummer des Sensors
	 * @return Sensorinfo mit Messwert, oder null wenn kein Tag da
	 * @throws MssException
	 */
	public static TELIDSensorInfo getSensor(CommunicationInterface mInterface, byte Sensornumber) throws MssException
	{
		byte[] add = new byte[]{Sensornumber, 0};
		byte[] send = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) 0xBD, null, add, null);
		try
		{
			byte[] response = mInterface.read(mInterface.write(send, send.length));
			if(response != null)
			{
				if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0)
				{
					TELIDSensorInfo sensor = new TELIDSensorInfo(RFIDFunctions_3000.mProtocol_3000.getDataBytes(response));
					// A calculation time of 0xFF marks a sensor type this method rejects.
					if(sensor.getCalculationTime_ms() == 0xFF)
						throw new MssException("TELID not supported");
					//Kalibrierung nur bei T241 (0x11) und T243 (0x31)
					if(sensor.getProductCode() == 0x24 && (sensor.getVersionCode() == 0x11 || sensor.getVersionCode() == 0x31))
					{
						// A cached calibration is reused only when its serial number equals the
						// sensor's; otherwise the setup sequence below reads it from the tag.
						boolean calibrationAvail = false;
						for (TELIDCalibration telidCalibration : calibrations)
						{
							if(telidCalibration.getSerialNumber() == sensor.getSerialNumber())
							{
								sensor.setCalibration(telidCalibration);
								calibrationAvail = true;
								break;
							}
						}
						if(!calibrationAvail)
						{
							if(sensor.getVersionCode() == 0x11)
								Reader_3000.readReaderID(mInterface);
							//select TELID
							add = new byte[]{0x04, 0, 0x01};
							send = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) 0xBD, null, add, null);
							response = mInterface.read(mInterface.write(send, send.length));
							if(response != null)
							{
								if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0)
								{
									//begin setup
									add[0] = (byte) 0xFF;
									add[1] = 0x00;
									send = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) 0xBD, null, add, null);
									response = mInterface.read(mInterface.write(send, send.length));
									if(response != null)
									{
										if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0)
										{
											//get calibration
											switch (sensor.getVersionCode())
											{
												case 0x11:
													try
													{
														// The setup response is parsed as calibration data;
														// any parsing error is turned into a
														// CommunicationException, which the outer catch
														// reports as a transport failure.
														calibrations.add(new TELIDCalibration(sensor.getSerialNumber(), new T241Calibration(RFIDFunctions_3000.mProtocol_3000.getDataBytes(response))));
														// The entry just added is the last element of the
														// list, so it is the one attached to this sensor.
														sensor.setCalibration(calibrations.get(calibrations.size()-1));
													}
													catch (Exception e)
													{
														e.printStackTrace();
														throw new CommunicationException();
													}
													break;
												case 0x31:
													try
													{
														calibrations.add(new TELIDCalibration(sensor.getSerialNumber(), new T243Calibration(RFIDFunctions_3000.mProtocol_3000.getDataBytes(response))));
														sensor.setCalibration(calibrations.get(calibrations.size()-1));
													}
													catch (Exception e)
													{
														e.printStackTrace();
														throw new CommunicationException();
													}
													break;
												default:
													break;
											}
											if(sensor.getVersionCode() == 0x11)
												Reader_3000.readReaderID(mInterface);
											//end setup
											add = new byte[]{0x04, 0x00};
											send = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) 0xBD, null, add, null);
											response = mInterface.read(mInterface.write(send, send.length));
											if(response != null)
											{
												if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0)
												{
													
												}
												else if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0x24)
													return null;//kein Tag da
												else
													throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(response));
											}
											else
												throw new CommunicationException();
										}
										else if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0x24)
											return null;//kein Tag da
										else
											throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(response));
									}
								}
								else if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0x24)
									return null;//kein Tag da
								else
									throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(response));
							}
							else
								throw new CommunicationException();
						}
					}
					
					// Waiting the calculation time given by the tag before fetching the result; an
					// interrupt cuts the wait short and the read is still made.
					try
					{
						Thread.sleep(sensor.getCalculationTime_ms());
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					//read result
					if(add.length > 2)
						add = new byte[2];
					add[0] = (byte) 0xFF;
					add[1] = 0x00;
					send = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) 0xBD, null, add, null);
					response = mInterface.read(mInterface.write(send, send.length));
					if(response != null)
					{
						if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0)
						{
							sensor.setSensorValueBytes(RFIDFunctions_3000.mProtocol_3000.getDataBytes(response));
							return sensor;
						}
						else if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0x24)
							return null;//kein Tag da
						else
							throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(response));
					}
				}
				else if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0x24)
					return null;//kein Tag da
				else
					throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(response));
			}
		}
		catch (CommunicationException e)
		{
			e.printStackTrace();
		}
		throw new CommunicationException();
	}
	
	
	/**
	 * Liest Bytes aus dem Nutzdatenbereich
	 * @param mInterface Schnittstelle zum Reader
	 * @param uid erwartete UID des Tags
	 * @param addressstart ausgehend vom Nutzdatenbereich - also ab dem 1. nutzbaren Byte (also ohne Header und ohne Sicherungsbytes usw.)
	 * @param length Anzahl der zu lesenden Bytes
	 * @return gelesene Daten, oder null wenn kein Tag da
	 * @throws MssException 
	 */
	public static byte[] readBytes(CommunicationInterface mInterface, byte[] uid, int addressstart, int length) throws MssException
	{
		int startadd = addressstart;
		byte[] dataread = new byte[length];

		// The tag UID must match uid byte for byte; a different length or any differing byte
		// throws WrongParameterException before anything is read.
		byte[] rocdata = iID_L_3000.readROC(mInterface);
		if (rocdata == null)
			return null;
		
		if(uid.length != rocdata.length)
			throw new WrongParameterException("Wrong UID");
		
		for (int i = 0; i < uid.length; i++)
		{
			if(uid[i] != rocdata[i])
				throw new WrongParameterException("Wrong UID");
		}
		
		//Tag-Parameter ermitteln
		TagParameters tp = new TagParameters(GlobalParameters.mTagType);
		//Laenge auf maximale Laenge begrenzen
		if (length > tp._imaxlength)
			length = tp._imaxlength;
		
		int skiptoblock;
		// The number of leading bytes to drop from the first block; for block length 64 and
		// addressstart 70 it is 6, and reading starts in block 1 plus the offset.
		if((addressstart%tp._iblocklength) !=0)
			skiptoblock = addressstart%tp._iblocklength;
		else
			skiptoblock = 0;
			
		//ermitteln der startadresse in Bloecken
		int currentadd = (startadd / tp._iblocklength)+tp._offset;
		int dataindex = 0;
		int currcount = 1;
					
		do
		{
			// The block number is sent as the byte address of the block's first byte.
			byte[] buffer = iID_L_3000.readBlock64(mInterface, currentadd*tp._iblocklength);
			if(buffer == null)
				return null;
			for (int i = 0; i < buffer.length; i++)
			{
				if(skiptoblock > 0)
					skiptoblock--;
				else
				{
					// Bytes past the requested length are counted but not stored, so the last
					// block may be read only in part.
					if(currcount<=length)
						dataread[dataindex] = buffer[i];
					dataindex++;
					currcount++;
				}
			}
			currentadd++;
		}while(currcount<=length);
		return dataread;
	}
	
	public static boolean writeBytes(CommunicationInterface mInterface, byte[] uid, int addressstart, byte[] data, boolean issecure) throws MssException
	{
		// Secure, locked writing is not supported and is refused before the tag is touched.
		if(issecure)
			throw new WrongParameterException("Lock not supported.");
		int length = data.length;
		byte[] rocdata = iID_L_3000.readROC(mInterface);
		if (rocdata == null)
			return false;
		
		if(uid.length != rocdata.length)
			throw new WrongParameterException("Wrong UID");
		
		for (int i = 0; i < uid.length; i++)
		{
			if(uid[i] != rocdata[i])
				throw new WrongParameterException("Wrong UID");
		}
		
		TagParameters tp = new TagParameters(GlobalParameters.mTagType);
		if(length > tp._imaxlength)
			length = tp._imaxlength;

		//zum einfachen Schreiben immer ab Blockstart und bis Blockende beschreiben
		
		if((addressstart%tp._iblocklength) !=0)
		{	
			// The start is rounded down to its block boundary; for block length 64 and
			// addressstart 70, newstart is 0 and the 70 bytes before the data are read back and
			// placed in front.
			int newstart = (addressstart/tp._iblocklength)*tp._iblocklength;
			byte[] bytes = iID_L_3000.readBytes(mInterface, uid, newstart, addressstart - newstart);
			if(bytes == null)
				return false;
			length = bytes.length + data.length;
			byte[] tempbuffer = data;
			data = new byte[length];
			System.arraycopy(bytes, 0, data, 0, bytes.length);
			System.arraycopy(tempbuffer, 0, data, bytes.length, tempbuffer.length);
			addressstart = newstart;
		}
		
		if((length%tp._iblocklength) != 0)
		{
			
			// The length is rounded up to the next whole block; for length 100 and block length 64
			// it becomes 128, and 28 trailing bytes are read back to fill it.
			int neueblockgroesse = (length/tp._iblocklength+1)*tp._iblocklength;
			byte[] nochzuschreiben = iID_L_3000.readBytes(mInterface, uid, addressstart+length, neueblockgroesse-length);
			if(nochzuschreiben == null)
				return false;
			byte[] temp = new byte[neueblockgroesse];
			System.arraycopy(data, 0, temp, 0, data.length);
			System.arraycopy(nochzuschreiben, 0, temp, data.length, nochzuschreiben.length);
			data = temp;
			length = neueblockgroesse;
		}
		//nun ist alles zum schreiben bereit			
		int currentadd = (addressstart / tp._iblocklength)+tp._offset;
		byte[] writebuffer = new byte[tp._iblocklength];
		int copycount = 0;
		do
		{
			for (int i = 0; i < writebuffer.length; i++)
			{
				// Positions beyond the prepared data are padded with zero bytes.
				if(copycount < data.length)
					writebuffer[i] = data[copycount];
				else
					writebuffer[i] = (byte)0x00;
				copycount++;
			}
			// A false from any block stops the loop; blocks already written stay written.
			if(!writeBlock64(mInterface, currentadd*tp._iblocklength, writebuffer))
			{
				return false;
			}
			else
				currentadd++;
		}while(copycount < length);
		return true;
	}
}
