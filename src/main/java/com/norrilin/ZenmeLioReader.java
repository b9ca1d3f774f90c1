/*
 * Wraps a com.zenmelio.Reader held in tmReader behind the com.norrilin.Reader operations: tag
 * inventory, memory reads and writes, kill and lock, GPIO, network settings and firmware loading.
 * InitMrdr must run first, since it creates and connects tmReader, and every other operation and
 * registered parameter action reads that field at call time. Module values go down through the
 * ToZenmelio maps and Convert_Type overloads, and library values come back through the ToModule
 * maps. Library exceptions are rethrown as module exceptions by Convert_Type. Asynchronous tag
 * batches and status events arrive through a listener on the library's event source and are
 * republished on eso.
 */
package com.norrilin;

import com.drarilor.inf.Communication;
import com.drarilor.inf.CommunicationException;
import com.drarilor.inf.CommunicationType;
import com.honeywell.rfidservice.RfidFirmwareUpdateListener;
import com.zenmelio.Iso180006b;
import com.zenmelio.ReaderCodeException;
import com.zenmelio.SLBthReader;
import com.zenmelio.SerialReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapts the zenmelio library reader to com.norrilin.Reader. Module enums are translated
 * through the map pairs below, library exceptions are converted by Convert_Type, and data events
 * are passed on to eso.
 */
public class ZenmeLioReader extends com.norrilin.Reader {
	
	/**
	 * Library reader created by InitMrdr and released by DisConnect. It stays null until InitMrdr
	 * has created it, so every operation other than DisConnect requires InitMrdr to have run
	 * first.
	 */
	com.zenmelio.Reader tmReader = null;
	/**
	 * Wall-clock milliseconds taken right after AsyncStartReading__ starts the library. The
	 * listener adds it to each quick-read tag's Timestamp: a base of 1,000,000 and a Timestamp of
	 * 250 give 1,000,250 on the TagReadData. It is 0 until the first asynchronous start.
	 */
	long baseTime_tm;
	/**
	 * Event source returned by Eobject. The listener installed in InitMrdr publishes tag arrays
	 * and error messages through notifies, and String or Float status events through
	 * notifies_status.
	 */
	EventSourceObject eso = new EventSourceObject();
	/**
	 * Each ToZenmelio map has a ToModule counterpart. Adding a value to one without the other
	 * makes lookups in that direction return null.
	 */
	Map<Gen2.DivideRatioE, com.zenmelio.Gen2.DivideRatio> DivideRatioToZenmelioMap;
	Map<Gen2.MemBankE, com.zenmelio.Gen2.Bank> BankToZenmelioMap;
	Map<Gen2.SessionE, com.zenmelio.Gen2.Session> SessionToZenmelioMap;
	Map<Gen2.TagEncodingE, com.zenmelio.Gen2.TagEncoding> TagEncodingToZenmelioMap;
	Map<Gen2.TargetE, com.zenmelio.Gen2.Target> TargetToZenmelioMap;
	Map<Gen2.WriteModeE, com.zenmelio.Gen2.WriteMode> WriteModeToZenmelioMap;
	Map<Region.RegionE, com.zenmelio.Reader.Region> RegionToZenmelioMap;
	Map<TagProtocol.TagProtocolE, com.zenmelio.TagProtocol> TagProtocolToZenmelioMap;
	Map<Gen2.TariE, com.zenmelio.Gen2.Tari> TariToZenmelioMap;
	/**
	 * Inverse maps, filled in the constructor from the same pairs as the forward maps, so a
	 * library value read back through paramGet turns into the module enum. A library value with no
	 * entry comes back as null.
	 */
	Map<com.zenmelio.Gen2.DivideRatio, Gen2.DivideRatioE> DivideRatioToModuleMap;
	Map<com.zenmelio.Gen2.Bank, Gen2.MemBankE> BankToModuleMap;
	Map<com.zenmelio.Gen2.Session, Gen2.SessionE> SessionToModuleMap;
	Map<com.zenmelio.Gen2.TagEncoding, Gen2.TagEncodingE> TagEncodingToModuleMap;
	Map<com.zenmelio.Gen2.Target, Gen2.TargetE> TargetToModuleMap;
	Map<com.zenmelio.Gen2.WriteMode, Gen2.WriteModeE> WriteModeToModuleMap;
	Map<com.zenmelio.Reader.Region, Region.RegionE> RegionToModuleMap;
	Map<com.zenmelio.TagProtocol, TagProtocol.TagProtocolE> TagProtocolToModuleMap;
	Map<com.zenmelio.Gen2.Tari, Gen2.TariE> TariToModuleMap;
	
	
	
