/*
 * Defines the abstract base of an RFID reader. A static factory reads hardware details from the
 * connection and combines them with the requested antenna count to pick a logical reader type,
 * then builds and initialises a concrete subclass. Public tag, GPIO, firmware and
 * asynchronous-reading methods delegate to abstract methods whose names end in underscores. A
 * case-insensitive settings table with optional get/set hooks backs paramGet and paramSet, and
 * ReOpenReader writes the stored values back after a module reset. The listener sets, saved type
 * and connection are static, so every Reader instance shares them.
 */
package com.norrilin;

import com.miderix.api.cls.Comm_Bluetooth;
import com.drarilor.inf.Communication;
import com.drarilor.inf.CommunicationException;
import com.honeywell.HoneyCMDHelper;
import com.honeywell.rfidservice.RfidFirmwareUpdateListener;
import com.norrilin.board.Arm7Board;
import com.peltanex.UsbCommunication;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class Reader implements Arm7Board  {
	/**
	 * One entry of the settings table: the declared type guards every value stored, writable gates
	 * paramSet, and an optional action can transform values on get and set.
	 */
	class Setting{
		Setting(String settingname, Class type, Object value,boolean writable,SettingAction action){
			this.settingname=settingname;
			this.type=type;
			this.value=value;
			this.writable=writable;
			this.action=action;
		}
    	String settingname;
		Class type;
		Object value;
		boolean writable;
		SettingAction action;
    };
    
    /**
     * Set receives the caller's new value and returns what is actually stored; Get receives the
     * cached value and returns the value that is cached and handed back.
     */
    interface SettingAction {
    	public Object Get(Object oldv) throws ReaderException;
    	public Object Set(Object oldv) throws ReaderException;
    };
    /**
     * Base for settings whose Get needs custom code but which reject writes; Get returns the
     * cached value unchanged unless overridden.
     */
    abstract class ReadOnlyAction implements SettingAction {
		@Override
		public Object Set(Object oldv) throws ReaderException{
			// Only reached when the Setting is also marked writable, because paramSet__ checks
			// writable before calling the action.
			throw new OpFailedException(ReaderException.ERROR.OPFAILED_EORROR, "Unsupported");
		 }
		@Override
		public Object Get(Object oldv) throws ReaderException{
			return oldv;
		}
    };
    
	static String path_init;					//模块初始化使用的端口
	static ReaderType.ReaderTypeE type_init;	//模块初始化使用的类型
    /**
     * Keys are lower-cased names, so lookups ignore case; null until the first addParam.
     */
    Map<String, Setting> params;
    /**
     * Set by the antenna-count Create overload only after the subclass has been initialised.
     */
    HardWareDetector.HardwareDetails hwdtls_;
	
	/**
	 * Static and shared by all readers; LinkedHashSet keeps registration order and ignores
	 * duplicate registrations.
	 */
	protected static Set<DataListener> DataListeners  = Collections.synchronizedSet(new LinkedHashSet<DataListener>());
	protected static Set<StatusEventListener> StatusListeners = Collections.synchronizedSet(new LinkedHashSet<StatusEventListener>());

	/**
	 * 内部事件监听
	 * */
	static DataEventListener DL = new DataEventListener() {
		@Override
		public void fireCusEvent(DataEvent dv) {
			// Forwards only when the event source's exact class is TagReadData[]; any other
			// payload is dropped silently.
			if(dv.getSource().getClass()==TagReadData[].class){
				notifyReadListeners((TagReadData[])dv.getSource());
			}
		}
	};
	/**
	 * Forwards every status object from a reader's event source to all registered
	 * StatusEventListeners.
	 */
	static StatusEventListener SL = new StatusEventListener() {
		@Override
		public void StatusCatch(Object obj) {
			notifyStatusListeners(obj);
		}
	};
    /**
     * 灵活接收支持的天线数目  
     * */
	int SpecAntsCnt;
	
	/**
	 * Decides whether errors are arriving too fast: the times of up to errcnt errors are kept, and
	 * the limit is reached once errcnt-1 have been recorded within maxdursec seconds of the first.
	 */
	class ErrCntJudge{
		Calendar[] dates;
		int index;
		int maxdursec;
		public ErrCntJudge(int errcnt,int dur){
			dates=new Calendar[errcnt];
			index=0;
			maxdursec=dur;
		}
		public void AddErr(){
			// Records the current time in the next slot.
			dates[index++]=Calendar.getInstance();
		}
		/**
		 * Swaps in a new empty array and restarts counting from zero.
		 */
		public void ChangeParam(int errcnt,int dur){
			dates=new Calendar[errcnt];
			maxdursec=dur;
			index=0;
		}
		/**
		 * Returns true only when index equals length-1 and the oldest recorded error is younger
		 * than maxdursec. If that window has passed, index returns to 0 so the next AddErr
		 * overwrites slot 0 and starts a new window.
		 */
		public boolean IsTrigger(){
			Calendar now=Calendar.getInstance();
			if(dates[0]==null)
				return false;
			Calendar first=(Calendar)dates[0].clone();
			first.add(Calendar.SECOND, maxdursec);
			if(index==dates.length-1)
			{
				if(now.before(first))
					return true;
				else
					index=0;
			}
			
			return false;
		}
	}
	/**
	 * Allows three errors in 60 s: the first two are recorded, and a third within 60 s of the
	 * first makes IsTrigger true.
	 */
	ErrCntJudge HRLErrJudge=new ErrCntJudge(3,60);
	/**
	 * With two slots, one recorded reset is enough: a second need_reset within an hour of it
	 * triggers.
	 */
	ErrCntJudge RSTErrJudge=new ErrCntJudge(2,3600);
	/**
	 * Nine port errors are recorded; a tenth within 60 s of the first triggers.
	 */
	ErrCntJudge IOErrJudge=new ErrCntJudge(10,60);
	
	/**
	 * 参数查询 
	 * */

	void  addParam(String paramname, Class type, Object oldv,boolean writable,SettingAction action) {
		if (oldv != null && ! type.isInstance(oldv))
			throw new IllegalArgumentException("Wrong type for parameter initial value");
		Setting s=new Setting(paramname,type,oldv,writable,action);
		if (params == null) {
			params = new HashMap<String, Setting>();
		}
		params.put(paramname.toLowerCase(), s);
	}
	/**
	 * Drops the whole table; the next addParam starts a fresh map.
	 */
	void paramClear(){
		params=null;
	}
	/**
	 * Tries paramSet__ at most twice: the first failure raises retries to 2 (pre-increment plus
	 * the extra retries++), and a second failure raises it to 3, past the limit, so that
	 * ReaderException is thrown.
	 */
	public void paramSet(String key, Object value) throws ReaderException {
		int retries=0;
		while(true){
			try{
				paramSet__(key,value);
				return;
			}
			catch(ReaderException re){
				if(++retries>2)
					throw re;
				retries++;
			}
		}
	}
    protected  void paramSet__(String key, Object value) throws ReaderException {
    	final Setting s = params.get(key.toLowerCase());
        if (s == null)
            throw new ReaderException("No parameter named '" + key + "'.");
        if (!s.writable)
        	throw new ReaderException("Parameter '" + key + "' is read-only.");
        // A null value passes the type check and is stored as null unless the action returns
        // something else.
        if (value != null && ! s.type.isInstance(value))
            throw new ReaderException("Wrong type " +
                    value.getClass().getName() + " for parameter '" + key + "'.");
            
        // The action's return value, not the caller's value, becomes the cached value.
        if(s.action!=null)
        	value=s.action.Set(value);
        s.value = value;
    }
    /**
     * Same retry count as paramSet: two attempts, then the second ReaderException propagates.
     */
    public Object paramGet(String key) throws ReaderException {
		int retries=0;
		while(true){
			try{
				return paramGet__(key);
			}
			catch(ReaderException  re){
				if(++retries>2)
					throw re;
				retries++;
			}
		}
     }
	protected  Object paramGet__(final String key) throws ReaderException {
		final Setting  s=params.get(key.toLowerCase());
        if (null == s)
            throw new ReaderException("No parameter named '" + key + "'.");
        // A Get hook refreshes the cache, so the next get without a hook-driven change returns
        // this value.
        if(s.action!=null)
        	s.value=s.action.Get(s.value);
        return s.value;
    }
    
    public  HardWareDetector.HardwareDetails HardWare() {
        return hwdtls_;
    }

    /**
     * Must open the module over pcomm for the given type; Create registers DL and SL on Eobject
     * right after it returns.
     */
    protected abstract void InitMrdr(ReaderType.ReaderTypeE type, Communication pcomm) throws ReaderException;
    private static Communication pcomm;
	/**
	 * Maps board, module and antenna count (anttype ordinal plus one) to a ReaderTypeE. Any
	 * unsupported combination throws OpFailedException before a reader is built. For example, a
	 * serial board with an M5E module and anttype ordinal 2 gives count 3 and M5E_NA7_THREEANTS.
	 */
	public static Reader Create(ReaderType.AntTypeE anttype,Communication pcomm)throws ReaderException {
		// A local that shadows the static type_init; the static is only updated by the other
		// Create overload.
		ReaderType.ReaderTypeE type_init=ReaderType.ReaderTypeE.M5E_NA7_ONEANTS;
        String consrt = pcomm.Comm_GetAddr();//得到相应端口使用方式下的连接字符串
        HardWareDetector.HardwareDetails hwdtls = new HardWareDetector.HardwareDetails();
        // In Init mode no hardware query is made: the board is assumed serial and the module comes
        // from the connection parameters.
        if((Integer) pcomm.Comm_GetParam(ParamNames.Communication_mode)==com.drarilor.inf.CommunicationType.EMode.Init.value()){
        	hwdtls.board=HardWareDetector.MaindBoard_Type.MAINBOARD_SERIAL;
            hwdtls.logictype=type_init;
            hwdtls.module=(HardWareDetector.Module_Type)pcomm.Comm_GetParam(ParamNames.Communication_module);

        }else if((Integer) pcomm.Comm_GetParam(ParamNames.Communication_mode)==com.drarilor.inf.CommunicationType.EMode.Update.value()){
        	// Update mode queries with GetHwVer2; any other mode uses GetHwVer, whose logictype is
        	// overwritten at the end anyway.
        	hwdtls = HardWareDetector.GetHwVer2(pcomm);
        	hwdtls.logictype=type_init;
        }else{
        	hwdtls = HardWareDetector.GetHwVer(pcomm);
        }
        // GPIO antenna control defaults to off with zero antennas unless the connection supplies
        // both values.
        hwdtls.isGpioCants=false;
        hwdtls.GpioCants=0;
        if(pcomm.Comm_GetParam(ParamNames.Communication_isGpioCtrant)!=null)
        	hwdtls.isGpioCants=(Boolean)pcomm.Comm_GetParam(ParamNames.Communication_isGpioCtrant);
		
		if(pcomm.Comm_GetParam(ParamNames.Communication_Gpioctrants)!=null)
        	hwdtls.GpioCants=(Integer)pcomm.Comm_GetParam(ParamNames.Communication_Gpioctrants);

		// Hardware details are published on the connection before the subclass is built, while
		// r.hwdtls_ is only filled in after Create returns.
		pcomm.Comm_SetParam(ParamNames.Communication_Hardware, hwdtls);
        
        if (hwdtls.board == HardWareDetector.MaindBoard_Type.MAINBOARD_ARM7 || hwdtls.board == HardWareDetector.MaindBoard_Type.MAINBOARD_WIFI)
        {
        	if (hwdtls.module == HardWareDetector.Module_Type.MODOULE_M5E) {
        		// On ARM7 and WiFi boards an M5E asking for one antenna is still given the
        		// two-antenna type.
        		if((anttype.ordinal() + 1)==2 || (anttype.ordinal() + 1)==1)
        			type_init = ReaderType.ReaderTypeE.M5E_A7_TWOANTS;
        		else if((anttype.ordinal() + 1)==4)
            		type_init = ReaderType.ReaderTypeE.M5E_A7_FOURANTS;
        		else 
        			throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, "Error params");
        	}
        	else if(hwdtls.module == HardWareDetector.Module_Type.MODOULE_M6E){
        		if((anttype.ordinal() + 1)==4 || (anttype.ordinal() + 1)==1)
        			type_init = ReaderType.ReaderTypeE.M6E_A7_FOURANTS;
        		else 
        			throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, "Error params");
        	}
        	else 
        	{
        		throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, "Error params");
        	}
        }
        else if (hwdtls.board == HardWareDetector.MaindBoard_Type.MAINBOARD_SERIAL){	
        	if (hwdtls.module == HardWareDetector.Module_Type.MODOULE_M5E) {
        		if((anttype.ordinal() + 1)==2 || (anttype.ordinal() + 1)==1)
        			type_init = ReaderType.ReaderTypeE.M5E_NA7_TWOANTS;
        		else if((anttype.ordinal() + 1)==4)
            		type_init = ReaderType.ReaderTypeE.M5E_NA7_FOURANTS;
        		else if((anttype.ordinal() + 1)==3)
        			type_init = ReaderType.ReaderTypeE.M5E_NA7_THREEANTS;
        		else 
        			throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, "Error params");
        	}else if(hwdtls.module == HardWareDetector.Module_Type.MODOULE_M5E_C)
        	{
        		if((anttype.ordinal() + 1)==1)
        			type_init = ReaderType.ReaderTypeE.M5E_NA7_ONEANTS;
        		else 
        			throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, "Error params");
        	}
        	else if(hwdtls.module == HardWareDetector.Module_Type.MODOULE_M6E)
        	{
        		// An M6E on a serial board still maps to the A7 four-antenna type, as on ARM7
        		// boards.
        		if((anttype.ordinal() + 1)==4 || (anttype.ordinal() + 1)==1)
        			type_init = ReaderType.ReaderTypeE.M6E_A7_FOURANTS;
        		else 
        			throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, "Error params");
        	}
        	else if (hwdtls.module == HardWareDetector.Module_Type.MODOULE_R902_M1S)
        	{
        		if((anttype.ordinal() + 1)==1)
        			type_init = ReaderType.ReaderTypeE.MT100_ONEANTS;
        		else 
        			throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, "Error params");
        	}
        	else if (hwdtls.module == HardWareDetector.Module_Type.MODOULE_R902_M2S)
        	{
        		// The R902_M2S module is accepted only with a one-antenna request, yet it is
        		// mapped to the two-antenna MT200 type.
        		if((anttype.ordinal() + 1)==1)
        			type_init = ReaderType.ReaderTypeE.MT200_TWOANTS;
        		else 
        			throw new OpFailedException(ReaderException.ERROR.UNDEFINE_EORROR, "NO the module");
        	}
        	else if (hwdtls.module == HardWareDetector.Module_Type.MODOULE_SLR1100 || hwdtls.module == HardWareDetector.Module_Type.MODOULE_SLR1200
        			|| hwdtls.module == HardWareDetector.Module_Type.MODOULE_SLR3000 || hwdtls.module == HardWareDetector.Module_Type.MODOULE_SLR5100
        			|| hwdtls.module == HardWareDetector.Module_Type.MODOULE_SLR5200 || hwdtls.module == HardWareDetector.Module_Type.MODOULE_SLR5300
        			|| hwdtls.module == HardWareDetector.Module_Type.MODOULE_SLR3200 || hwdtls.module == HardWareDetector.Module_Type.MODOULE_SLR3100)
        	{
        		if((anttype.ordinal() + 1)==1)
        			type_init = ReaderType.ReaderTypeE.M5E_NA7_ONEANTS;
        		else if((anttype.ordinal() + 1)==2)
            		type_init = ReaderType.ReaderTypeE.M5E_NA7_TWOANTS;
        		else if((anttype.ordinal() + 1)==4)
        			type_init = ReaderType.ReaderTypeE.M5E_NA7_FOURANTS;
        		else 
        			throw new OpFailedException(ReaderException.ERROR.UNDEFINE_EORROR, "NO the moduel");
        	}        	
        	else{
        		throw new OpFailedException(ReaderException.ERROR.UNDEFINE_EORROR, "NO the module");
        	}
        } else {
            throw new OpFailedException(ReaderException.ERROR.UNDEFINE_EORROR,"NO the module");
        }
        // Builds and initialises the subclass; on failure the exception propagates before hwdtls_
        // or SpecAntsCnt are set.
        Reader r = Create(consrt, type_init, pcomm); 
        Reader.pcomm=pcomm;
        hwdtls.logictype=type_init;
        r.hwdtls_ = hwdtls;
        r.SpecAntsCnt=anttype.ordinal() + 1;
        return r;
	}
	/**
	 * Only MT100_ONEANTS gets an R902Reader; every other type, including MT200, is built as a
	 * ZenmeLioReader.
	 */
	public static Reader Create(String path, ReaderType.ReaderTypeE type,Communication pcomm) throws ReaderException {
		// Chooses the subclass from the requested type; the type is not checked against the
		// connection here.
		Reader r ;
		if (type == ReaderType.ReaderTypeE.MT100_ONEANTS) {
        	r=new R902Reader();
		} else {
			r= new ZenmeLioReader();
		}		
		try{
			
			r.InitMrdr(type, pcomm);

			// The static path, type and connection are only recorded once InitMrdr succeeds;
			// ReOpenReader reinitialises with these saved values.
			path_init = path;
			type_init = type;
			Reader.pcomm = pcomm;
			
			// Both forwarding listeners are static, so every reader feeds the same shared listener
			// sets.
			r.Eobject().addDataEventListener(DL);
			r.Eobject().addStatusEventListener(SL);
			
			return r;
		}
		catch( CommunicationException ex ){
			throw ex;
		}
		catch( ReaderException ex){
			r.DisConnect();
			throw ex;
		}
	}
	/**
	 * Called by Create when initialisation fails and by ReOpenReader before reinitialising.
	 */
	public abstract void DisConnect();
	
	/**
	 * This and the public tag methods that follow delegate to their abstract counterparts; the
	 * catch only rethrows the same ReaderException, so callers see the subclass's exception
	 * unchanged.
	 */
	public GPioPin[] GPIGet() throws ReaderException {
		try{
			return GPIGet__();
		}
		catch( ReaderException ex){
			throw ex;
		}
    }
	public void GPOSet(GPioPin[] GPIOS) throws ReaderException {
		try{
			GPOSet__(GPIOS);return ;
		}
		catch( ReaderException ex){
			throw ex;
		}
	}
	public void InitTag(TagFilter f, TagData td) throws ReaderException {
		try{
			InitTag__(f,td);return;
		}
		catch( ReaderException ex){
			throw ex;
		}
	}
    public <E extends  Enum<E>> void WriteTagMemBytes(TagFilter target, E bank, 
    		int wordAddress,byte[] data) throws ReaderException {
		try{
			WriteTagMemBytes__(target,bank,wordAddress,data);return;
		}
		catch( ReaderException ex){
			throw ex;
		}
	}
	public  void WriteTagMemWords(TagFilter target, Gen2.MemBankE bank, 
    		int wordAddress, short[] data) throws ReaderException {
		try{
			WriteTagMemWords__(target,bank,wordAddress,data);return;
		}
		catch( ReaderException ex){
			throw ex;
		}
	}
    public <E extends  Enum<E>> byte[] ReadTagMemBytes(TagFilter target,E bank, 
    		int wordAddress,int length) throws ReaderException {
		try{
			return  ReadTagMemBytes__(target, bank, wordAddress, length);
		}
		catch( ReaderException ex){
			throw ex;
		}
	}
	public short[] ReadTagMemWords(TagFilter target, Gen2.MemBankE bank,
    		int wordAddress, int length) throws ReaderException {
		try{
			return  ReadTagMemWords__(target, bank, wordAddress, length);
		}
		catch( ReaderException ex){
			throw ex;
		}
	}
	public void LockTag(TagFilter target, TagLockAction action) throws ReaderException {
		try{
			LockTag__(target, action);return;
		}
		catch( ReaderException ex){
			throw ex;
		}
	}
	public Custom.CustomResult CustomCmd(TagFilter target, Custom.CustomCmdType cmdtype, Custom.CustomPara para) throws ReaderException {
		try{
			return CustomCmd__(target, cmdtype, para);
		}
		catch( ReaderException ex){
			throw ex;
		}
	}
	public void KillTag(TagFilter target, int killPassword) throws ReaderException {
		try{
			KillTag__(target,killPassword);return;
		}
		catch( ReaderException ex){
			throw ex;
		}
	}
	/**
	 * The int timeout is widened to long for read__.
	 */
	public TagReadData[] Read(int timeoutMs) throws ReaderException {
		try{
			return  read__(timeoutMs);
		}
		catch( ReaderException ex){
			throw ex;
		}
	}
	public void BootApp() throws ReaderException {
		try{
			BootApp_();
		}
		catch( ReaderException ex){
			throw ex;
		}
	}

	public boolean StartTagEvent() throws ReaderException {
		try{
			return  StartTagEvent__();
		}
		catch( ReaderException ex){
			throw ex;
		}
	}
	public boolean EndTagEvent() throws ReaderException {
		try{
			return EndTagEvent__();
		}
		catch( ReaderException ex){
			throw ex;
		}
	}
	/**
	 * Reset and disconnect come first, then a 4 s pause before InitMrdr runs again with the saved
	 * static type and connection. The values written back are those held in params once InitMrdr
	 * has run.
	 */
	private void ReOpenReader() throws ReaderException, Exception{
		ResetModule_arm7b();
		DisConnect();
		Thread.sleep(4000);
		InitMrdr(type_init, pcomm);
		// Iterates over a copy of the entries so the write-back loop does not walk the live map.
		Map<String, Setting> paramsold = new HashMap<String, Setting>();
		for(Map.Entry<String, Setting>  e : params.entrySet()) {
			paramsold.put(e.getKey(), e.getValue());
	    }
		for(Map.Entry<String, Setting>  e : paramsold.entrySet()) {
			// Read-only and never-set settings have nothing to write back.
			if(e.getValue().writable && e.getValue().value != null)
				paramSet(e.getKey(), e.getValue().value);
	    }
	}
	/**
	 * Turns recoverable module errors into OpFailedException so callers can retry, until an
	 * ErrCntJudge reports too many in its window. Then the original exception, or a
	 * SeriousException for resets, is thrown.
	 */
	private void CheckExcepion(ReaderException ex)throws ReaderException{
		if("need_reset".equals(ex.GetInfo())){
			// The second need_reset within an hour of a recorded reset gives up with
			// SeriousException instead of reopening.
			if(RSTErrJudge.IsTrigger())
				throw new SeriousException(ReaderException.ERROR.SERIOUS_EORROR,"Too_Many_Restart");
			try {
				ReOpenReader();
			} catch (Exception ex2) {
				throw new ReaderException(ReaderException.ERROR.UNDEFINE_EORROR,ex2.getMessage());
			}
			// The reset is recorded only after ReOpenReader succeeds; a failed reopen is reported
			// as UNDEFINE_EORROR and is not counted.
			RSTErrJudge.AddErr();
			throw new OpFailedException(ReaderException.ERROR.OPFAILED_EORROR,"nr");
		}else if(ex.GetInternalErrorCode()==1285){
			if(HRLErrJudge.IsTrigger())
			{
				throw ex;
			}else
			{
				HRLErrJudge.AddErr();
				throw new OpFailedException(ReaderException.ERROR.OPFAILED_EORROR,1285,"high loss return");
			}
		}else if(ex.GetERROR()==ReaderException.ERROR.PORT_OP_EORROR){
			if(IOErrJudge.IsTrigger())
				throw ex;
			IOErrJudge.AddErr();
			throw new OpFailedException(ReaderException.ERROR.OPFAILED_EORROR,"port op");
		}
		else 
			throw ex;
	}
	
	/**
	 * Create adds the internal data and status listeners to the object returned here, so it must
	 * be available once InitMrdr succeeds.
	 */
	public abstract EventSourceObject Eobject();

	/**
	 * Adds to the static set, so the listener receives tag data from every reader, not just this
	 * one.
	 */
	public void addDataListener(DataListener listener){  
    	DataListeners.add(listener);  
    }  
    /** 
    * Removes the listener. 
    */  
    public void removeDataListener(DataListener listener){  
    	DataListeners.remove(listener);
    }  
	
	/**
	 * Like addDataListener, registration is static and covers every reader instance.
	 */
	public void addStatusListener(StatusEventListener listener){  
		StatusListeners.add(listener);  
	}  
	/** 
	 * Removes the listener. 
	 */  
	public void removeStatusListener(StatusEventListener Listener){  
		StatusListeners.remove(Listener);
	}

    /**
     * Each notification iterates over a snapshot of the synchronized set, so listeners may be
     * added or removed while a notification is delivered.
     */
    static void notifyReadListeners(TagReadData[] trd){
    	 for (DataListener hl : DataListeners.toArray(new DataListener[0])) {
    		 hl.ReadData(trd);
         }
    }
    static void notifyStatusListeners(Object status){
    	 for (StatusEventListener hl : StatusListeners.toArray(new StatusEventListener[0])) {
    		 hl.StatusCatch(status);
         }
    }

	abstract protected GPioPin[] GPIGet__() throws ReaderException;

	abstract protected void GPOSet__(GPioPin[] GPIOS) throws ReaderException ;

	abstract protected void InitTag__(TagFilter f, TagData td) throws ReaderException ;

	abstract protected <E extends  Enum<E>> void WriteTagMemBytes__(TagFilter target, E bank, 
    		int wordAddress,byte[] data) throws ReaderException ;

	abstract protected void WriteTagMemWords__(TagFilter target, Gen2.MemBankE bank, 
    		int wordAddress, short[] data) throws ReaderException;

	abstract protected <E extends  Enum<E>> byte[] ReadTagMemBytes__(TagFilter target,E bank, 
    		int wordAddress,int length) throws ReaderException ;

	abstract protected short[] ReadTagMemWords__(TagFilter target, Gen2.MemBankE bank,
    		int wordAddress, int length) throws ReaderException;

	abstract protected void LockTag__(TagFilter target, TagLockAction action) throws ReaderException;

	abstract protected Custom.CustomResult CustomCmd__(TagFilter target, Custom.CustomCmdType cmdtype, Custom.CustomPara para)
			throws ReaderException;

	abstract protected void KillTag__(TagFilter target, int killPassword) throws ReaderException;

	/**
	 * Receives the timeout already widened from Read's int.
	 */
	abstract protected TagReadData[] read__(long timeoutMs) throws ReaderException ;

	abstract protected void BootApp_() throws ReaderException ;

 	abstract protected boolean StartTagEvent__() throws ReaderException;

 	abstract protected boolean EndTagEvent__() throws ReaderException;

	
	/**
	 * Checks the mode of the static connection, which is the one from the last successful Create,
	 * not necessarily this reader's. Fails unless it is Update mode.
	 */
	public void FirmwareLoad(String name, RfidFirmwareUpdateListener listener) throws Exception {
		if((Integer) pcomm.Comm_GetParam(ParamNames.Communication_mode)!=com.drarilor.inf.CommunicationType.EMode.Update.value()){
			throw new ReaderException(ReaderException.ERROR.COMMUNICATION_DATA_EORROR, "Communication mode must be Update");
		}	
		try {
			FirmwareLoad__(name, listener);
		} catch (ReaderException ex) {
			throw ex;
		}		
	}

    abstract protected void FirmwareLoad__(String firmwareFile, RfidFirmwareUpdateListener listener) throws ReaderException;
    abstract protected boolean ResetSettings__(boolean local);
	/**
	 * Passes local through to the subclass and returns its result without retry or exception
	 * mapping.
	 */
	public boolean ResetSettings(boolean local){
		return ResetSettings__(local);
	}

	
	/**
	 * Returns 0 on success or the exception's internal error code, so failures are reported as
	 * values rather than thrown.
	 */
	public int AsyncStartReading(int option) {
		try {
			AsyncStartReading__(option);
		} catch (ReaderException ex) {
			return ex.GetInternalErrorCode();
		}
		return 0;
	}
	protected  abstract void AsyncStartReading__(int option)throws ReaderException;
	
	/**
	 * Same convention as AsyncStartReading: 0 for success, otherwise the internal error code.
	 */
	public int AsyncStopReading() {		
		try {
			AsyncStopReading__();
		} catch (ReaderException ex) {
			return ex.GetInternalErrorCode();
		}
		return 0;
	}
	
	protected abstract void AsyncStopReading__() throws ReaderException;

	/**
	 * Returns the static connection, shared by all instances and replaced on each successful
	 * Create.
	 */
	public Communication getCommunication()
	{
		return pcomm;
	}
	
    /**
     * 复位RF电路
     */
	public void resetRfTransceiver () {
		// A fixed command frame sent as is; its bytes are not built from any parameter.
		byte[] sendRfResetData = new byte[] { (byte) 0xFF, 0x0F, (byte) 0xAA, 0x4D, 0x6F, 0x64, 0x75, 0x6C, 0x65, 0x74,
				0x65, 0x63, 0x68, (byte) 0xAA, 0x4B, 0x00, (byte) 0xF5, (byte) 0xBB, (byte) 0xF8, 0x3A };

		// The transport is picked by exact runtime class, so subclasses of these two classes and
		// any other Communication type send nothing.
		if (pcomm.getClass().equals(Comm_Bluetooth.class)) {
			Comm_Bluetooth blue = (Comm_Bluetooth) pcomm;
			// Over Bluetooth the frame is written to the RFID command characteristic of the
			// service given by the helper's UUID constants.
			blue.writeCharacteristic(sendRfResetData, HoneyCMDHelper.UUID_SEVICE, HoneyCMDHelper.UUID_RFID_WRITE_CMD);
		}else if (pcomm.getClass().equals(UsbCommunication.class)){
			UsbCommunication usb = (UsbCommunication) pcomm;
			usb.sendData(sendRfResetData);
		}
	}
	
}
