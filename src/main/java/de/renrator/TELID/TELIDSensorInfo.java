/*
 * Decodes a transponder's identification frame and its sensor frames into a serial number,
 * product, version, mode and variant codes, and a list of measured readings. The byte-array
 * constructor reads the header fields. setSensorValueBytes then converts a raw frame, chosen by
 * its byte 0 (quantity) and byte 1 (sensor number), and appends each result through addSensorValue
 * to three parallel lists of symbols, values and units. Pressure frames need setCalibration called
 * first, with a TELIDCalibration wrapping the matching calibration object. The getters and
 * toString read those lists by shared index, and getTELIDDescription maps the codes to a text.
 */
package de.renrator.TELID;

import de.renrator.exceptions.WrongParameterException;
import de.renrator.utils.HelperFunctions;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class TELIDSensorInfo {

	/**
	 * Set only through setCalibration; the pressure cases cast it to TELIDCalibration and then
	 * cast its content.
	 */
	private Object calibration;
	private int serialNumber = 0;
	/**
	 * Holds eight bytes copied from offset 2 of the frame; the default constructor leaves all
	 * eight at zero.
	 */
	private byte[] idBytes;
	private byte productCode;
	private byte versionCode;
	private byte sensorMode;
	private byte variant;
	/**
	 * sensorValues, sensorUnits and sensorSymbols are parallel lists: index i in each describes
	 * one reading, so they grow together only through addSensorValue.
	 */
	private List<Double> sensorValues;
	private List<String> sensorUnits;
	private List<String> sensorSymbols;
	/**
	 * Raw byte read unsigned (0-255), counted in steps of 10 ms by getCalculationTime_ms.
	 */
	private int calculationTime;
	
	public TELIDSensorInfo(){
		this.serialNumber = 0;
		this.idBytes = new byte[8];
		this.productCode = 0;
		this.versionCode = 0;
		this.sensorMode = 0;
		this.variant = 0;
		this.sensorValues = new ArrayList<Double>();
		this.sensorUnits = new ArrayList<String>();
		this.sensorSymbols = new ArrayList<String>();
	}
	
	/**
	 * Precondition: byID has at least 15 bytes, since bytes 2-9 are the ID and bytes 10-14 are
	 * read; a shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public TELIDSensorInfo(byte byID[]){
		//Nur die ersten 8 Bytes übernehmen
		//Rest sind die Sensorbytes
		this.idBytes = new byte[8];
		// Bytes 0-1 of byID are skipped, so idBytes holds byID[2..9].
		System.arraycopy(byID,2,this.idBytes,0,this.idBytes.length);
		
		//Serial berechnen
		serialNumber = 0;
		// The serial is the first three ID bytes, big-endian: 01 02 03 gives 0x010203 = 66051.
		// Masking with 0xFF stops bytes above 0x7F from sign-extending.
		serialNumber = serialNumber + ((int)(idBytes[0] & 0xFF) << 16);
		serialNumber = serialNumber + ((int)(idBytes[1] & 0xFF) << 8);
		serialNumber = serialNumber + (int)(idBytes[2] & 0xFF);
		
		//Productcode und versionCode auslesen
		productCode = byID[10];
		// The version code is byID[11], directly after the product code. It stays a signed byte,
		// so values from 0x80 up compare as negative in getTELIDDescription.
		versionCode = byID[11];
		
		//SensorModi
		sensorMode = byID[12];
		// variant chooses between the voltage/resistance path and the temperature path in case 5
		// below.
		variant = byID[13];
		
		//Rechenzeit
		calculationTime = byID[14] & 0xFF;
		
		this.sensorValues = new ArrayList<Double>();
		this.sensorUnits = new ArrayList<String>();
		this.sensorSymbols = new ArrayList<String>();
	}
	
	/**
	 * A raw value of 25 gives 250 ms; the product is computed in int and then widened to long.
	 */
	public long getCalculationTime_ms(){
		return calculationTime*10;
	}
	
	public void setCalibration(Object calib){
		this.calibration = calib;
	}

	/**
	 * Readings are appended, not replaced, so two calls list both sets. An unknown quantity or
	 * sensor throws WrongParameterException; a frame too short for the chosen case throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setSensorValueBytes(byte[] bySensor) throws WrongParameterException{
		double value = 0.0;
		String unit="";
		switch (bySensor[0]){
			//I/O
			case 0:{
				if (bySensor[1] != 0) throw new WrongParameterException("Wrong Phy. Größe. Should be 0");
				unit = "";
				// Byte 2 is taken unsigned, giving 0-255.
				value = (double)(bySensor[2] & 0xFF);
				addSensorValue("I/O: ",value,unit);
			}
			break;
			
			//Temperatur
			case 1:{
				// Sensor 0 and sensor 1 both read bytes 2-3 big-endian but decode them in
				// different formats.
				if (bySensor[1] > 1) throw new WrongParameterException("Wrong Sensor. Sensor bigger than 1 not implemented");
				unit = "°C";
				long temperature = (bySensor[2]&0xFF)*256 + (bySensor[3]&0xFF);
				if (bySensor[1]==0){
					//Temperatur 211.00
					temperature = temperature >> 4;
					// Sensor 0: the top 12 bits are a two's-complement count of 0.0625 °C. For
					// 0x0190, 400 >> 4 = 25 gives 1.5625. For 0xFF80, 4088 & 2047 = 2040, and 2040
					// - 2048 = -8 gives -0.5.
					if ((bySensor[2]&0x80)!=0x00){
						value = (temperature & 2047) - 2048;
						value = value * 0.0625;
					} else {
						value = temperature;
						value = value * 0.0625;
					}
				} else {
					//Temperatur 241.0 
					if ((bySensor[2]&0x80)!=0x00){
						// Sensor 1, negative: subtract 1 and invert within 16 bits to get the
						// magnitude, then shift out 4 bits at 0.125 °C per step. 0xFF80 - 1 =
						// 0xFF7F, which inverts to 0x0080 = 128; 128 >> 4 = 8 gives -1.0.
						temperature = temperature-1;
						temperature = (~temperature) & 0xFFFF;
						temperature = temperature >> 4;
						value = temperature;
						value = -(value * 0.125);
					} else {
						// Positive: bit 15 is cleared before shifting, so 0x0190 gives 25 * 0.125
						// = 3.125.
						temperature = temperature & 32767;
						temperature = temperature >> 4;
						value = temperature;
						value = (value * 0.125);
					}
				}
				// Truncates toward zero to one decimal, so 3.125 becomes 3.1.
				value = (int)(10*value);
				value = value / 10;
				addSensorValue("T = ",value,unit);
			}
			break;
			
			case 2:{
				throw new WrongParameterException("Wrong Phy. Größe. Not supported");
			}

			//Feuchte
			case 3:{
				if (bySensor[1] != 0) throw new WrongParameterException("Wrong Sensor. Sensor bigger than 0 not implemented");
				// Humidity comes from bytes 4-5 and temperature from bytes 2-3, both big-endian,
				// with the two lowest bits cleared by 0xFFFC.
				long humidity = ((bySensor[4]&0xFF)*256 + (bySensor[5]&0xFF)) & 0xFFFC;
				long temperatur = ((bySensor[2]&0xFF)*256 + (bySensor[3]&0xFF)) & 0xFFFC;
				// Each raw value is scaled as a fraction of 2^16 and truncated to one decimal.
				// Humidity 0x8000 gives -6 + 125 * 0.5 = 56.5 %. Temperature 0x8000 gives -46.85 +
				// 87.86 = 41.01, shown as 41.0 °C.
				addSensorValue("RH = ",((int)(10*((-6.0+125.0*(((double)(humidity)/Math.pow(2,16))))))/10.0),"%");
				addSensorValue("T = ",((int)(10*((-46.85+175.72*(((double)(temperatur)/Math.pow(2,16))))))/10.0),"°C");
			}
			break;
			
			//Pressure für TELID 241/243
			case 4:{
				switch (bySensor[1]){
					case 0:{
						//wir brauchen die Kalibrierwerte
						if (calibration == null) throw new WrongParameterException("Calibration not initialized!");
						// The wrapped content must be a T241Calibration; any other type throws
						// ClassCastException.
						T241Calibration calib = (T241Calibration)((TELIDCalibration)calibration).getCalibration();
						byte[] byPressure = new byte[3];
						byte[] byTemp = new byte[3];
						// Pressure is bytes 2-4 and temperature is bytes 5-7, each built as a
						// 24-bit big-endian value by the loop below.
						System.arraycopy(bySensor,2,byPressure,0,3);
						System.arraycopy(bySensor,5,byTemp,0,3);
						long pressure = 0;
						long temperatur = 0;
						for (int i=0;i<3;i++){
							pressure = pressure * 256;
							temperatur = temperatur * 256;
							pressure = pressure + (byPressure[i]&0xFF);
							temperatur = temperatur + (byTemp[i]&0xFF);
						}
						// dt is the raw temperature minus C5 shifted left 8 bits. off and sens use
						// long arithmetic because C2 * 131072 and C1 << 16 exceed the int range
						// for large 16-bit coefficients.
						int dt = (int)(temperatur - (calib.C5 * 256));
						// ganzzahlige Rechnung mit long
						long off = (long)calib.C2 * (long)131072 + (long)calib.C4 * (long)dt / (long)64;
						long sens = ((long)calib.C1 << 16) + (long)calib.C3 * (long)dt / (long)128;
						long pes = pressure * sens / (long)2097152;
						unit = "mbar";
						// The integer result is divided by 10 in int and then by 10.0, so 101325
						// becomes 10132 and then 1013.2 mbar.
						value = (int)((pes - off) / (long)32768) / 10 / 10.0;
						addSensorValue("p = ",value,unit);
						unit = "°C";
						// Temperature is 2000 + dt * C6 / 2^23, truncated, then divided by 10 in
						// int and by 10.0, so 2534 becomes 25.3 °C.
						double value2 = (int)(dt * (calib.C6 / Math.pow(2,23)) + 2000.0) / 10 / 10.0;
						addSensorValue("T = ",value2,unit);
					}
					break;
					case 1:{
						//wir brauchen die Kalibrierwerte
						if (calibration == null) throw new WrongParameterException("Calibration not initialized!");
						T243Calibration calib = (T243Calibration)((TELIDCalibration)calibration).getCalibration();
						byte[] byPressure = new byte[2];
						byPressure[0] = bySensor[2];
						byPressure[1] = bySensor[3];
						// Raw pressure is bytes 2-3 big-endian. Temperature is bytes 4-5, shifted
						// right 4 bits to keep the top 12.
						long pressRaw = ((byPressure[0]&0xFF) * 256) + (byPressure[1]&0xFF);
						//Temperaturwert ermitteln, MSB first
						long longtemperature = ((bySensor[4] & 0xFF) * 256) + (bySensor[5] & 0xFF);
						//Nur 12 Bit für die Kalkulation reservieren
						longtemperature = longtemperature >> 4;
						// Druck wird in float gerechnet
						float fPress = (pressRaw - 16384) * (calib.Pmax - calib.Pmin);
						// Pressure = (raw - 16384) * (Pmax - Pmin) / 32768 + Pmin, scaled by 1000.
						// Raw 32768 with Pmin 0 and Pmax 2 gives 16384 * 2 / 32768 = 1.0, and so
						// 1000 mbar.
						fPress = fPress / 32768.0f;
						fPress = fPress + calib.Pmin;
						fPress = fPress * 1000.0f;
						unit = "mbar";
						// Truncated to a whole number before it is stored.
						value = (int)(fPress);
						addSensorValue("p = ",value,unit);
						unit = "°C";
						// Temperature = (t12 - 24) * 0.05 + Tmin, truncated to one decimal. t12 =
						// 424 with Tmin -40 gives 20 - 40 = -20.0 °C.
						double value2 = (longtemperature-24) * 0.05;
						value2 = value2 + calib.Tmin;
						value2 = (int)(10*(value2));
						value2 = (int)value2 / 10.0;
						addSensorValue("T = ",value2,unit);
					}
					break;
				// Any sensor number other than 0 or 1 is rejected.
				default: throw new WrongParameterException("Wrong Sensor. Sensor bigger than 1 not implemented");
			}
			}
			break;			
			
			//Spannung, Widerstand oder Temperatur
			case 5:{
				if (bySensor[1] != 0) throw new WrongParameterException("Wrong Sensor. Sensor bigger than 0 not implemented");
				// With variant 0, sensorMode 2 or 3 gives resistance and sensorMode 1, 4 or 5
				// gives voltage; other modes add no reading. Any nonzero variant takes the
				// temperature path.
				if (variant == 0){
					if ((sensorMode == 2) || (sensorMode == 3)) {
						unit = "Ohm";
						byte[] byParas = new byte[8];
						// Ucc and Ref are big-endian floats in bytes 2-9; the measured value follows
						// in bytes 10-13.
						System.arraycopy(bySensor,2,byParas,0,8);
						ByteBuffer buffer = ByteBuffer.wrap(byParas);
						//Parameter
				        float dUcc = buffer.getFloat();
				        float dRef = buffer.getFloat();
				        //Messwert
				        long longval = (long)(bySensor[10]&0xFF)*256*256*256 + (bySensor[11]&0xFF)*256*256 + (bySensor[12]&0xFF)*256 + (bySensor[13]&0xFF);
						//Sign Bit und damit umrechnen
						if ((bySensor[10]&0x80)!=0x00) longval =  longval - 4294967296L;
						//Rechnen
						dUcc = dUcc * 1000;
						float dUm = (float)longval;
						// R = Ref * Um / (Ucc * 1000 - Um). Ref 1000, Ucc 3.3 and Um 1650 give
						// 1000 * 1650 / 1650 = 1000.
						double dR = (dRef * dUm) / (dUcc - dUm);
						// Precision shrinks as R grows: three decimals below 10, two below 100,
						// one above. Each is truncated, so 1000.06 becomes 1000.0.
						if (dR < 10){
							dR = (((int)(dR*1000))/1000.0);
						} else if (dR < 100) {
							dR = (((int)(dR*100))/100.0);
						} else {
							dR = (((int)(dR*10))/10.0);
						}
						addSensorValue("R = ", dR, unit);
						// Returns at once, so the resistance is the only reading this frame adds.
						return;
					}
					if ((sensorMode == 1) || (sensorMode == 4) || (sensorMode == 5)){
						unit = "V";
						// Bytes 2-5 form a signed 32-bit big-endian count. Dividing by 10^6 and
						// truncating to two decimals turns 1234567 into 1.23 V.
						long longval = (long)(bySensor[2]&0xFF)*256*256*256 + (bySensor[3]&0xFF)*256*256 + (bySensor[4]&0xFF)*256 + (bySensor[5]&0xFF);
						//Sign Bit und damit umrechnen
						if ((bySensor[2]&0x80)!=0x00) longval = longval - 4294967296L;
						value = longval;
						double dex6 = Math.pow(10, 6);
						value = value / (1.0 * dex6);
						value = (int)(100*value);
						value = value / 100;
						addSensorValue("V = ",value,unit);
					}
				} else {
					unit = "°C";
					byte[] byParas = new byte[12];
					System.arraycopy(bySensor,2,byParas,0,12);
					ByteBuffer buffer = ByteBuffer.wrap(byParas);
					//Parameter
					float dUcc = buffer.getFloat();
					float dRef = buffer.getFloat();
					float dOffset = buffer.getFloat();
					//Messwert
					long longval = (long)(bySensor[14]&0xFF)*256*256*256 + (bySensor[15]&0xFF)*256*256 + (bySensor[16]&0xFF)*256 + (bySensor[17]&0xFF);
					//Sign Bit und damit umrechnen
					if ((bySensor[14]&0x80)!=0x00) longval = longval - 4294967296L;
					float dUm = (float)longval;
					// Three big-endian floats start at byte 2: Ucc, Ref and Offset; the measured
					// value follows in bytes 14-17. The resistance, less the offset, is divided by
					// 38.5 to give °C.
					value = (dRef * dUm / (dUcc * 1000 - dUm) - dOffset) / 38.5;
					// Ref 1000, Um 1000, Ucc 3 and Offset 0 give 1000 * 1000 / 2000 = 500, and 500
					// / 38.5 = 12.98, truncated here to 12.9 °C.
					value = (int)(10*value);
					value = value / 10;
					addSensorValue("T = ",value,unit);
				}
				}
			break;
			
			//Magnetfeld für TELID 271
			case 8:{
				if (bySensor[1] != 0) throw new WrongParameterException("Wrong Sensor. Sensor bigger than 0 not implemented");
				for (int i=0;i<3;i++){
					// Each axis is little-endian, bytes i*2+2 and i*2+3. The low 11 bits are the
					// magnitude, and any bit in 0x3000 subtracts 2048; the result is divided by
					// 1000.
					long raw = (bySensor[(i*2)+3]&0xFF)*256 + (bySensor[(i*2)+2]&0xFF);
					// Bytes 0x10 and 0x30 form 0x3010. A bit in 0x3000 is set, so 16 - 2048 =
					// -2032, which gives -2.032 g.
					if ((raw & 0x3000)== 0x00) {
						value = raw & 0x07FF;
					} else {
						value = raw & 0x07FF;
						value = value - 2048;
					}
					value = value / 1000;
					switch (i){
						case 0: addSensorValue("x = ",value,"g"); break;
						case 1: addSensorValue("y = ",value,"g"); break;
						case 2: addSensorValue("z = ",value,"g"); break;
					}
				}
			}
			break;
		default: throw new WrongParameterException("Wrong Phy. Größe. Not supported");
		}
	}
		
	/**
	 * Each entry is symbol, value, a space and the unit, such as "T = 21.5 °C". This relies on the
	 * three lists being the same length.
	 */
	public String[] getSensorValueStrings(){
		String[] values = new String[sensorValues.size()];
		for (int i=0;i<values.length;i++){
			values[i] = sensorSymbols.get(i) + sensorValues.get(i).toString() + " " + sensorUnits.get(i);
		}
		return values;
	}
	
	/**
	 * Copies the values into a new primitive array in insertion order.
	 */
	public double[] getSensorValues(){
		double[] values = new double[sensorValues.size()];
		for (int i=0;i<values.length;i++){
			values[i] = sensorValues.get(i);
		}
		return values;
	}
	
	public String[] getSensorUnits(){
		String[] units = new String[sensorUnits.size()];
		for (int i=0;i<units.length;i++){
			units[i] = sensorUnits.get(i);
		}
		return units;
	}
	
	public String[] getSensorSymbols(){
		String[] symbols = new String[sensorSymbols.size()];
		for (int i=0;i<symbols.length;i++){
			symbols[i] = sensorSymbols.get(i);
		}
		return symbols;
	}
	
	/**
	 * Returns the internal array itself, so a caller's changes alter this object.
	 */
	public byte[] getID_Bytes(){
		return idBytes;
	}
	
	public String getID_HEX(){
		// A zero-length array, which setIDBytes can store, gives an empty string.
		if (idBytes.length <= 0) return "";
		return HelperFunctions.bytesToStr(idBytes);
	}
	
	public int getSerialNumber(){
		return serialNumber;
	}
	
	public byte getProductCode(){
		return productCode;
	}
	
	public byte getVersionCode(){
		return versionCode;
	}
	
	/**
	 * The only place the three lists grow, which keeps their indices aligned.
	 */
	public void addSensorValue(String symbol, double value, String sUnit){
		sensorSymbols.add(symbol);
		sensorValues.add(value);
		sensorUnits.add(sUnit);
	}
	
	
	/**
	 * Copies the argument, so later changes to it don't reach this object. Null leaves the current
	 * ID in place, and the serial number is not recomputed.
	 */
	public void setIDBytes(byte[] byIDBytes){
		if (byIDBytes != null){
			idBytes = new byte[byIDBytes.length];
			System.arraycopy(byIDBytes,0,idBytes,0,byIDBytes.length);
		}
	}
	
	/**
	 * Picks the text by product code, then by version code, variant or sensor mode. Product code 0
	 * gives an empty string.
	 */
	public String getTELIDDescription(){
		String progName = "";
		switch (productCode) {
			case 0x20:{
				if (versionCode == 0x03){
					progName = "TELID® 203 - I/O transponder";
				} else {
					if (versionCode >= 0x10){
						progName = "TELID® 211.01 - Temperature transponder";
					} else {
						progName = "TELID® 211 - Temperature transponder";
					}
				}
			}			
			break;
			case 0x23:{
				progName = "TELID® 231 - Humidity transponder";
			}			
			break;
			case 0x27:{
				progName = "TELID® 271 - Magnetic field transponder";
			}			
			break;
			case 0x28:{
				switch(versionCode){
					case 0x11: progName= "TELID® 281.i - Inclination transponder"; break;
					case 0x12: progName= "TELID® 281.i - Inclination transponder"; break;
					case 0x13: progName= "TELID® 281.i - Inclination transponder"; break;
					case 0x10: progName= "TELID® 281.3Da - Not supported"; break;
					default: progName="TELID® 281 - Version not supported"; break;
				}				
			}			
			break;
			case 0x24:{
				if (versionCode == 0x31){
					progName = "TELID® 243 - Pressure transponder";
				} else {
					progName = "TELID® 241 - Pressure transponder";
				}
			}			
			break;
			case 0x25:{
				// variant 0x10 is checked before sensorMode, so it wins over any mode.
				if (variant == 0x10){
					progName = "TELID® 251 - Version not supported";
				} else {
					switch(sensorMode){
						case 1:{
							progName = "TELID® 251 - Voltage transponder";
						}
						break;
						case 2:{
							progName = "TELID® 251 - Resistance transponder";
						}
						break;
						case 3:{
							progName = "TELID® 251 - Resistance transponder";
						}
						break;
						case 4:{
							progName = "TELID® 251 - Voltage transponder";
						}
						break;
						case 5:{
							progName = "TELID® 251 - Voltage transponder";
						}
						break;
						default:{
							progName = "TELID® 251 - Version not supported";
						}
						break;
					}
				}
			}			
			break;
			case 0x00:{
				progName = "";
			}
			break;
			default:{
				// %02X prints a byte argument unsigned, so (byte)0x80 shows as 80.
				progName = "TELID® unknown - " + String.format("PC 0x%02X, VC 0x%02X",productCode,versionCode);
			}
		}
		return progName;
	}
	
	/**
	 * Unlike getSensorValueStrings, this puts no space between value and unit.
	 */
	@Override
	public String toString(){
		String sReturn = "";
		sReturn = getTELIDDescription() + "\n";
		sReturn = sReturn + "Serial Number: " + serialNumber + ".";
		sReturn = sReturn + "\n - Sensor values - \n";
		for (int i=0;i<sensorValues.size();i++){
			sReturn = sReturn + "\t" + sensorSymbols.get(i) + sensorValues.get(i) + sensorUnits.get(i) + "\n"; 
		}
		return sReturn;
	}

}