	/**
	 * Builds each forward map, then each inverse map, then registers the parameter actions through
	 * InitParams. Nothing here touches tmReader, so the object can be constructed before any
	 * connection exists; the actions only read tmReader when they are later invoked.
	 */
	public ZenmeLioReader() {
		
		DivideRatioToZenmelioMap = new HashMap<Gen2.DivideRatioE, com.zenmelio.Gen2.DivideRatio>();
		DivideRatioToZenmelioMap.put(Gen2.DivideRatioE.DR64_3, com.zenmelio.Gen2.DivideRatio.DR64_3);
		DivideRatioToZenmelioMap.put(Gen2.DivideRatioE.DR8, com.zenmelio.Gen2.DivideRatio.DR8);
		
		BankToZenmelioMap = new HashMap<Gen2.MemBankE, com.zenmelio.Gen2.Bank>();
		BankToZenmelioMap.put(Gen2.MemBankE.EPC, com.zenmelio.Gen2.Bank.EPC);
		BankToZenmelioMap.put(Gen2.MemBankE.RESERVED, com.zenmelio.Gen2.Bank.RESERVED);
		BankToZenmelioMap.put(Gen2.MemBankE.TID, com.zenmelio.Gen2.Bank.TID);
		BankToZenmelioMap.put(Gen2.MemBankE.USER, com.zenmelio.Gen2.Bank.USER);
		
		SessionToZenmelioMap = new HashMap<Gen2.SessionE, com.zenmelio.Gen2.Session>();
		// The module names sessions Session0 to Session3 and the library names them S0 to S3; the
		// pairs match by number.
		SessionToZenmelioMap.put(Gen2.SessionE.Session0, com.zenmelio.Gen2.Session.S0);
		SessionToZenmelioMap.put(Gen2.SessionE.Session1, com.zenmelio.Gen2.Session.S1);
		SessionToZenmelioMap.put(Gen2.SessionE.Session2, com.zenmelio.Gen2.Session.S2);
		SessionToZenmelioMap.put(Gen2.SessionE.Session3, com.zenmelio.Gen2.Session.S3);
		
		TagEncodingToZenmelioMap = new HashMap<Gen2.TagEncodingE, com.zenmelio.Gen2.TagEncoding>();
		TagEncodingToZenmelioMap.put(Gen2.TagEncodingE.FM0, com.zenmelio.Gen2.TagEncoding.FM0);
		TagEncodingToZenmelioMap.put(Gen2.TagEncodingE.M2, com.zenmelio.Gen2.TagEncoding.M2);
		TagEncodingToZenmelioMap.put(Gen2.TagEncodingE.M4, com.zenmelio.Gen2.TagEncoding.M4);
		TagEncodingToZenmelioMap.put(Gen2.TagEncodingE.M8, com.zenmelio.Gen2.TagEncoding.M8);
		
		TargetToZenmelioMap = new HashMap<Gen2.TargetE, com.zenmelio.Gen2.Target>();
		TargetToZenmelioMap.put(Gen2.TargetE.A, com.zenmelio.Gen2.Target.A);
		TargetToZenmelioMap.put(Gen2.TargetE.AB, com.zenmelio.Gen2.Target.AB);
		TargetToZenmelioMap.put(Gen2.TargetE.B, com.zenmelio.Gen2.Target.B);
		TargetToZenmelioMap.put(Gen2.TargetE.BA, com.zenmelio.Gen2.Target.BA);
		
		WriteModeToZenmelioMap = new HashMap<Gen2.WriteModeE, com.zenmelio.Gen2.WriteMode>();
		WriteModeToZenmelioMap.put(Gen2.WriteModeE.BLOCK_ONLY, com.zenmelio.Gen2.WriteMode.BLOCK_ONLY);
		WriteModeToZenmelioMap.put(Gen2.WriteModeE.WORD_ONLY, com.zenmelio.Gen2.WriteMode.WORD_ONLY);
		
		// Region names differ between the two enums: China pairs with PRC, China2 with PRC2,
		// Europe1 with EU, Europe2 with EU2, Europe3 with EU3 and Korea with KR. The inverse map
		// further down holds the same nine pairs in a different order.
		RegionToZenmelioMap = new HashMap<Region.RegionE, com.zenmelio.Reader.Region>();
		RegionToZenmelioMap.put(Region.RegionE.China, com.zenmelio.Reader.Region.PRC);
		RegionToZenmelioMap.put(Region.RegionE.Europe1, com.zenmelio.Reader.Region.EU);
		RegionToZenmelioMap.put(Region.RegionE.Europe2, com.zenmelio.Reader.Region.EU2);
		RegionToZenmelioMap.put(Region.RegionE.Europe3, com.zenmelio.Reader.Region.EU3);
		RegionToZenmelioMap.put(Region.RegionE.Korea, com.zenmelio.Reader.Region.KR);
		RegionToZenmelioMap.put(Region.RegionE.NA, com.zenmelio.Reader.Region.NA);
		RegionToZenmelioMap.put(Region.RegionE.IN, com.zenmelio.Reader.Region.IN);
		RegionToZenmelioMap.put(Region.RegionE.China2, com.zenmelio.Reader.Region.PRC2);
		RegionToZenmelioMap.put(Region.RegionE.OPEN, com.zenmelio.Reader.Region.OPEN);
		
		
		TagProtocolToZenmelioMap = new HashMap<TagProtocol.TagProtocolE, com.zenmelio.TagProtocol>();
		TagProtocolToZenmelioMap.put(TagProtocol.TagProtocolE.Gen2, com.zenmelio.TagProtocol.GEN2);
		TagProtocolToZenmelioMap.put(TagProtocol.TagProtocolE.ISO18000_6B, com.zenmelio.TagProtocol.ISO180006B);
		
		TariToZenmelioMap = new HashMap<Gen2.TariE, com.zenmelio.Gen2.Tari>();
		TariToZenmelioMap.put(Gen2.TariE.TARI_12_5US, com.zenmelio.Gen2.Tari.TARI_12_5US);
		TariToZenmelioMap.put(Gen2.TariE.TARI_25US, com.zenmelio.Gen2.Tari.TARI_25US);
		TariToZenmelioMap.put(Gen2.TariE.TARI_6_25US, com.zenmelio.Gen2.Tari.TARI_6_25US);
		
		// The inverse maps are created empty here and filled below. Each put mirrors a put in the
		// forward block above, so the two blocks have to be edited together.
		DivideRatioToModuleMap = new HashMap<com.zenmelio.Gen2.DivideRatio, Gen2.DivideRatioE>();
		BankToModuleMap = new HashMap<com.zenmelio.Gen2.Bank, Gen2.MemBankE>();
		SessionToModuleMap = new HashMap<com.zenmelio.Gen2.Session, Gen2.SessionE>();
		TagEncodingToModuleMap = new HashMap<com.zenmelio.Gen2.TagEncoding, Gen2.TagEncodingE>();
		TargetToModuleMap = new HashMap<com.zenmelio.Gen2.Target, Gen2.TargetE>();
		WriteModeToModuleMap = new HashMap<com.zenmelio.Gen2.WriteMode, Gen2.WriteModeE>();
		RegionToModuleMap = new HashMap<com.zenmelio.Reader.Region, Region.RegionE>();
		TagProtocolToModuleMap = new HashMap<com.zenmelio.TagProtocol, TagProtocol.TagProtocolE>();
		TariToModuleMap = new HashMap<com.zenmelio.Gen2.Tari, Gen2.TariE>();
		
		DivideRatioToModuleMap.put(com.zenmelio.Gen2.DivideRatio.DR64_3, Gen2.DivideRatioE.DR64_3);
		DivideRatioToModuleMap.put(com.zenmelio.Gen2.DivideRatio.DR8, Gen2.DivideRatioE.DR8);
		
		BankToModuleMap.put(com.zenmelio.Gen2.Bank.EPC, Gen2.MemBankE.EPC);
		BankToModuleMap.put(com.zenmelio.Gen2.Bank.RESERVED, Gen2.MemBankE.RESERVED);
		BankToModuleMap.put(com.zenmelio.Gen2.Bank.TID, Gen2.MemBankE.TID);
		BankToModuleMap.put(com.zenmelio.Gen2.Bank.USER, Gen2.MemBankE.USER);
		
		SessionToModuleMap.put(com.zenmelio.Gen2.Session.S0, Gen2.SessionE.Session0);
		SessionToModuleMap.put(com.zenmelio.Gen2.Session.S1, Gen2.SessionE.Session1);
		SessionToModuleMap.put(com.zenmelio.Gen2.Session.S2, Gen2.SessionE.Session2);
		SessionToModuleMap.put(com.zenmelio.Gen2.Session.S3, Gen2.SessionE.Session3);
		
		TagEncodingToModuleMap.put(com.zenmelio.Gen2.TagEncoding.FM0, Gen2.TagEncodingE.FM0);
		TagEncodingToModuleMap.put(com.zenmelio.Gen2.TagEncoding.M2, Gen2.TagEncodingE.M2);
		TagEncodingToModuleMap.put(com.zenmelio.Gen2.TagEncoding.M4, Gen2.TagEncodingE.M4);
		TagEncodingToModuleMap.put(com.zenmelio.Gen2.TagEncoding.M8, Gen2.TagEncodingE.M8);
		
		TargetToModuleMap.put(com.zenmelio.Gen2.Target.A, Gen2.TargetE.A);
		TargetToModuleMap.put(com.zenmelio.Gen2.Target.AB, Gen2.TargetE.AB);
		TargetToModuleMap.put(com.zenmelio.Gen2.Target.B, Gen2.TargetE.B);
		TargetToModuleMap.put(com.zenmelio.Gen2.Target.BA, Gen2.TargetE.BA);
		
		WriteModeToModuleMap.put(com.zenmelio.Gen2.WriteMode.BLOCK_ONLY, Gen2.WriteModeE.BLOCK_ONLY);
		WriteModeToModuleMap.put(com.zenmelio.Gen2.WriteMode.WORD_ONLY, Gen2.WriteModeE.WORD_ONLY);
		
		RegionToModuleMap.put(com.zenmelio.Reader.Region.EU, Region.RegionE.Europe1);
		RegionToModuleMap.put(com.zenmelio.Reader.Region.EU2, Region.RegionE.Europe2);
		RegionToModuleMap.put(com.zenmelio.Reader.Region.EU3, Region.RegionE.Europe3);
		RegionToModuleMap.put(com.zenmelio.Reader.Region.KR, Region.RegionE.Korea);
		RegionToModuleMap.put(com.zenmelio.Reader.Region.NA, Region.RegionE.NA);
		RegionToModuleMap.put(com.zenmelio.Reader.Region.PRC, Region.RegionE.China);
		RegionToModuleMap.put(com.zenmelio.Reader.Region.IN, Region.RegionE.IN);
		RegionToModuleMap.put(com.zenmelio.Reader.Region.OPEN, Region.RegionE.OPEN);
		RegionToModuleMap.put(com.zenmelio.Reader.Region.PRC2, Region.RegionE.China2);
		
		TagProtocolToModuleMap.put(com.zenmelio.TagProtocol.GEN2, TagProtocol.TagProtocolE.Gen2);
		TagProtocolToModuleMap.put(com.zenmelio.TagProtocol.ISO180006B, TagProtocol.TagProtocolE.ISO18000_6B);
		
		TariToModuleMap.put(com.zenmelio.Gen2.Tari.TARI_12_5US, Gen2.TariE.TARI_12_5US);
		TariToModuleMap.put(com.zenmelio.Gen2.Tari.TARI_25US, Gen2.TariE.TARI_25US);
		TariToModuleMap.put(com.zenmelio.Gen2.Tari.TARI_6_25US, Gen2.TariE.TARI_6_25US);
		// Runs last, after every map has been filled. It clears the parameter registry and
		// registers every parameter action again.
		InitParams();
	}
	
	/**
	 * Turns a library exception into the matching module exception, and throws for every class
	 * name it recognises. The type is chosen by a substring of the runtime class name, tested from
	 * most to least specific. Every tested name contains ReaderException, so that last test has to
	 * stay at the end; anywhere earlier it would catch everything and map it to UNDEFINE_EORROR.
	 * If the class name contains none of the strings, the method returns normally and the caller
	 * goes on to its fallback value.
	 */
	private void Convert_Type(com.zenmelio.ReaderException reEx) throws ReaderException{
		if (reEx.getClass().getName().contains("ReaderCodeException")) {
			// Only the code-bearing exception keeps its numeric code. Get_ERROR picks the category
			// and the raw code is passed along with it; read__ later compares the converted
			// exception's internal error code against two of these codes.
			int code_ = (((ReaderCodeException)reEx).getCode());
			throw new OpFailedException(Get_ERROR(code_), code_, reEx.getMessage());
		}
		else if(reEx.getClass().getName().contains("ReaderCommException"))
		{
			throw new CommunicationException(ReaderException.ERROR.PORT_OP_EORROR, reEx.getMessage());
		}
		else if(reEx.getClass().getName().contains("ReaderParseException"))
		{
			// A parse failure drops the library message and uses the fixed text need_reset
			// instead.
			throw new CommunicationException(ReaderException.ERROR.COMMUNICATION_DATA_EORROR, "need_reset");
		}
		else if (reEx.getClass().getName().contains("ReaderFatalException")) {
			throw new SeriousException(ReaderException.ERROR.SERIOUS_EORROR, reEx.getMessage());
		}
		else if(reEx.getClass().getName().contains("ReaderException")) {
			throw new ReaderException(ReaderException.ERROR.UNDEFINE_EORROR, reEx.getMessage());
		}
    }

