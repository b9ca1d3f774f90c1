/*
 * Builds the byte payload for vendor-specific tag commands: a KUNRUI parameter object is filled by
 * one of three setters and then serialized by ToCmdByteData into a byte list. Each setter stores
 * its arguments plus a type code (0, 1 or 2). ToCmdByteData reads that code to pick which fields
 * follow the shared header of timeout, filter flag, access password and area. An optional Gen2 tag
 * filter adds a flag byte near the start, and address, length and data bytes at the end.
 * CustomCmdType names the supported commands, and CustomPara and CustomResult are the common
 * abstract parents of parameters and results.
 */
package com.norrilin;

import java.util.ArrayList;
import java.util.List;

public class Custom
{
    //自定义命令相参数，返回值类型定义
	//int32 to 4 big-endian bytes
	private byte[] IntToByteArray(int src) {
		// ToCmdByteData uses this for the filter address; e.g. 0x00000120 gives {0x00, 0x00, 0x01,
		// 0x20}.
		byte[] rst = new byte[4];
		rst[0] = (byte) ((src >> 24) & 0x000000FF);
		rst[1] = (byte) ((src >> 16) & 0x000000FF);
		rst[2] = (byte) ((src >> 8) & 0x000000FF);
		rst[3] = (byte) (src & 0X000000FF);
		return rst;
	}
    /**
     * The last three entries match, by name, the three setters of KUNRUI_CustomParam.
     */
    public enum CustomCmdType{
       NXP_SetReadProtect,
       NXP_ResetReadProtect,
       NXP_ChangeEAS,
       NXP_EASAlarm,
       NXP_Calibrate,
       ALIEN_Higgs2_PartialLoadImage,
       ALIEN_Higgs2_FullLoadImage,
       ALIEN_Higgs3_FastLoadImage,
       ALIEN_Higgs3_LoadImage,
       ALIEN_Higgs3_BlockReadLock,
       ALIEN_Higgs3_BlockPermaLock,
       IMPINJ_M4_Qt,
       KUNRUI_ChangeAreaPwd,
       KUNRUI_ChangeAreaLock,
       KUNRUI_ChangeAreaLockWithoutPwd
    }
   
    /**
     * 	Base class of Custom parameter 
     *
     */
    public abstract class CustomPara
    {     
    	
    }
    /** This is a base class of Custom result*/
    public abstract class CustomResult
    {   

    }
    
    //custom parameter for KUNRUI.  commmand type ：KUNRUI_changeAreaPwd and KUNRUI_changeAreaLock
	public class KUNRUI_CustomParam extends CustomPara
	{
		/**
		 * These fields are package-private and are written only by the Set_ methods; ppwd has no
		 * getter and is sent only for type codes 0 and 1.
		 */
		short ptimeout;
		byte[] papwd;
		byte parea;
		byte []pnewapwd;
		byte[] ppwd;
		TagFilter ptf;
		public short Timeout(){return ptimeout;}
		public byte [] AP(){return papwd;}
		public byte Area(){return parea;	}
		public byte [] NewAPwd(){return pnewapwd;	}
		public TagFilter Tagfilter(){return ptf;}

		short ppayload;
		byte ppayload_action;	
		public short Payload(){return ppayload;}
		/**
		 * Type code from the last Set_ call: 0 changes the password, 1 changes the lock with a
		 * password, 2 changes the lock without one; a setter must run before ToCmdByteData, which
		 * branches on it.
		 */
		int type;
	
		public KUNRUI_CustomParam()
		{}
	
	
		public void Set_ChangeAreaPwd(short timeout, byte[] ap, byte area, byte[] newapassword, byte[] password, TagFilter tf)
		{
			this.ptimeout = timeout;
			this.papwd = ap;
			this.parea = area;
			this.pnewapwd = newapassword;
			this.ppwd = password;
			this.ptf = tf;
			type=0;
		}
	
		public void Set_ChangeAreaLock(short timeout, byte[] ap, byte area, short payload, byte[] password, TagFilter tf)
		{
			this.ptimeout = timeout;
			this.papwd = ap;
			this.parea = area;
			this.ppayload = payload;
			this.ppwd = password;
			this.ptf = tf;
			type=1;
		}

