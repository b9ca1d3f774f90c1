package de.renrator.TELID;

/**
 * Six calibration constants for the TELID 241 pressure conversion in TELIDSensorInfo, case 4
 * sensor 0.
 */
public class T241Calibration
{
	public int C1 = 0;
	public int C2 = 0;
	public int C3 = 0;
	public int C4 = 0;
	public int C5 = 0;
	public int C6 = 0;
	

	public T241Calibration() {
	}

	/**
	 * Rejects fewer than 14 bytes and any header other than 0x04,0x00; extra bytes after the 14th
	 * are ignored.
	 */
	public T241Calibration(byte[] byCal) throws Exception
	{
		//Speicher hat 6 Parameter für die Umrechnung
		//je 2 Byte (MSB zuerst)
		//
		//Das Memory Format ist wie folgt:
		//Byte1 Index (0x04)
		//Byte2 Eff. Bit (0x00)
		//Byte3 und 4 C1
		//Byte5 und 6 C2
		//Byte7and 8 C3
		//Byte9 und 10 C4
		//Byte11and 12 C5
		//Byte13 und 14 C6
		
		//Prüfe ob wir überhaupt genug Kalibrierbytes haben
		if (byCal.length < 14){
			throw new Exception("Not enough calibration bytes");
		}
		
		//Prüfe ob das stimmen kann
		if ((byCal[0] != 0x04) || (byCal[1] != 0x00)){
			throw new Exception("Error in calibration bytes");
		}
		
		//Fülle die Kalibrierdaten in seine Felder
		C1 = ((byCal[2]&0xFF) * 256) + (byCal[3]&0xFF);
		C2 = ((byCal[4]&0xFF) * 256) + (byCal[5]&0xFF);
		C3 = ((byCal[6]&0xFF) * 256) + (byCal[7]&0xFF);
		C4 = ((byCal[8]&0xFF) * 256) + (byCal[9]&0xFF);
		C5 = ((byCal[10]&0xFF) * 256) + (byCal[11]&0xFF);
		C6 = ((byCal[12]&0xFF) * 256) + (byCal[13]&0xFF);
	}
}