	/**
	 * Sorts a library error code into a module error category by exact match against fixed lists.
	 * Any code not listed, including 0 and negative values, yields UNDEFINE_EORROR. For example,
	 * 0x0302 is in the third list and gives HARDWAREALERT_EORROR, while 0x040D is absent from the
	 * fourth list and gives UNDEFINE_EORROR. The first two lists lead to the same category.
	 */
	private ReaderException.ERROR Get_ERROR(int errorcode)
	{
		if (errorcode== 0x0109||errorcode== 0x010A||errorcode== 0x0200||errorcode== 0x0201
				) 
		{
			return ReaderException.ERROR.COMMUNICATION_DATA_EORROR;
		}
		else if (errorcode== 0x0100||errorcode== 0x0101||errorcode== 0x0102||errorcode== 0x0103
						||errorcode== 0x0104||errorcode== 0x0105||errorcode== 0x0106||
            errorcode== 0x0300||errorcode== 0x0301) 
        {
            return ReaderException.ERROR.COMMUNICATION_DATA_EORROR;
        }
        else if (errorcode== 0x0302||errorcode== 0x0303||errorcode== 0x0304||errorcode== 0x0305||errorcode== 0x0306)
        {
            return ReaderException.ERROR.HARDWAREALERT_EORROR;
        }
        else if (errorcode== 0x0400 || errorcode== 0x0401
            || errorcode== 0x0402 || errorcode== 0x0403
            || errorcode== 0x0404 || errorcode== 0x0405
            || errorcode== 0x0406 || errorcode== 0x0407
            || errorcode== 0x0408 || errorcode== 0x0409
            || errorcode== 0x040A || errorcode== 0x040B
            || errorcode== 0x040C || errorcode== 0x040E
            || errorcode== 0x040F || errorcode== 0x0420
            || errorcode== 0x0423 || errorcode== 0x0424
            || errorcode== 0x042B || errorcode== 0x042F
            || errorcode== 0x0430) 
        {
            // Codes 0x0400 to 0x040F are listed one by one with 0x040D missing, followed by five
            // scattered codes from 0x0420 upward. A new code in this range needs its own entry.
            return ReaderException.ERROR.OPFAILED_EORROR;
        }
        else if (errorcode== 0x7F00|| errorcode== 0x7F01) 
        {
            return ReaderException.ERROR.SERIOUS_EORROR;
        }
        else if (errorcode== 0x0500 || errorcode== 0x0501
            || errorcode== 0x0502 || errorcode== 0x0503 || errorcode== 0x0504
            || errorcode== 0x0505) 
        {
            // Codes 0x0500 to 0x0505 also give HARDWAREALERT_EORROR, the same category as the
            // 0x0302 to 0x0306 group; read__ additionally reacts to 0x0505.
            return ReaderException.ERROR.HARDWAREALERT_EORROR;
        }
        else if (errorcode== 0x0600 || errorcode== 0x0601
            || errorcode== 0x0602 
            || errorcode== 0x0603) 
        {
            return ReaderException.ERROR.TAG_EORROR;
        }
        else {
            return ReaderException.ERROR.UNDEFINE_EORROR;
        }
    }
    
	/**
	 * Builds the library filter for a module filter, chosen by the exact runtime class name rather
	 * than instanceof. A subclass of either filter type is therefore not matched and gives null,
	 * as does any other filter type. Every caller checks its filter for null before calling, since
	 * tf.getClass() would fail on null.
	 */
	private com.zenmelio.TagFilter Convert_Type(TagFilter tf) {
		com.zenmelio.TagFilter tf_ = null;
		if(tf.getClass().getName().equals("com.norrilin.Gen2$Gen2TagFilter")) 
		{
			Gen2.Gen2TagFilter gen2tf = (Gen2.Gen2TagFilter) tf;
			// The filter's attribute is cast to a memory bank enum and translated. A bank missing
			// from BankToZenmelioMap becomes null, which is passed on as the Select bank.
			com.zenmelio.Gen2.Bank bank = BankToZenmelioMap.get((Gen2.MemBankE) gen2tf.GetAttribe()) ;
			tf_ = new com.zenmelio.Gen2.Select(gen2tf.Invert(), bank, gen2tf.Filteraddress(), gen2tf.Filterlength(),
					gen2tf.FilterData());
		}
		else if(tf.getClass().getName().equals("com.norrilin.ISO180006B$ISO6BTagFilter")) 
		{
			ISO180006B.ISO6BTagFilter iso6btf = (ISO180006B.ISO6BTagFilter)tf;
			// For ISO 18000-6B the filter becomes a library tag data object built from the
			// filter's raw data field alone.
			tf_ = new Iso180006b.TagData(iso6btf.data);
		}
		return tf_;
	}
	
	/**
	 * Wraps only the EPC of the module tag data. td must not be null, which matters in InitTag__,
	 * where newEpc is converted without a null check.
	 */
	private com.zenmelio.TagData Convert_Type(TagData td) {
		return new com.zenmelio.TagData(td.Epc());
	}
	
	/**
	 * Gen2 lock actions are recognised by exact class name. Every other action is cast to
	 * ISO180006B.LockAction, so a different action type fails with a ClassCastException instead of
	 * returning null.
	 */
	private com.zenmelio.TagLockAction Convert_Type(TagLockAction tla) {
		com.zenmelio.TagLockAction tla_ = null;
		if(tla.getClass().getName().equals("com.norrilin.Gen2$Gen2LockAction")) 
		{
			Gen2.Gen2LockAction gen2tf = (Gen2.Gen2LockAction)tla;
			tla_ = new com.zenmelio.Gen2.LockAction(gen2tf.mask,gen2tf.action);
		}
		else 
		{
			ISO180006B.LockAction iso6block = (ISO180006B.LockAction)tla;
			tla_ = new Iso180006b.LockAction(iso6block.address);
		}
		return tla_;
	}
	
