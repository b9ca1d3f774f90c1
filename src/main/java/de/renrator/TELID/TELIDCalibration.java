/*
 * Pairs a serial number with a calibration object of any type; the object is only stored and
 * handed back, so a reader must cast it to whatever type the caller put in, such as
 * T241Calibration or T243Calibration.
 */
package de.renrator.TELID;

public class TELIDCalibration
{
	private Object calibration;
	private int serialNumber = 0;
	
	public TELIDCalibration(){
		this.serialNumber = 0;
	}
	
	public TELIDCalibration(int serialNumber){
		this.serialNumber = serialNumber;
	}
	
	public TELIDCalibration(int serialNumber, Object calibration){
		this.serialNumber = serialNumber;
		this.calibration = calibration;
	}

	public int getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(int serial) {
		this.serialNumber = serial;
	}

	public Object getCalibration() {
		return calibration;
	}

	public void setCalibration(Object calibration) {
		this.calibration = calibration;
	}
}
