/*
 * Holds quick-mode options; the constructor clears every metadata flag, and getcmdotpion packs the
 * flags and the other fields into one option int.
 */
package com.norrilin;

public class QuickModeOption {
	public TagMetaFlags tmf;
	public boolean isHeartbeat=false;
	public int stoppercent=0;
	public boolean ishandlmodefor1200=false;
	public QuickModeOption()
	{
		tmf= new TagMetaFlags();
		this.tmf.IsEmdData=false;
		this.tmf.IsReadCnt=false;
		this.tmf.IsRSSI=false;
		this.tmf.IsAntennaID=false;
		this.tmf.IsFrequency=false;
		this.tmf.IsTimestamp=false;
		this.tmf.IsRFU=false;
		this.tmf.IsPro=false;
		this.tmf.IsEmdData=false;
	}
	// metadata flags go above the low byte, stop percent and mode bits into it
	public int getcmdotpion()
	{
		int tmpval=tmf.getMetaflagval();
		// Example: a meta value of 3 and a stoppercent of 20 give (3<<8)|20 = 0x314; with
		// heartbeat on it becomes 0x394.
		tmpval=tmpval<<8 |this.stoppercent;
		if(isHeartbeat)
		{
			tmpval=tmpval|0x80;
		}
		if(this.ishandlmodefor1200)
		{
			tmpval=tmpval|0x10;
		}
		return tmpval;
	}
}
