/*
 * Stand-in (reader library): the reader for R902 (MT100) modules. It opens the link through the
 * first commit's r902Command; the module stand-in speaks only the Silion frames, so every tag
 * operation reports that an R902 module is not available here.
 */
package com.norrilin;

import com.drarilor.inf.Communication;
import com.honeywell.rfidservice.RfidFirmwareUpdateListener;

public class R902Reader extends Reader {
    private final r902Command mCmd = new r902Command();
    private final EventSourceObject mEso = new EventSourceObject();

    private static OpFailedException unsupported() {
        return new OpFailedException(ReaderException.ERROR.OPFAILED_EORROR, "No R902 module");
    }

    @Override
    protected void InitMrdr(ReaderType.ReaderTypeE type, Communication pcomm) throws ReaderException {
        mCmd.Init(type, pcomm);
        // In this stub, connecting always fails: InitMrdr hands the link to r902Command and then
        // throws OpFailedException. The library's R902Reader instead goes on to drive an R902
        // module, so a caller here never gets a working R902 reader.
        throw unsupported();
    }

    @Override
    public void DisConnect() {
    }

    @Override
    public EventSourceObject Eobject() {
        return mEso;
    }

    @Override
    protected GPioPin[] GPIGet__() throws ReaderException { throw unsupported(); }
    @Override
    protected void GPOSet__(GPioPin[] pins) throws ReaderException { throw unsupported(); }
    @Override
    protected void InitTag__(TagFilter f, TagData td) throws ReaderException { throw unsupported(); }
    @Override
    protected <E extends Enum<E>> void WriteTagMemBytes__(TagFilter target, E bank, int wordAddress, byte[] data) throws ReaderException { throw unsupported(); }
    @Override
    protected void WriteTagMemWords__(TagFilter target, Gen2.MemBankE bank, int wordAddress, short[] data) throws ReaderException { throw unsupported(); }
    @Override
    protected <E extends Enum<E>> byte[] ReadTagMemBytes__(TagFilter target, E bank, int wordAddress, int length) throws ReaderException { throw unsupported(); }
    @Override
    protected short[] ReadTagMemWords__(TagFilter target, Gen2.MemBankE bank, int wordAddress, int length) throws ReaderException { throw unsupported(); }
    @Override
    protected void LockTag__(TagFilter target, TagLockAction action) throws ReaderException { throw unsupported(); }
    @Override
    protected Custom.CustomResult CustomCmd__(TagFilter target, Custom.CustomCmdType type, Custom.CustomPara para) throws ReaderException { throw unsupported(); }
    @Override
    protected void KillTag__(TagFilter target, int killPassword) throws ReaderException { throw unsupported(); }
    @Override
    protected TagReadData[] read__(long timeoutMs) throws ReaderException { throw unsupported(); }
    @Override
    protected void BootApp_() throws ReaderException { throw unsupported(); }
    @Override
    protected boolean StartTagEvent__() throws ReaderException { throw unsupported(); }
    @Override
    protected boolean EndTagEvent__() throws ReaderException { throw unsupported(); }
    @Override
    protected void FirmwareLoad__(String file, RfidFirmwareUpdateListener listener) throws ReaderException { throw unsupported(); }
    @Override
    protected boolean ResetSettings__(boolean local) { return false; }
    @Override
    protected void AsyncStartReading__(int option) throws ReaderException { throw unsupported(); }
    @Override
    protected void AsyncStopReading__() throws ReaderException { throw unsupported(); }
    @Override
    public String[] GetIP_arm7b() throws ReaderException { throw unsupported(); }
    @Override
    public void SetIP_arm7b(String ip, String mask, String gateway) throws ReaderException { throw unsupported(); }
    @Override
    public GPioPin[] GpioGet_arm7b() throws ReaderException { throw unsupported(); }
    @Override
    public boolean GpioSet_arm7b(GPioPin[] pins) throws ReaderException { throw unsupported(); }
    @Override
    public void ResetModule_arm7b() throws ReaderException { throw unsupported(); }
}
