package com.midanor.tracerplus.barcode.readerparams;

import org.json.JSONObject;

/**
 * Barcode reader parameters for one scanner type. The base class only knows its type; the
 * subclass for a scanner (PTS_ReaderParams_Zebra) adds that scanner's settings.
 */
public class PTS_ReaderParams
{
	/**
	 * Numbered in declaration order; anything out of range maps to Unknown.
	 */
	public static enum ePTS_BarcodeScannerType
	{
		Unknown,
		Zebra;

		/**
		 * The number is the declaration index, so inserting or reordering constants changes what
		 * stored numbers decode to.
		 */
		public static ePTS_BarcodeScannerType fromInt( int val )
		{
			ePTS_BarcodeScannerType[] all = values();
			// Out-of-range input such as -1 or 2 falls back to Unknown instead of throwing.
			return ( val < 0 || val >= all.length ) ? Unknown : all[val];
		}
	}

	/**
	 * Numbered in declaration order; anything out of range maps to Trigger.
	 */
	public static enum ePTS_AimType
	{
		Trigger,
		TimedHold,
		TimedRelease,
		PressAndRelease,
		ContinuousRead,
		PressAndSustain;

		/**
		 * Same mapping: 0 is Trigger, 5 is PressAndSustain, anything else is Trigger.
		 */
		public static ePTS_AimType fromInt( int val )
		{
			ePTS_AimType[] all = values();
			return ( val < 0 || val >= all.length ) ? Trigger : all[val];
		}
	}

	/**
	 * Numbered in declaration order; anything out of range maps to Disabled.
	 */
	public static enum ePTS_Picklist
	{
		Disabled,
		Software,
		Hardware;

		public static ePTS_Picklist fromInt( int val )
		{
			ePTS_Picklist[] all = values();
			return ( val < 0 || val >= all.length ) ? Disabled : all[val];
		}
	}

	/**
	 * Numbered in declaration order; anything out of range maps to Disabled.
	 */
	public static enum ePTS_Inverse1DMode
	{
		Disabled,
		Enabled,
		Auto;

		public static ePTS_Inverse1DMode fromInt( int val )
		{
			ePTS_Inverse1DMode[] all = values();
			return ( val < 0 || val >= all.length ) ? Disabled : all[val];
		}
	}

	public ePTS_BarcodeScannerType BarcodeReaderType;

	public PTS_ReaderParams()
	{
		// Stays Unknown unless a subclass sets its own type.
		BarcodeReaderType = ePTS_BarcodeScannerType.Unknown;
	}

	/**
	 * The generic parameters hold no settings; a scanner's subclass reads its own keys.
	 */
	public void initFromJson( JSONObject obj )
	{
	}
}