		/**
		 * Leaves ppwd and ppayload untouched, because the type 2 branch sends only the one-byte
		 * action.
		 */
		public void Set_ChangeAreaLockwithoutPwd(short timeout, byte[] ap, byte area, byte payloadAction, TagFilter tf)
		{
			this.ptimeout = timeout;
			this.papwd = ap;
			this.parea = area;
			this.ppayload_action = payloadAction;
			this.ptf = tf;
			type=2;
		}
	
		/**
		 * Layout: timeout high then low byte, filter flag byte, access password bytes, area byte,
		 * type-specific bytes, then filter bytes when a filter is set; papwd must be non-null for
		 * every type.
		 */
		public Byte[] ToCmdByteData()
		{
			List<Byte> lbytes=new ArrayList<Byte>();
			lbytes.add((byte) ((ptimeout & 0xff00) >> 8));
			lbytes.add((byte) (ptimeout & 0xff));
			Gen2.Gen2TagFilter gf=null;
			byte tftag = (byte)0x00;
			if (ptf != null)
			{
				// A non-null filter must be a Gen2.Gen2TagFilter, or this cast throws
				// ClassCastException.
				gf = (Gen2.Gen2TagFilter) ptf;
				if (gf != null)
				{
					int mem = 0;
					byte dd;
					Object objbm = gf.GetAttribe();
					Gen2.MemBankE bm = (Gen2.MemBankE) objbm;
					// Memory bank code: RESERVED 0, EPC 1, TID 2, any other bank 3.
					if (bm == Gen2.MemBankE.EPC)
						mem = 1;
					else if (bm == Gen2.MemBankE.RESERVED)
						mem = 0;
					else if (bm == Gen2.MemBankE.TID)
						mem = 2;
					else
						mem = 3;
					
					// An EPC filter at address 0x20 gets code 1 and any other EPC address gets
					// code 4; code 1 pairs with the address field that is left out further down.
					if(mem==1)
					{
						if(0x20==gf.Filteraddress())
						{
							dd=(byte)1;
						}else dd=(byte)4;
					}else
					{
						dd=(byte)mem;
					}
					
				
					// Bit 0x08 marks an inverted match; e.g. an inverted EPC filter at 0x20 gives
					// 0x09, and a plain TID filter gives 0x02.
					if (gf.Invert()) dd |= 0x08;
					tftag = dd;
				}
			}//if(ptf!=null) end
			// Stays 0x00 when no filter is given.
			lbytes.add(tftag);
			for (int i = 0; i < papwd.length; i++)
			{
				  lbytes.add(papwd[i]);
			}
			lbytes.add(parea);
			if (type==0)
			{
				for (int i = 0; i < pnewapwd.length; i++)
				{
					lbytes.add(pnewapwd[i]);
				}
				for (int i = 0; i < ppwd.length; i++)
				{
					lbytes.add(ppwd[i]);
				}
			}
			else if(type==1)
			{
				lbytes.add((byte) ((ppayload & 0xff00) >> 8));
				lbytes.add((byte) (ppayload & 0xff));
				for (int i = 0; i < ppwd.length; i++)
				{
					lbytes.add(ppwd[i]);
				}			
			}
			else if(type==2)
			{
				lbytes.add((byte) (ppayload_action & 0xff));
			}

			if (gf != null)
			{//filter
				
				// The 4-byte address is left out only for an EPC filter at 0x20, the same case
				// that set flag code 1.
				if((gf.GetAttribe() != Gen2.MemBankE.EPC)||(0x20!=gf.Filteraddress()))
				{
					byte[] eadr = IntToByteArray(gf.Filteraddress());
					for (int bi = 0; bi < eadr.length; bi++)
						lbytes.add(eadr[bi]);
				}
				
				// Only the low 8 bits of the filter length are sent, followed by every filter data
				// byte.
				lbytes.add((byte)(gf.Filterlength()));
				for (int bi = 0; bi <gf.FilterData().length; bi++)
				{
					lbytes.add(gf.FilterData()[bi]);
				}
			}
			Byte[] rst = new Byte[lbytes.size()];
			lbytes.toArray(rst);
			return rst;
		}
	}//KUNRUI_CustomParam End
	
	//custom result for KUNRUI.  commmand type ：KUNRUI_changeAreaPwd and KUNRUI_changeAreaLock
	public class KUNRUI_CustomResult extends CustomResult
	{
		/**
		 * Plain public fields; the constructor leaves them null or zero.
		 */
		public byte length;
		public byte [] pc;
		public byte [] epcid;
	
		public KUNRUI_CustomResult()
		{}
	}

}
