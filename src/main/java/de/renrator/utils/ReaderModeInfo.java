/*
 * Holds the reader's data mode, where a zero byte means DOC and any other value SPC, and an
 * optional script name decoded from bytes.
 */
package de.renrator.utils;

public class ReaderModeInfo
{
	private ReaderModesEnum mode;
	private String scriptName;
	
	public ReaderModeInfo(byte datamode, byte[] scriptname)
	{
		if(datamode == 0)
		{
			mode = ReaderModesEnum.DOC;
		}
		else
		{
			mode = ReaderModesEnum.SPC;
		}
		// A null array leaves scriptName null, which toString prints as "null"; otherwise the
		// bytes are decoded with the platform default charset.
		if(scriptname != null)
		{
			try
			{
				scriptName = new String(scriptname);
			}
			catch(Exception e)
			{
				scriptName = "";
			}
		}
	}
	
	public ReaderModesEnum getMode(){return mode;}
	public String getScriptName(){return scriptName;}
	@Override
	public String toString()
	{
		String ret = "";
		ret+=("Mode: " + mode.toString() + "\n");
		ret+=("ScriptName: " + scriptName + "\n");
		return ret;
	}
}