	/**
	 * Copies the EPC bytes, antenna, read count, RSSI, frequency, time and extra data one field at
	 * a time into a module TagReadData. A ReaderException from that constructor is not a library
	 * exception, so read__ lets it propagate unchanged.
	 */
	private TagReadData Convert_Type(com.zenmelio.TagReadData trd) throws ReaderException {
		return new TagReadData(trd.getTag().epcBytes(),
				trd.getAntenna(), trd.getReadCount(), trd.getRssi(), trd.getFrequency(), 
				trd.getTime(), trd.getData());
	}
	/**
	 * Pin conversion copies only the id and the high flag, in either direction.
	 */
	private GPioPin Convert_Type(com.zenmelio.Reader.GpioPin pin) {
		return new GPioPin(pin.id, pin.high);
		
		
	}
	/**
	 * GPOSet__ calls this for each pin, so a null element in its array fails here.
	 */
	private com.zenmelio.Reader.GpioPin Convert_Type(GPioPin pin) {
		return new com.zenmelio.Reader.GpioPin(pin.ID(),pin.High());
		
		
	}
	/**
	 * Maps a module tag operation to the library operation through an instanceof chain tested in
	 * the order shown. An operation that matches none of the seven types gives null. Bank fields
	 * go through BankToZenmelioMap, so an unmapped bank reaches the library as null.
	 */
	private com.zenmelio.TagOp Convert_Type(TagOp op) {
		if (op instanceof Gen2.BlockPermaLock) {
			Gen2.BlockPermaLock temp = (Gen2.BlockPermaLock) op;
			return new com.zenmelio.Gen2.BlockPermaLock(BankToZenmelioMap.get( temp.Bank),temp.ReadLock,temp.BlockPtr,temp.BlockRange,temp.Mask);
		}
		else if (op instanceof Gen2.BlockWrite) {
			Gen2.BlockWrite temp = (Gen2.BlockWrite) op;
			return new com.zenmelio.Gen2.BlockWrite(BankToZenmelioMap.get( temp.Bank),temp.WordPtr,temp.WordCount,temp.Data);
		}
		else if (op instanceof Gen2.Kill) {
			Gen2.Kill temp = (Gen2.Kill) op;
			 return new com.zenmelio.Gen2.Kill(temp.KillPassword);
		}
		else if (op instanceof Gen2.Lock) {
			 Gen2.Lock temp = (Gen2.Lock) op;
			 // The lock action passes through the TagLockAction converter and is then cast to the
			 // library Gen2 lock action, so an ISO 18000-6B action here ends in a
			 // ClassCastException.
			 return new com.zenmelio.Gen2.Lock(temp.AccessPassword, (com.zenmelio.Gen2.LockAction)Convert_Type( temp.Action));
		}
		else if (op instanceof Gen2.ReadData) {
			 Gen2.ReadData temp = (Gen2.ReadData) op;
			 // The length is narrowed to a byte: values from 0 to 127 pass unchanged, while 200
			 // becomes -56 and 256 becomes 0.
			 return new com.zenmelio.Gen2.ReadData(BankToZenmelioMap.get( temp.Bank),temp.WordAddress,(byte)temp.Len);
		}
		else if (op instanceof Gen2.WriteData) {
			 Gen2.WriteData temp = (Gen2.WriteData) op;
			 return new com.zenmelio.Gen2.WriteData(BankToZenmelioMap.get( temp.Bank),temp.WordAddress,temp.Data);
		}
		else if (op instanceof Gen2.WriteTag) {
			 Gen2.WriteTag temp = (Gen2.WriteTag) op;
			 // Only the EPC of the new tag data is carried into the library's Gen2 tag data.
			 return new com.zenmelio.Gen2.WriteTag(new com.zenmelio.Gen2.TagData(temp.Epc.Epc()));
		}
		return null;
	}
	@Override
	public void DisConnect() {
		// Does nothing when InitMrdr never created a reader.
		if(tmReader != null)
			tmReader.destroy();
	}
	@Override
	protected void InitMrdr(ReaderType.ReaderTypeE readerType,Communication communication) throws ReaderException{
		try {
			String uriname = communication.Comm_GetAddr();
			if(uriname.toLowerCase().indexOf("com") >= 0) {
				communication.Comm_SetParam("URI", "eapi:///"+uriname);
				tmReader = com.zenmelio.Reader.create(communication, readerType);
				
				// The value chosen here is written to /reader/baudRate after create: 9600 for
				// M5E_NA7_ONEANTS and 115200 for every other type on this branch.
				int def_timeout;
				if(readerType == ReaderType.ReaderTypeE.M5E_NA7_ONEANTS) {
					def_timeout = 9600;
				}
				else {
					def_timeout = 115200;
				}
				tmReader.paramSet("/reader/baudRate", def_timeout);
			}
			else {
				if(readerType == ReaderType.ReaderTypeE.M45_FOURANTS) {
					communication.Comm_SetParam("URI", "tmr://"+uriname+"/");
					tmReader = com.zenmelio.Reader.create(communication, readerType);
				}
				else {
					communication.Comm_SetParam("URI", "eapi:///"+uriname);
					tmReader = com.zenmelio.Reader.create(communication, readerType);
				}
				
			}
			
			

			// The listener is registered before connect, so it is already in place when the
			// connection starts. It dispatches on the exact class of the event source. Inventory
			// batches and quick-read batches become TagReadData arrays sent through eso.notifies,
			// String and Float sources go to eso.notifies_status, and events with any other source
			// are dropped.
			tmReader.Eobject().addDataEventListener(new DataEventListener() {
				@Override
				public void fireCusEvent(DataEvent obj) {
					if(obj.getSource().getClass()==SLBthReader.SLBTagsInvenInfo.class)
					{
						TagReadData[] data;
						SLBthReader.SLBTagsInvenInfo receptiondata = (SLBthReader.SLBTagsInvenInfo)obj.getSource();
						// An empty inventory batch publishes nothing, unlike the quick-read branch
						// below.
						if(receptiondata.Count() > 0)
						{
							data = new TagReadData[receptiondata.Count()];
							for(int i = 0;i<receptiondata.Count();i++) {
								SLBthReader.SLBTaginfo slbt = receptiondata.getTag(i);
								try
								{
									// With ReadOption 0, each slot takes that tag's own EPC, RSSI,
									// frequency and extra data. With any other option, every slot
									// gets the same batch-level ReadEpc and ReadData, with RSSI
									// and frequency 0. In both cases antenna and read count are
									// fixed at 1 and time at 0.
									if(receptiondata.ReadOption() == 0) {
										data[i] = new TagReadData(slbt.EPC(), 1,1, slbt.Rssi(), slbt.Frequency(), 0L, slbt.EMD());
									}
									else {
										data[i] = new TagReadData(receptiondata.ReadEpc(), 1,1, 0, 0, 0L, receptiondata.ReadData());
									}									
								}
								catch (ReaderException ex) {
									// A failure on any tag publishes only the error message and
									// abandons the whole batch, so the tags converted before it
									// are not delivered.
									DataEvent exs = new DataEvent(ex.GetMessage());
									eso.notifies(exs);
									return;
								}
								catch(Exception ex) {
									DataEvent exs = new DataEvent(ex.getMessage());
									eso.notifies(exs);
									return;
								}
							}
							// The event is replaced so listeners receive the converted array as
							// the source instead of the library batch.
							obj = new DataEvent((Object)data);
							eso.notifies(obj);
						}
					}
					else if(obj.getSource().getClass()==SLBthReader.RevdQuicklyInfo.class)
					{
						SLBthReader.RevdQuicklyInfo receptiondata = (SLBthReader.RevdQuicklyInfo)obj.getSource();
						// An empty quick-read batch still publishes a zero-length array.
						TagReadData[] data = new TagReadData[receptiondata.Count()];
						for(int i = 0;i<receptiondata.Count();i++)
						{
							SLBthReader.SLBTaginfo slbt = receptiondata.getTag(i);
							try {
								// The tag timestamp is treated as an offset from baseTime_tm. If
								// no asynchronous start has happened yet, baseTime_tm is 0 and the
								// raw value is passed on.
								data[i] = new TagReadData(slbt.EPC(),slbt.AntennaId(), slbt.TagReadCount(), slbt.Rssi(), slbt.Frequency(),  slbt.Timestamp() + baseTime_tm, slbt.EMD(), slbt.PCb(), slbt.CRCb());
								
							}
							catch (ReaderException ex) {
								// Same handling as the inventory branch: one message event is
								// published and the rest of the batch is dropped.
								DataEvent exs = new DataEvent(ex.GetMessage());
								eso.notifies(exs);
								return;
							}
							catch(Exception ex) {
								DataEvent exs = new DataEvent(ex.getMessage());
								eso.notifies(exs);
								return;
							}
						}
						
						obj = new DataEvent((Object)data);
						eso.notifies(obj);
					}
					else if(obj.getSource().getClass()==String.class)
					{
						// Status text and numeric status values go to notifies_status unchanged,
						// which keeps them apart from tag data events.
						eso.notifies_status(obj);						
					}
					else if(obj.getSource().getClass()==Float.class)
					{
						eso.notifies_status(obj);						
					}
				}
			});
			
			// Connection happens only after the URI and baud rate have been set and the listener
			// attached.
			tmReader.connect();
			// The communication mode is read after connect. Antenna maps are written only in
			// passive mode, and only for the four-, three- and two-antenna types tested below.
			int CMODE = (int)communication.Comm_GetParam(ParamNames.Communication_mode);
			if(CMODE == CommunicationType.EMode.Passivity.value()) {
				if(readerType == ReaderType.ReaderTypeE.M5E_A7_FOURANTS || readerType == ReaderType.ReaderTypeE.M5E_NA7_FOURANTS) {
					// The four-antenna variants get four map rows, with port switching on GPO 2.
					int[][] txRxMap = new int[][]{new int[]{1,1,1},new int[]{2,2,2},new int[]{3,1,1},new int[]{4,2,2}};
					try {
						tmReader.paramSet("/reader/antenna/txRxMap", txRxMap);
						tmReader.paramSet("/reader/antenna/portSwitchGpos", new int[]{2});
					}
					catch (com.zenmelio.ReaderException reEx) {
						// On failure, the reader created above is destroyed before the exception
						// is rethrown to the outer catch.
						tmReader.destroy();
						throw reEx;
					}
				}
				else if(readerType == ReaderType.ReaderTypeE.M5E_NA7_THREEANTS) {
					// The three-antenna variant gets three map rows, with port switching on GPO 1.
					int[][] txRxMap = new int[][]{new int[]{1,2,2},new int[]{2,1,1},new int[]{3,1,1}};
					try {
							tmReader.paramSet("/reader/antenna/txRxMap", txRxMap);
							tmReader.paramSet("/reader/antenna/portSwitchGpos", new int[]{1});
					}
					catch (com.zenmelio.ReaderException reEx) {
						tmReader.destroy();
						throw reEx;
					}
				}
				else if(readerType == ReaderType.ReaderTypeE.M5E_NA7_TWOANTS) {
					// The two-antenna variant writes only its map rows and no port-switch GPO
					// list.
					int[][] txRxMap = new int[][]{new int[]{1,1,1},new int[]{2,1,1}};
					try {
							tmReader.paramSet("/reader/antenna/txRxMap", txRxMap);
					}
					catch (com.zenmelio.ReaderException reEx) {
						tmReader.destroy();
						throw reEx;
					}
				}
			}
		}
		catch (com.zenmelio.ReaderException reEx) {
			Convert_Type(reEx);
		}
	}
	@Override
	protected void InitTag__(TagFilter target,TagData newEpc) throws ReaderException {
		com.zenmelio.TagFilter target_ = null;
		if(target != null)
			target_ = Convert_Type(target);
		com.zenmelio.TagData newEpc_ = Convert_Type(newEpc);
		try {
			tmReader.writeTag(target_,newEpc_);
		}
		catch (com.zenmelio.ReaderException reEx) {
			Convert_Type(reEx);
		}
		return;
	}
	@Override
	protected void KillTag__(TagFilter target,int accessPassword) throws ReaderException {
		com.zenmelio.TagFilter target_;
		if(target != null)
			target_ = Convert_Type(target);
		else {
			target_ = null;
		}
		try {
			tmReader.killTag(target_, new com.zenmelio.Gen2.Password(accessPassword));
		}
		catch (com.zenmelio.ReaderException reEx) {
			Convert_Type(reEx);
		}
		return;
	}
	@Override
	protected void LockTag__(TagFilter target,TagLockAction action) throws ReaderException {
		com.zenmelio.TagFilter target_;
		if(target != null)
			target_ = Convert_Type(target);
		else {
			target_ = null;
		}
		com.zenmelio.TagLockAction action_ = Convert_Type(action);
		try {
			tmReader.lockTag(target_, action_);
		}
		catch (com.zenmelio.ReaderException reEx) {
			Convert_Type(reEx);
		}
		return;
	}
	@Override
	protected <E extends Enum<E>> byte[] ReadTagMemBytes__(TagFilter target, E bank, int address, int length)
			throws ReaderException {
		com.zenmelio.TagFilter target_;
		if(target != null)
			target_ = Convert_Type(target);
		else {
			target_ = null;
		}
		com.zenmelio.Gen2.Bank tag_bank = com.zenmelio.Gen2.Bank.EPC;
		if(bank instanceof Gen2.MemBankE)
			 tag_bank = BankToZenmelioMap.get((Gen2.MemBankE) bank);
		try {
			return tmReader.readTagMemBytes(target_, tag_bank.ordinal(), address, length);
		}
		catch (com.zenmelio.ReaderException reEx) {
			Convert_Type(reEx);
		}
		// Reached only when Convert_Type returns without throwing.
		return new byte[0];
	}
	@Override
	protected short[] ReadTagMemWords__(TagFilter target, Gen2.MemBankE bank, int address, int length)
			throws ReaderException {
		com.zenmelio.TagFilter target_;
		if(target != null)
			target_ = Convert_Type(target);
		else {
			target_ = null;
		}
		com.zenmelio.Gen2.Bank tag_bank = BankToZenmelioMap.get(bank);
		try {
			return tmReader.readTagMemWords(target_, tag_bank.ordinal(), address, length);
		}
		catch (com.zenmelio.ReaderException reEx) {
			Convert_Type(reEx);
		}
		return new short[0];
	}

	@Override
	public String[] GetIP_arm7b() throws ReaderException {
		try {
			return ((SerialReader) tmReader).GetIP();
		}
		catch (com.zenmelio.ReaderException reEx) {
			Convert_Type(reEx);
		}
		return new String[0];
	}
	
	@Override
	public GPioPin[] GpioGet_arm7b() throws ReaderException {
		try {
			// The library returns pins already in the module GPioPin type, so no conversion is
			// applied here, unlike in GPIGet__.
			return ((SerialReader) tmReader).IOGET_Arm();
		}
		catch (com.zenmelio.ReaderException reEx) {
			Convert_Type(reEx);
		}
		return new GPioPin[0];
	}
	
	@Override
	public boolean GpioSet_arm7b(GPioPin[] pins) throws ReaderException {
		try {
			return ((SerialReader) tmReader).IOSET_Arm(pins);
		}
		catch (com.zenmelio.ReaderException reEx) {
			Convert_Type(reEx);
		}
		return false;
	}
	
