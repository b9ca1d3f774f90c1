/*
 * Returns Zebra-specific reader params for the Zebra type and plain base params for any other
 * type; a null type throws.
 */
package com.midanor.tracerplus.barcode.readerparams;

public class PTS_Factory_BcReaderParams
{
	public static PTS_ReaderParams getBcReaderParams( PTS_ReaderParams.ePTS_BarcodeScannerType scannerType )
	{
		PTS_ReaderParams ret = null;
		
		switch( scannerType )
		{
		case Zebra:
			ret = new PTS_ReaderParams_Zebra();
			break;
			
		default:
			ret = new PTS_ReaderParams();
			break;
		}
		
		return ret;
	}
}
