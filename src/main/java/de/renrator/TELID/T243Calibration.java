package de.renrator.TELID;

import java.nio.ByteBuffer;

/**
 * Calibration for the TELID 243; Pmin and Pmax are scaled by 1000 into mbar in the case 4 sensor 1
 * conversion.
 */
public class T243Calibration
{
	public int Time = 0;
	public float Pmax = 0.0f;
	public float Pmin = 0.0f;
	public float Tmax = 0.0f;
	public float Tmin = 0.0f;

	public T243Calibration() {
	}

	/**
	 * Needs at least 20 bytes with header 0x04,0x01; Time is unsigned 16-bit big-endian.
	 */
	public T243Calibration(byte[] byCal) throws Exception
	{
		//Speicher hat 4 4Byte Floatwerte mit Kalibrierdaten
		//Das Memory Format ist wie folgt:
		//Byte1 Index (0x04)
		//Byte2 Eff. Bit (0x01)
		//Byte3 und 4 Zeit
		//Byte5 und 8 4 Byte Float value (Pmin)
		//Byte9 und 12 4 Byte Float value (Pmax)
		//Byte13 und 16 4 Byte Float value (Tmin)
		//Byte17 und 20 4 Byte Float value (Tmax)

		//Prüfe ob wir überhaupt genug Kalibrierbytes haben
		if (byCal.length < 20){
			throw new Exception("Not enough calibration bytes");
		}
		
		//Prüfe ob das stimmen kann
		if ((byCal[0] != 0x04) || (byCal[1] != 0x01)){
			throw new Exception("Error in calibration bytes");
		}
		
		//Kalibrierzeit
		Time = ((byCal[2]&0xFF) * 256) + (byCal[3]&0xFF);
		
		//Alle Floatwerte
		byte[] byFloats = new byte[4 * 4];
		// The four floats start at byte offset 4, right after the two-byte time field.
		System.arraycopy(byCal,4,byFloats,0,byFloats.length);
		
		//dann werden die Konstanten aus den Floats gebildet
		ByteBuffer buffer = ByteBuffer.wrap(byFloats);
		
		// read the values from the buffer
        Pmin = buffer.getFloat();
        Pmax = buffer.getFloat();
        Tmin = buffer.getFloat();
        Tmax = buffer.getFloat();
	}
}