	@Override
	public void SetIP_arm7b(String ip,String mask,String getway) throws ReaderException {
		try {
			 ((SerialReader) tmReader).SetIP(ip,mask,getway);
		}
		catch (com.zenmelio.ReaderException reEx) {
			Convert_Type(reEx);
		}
	}
	@Override
	protected TagReadData[] read__(long timeoutMilis) throws ReaderException {
		TagReadData[] data = null;
		try {
			com.zenmelio.TagReadData[] data_ = tmReader.read(timeoutMilis);
			data = new TagReadData[data_.length];
			for(int i = 0;i< data_.length;i++) {
				data[i] =  Convert_Type(data_[i]);
			}
			
		}
		catch (com.zenmelio.ReaderException reEx) {
			try {
				Convert_Type(reEx);
			}
			catch(ReaderException readerException) {
				if(readerException.GetInternalErrorCode() == 0x0505 || readerException.GetInternalErrorCode() == 0x0101) {
					BootApp_();
				}
				throw readerException;
			}
		}
		// Null only when Convert_Type returned without throwing; otherwise it holds one entry per
		// library result, possibly none.
		return data;
	}
	@Override
	protected GPioPin[] GPIGet__() throws ReaderException {
		try {
			com.zenmelio.Reader.GpioPin[] data_ = tmReader.gpiGet();
			int size = data_.length;
			GPioPin[] out = new GPioPin[size];
			for(int i = 0;i < size;i++)
				out[i] = Convert_Type(data_[i]);
			return out;
		}
		catch (com.zenmelio.ReaderException reEx) {
			Convert_Type(reEx);
		}
		return null;
	}
	@Override
	protected void GPOSet__(GPioPin[] pins) throws ReaderException {
		int size = pins.length;
		com.zenmelio.Reader.GpioPin[]  pins_ = new  com.zenmelio.Reader.GpioPin[size];
		for(int i = 0;i < size;i++)
			pins_[i] = Convert_Type(pins[i]);
		try {
			tmReader.gpoSet(pins_);
		}
		catch (com.zenmelio.ReaderException reEx) {
			Convert_Type(reEx);
		}
	}
	
