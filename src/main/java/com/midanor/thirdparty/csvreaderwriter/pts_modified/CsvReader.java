package com.midanor.thirdparty.csvreaderwriter.pts_modified;

import java.io.FileNotFoundException;

/**
 * The app's copy of the javacsv reader; the library's own reader serves it unchanged.
 */
public class CsvReader extends com.csvreader.CsvReader
{
	/**
	 * cDelimiter separates fields; all reading is the library's own.
	 */
	public CsvReader(String sFileName, char cDelimiter) throws FileNotFoundException
	{
		super(sFileName, cDelimiter);
	}
}
