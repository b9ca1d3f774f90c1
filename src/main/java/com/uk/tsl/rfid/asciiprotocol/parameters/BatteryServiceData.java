/*
 * Splits battery service data into space-separated items and assigns them by position to date
 * fitted, date manufactured, batch number and serial number. Fields beyond the number of items
 * stay null, and items after the fourth are ignored.
 */
package com.uk.tsl.rfid.asciiprotocol.parameters;

/**
 * Holds the service date information for battery.
 *
 */
public class BatteryServiceData
{

	private String rawValue;
	private String dateFitted;
	private String dateManufactured;
	private String batchNumber;
	private String serialNumber;

	public String getRawValue()
	{
		return rawValue;
	}

	private void setRawValue(String rawValue)
	{
		this.rawValue = rawValue;
	}

	public String getDateFitted()
	{
		return dateFitted;
	}

	public String getDateManufactured()
	{
		return dateManufactured;
	}

	public String getBatchNumber()
	{
		return batchNumber;
	}

	public String getSerialNumber()
	{
		return serialNumber;
	}

	public void setDateFitted(String dateFitted)
	{
		this.dateFitted = dateFitted;
	}

	public void setDateManufactured(String dateManufactured)
	{
		this.dateManufactured = dateManufactured;
	}

	public void setBatchNumber(String batchNumber)
	{
		this.batchNumber = batchNumber;
	}

	public void setSerialNumber(String serialNumber)
	{
		this.serialNumber = serialNumber;
	}

	/**
	 * 
	 * Parses space separated service data into a new instance
	 */
	public static BatteryServiceData parse(String content)
	{
		BatteryServiceData result = new BatteryServiceData();

		// Trimming first stops a leading space from producing an empty first item, and " +" treats
		// runs of spaces as one separator; blank content still yields a single empty item, so
		// dateFitted becomes "".
		String[] items = content.trim().split(" +");

		result.setRawValue(content);

		int itemCount = items.length;
		// Example: "A B" gives two items, so dateFitted is "A", dateManufactured is "B", and batch
		// and serial numbers remain null.
		if (itemCount > 0)
		{
			result.setDateFitted(items[0]);
		}

		if (itemCount > 1)
		{
			result.setDateManufactured(items[1]);
		}

		if (itemCount > 2)
		{
			result.setBatchNumber(items[2]);
		}

		if (itemCount > 3)
		{
			result.setSerialNumber(items[3]);
		}

		return result;
	}

}