	/**
	 * Clears the registry, then registers every parameter this reader exposes. Each action
	 * forwards to tmReader.paramGet or paramSet under the same ParamNames key, converting values
	 * where the two sides use different types and converting library exceptions with Convert_Type.
	 * Set actions return the value they were given. Most Get actions fall back to the value passed
	 * in when Convert_Type does not throw. Each action reads tmReader and the maps when it is
	 * invoked, not when it is registered.
	 */
	private void InitParams()
	{
		paramClear();
		// Registrations given a ReadOnlyAction, which implements only Get, pass false as the
		// fourth argument; every other registration passes true.
		addParam(ParamNames.Reader_Antenna_CheckPort, Boolean.class, false, true, new SettingAction() {			
			@Override
			public Object Set(Object value) throws ReaderException {
				try
				{
					tmReader.paramSet(ParamNames.Reader_Antenna_CheckPort, (Boolean)(value));
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return value;
			}

			@Override
			public Object Get(Object value) throws ReaderException {
				try
				{
					return (Boolean)tmReader.paramGet(ParamNames.Reader_Antenna_CheckPort);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					
					Convert_Type(reEx);
					return value;
				}
			}
		});
		// Read-only. The connected port list comes straight from the library, and null is returned
		// if Convert_Type does not throw.
		addParam(ParamNames.Reader_Antenna_ConnectedPortList, int[].class, null, false, new ReadOnlyAction() {
			@Override
			public Object Get(Object value) throws ReaderException {
				int[] out = null;
				try
				{
					out = (int[])tmReader.paramGet(ParamNames.Reader_Antenna_ConnectedPortList);
					
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				
				return out;
			}			
		});
		addParam(ParamNames.Reader_Antenna_PortList, int[].class, null, false, new ReadOnlyAction() {
			@Override
			public Object Get(Object value) throws ReaderException {
				int[] out = null;
				try
				{
					out = (int[])tmReader.paramGet(ParamNames.Reader_Antenna_PortList);
					
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return out;
			}			
		});
		addParam(ParamNames.Reader_Gen2_AccessPassword, Password.class, null, true, new SettingAction() {
			@Override
			public Object Get(Object value) throws ReaderException {				
				
				com.zenmelio.Gen2.Password passord = null;
				try
				{
					passord = (com.zenmelio.Gen2.Password)tmReader.paramGet(ParamNames.Reader_Gen2_AccessPassword);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				// A null library password gives null; otherwise the raw value is wrapped in a
				// module Gen2Password.
				return passord == null ? null : new Gen2.Gen2Password(passord.value);
			}

			@Override
			public Object Set(Object value) throws ReaderException {
				try
				{
					// The value must be a Gen2.Gen2Password; any other type fails the cast before
					// the library is called.
					Gen2.Gen2Password re = (Gen2.Gen2Password)value;
					com.zenmelio.Gen2.Password passord = new com.zenmelio.Gen2.Password(re.password);
					tmReader.paramSet(ParamNames.Reader_Gen2_AccessPassword, passord);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return value;
			}			
		});
		addParam(ParamNames.Reader_Gen2_BLF, Integer.class, null, true, new SettingAction() {			
			@Override
			public Object Set(Object value) throws ReaderException {
				try
				{
					tmReader.paramSet(ParamNames.Reader_Gen2_BLF, (Integer)(value));
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return value;
			}

			@Override
			public Object Get(Object value) throws ReaderException {
				try
				{
					return (Integer)tmReader.paramGet(ParamNames.Reader_Gen2_BLF);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				// The BLF getter falls back to 0, not to the incoming value as most other getters
				// do.
				return 0;
			}			
		});
		addParam(ParamNames.Reader_Gen2_Q, Gen2.Q.class, null, true, new SettingAction() {			
			@Override
			public Object Set(Object value) throws ReaderException {
				try
				{
					// DynamicQ becomes a fresh library DynamicQ. Anything else is cast to StaticQ,
					// and only its initialQ is carried over.
					if(((Gen2.Q)value) instanceof Gen2.DynamicQ)
					{
						tmReader.paramSet(ParamNames.Reader_Gen2_Q, new com.zenmelio.Gen2.DynamicQ());
					}
					else
					{
						tmReader.paramSet(ParamNames.Reader_Gen2_Q, new com.zenmelio.Gen2.StaticQ(((Gen2.StaticQ)value).initialQ));
					}						
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return value;
			}

			@Override
			public Object Get(Object value) throws ReaderException {
				com.zenmelio.Gen2.Q q = null;
				try
				{
					q = (com.zenmelio.Gen2.Q)tmReader.paramGet(ParamNames.Reader_Gen2_Q);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				// Translation back mirrors Set: a library DynamicQ gives a module DynamicQ, and
				// every other result is read as a StaticQ carrying its initialQ.
				if(q instanceof com.zenmelio.Gen2.DynamicQ)
					return new Gen2.DynamicQ();
				else
					return new Gen2.StaticQ(((com.zenmelio.Gen2.StaticQ)q).initialQ);
			}			
		});
		addParam(ParamNames.Reader_Gen2_Tari, Gen2.TariE.class, null, true, new SettingAction() {			
			@Override
			public Object Set(Object value) throws ReaderException {
				try
				{
					// The Tari, session, encoding and target setters each translate through the
					// matching ToZenmelio map. A value missing from that map is sent to the
					// library as null.
					tmReader.paramSet(ParamNames.Reader_Gen2_Tari, TariToZenmelioMap.get((Gen2.TariE)value));
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return value;
			}

			@Override
			public Object Get(Object value) throws ReaderException {
				com.zenmelio.Gen2.Tari tari = null;
				try
				{
					tari = (com.zenmelio.Gen2.Tari)tmReader.paramGet(ParamNames.Reader_Gen2_Tari);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				// An unmapped library Tari comes back as null.
				return TariToModuleMap.get(tari);
			}			
		});
		addParam(ParamNames.Reader_Gen2_Session, Gen2.SessionE.class, null, true, new SettingAction() {			
			@Override
			public Object Set(Object value) throws ReaderException {
				try
				{
					tmReader.paramSet(ParamNames.Reader_Gen2_Session, SessionToZenmelioMap.get((Gen2.SessionE)value));
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return value;
			}

			@Override
			public Object Get(Object value) throws ReaderException {
				com.zenmelio.Gen2.Session session = null;
				try
				{
					session = (com.zenmelio.Gen2.Session)tmReader.paramGet(ParamNames.Reader_Gen2_Session);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return SessionToModuleMap.get(session);
			}			
		});
		addParam(ParamNames.Reader_Gen2_TagEncoding, Gen2.TagEncodingE.class, null, true, new SettingAction() {			
			@Override
			public Object Set(Object value) throws ReaderException {
				try
				{
					tmReader.paramSet(ParamNames.Reader_Gen2_TagEncoding, TagEncodingToZenmelioMap.get((Gen2.TagEncodingE)value));
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return value;
			}

			@Override
			public Object Get(Object value) throws ReaderException {
				com.zenmelio.Gen2.TagEncoding te = null;
				try
				{
					te = (com.zenmelio.Gen2.TagEncoding)tmReader.paramGet(ParamNames.Reader_Gen2_TagEncoding);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return TagEncodingToModuleMap.get(te);
			}			
		});
		addParam(ParamNames.Reader_Gen2_Target, Gen2.TargetE.class, null, true, new SettingAction() {			
			@Override
			public Object Set(Object value) throws ReaderException {
				try
				{
					tmReader.paramSet(ParamNames.Reader_Gen2_Target, TargetToZenmelioMap.get((Gen2.TargetE)value));
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return value;
			}

			@Override
			public Object Get(Object value) throws ReaderException {
				com.zenmelio.Gen2.Target target = null;
				try
				{
					target = (com.zenmelio.Gen2.Target)tmReader.paramGet(ParamNames.Reader_Gen2_Target);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return TargetToModuleMap.get(target);
			}			
		});
		// Write mode has a default of WORD_ONLY and no action, so nothing in this class passes it
		// to tmReader.
		addParam(ParamNames.Reader_Gen2_WriteMode, Gen2.WriteModeE.class, Gen2.WriteModeE.WORD_ONLY, true, null);
		addParam(ParamNames.Reader_Radio_EnablePowerSave, Boolean.class, null, true, new SettingAction() {			
			@Override
			public Object Set(Object value) throws ReaderException {
				try
				{
					tmReader.paramSet(ParamNames.Reader_Radio_EnablePowerSave, (Boolean)value);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return value;
			}

			@Override
			public Object Get(Object value) throws ReaderException {
				try
				{
					return (Boolean)tmReader.paramGet(ParamNames.Reader_Radio_EnablePowerSave);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return value;
			}			
		});
		addParam(ParamNames.Reader_Radio_PortReadPowerList, int[][].class, null, true, new SettingAction() {			
			@Override
			public Object Set(Object value) throws ReaderException {
				try
				{
					tmReader.paramSet(ParamNames.Reader_Radio_PortReadPowerList, (int [][])value);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return value;
			}

			@Override
			public Object Get(Object value) throws ReaderException {
				try
				{
					return (int[][])tmReader.paramGet(ParamNames.Reader_Radio_PortReadPowerList);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return value;
			}			
		});
		addParam(ParamNames.Reader_Radio_PortWritePowerList, int[][].class, null, true, new SettingAction() {			
			@Override
			public Object Set(Object value) throws ReaderException {
				try
				{
					tmReader.paramSet(ParamNames.Reader_Radio_PortWritePowerList, (int [][])value);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return value;
			}

			@Override
			public Object Get(Object value) throws ReaderException {
				int [][] out = null;
				try
				{
					out = (int[][])tmReader.paramGet(ParamNames.Reader_Radio_PortWritePowerList);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return out;
			}			
		});
		addParam(ParamNames.Reader_Radio_PortPowerList,AntPower[].class, null, true, new SettingAction() {		
			@Override
			public Object Set(Object value) throws ReaderException {
				try
				{
					// With GPIO-switched antennas only the first entry is sent, because in that
					// mode the Tagop antenna action always sets the library antenna to port 1. A
					// two-entry array therefore sends only entry 0's power, and the array needs at
					// least one element.
					if(hwdtls_.isGpioCants)
					{
						AntPower[] out = (AntPower[])value;						
						tmReader.paramSet(ParamNames.Reader_Radio_PortPowerList, new AntPower[] {out[0]});
					}
					else
					{
						tmReader.paramSet(ParamNames.Reader_Radio_PortPowerList, (AntPower[])value);
					}
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return value;
			}

			@Override
			public Object Get(Object value) throws ReaderException {
				AntPower[] out = null;
				try
				{
					out = (AntPower[])tmReader.paramGet(ParamNames.Reader_Radio_PortPowerList);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				// With two GPIO-switched antennas, slot 1 is filled with a copy of slot 0 and
				// labelled as antid 2. This requires the returned array to have at least two slots.
				if(hwdtls_.isGpioCants && hwdtls_.GpioCants == 2)
				{
					out[1] = new AntPower(out[0].antid, out[0].readpower, out[0].writepower);
					out[1].antid = 2;
				}
				return out;
			}			
		});
		// Power limits and temperature are read-only. Temperature is returned without a cast, so
		// whatever type the library returns is passed through.
		addParam(ParamNames.Reader_Radio_PowerMax, Integer.class, null, false, new ReadOnlyAction() {			
			@Override
			public Object Get(Object value) throws ReaderException {
				try
				{
					return (Integer)tmReader.paramGet(ParamNames.Reader_Radio_PowerMax);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return value;
			}			
		});
		addParam(ParamNames.Reader_Radio_PowerMin, Integer.class, null, false, new ReadOnlyAction() {			
			@Override
			public Object Get(Object value) throws ReaderException {
				try
				{
					return (Integer)tmReader.paramGet(ParamNames.Reader_Radio_PowerMin);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return value;
			}			
		});
		addParam(ParamNames.Reader_Radio_Temperature, Integer.class, null, false, new ReadOnlyAction() {			
			@Override
			public Object Get(Object value) throws ReaderException {
				try
				{
					return tmReader.paramGet(ParamNames.Reader_Radio_Temperature);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return value;
			}			
		});
		addParam(ParamNames.Reader_Radio_ReadPower, Integer.class, null, true, new SettingAction() {			
			@Override
			public Object Set(Object value) throws ReaderException {
				try
				{
					tmReader.paramSet(ParamNames.Reader_Radio_ReadPower, (Integer)value);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return value;
			}

			@Override
			public Object Get(Object value) throws ReaderException {
				try
				{
					return (Integer)tmReader.paramGet(ParamNames.Reader_Radio_ReadPower);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return value;
			}			
		});
		addParam(ParamNames.Reader_Radio_WritePower, Integer.class, null, true, new SettingAction() {			
			@Override
			public Object Set(Object value) throws ReaderException {
				try
				{
					tmReader.paramSet(ParamNames.Reader_Radio_WritePower, (Integer)value);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return value;
			}

			@Override
			public Object Get(Object value) throws ReaderException {
				try
				{
					return (Integer)tmReader.paramGet(ParamNames.Reader_Radio_WritePower);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return value;
			}			
		});
		// The read plan defaults to a new SimpleReadPlan. Set builds the library plan and sends
		// it. Get returns the value passed in without contacting the reader, and
		// AsyncStartReading__ reads that value and sends it again before each start.
		addParam(ParamNames.Reader_Read_Plan,ReadPlan.class, new SimpleReadPlan(), true, new SettingAction() {			
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					

					if(value instanceof SimpleReadPlan)
					{
						SimpleReadPlan srp = (SimpleReadPlan)value;
						com.zenmelio.SimpleReadPlan plan = null;
						// Four constructor shapes cover the filter and the tag operation being
						// present or absent. With neither, only antennas and protocol are sent;
						// with an operation but no filter, a null filter is passed. The weight is
						// sent only when a filter or an operation is present.
						if(srp.TF() == null)
						{
							if(srp.TOP() == null)
							{
								plan = new com.zenmelio.SimpleReadPlan(srp.Ants(), TagProtocolToZenmelioMap.get(srp.TagProtocol()));
							}
							else
							{
								plan = new com.zenmelio.SimpleReadPlan(srp.Ants(), TagProtocolToZenmelioMap.get(srp.TagProtocol()), null,Convert_Type(srp.TOP()), srp.weight);
							}
						}
						else
						{
							if(srp.TOP() == null)
							{
								plan = new com.zenmelio.SimpleReadPlan(srp.Ants(), TagProtocolToZenmelioMap.get(srp.TagProtocol()), Convert_Type(srp.TF()), srp.weight);
							}
							else 
							{
								plan = new com.zenmelio.SimpleReadPlan(srp.Ants(), TagProtocolToZenmelioMap.get(srp.TagProtocol()), Convert_Type(srp.TF()), Convert_Type(srp.TOP()), srp.weight);
							}
						}
						tmReader.paramSet(ParamNames.Reader_Read_Plan, plan);
					}
					else
					{
						// Any plan that is not a SimpleReadPlan is cast to MultiReadPlan. Each
						// sub-plan is converted by the same four-way rule into a library simple
						// plan, keeping the length and order.
						MultiReadPlan mrp = (MultiReadPlan)value;
						int size = mrp.Length();
						com.zenmelio.SimpleReadPlan[] plans = new com.zenmelio.SimpleReadPlan[size];
						for(int index = 0;index<size;index++)
						{
							if(mrp.getSRPlan(index).TF() == null)
							{
								if(mrp.getSRPlan(index).TOP() == null)
								{
									plans[index] = new com.zenmelio.SimpleReadPlan(mrp.getSRPlan(index).Ants(), TagProtocolToZenmelioMap.get(mrp.getSRPlan(index).TagProtocol()));
								}
								else
								{
									plans[index] = new com.zenmelio.SimpleReadPlan(mrp.getSRPlan(index).Ants(), TagProtocolToZenmelioMap.get(mrp.getSRPlan(index).TagProtocol()), null,Convert_Type(mrp.getSRPlan(index).TOP()),mrp.getSRPlan(index).weight);
								}
							}
							else
							{
								if(mrp.getSRPlan(index).TOP() == null)
								{
									plans[index] = new com.zenmelio.SimpleReadPlan(mrp.getSRPlan(index).Ants(), TagProtocolToZenmelioMap.get(mrp.getSRPlan(index).TagProtocol()), Convert_Type(mrp.getSRPlan(index).TF()),mrp.getSRPlan(index).weight);
								}
								else
								{
									plans[index] = new com.zenmelio.SimpleReadPlan(mrp.getSRPlan(index).Ants(), TagProtocolToZenmelioMap.get(mrp.getSRPlan(index).TagProtocol()), Convert_Type(mrp.getSRPlan(index).TF()),Convert_Type(mrp.getSRPlan(index).TOP()),mrp.getSRPlan(index).weight);
								}
							}
						}
						// The sub-plans are wrapped in one library MultiReadPlan and sent under
						// the same key as a single plan.
						com.zenmelio.MultiReadPlan plan = new com.zenmelio.MultiReadPlan(plans);
						tmReader.paramSet(ParamNames.Reader_Read_Plan, plan);
					}
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}

			@Override
			public Object Get(Object value) throws ReaderException {
				// Returns the value passed in without contacting the reader.
				return value;
			}		
		});
		addParam(ParamNames.Reader_Region_HopTable, int[].class, null, true, new SettingAction() {			
			@Override
			public Object Set(Object value) throws ReaderException {
				try
				{
					tmReader.paramSet(ParamNames.Reader_Region_HopTable, (int[])value);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return value;
			}

			@Override
			public Object Get(Object value) throws ReaderException {
				try
				{
					return (int [])(int[])tmReader.paramGet(ParamNames.Reader_Region_HopTable);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return value;
			}			
		});
		addParam(ParamNames.Reader_Region_Id, Region.RegionE.class, null, true, new SettingAction() {			
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					// The library region is translated back through RegionToModuleMap; a region
					// without an entry there becomes null.
					com.zenmelio.Reader.Region re =  (com.zenmelio.Reader.Region) tmReader.paramGet(ParamNames.Reader_Region_Id);
					return RegionToModuleMap.get(re);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return value;
			}

			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					Region.RegionE id = (Region.RegionE)value;
					tmReader.paramSet(ParamNames.Reader_Region_Id, RegionToZenmelioMap.get(id));
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}			
		});
		addParam(ParamNames.Reader_Tagop_Antenna, Integer.class, null, true, new SettingAction() {			
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					if(hwdtls_.isGpioCants)
					{
						// antenna selection is done through the two GPO pins
						GPioPin[] pins = new GPioPin[2];
						// Antenna table, pin 1 then pin 2: 1 gives low/high, 2 high/low, 3
						// high/high and 4 low/low. The value must be 1 to 4; anything else leaves
						// null pins, which GPOSet__ cannot convert.
						if((int)value==1)
						{
							pins[0] = new GPioPin(1, false);
							pins[1] = new GPioPin(2, true);
						}
						else if ((int)value==2) {
							pins[0] = new GPioPin(1, true);
							pins[1] = new GPioPin(2, false);
						}
						else if ((int)value==3) {
							pins[0] = new GPioPin(1, true);
							pins[1] = new GPioPin(2, true);
						}
						else if ((int)value==4) {
							pins[0] = new GPioPin(1, false);
							pins[1] = new GPioPin(2, false);
						}
						// The output pins are driven first, then the library tag-op antenna is set
						// to port 1. A module exception from GPOSet__ propagates directly, because
						// the catch below covers only library exceptions.
						GPOSet__(pins);
						tmReader.paramSet(ParamNames.Reader_Tagop_Antenna, 1);
					}
					else
					{
						tmReader.paramSet(ParamNames.Reader_Tagop_Antenna, (Integer)value);
					}
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}

			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return (Integer)tmReader.paramGet(ParamNames.Reader_Tagop_Antenna);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}			
		});
		addParam(ParamNames.Reader_Tagop_Protocol, TagProtocol.TagProtocolE.class, null, true, new SettingAction() {			
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					// TagProtocolToZenmelioMap holds only Gen2 and ISO 18000-6B, so any other
					// value goes to the library as null.
					tmReader.paramSet(ParamNames.Reader_Tagop_Protocol, TagProtocolToZenmelioMap.get((TagProtocol.TagProtocolE)value));
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}

			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					com.zenmelio.TagProtocol tp = (com.zenmelio.TagProtocol)tmReader.paramGet(ParamNames.Reader_Tagop_Protocol);
					return TagProtocolToModuleMap.get(tp);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}			
		});
		addParam(ParamNames.Reader_Version_Software, String.class, null, false, new ReadOnlyAction() {			
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return (String)tmReader.paramGet(ParamNames.Reader_Version_Software);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}			
		});
		addParam(ParamNames.Reader_Version_Hardware, String.class, null, false, new ReadOnlyAction() {			
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return (String)tmReader.paramGet(ParamNames.Reader_Version_Hardware);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}			
		});
		// Supported protocols are returned as library TagProtocol values and are not translated to
		// module enums.
		addParam(ParamNames.Reader_Version_SupportedProtocols, com.zenmelio.TagProtocol[].class, null, false, new ReadOnlyAction() {			
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return (com.zenmelio.TagProtocol[])(com.zenmelio.TagProtocol[])tmReader.paramGet(ParamNames.Reader_Version_SupportedProtocols);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}			
		});
		// Command and transport timeouts default to 1000 and 100. They are forwarded without a
		// cast, so whatever type the caller stores reaches the library.
		addParam(ParamNames.Reader_CommandTimeout, Integer.class, 1000, true, new SettingAction() {
			
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.Reader_CommandTimeout, value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.Reader_CommandTimeout);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});
		addParam(ParamNames.Reader_TransportTimeout, Integer.class, 100, true, new SettingAction() {
			
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.Reader_TransportTimeout, value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.Reader_TransportTimeout);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});
		
		// The InitMode parameters from here on are string settings forwarded to the library under
		// their own keys, with a String cast on Set and the raw library result on Get. This class
		// neither parses nor checks their content.
		addParam(ParamNames.InitMode_APP_SIGN, String.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.InitMode_APP_SIGN, (String)value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.InitMode_APP_SIGN);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});
		
		addParam(ParamNames.InitMode_WORK_MODE, String.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.InitMode_WORK_MODE, (String)value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.InitMode_WORK_MODE);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});
		
		addParam(ParamNames.InitMode_TIMEOUT, String.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.InitMode_TIMEOUT, (String)value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.InitMode_TIMEOUT);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});
		
		addParam(ParamNames.InitMode_SELECT_OPTION, String.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.InitMode_SELECT_OPTION, (String)value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.InitMode_SELECT_OPTION);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});
		addParam(ParamNames.InitMode_SELECT_ADDRESS, String.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.InitMode_SELECT_ADDRESS, (String)value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.InitMode_SELECT_ADDRESS);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});
		
		addParam(ParamNames.InitMode_SELECT_LENGTH, String.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.InitMode_SELECT_LENGTH, (String)value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.InitMode_SELECT_LENGTH);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});
		
		addParam(ParamNames.InitMode_SELECT_FILTER_DATA, String.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.InitMode_SELECT_FILTER_DATA, (String)value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.InitMode_SELECT_FILTER_DATA);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});

		addParam(ParamNames.InitMode_RFU, String.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.InitMode_RFU, (String)value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.InitMode_RFU);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});

		addParam(ParamNames.InitMode_POWER, String.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.InitMode_POWER, (String)value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.InitMode_POWER);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});

		addParam(ParamNames.InitMode_REGION, String.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.InitMode_REGION, (String)value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.InitMode_REGION);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});

		addParam(ParamNames.InitMode_RFU2, String.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {

					tmReader.paramSet(ParamNames.InitMode_RFU2, (String)value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.InitMode_RFU2);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});

		addParam(ParamNames.InitMode_FREQUENCY, String.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.InitMode_FREQUENCY, (String)value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.InitMode_FREQUENCY);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});

		addParam(ParamNames.InitMode_HIGH_RSSI, String.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.InitMode_HIGH_RSSI, (String)value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.InitMode_HIGH_RSSI);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});

		addParam(ParamNames.InitMode_SESSION, String.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.InitMode_SESSION, (String)value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.InitMode_SESSION);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});

		addParam(ParamNames.InitMode_TARGET, String.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {

					tmReader.paramSet(ParamNames.InitMode_TARGET, (String)value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.InitMode_TARGET);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});

		addParam(ParamNames.InitMode_SENDTIME, String.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.InitMode_SENDTIME, (String)value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.InitMode_SENDTIME);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});

		addParam(ParamNames.InitMode_Q_VALUE, String.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.InitMode_Q_VALUE, (String)value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.InitMode_Q_VALUE);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});

		addParam(ParamNames.InitMode_READ_BANK, String.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.InitMode_READ_BANK, (String)value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.InitMode_READ_BANK);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});

		addParam(ParamNames.InitMode_READ_ADDRESS, String.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.InitMode_READ_ADDRESS, (String)value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.InitMode_READ_ADDRESS);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});

		addParam(ParamNames.InitMode_READ_LENGTH, String.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.InitMode_READ_LENGTH, (String)value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.InitMode_READ_LENGTH);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});

		// The read password follows the same pass-through rule as the other InitMode strings.
		addParam(ParamNames.InitMode_READ_PASSWORD, String.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.InitMode_READ_PASSWORD, (String)value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.InitMode_READ_PASSWORD);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});

		addParam(ParamNames.InitMode_READ_MODE, String.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.InitMode_READ_MODE, (String)value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.InitMode_READ_MODE);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});

		addParam(ParamNames.InitMode_BLUE_NAME, String.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {

					tmReader.paramSet(ParamNames.InitMode_BLUE_NAME, (String)value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.InitMode_BLUE_NAME);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});

		addParam(ParamNames.InitMode_XBCUSTOM, String.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.InitMode_XBCUSTOM, (String)value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.InitMode_XBCUSTOM);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});
		
		// Set for the permanent power list encodes the powers into words, while Get expects the
		// library to return AntPower objects directly.
		addParam(ParamNames.Reader_Perma_Radio_PortPowerList, AntPower[].class, null, true, new SettingAction() {		
			@Override
			public Object Set(Object value) throws ReaderException {
				try
				{
					if(value == null)
					{
						// A null value is sent to the library as null, not as an empty word array.
						tmReader.paramSet(ParamNames.Reader_Perma_Radio_PortPowerList, null);
					}
					else
					{
						// three words per antenna: read power, write power, 0
						AntPower[] powers = (AntPower[])value;
						// For example, powers (2700, 2500) and (2600, 2400) become the words 2700,
						// 2500, 0, 2600, 2400, 0. antid is not encoded, so an entry's position in
						// the array decides which antenna its triple belongs to.
						short[] words = new short[powers.length *3];
						int index = 0;
						for(int i = 0;i<powers.length;i++)
						{
							words[index++] = powers[i].readpower;
							words[index++] = powers[i].writepower;
							words[index++] = 0;
						}
						tmReader.paramSet(ParamNames.Reader_Perma_Radio_PortPowerList, words);
					}
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return value;
			}

			@Override
			public Object Get(Object value) throws ReaderException {
				AntPower[] out = null;
				try
				{
					out = (AntPower[])tmReader.paramGet(ParamNames.Reader_Perma_Radio_PortPowerList);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				// Same two-slot duplication as the non-permanent power list getter, with the same
				// requirement on the returned array.
				if(hwdtls_.isGpioCants && hwdtls_.GpioCants == 2)
				{
					out[1] = new AntPower(out[0].antid, out[0].readpower, out[0].writepower);
					out[1].antid = 2;
				}
				return out;
			}			
		});
		addParam(ParamNames.Reader_Perma_WorkProfile, Integer.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.Reader_Perma_WorkProfile, value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.Reader_Perma_WorkProfile);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				// The work profile getter falls back to -1 instead of the incoming value.
				return -1;
			}
		});
		addParam(ParamNames.Reader_Perma_Region_HopTable, int[].class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.Reader_Perma_Region_HopTable, value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.Reader_Perma_Region_HopTable);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});
		addParam(ParamNames.Reader_Perma_Region_HopTime, Integer.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.Reader_Perma_Region_HopTime, value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.Reader_Perma_Region_HopTime);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});
		addParam(ParamNames.Reader_Perma_Antenna_CheckPort, Boolean.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					// The flag is sent as an integer: true gives 1, and false or null give 0.
					tmReader.paramSet(ParamNames.Reader_Perma_Antenna_CheckPort, value == null?0:(boolean)value?1:0);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					// The int cast requires the library to return an Integer. A readback of 0 or
					// 90 means off, and any other integer means on.
					int temp = (int)(tmReader.paramGet(ParamNames.Reader_Perma_Antenna_CheckPort));
					if(temp == 90 || temp==0)
						return false;
					else
						return true;
					
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});
		addParam(ParamNames.Reader_Perma_Gen2_Millerm, Integer.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.Reader_Perma_Gen2_Millerm, value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.Reader_Perma_Gen2_Millerm);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});
		
		addParam(ParamNames.Reader_Perma_Gen2_Q, Gen2.Q.class, null, true, new SettingAction() {	
			@Override
			public Object Set(Object value) throws ReaderException {
				try
				{
					if(value == null)
					{
						tmReader.paramSet(ParamNames.Reader_Perma_Gen2_Q, null);
					}
					else
					{
						if(((Gen2.Q)value) instanceof Gen2.DynamicQ)
						{
							// Dynamic Q is stored as -1 and static Q as its initialQ; null is
							// passed through as null.
							tmReader.paramSet(ParamNames.Reader_Perma_Gen2_Q, -1);
						}
						else
						{
							tmReader.paramSet(ParamNames.Reader_Perma_Gen2_Q, ((Gen2.StaticQ)value).initialQ);
						}	
					}
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
				}
				return value;
			}

			@Override
			public Object Get(Object value) throws ReaderException {
				int q = 0;
				try
				{
					q = (int)tmReader.paramGet(ParamNames.Reader_Perma_Gen2_Q);
				}
				catch(com.zenmelio.ReaderException reEx)
				{
					Convert_Type(reEx);
					// Unlike the non-permanent Q getter, this getter returns the incoming value
					// when Convert_Type does not throw, before any interpretation of q.
					return value;
				}
				// A stored -1 or 90 gives DynamicQ and any other integer gives StaticQ, so a
				// stored 4 yields StaticQ(4).
				if(q == 90 || q==-1)
					return new Gen2.DynamicQ();
				else
					return new Gen2.StaticQ(q);
			}			
		});
		addParam(ParamNames.Reader_Perma_Gen2_Session, Gen2.SessionE.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					// The raw module enum is passed through here, unlike the non-permanent
					// session, which goes through SessionToZenmelioMap.
					tmReader.paramSet(ParamNames.Reader_Perma_Gen2_Session, value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.Reader_Perma_Gen2_Session);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});
		addParam(ParamNames.Reader_Perma_Gen2_Target, Gen2.TargetE.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					// Target and region are also passed as raw module enums, and their getters
					// return the library result without going through the ToModule maps.
					tmReader.paramSet(ParamNames.Reader_Perma_Gen2_Target, value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.Reader_Perma_Gen2_Target);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});
		addParam(ParamNames.Reader_Perma_Region_Id, Region.RegionE.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.Reader_Perma_Region_Id, value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.Reader_Perma_Region_Id);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
		});
		addParam(ParamNames.Reader_Perma_reset, Boolean.class, null, true, new SettingAction() {
			@Override
			public Object Set(Object value) throws ReaderException {
				try {
					// Reset only ever reaches the library through Set; Get below returns the value
					// passed in without asking the library.
					tmReader.paramSet(ParamNames.Reader_Perma_reset, value);
				}
				catch (com.zenmelio.ReaderException reEx) {
					Convert_Type(reEx);
				}
				return value;
			}
			@Override
			public Object Get(Object value) throws ReaderException {
				
				return value;
			}
		});
		
	}
	@Override
	protected void WriteTagMemWords__(TagFilter target, Gen2.MemBankE bank, int address, short[] Msg)
			throws ReaderException {
		com.zenmelio.TagFilter target_;
		if(target != null)
			target_ = Convert_Type(target);
		else {
			target_ = null;
		}
		com.zenmelio.Gen2.Bank tag_bank = BankToZenmelioMap.get(bank);
		try {
			tmReader.writeTagMemWords(target_, tag_bank.ordinal(), address, Msg);
		}
		catch (com.zenmelio.ReaderException reEx) {
			Convert_Type(reEx);
		}
	
	}
	@Override
	protected <E extends Enum<E>> void WriteTagMemBytes__(TagFilter target, E bank, int address, byte[] msg)
			throws ReaderException {
		com.zenmelio.TagFilter target_;
		if(target != null)
			target_ = Convert_Type(target);
		else {
			target_ = null;
		}
		com.zenmelio.Gen2.Bank tag_bank = com.zenmelio.Gen2.Bank.EPC;
		if(bank instanceof Gen2.MemBankE)
			 tag_bank = BankToZenmelioMap.get((Gen2.MemBankE) bank);
		try {
			tmReader.writeTagMemBytes(target_, tag_bank.ordinal(), address, msg);
		}
		catch (com.zenmelio.ReaderException reEx) {
			Convert_Type(reEx);
		}
	
	}
	@Override
	public void ResetModule_arm7b() throws ReaderException {
		try {
			 ((SerialReader) tmReader).ResetModule_arm7b();
		}
		catch (com.zenmelio.ReaderException reEx) {
			Convert_Type(reEx);
		}
	}
	@Override
	protected boolean StartTagEvent__() throws ReaderException {
		try {
			tmReader.StartTagEvent__();
		}
		catch (com.zenmelio.ReaderException reEx) {
			Convert_Type(reEx);
		}
		return true;
	}
	@Override
	protected boolean EndTagEvent__() throws ReaderException {
		try {
			tmReader.EndTagEvent__();
		}
		catch (com.zenmelio.ReaderException reEx) {
			Convert_Type(reEx);
		}
		return true;
	}
	@Override
	public void addDataListener(DataListener listener) {
		// Listeners are kept in the inherited DataListeners collection, which is separate from
		// eso, the source that carries the events produced by the InitMrdr listener.
		DataListeners.add(listener);
	}
	@Override
	public void removeDataListener(DataListener listener) {
		DataListeners.remove(listener);
		
	}
	@Override
	public EventSourceObject Eobject() {
		return eso;
	}
	@Override
	protected Custom.CustomResult CustomCmd__(TagFilter target, Custom.CustomCmdType cmdType, Custom.CustomPara custpara) throws ReaderException {
		Custom.CustomResult out = null;
		try {
			com.zenmelio.TagFilter target_ = null;
			if(target != null)
				target_ = Convert_Type(target);
			out =  tmReader.CustomCmd__(target_,cmdType,custpara);
		}
		catch (com.zenmelio.ReaderException reEx) {
			Convert_Type(reEx);
		}
		return out;
	}
	@Override
	protected void BootApp_() throws ReaderException {
		try {
			tmReader.BootApp();
		}
		catch (com.zenmelio.ReaderException reEx) {
			Convert_Type(reEx);
		}
		return;
	}
	@Override
	protected void FirmwareLoad__(String filePath, RfidFirmwareUpdateListener listener) throws ReaderException {
		try {
			tmReader.FirmwareLoad__(filePath, listener);
		} catch (IOException e) {
			throw new ReaderException(e.getMessage());
		}
		catch (com.zenmelio.ReaderException reEx) {
			Convert_Type(reEx);
		}
	}
	@Override
	protected boolean ResetSettings__(boolean restore) {
		return tmReader.ResetSettings__(restore);
	}
	@Override
	protected void AsyncStartReading__(int option) throws ReaderException
	{
		try {
			// The stored read plan is applied to the module again before reading starts, so the
			// module uses the current plan. The stored plan may be a SimpleReadPlan or a
			// MultiReadPlan. baseTime_tm is recorded only after the start call
			// returns.
			ReadPlan temp = (ReadPlan)paramGet(ParamNames.Reader_Read_Plan);
			// paramSet runs the Reader_Read_Plan Set action registered in InitParams, which
			// rebuilds the library plan from the module plan before sending it.
			paramSet(ParamNames.Reader_Read_Plan, temp);
			tmReader.AsyncStartReading__(option);
			baseTime_tm = System.currentTimeMillis();
		} catch (com.zenmelio.ReaderException reEx) {
			Convert_Type(reEx);
		}
	}
	@Override
	protected void AsyncStopReading__() throws ReaderException
	{
		try {
			tmReader.AsyncStopReading__();
		} catch (com.zenmelio.ReaderException reEx) {
			Convert_Type(reEx);
		}
	}
}
