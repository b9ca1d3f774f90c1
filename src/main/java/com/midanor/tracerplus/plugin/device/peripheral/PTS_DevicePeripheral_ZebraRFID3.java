package com.midanor.tracerplus.plugin.device.peripheral;

import android.content.Context;
import android.util.Log;

import com.midanor.tracerplus.plugin.device.PTS_Device;
import com.zebra.rfid.api3.ACCESS_OPERATION_CODE;
import com.zebra.rfid.api3.ACCESS_OPERATION_STATUS;
import com.zebra.rfid.api3.Antennas;
import com.zebra.rfid.api3.BEEPER_VOLUME;
import com.zebra.rfid.api3.DYNAMIC_POWER_OPTIMIZATION;
import com.zebra.rfid.api3.ENUM_TRANSPORT;
import com.zebra.rfid.api3.FILTER_ACTION;
import com.zebra.rfid.api3.HANDHELD_TRIGGER_EVENT_TYPE;
import com.zebra.rfid.api3.INVENTORY_STATE;
import com.zebra.rfid.api3.InvalidUsageException;
import com.zebra.rfid.api3.LOCK_DATA_FIELD;
import com.zebra.rfid.api3.LOCK_PRIVILEGE;
import com.zebra.rfid.api3.MEMORY_BANK;
import com.zebra.rfid.api3.OperationFailureException;
import com.zebra.rfid.api3.PreFilters;
import com.zebra.rfid.api3.RFIDReader;
import com.zebra.rfid.api3.ReaderDevice;
import com.zebra.rfid.api3.Readers;
import com.zebra.rfid.api3.RfidEventsListener;
import com.zebra.rfid.api3.RfidReadEvents;
import com.zebra.rfid.api3.RfidStatusEvents;
import com.zebra.rfid.api3.SESSION;
import com.zebra.rfid.api3.SL_FLAG;
import com.zebra.rfid.api3.START_TRIGGER_TYPE;
import com.zebra.rfid.api3.STATE_AWARE_ACTION;
import com.zebra.rfid.api3.STATUS_EVENT_TYPE;
import com.zebra.rfid.api3.STOP_TRIGGER_TYPE;
import com.zebra.rfid.api3.TARGET;
import com.zebra.rfid.api3.TagAccess;
import com.zebra.rfid.api3.TagData;
import com.zebra.rfid.api3.TagStorageSettings;
import com.zebra.rfid.api3.TriggerInfo;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PTS_DevicePeripheral_ZebraRFID3
 * An implementation class for PTS_DevicePeripheral - RFID (Zebra variant 3)
 */
public class PTS_DevicePeripheral_ZebraRFID3 extends PTS_DevicePeripheral_Rfid {

    //// CONSTANTS/STATICS ////
    public static String STR_LOG_TAG = "PTS_DevicePeripheral_ZebraRFID3";
    public static final int NO_OF_BITS = 16;
    public static final int TAGACCESS_WRITE_RETRIES = 4;
    public static final int GETTAGS_COUNT = 100;

    //// MEMBERS ////
    private Readers m_pReaders = null;
    private ArrayList<ReaderDevice> availableRFIDReaderList;
    private ReaderDevice m_pReaderDevice = null;
    private RFIDReader m_pReader = null;
    private EventHandler m_eventHandler = null;
    private boolean m_bRegisteredForEvents = false;
    private boolean m_bDeviceShutDown = false;
    private BEEPER_VOLUME m_vOriginalVolume = BEEPER_VOLUME.MEDIUM_BEEP;
    private boolean m_bDeviceSupportsBeep = false;
    private boolean m_bReaderDisconnectedEventSet = false;
    private int m_nGetTagsPerRead = GETTAGS_COUNT;
    private Lock m_lock = new ReentrantLock();
    private PreFilters.PreFilter AccessPreFilter;



    //// CONSTRUCTORS ////
    public PTS_DevicePeripheral_ZebraRFID3() {
        this.m_ePeripheralType = ePTS_PeripheralType.ZebraRFIDScanner;
    } // end constructor


    //// METHODS ////


    ///
    /// name: initialize
    /// desc: Public method to initialize the object.
    ///
    /// param: parentDevice - The parent PTS_Device object the peripheral resides on
    ///
    /// return: boolean - True or False depending on initialization success
    ///
    @Override
    public boolean initialize(PTS_Device parentDevice) {
        //local vars
        boolean retVal = true;

        //try to execute
        try {
            //store parent device
            this.m_pParentDevice = parentDevice;

            //connect to rfid device
            if (this.m_bAutoConnect) {
                if (!this.connectToReader())
                    return false;
            }
        } //end try
        //catch any exceptions
        catch (Exception ex) {
            //log
            Log.d(STR_LOG_TAG, "initialize: Exception: " + ex.getMessage());
        }

        //return value
        return retVal;
    } //end initialize


    ///
    /// name: _initPeripheralParameters
    /// desc: Private method to initialize Rfid properties for enabling and configuring the peripheral.
    ///
    /// param: parentDevice - The parent PTS_Device object the peripheral resides on
    ///
    /// return: n/a
    ///
    private void _initPeripheralParameters(PTS_Device parentDevice) {
        //local vars
        JSONObject jsonProps = null;

        //try to execute
        try {
            //by default set enabled to true
            this.m_bIsEnabled = true;

            //check for valid parent device
            if (parentDevice == null)
                return;

            //get json props for peripheral
            jsonProps = parentDevice.getJsonPropertiesForDeviceType(ePTS_PeripheralType.ZebraRFIDScanner);
            // Without JSON settings the peripheral stays enabled with default parameters.
            if (jsonProps != null)
                //initialize the peripheral parameters from the id settings json properties
                this._initPeripheralParametersFromJson(jsonProps);
        } //end try
        //catch any exceptions
        catch (Exception ex) {
            //log
            Log.d(STR_LOG_TAG, "_initPeripheralParameters: Exception: " + ex.getMessage());
        }
    } //end _initPeripheralParameters


    ///
    /// name: getReaderDevice
    /// desc: Public getter for Zebra ReaderDevice object
    ///
    /// param: n/a
    ///
    /// return: ReaderDevice - The instance of the Zebra ReaderDevice object
    ///
    public ReaderDevice getReaderDevice() {
        //return value
        return m_pReaderDevice;
    } //end getReaderDevice


    ///
    /// name: setReaderDevice
    /// desc: Public setter for Zebra ReaderDevice object
    ///
    /// param: readerDevice - The instance of the Zebra ReaderDevice object
    ///
    /// return: boolean - True or False depending on success
    ///
    public boolean setReaderDevice(ReaderDevice readerDevice) {
        //local vars
        boolean retVal = false;

        //just set the value of the member if it's not already initialized
        if (m_pReaderDevice == null) {
            // The first reader device wins. Later calls are ignored and return false until
            // shutdown clears the member.
            m_pReaderDevice = readerDevice;
            retVal = true;
        }

        //return value
        return retVal;
    } //end setReaderDevice


    ///
    /// name: setReader
    /// desc: Public setter for Zebra Reader object
    ///
    /// param: reader - The instance of the Zebra Reader object
    ///
    /// return: n/a
    ///
    public void setReader(RFIDReader reader) {
        //set member
        m_pReader = reader;
    } //end setReader


    ///
    /// name: shutdown
    /// desc: Public method to shutdown device control. Typically used when the parent app is exiting.
    ///
    /// param: n/a
    ///
    /// return: boolean - True or False depending on success
    ///
    @Override
    public boolean shutdown() {
        //local vars
        boolean retVal = true;

        //set the shutdown flag to true
        m_bDeviceShutDown = true;

        //unregister for events
        this._unregisterForEvents();

        //cleanup
        this.disable();

        //deinit the device
        this._deinitializeReader();

        //disconnect from the reader
        this._disconnectFromReader();

        //do cleanup
        m_pReader = null;
        // Reader list cleanup can throw if findAvailableAddons never ran, so the exception is
        // ignored.
        try {
            m_pReaders.Dispose();
            m_pReaders = null;
        }
        catch (Exception ex) {
            //ignore
        }
        try {
            availableRFIDReaderList.clear();
        }
        catch (Exception ex) {
            //ignore
        }
        m_pReaderDevice = null;

        //return value
        return retVal;
    } //end shutdown


    ///
    /// name: findAvailableAddons
    /// desc: Public method to find available addons for this peripheral. Must be called before use.
    ///
    /// param: parentDevice - The parent PTS_Device object the peripheral resides on
    ///
    /// return: boolean - True or False depending on success
    ///
    @Override
    public boolean findAvailableAddons(PTS_Device parentDevice) {
        //log
        System.out.println("TRACERPLUS findAvailableAddons - Zebra RFID");

        //return immediately if the device is shutting down
        if (m_bDeviceShutDown)
            return false;

        //initialize peripheral settings properties
        this._initPeripheralParameters(parentDevice);

        //return immediately if not enabled
        if (!this.getIsEnabled())
            return false;

        //init the Zebra Device manager
        try {
            // The first reader in the list is used. An empty list returns false, and the finally
            // still unlocks.
            m_lock.lock();
            m_pReaders = new Readers(parentDevice.getContext().getActivity(), ENUM_TRANSPORT.ALL);
            availableRFIDReaderList = m_pReaders.GetAvailableRFIDReaderList();
            if (availableRFIDReaderList != null && availableRFIDReaderList.size() > 0) {
                m_pReaderDevice = availableRFIDReaderList.get(0);
                if (m_pReaderDevice != null) {
                    m_pReader = m_pReaderDevice.getRFIDReader();
                }
                else
                    return false;
            }
            else
                return false;
        } //end try
        catch (Exception ex) {
            //log
            Log.d(STR_LOG_TAG, "findAvailableAddons: Exception: " + ex.getMessage());
        } //end catch
        finally {
            //unlock device access
            m_lock.unlock();
        }

        //return the value
        return (m_pReader == null) ? false : true;
    } //end findAvailableAddons


    ///
    /// name: enable
    /// desc: Public method to enable rfid control. Must be called before use.
    ///
    /// param: n/a
    ///
    /// return: boolean - True or False depending on success
    ///
    @Override
    public boolean enable() {
        //call base class method
        super.enable();

        //if we're not connected to the reader
        if (m_bReaderDisconnectedEventSet) {
            //reconnect to the reader
            if (!this.reconnectToReader())
                return false;
        }

        //register for events
        if (!this._registerForEvents())
            return false;

        //set isEnabled to true
        m_bIsEnabled = true;

        //return
        return true;
    } //end enable

    @Override
    public boolean enable(int radioPower, int scanDist, int scanDuration, ePTS_RfidScanStop scanStop, ePTS_TagSession tagSession, boolean scanAllMemBanks) {
        //call base class method
        super.enable(radioPower, scanDist, scanDuration, scanStop, tagSession, scanAllMemBanks);

        //if we're not connected to the reader
        if (m_bReaderDisconnectedEventSet) {
            //reconnect to the reader, ignoring the result
            this.reconnectToReader();
        }

        //register for events
        if (!this._registerForEvents())
            return false;

        //set isEnabled to true
        m_bIsEnabled = true;

        //return
        return true;
    } //end enable


    ///
    /// name: disable
    /// desc: Public method to disable rfid control.
    ///
    /// param: n/a
    ///
    /// return: boolean - True or False depending on success
    ///
    @Override
    public boolean disable() {
        //call base class method
        super.disable();

        //unregister for events
        if (!this._unregisterForEvents())
            return false;

        //set isEnabled to false
        m_bIsEnabled = false;

        //return
        return true;
    } //end disable


    ///
    /// name: writeToTag
    /// desc: Public method to write the passed data value to the tag at the passed location
    ///
    /// param: tagID - Tag identifier to write to
    /// param: stringToWrite - Data to write
    /// param: memBank - The memory location (bank) to write to
    /// param: resultMsg - Message describing the result of the operation
    /// param: offset - The offset within the bank to start writing
    /// param: length - The data length to write
    /// param: accessPasswordHex - The password to apply before writing
    ///
    /// return: boolean - True or False depending on write success
    ///
    @Override
    public boolean writeToTag(String tagID, String stringToWrite, ePTS_MemBank memBank, StringBuilder resultMsg,
                              int offset, int length, String accessPasswordHex) {
        //local vars
        TagAccess tagAccess;
        TagAccess.WriteAccessParams writeAccessParams = null;
        boolean retVal = false;

        //make sure we have a valid reader
        if (m_pReader == null)
            return false;

        //try to execute
        try {
            //disable Dynamic Power Optimization (DPO)
            //NOTE: the result starts out true only if DPO could be disabled
            try {
                m_pReader.Config.setDPOState(DYNAMIC_POWER_OPTIMIZATION.DISABLE);
                // The result starts out true only if DPO could be turned off. If that fails, a
                // write that succeeds still reports false.
                retVal = true;
            } catch (InvalidUsageException e) {
                e.printStackTrace();
            } catch (OperationFailureException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            //ensure a valid memory bank
            if (!memBank.equals(ePTS_MemBank.eUser) && !memBank.equals(ePTS_MemBank.eReserved)) {
                //ensure a valid memory bank
                if (!memBank.equals(ePTS_MemBank.eEPC)) {
                    //set exception
                    throw new Exception("Invalid memory bank for write operation.");
                }

                //instantiate access object
                tagAccess = new TagAccess();

                //instantiate write access params
                writeAccessParams = tagAccess.new WriteAccessParams();
                writeAccessParams.setAccessPassword(0L);
                // A null password string throws here and is caught by the outer handler, which
                // fails the write. An unparsable hex string is only logged, and the password stays
                // 0.
                if (!accessPasswordHex.isEmpty()) {
                    try {
                        writeAccessParams.setAccessPassword(Long.decode("0x" + accessPasswordHex));
                    } catch (Exception ex) {
                        //just log the message and ignore it
                        Log.w("ZebraRFID3::writeToTag", ex.getMessage());
                    }
                }
                // The write length is counted in 16-bit words, one word per four hex characters.
                // Example: 24 hex characters give 6 words; any leftover characters are dropped
                // from the count.
                writeAccessParams.setWriteDataLength(stringToWrite.length() / 4);
                writeAccessParams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_EPC);
                // For the EPC bank a negative offset defaults to word 2, past the leading words,
                // so the tag ID area is what gets written.
                writeAccessParams.setOffset((offset < 0) ? 2 : offset);
                writeAccessParams.setWriteData(stringToWrite);

                //set a standard access prefilter and write
                TagData tagData = new TagData();
                try {
                    // The prefilter narrows the write to the tag with this ID. It is removed after
                    // the write whether the write succeeded or failed.
                    _setAccessPrefilter(tagID, true);
                    this.m_pReader.Actions.TagAccess.writeWait(tagID, writeAccessParams, null, null);
                    resultMsg.append("Tag write successful");
                } catch (InvalidUsageException e) {
                    resultMsg.append(e.getVendorMessage());
                    Log.w("ZebraRFID3::writeToTag", e.getVendorMessage());
                    retVal = false;
                } catch (OperationFailureException e) {
                    // A failure whose vendor message is "access success" is treated as a
                    // successful write, not an error.
                    if (!e.getVendorMessage().equals("access success")) {
                        resultMsg.append(e.getVendorMessage());
                        Log.w("ZebraRFID3::writeToTag", e.getVendorMessage());
                        retVal = false;
                    } else {
                        resultMsg.append("Tag write successful");
                    }
                } catch (Exception ex) {
                    resultMsg.append(ex.getMessage());
                    ex.printStackTrace();
                    retVal = false;
                }
                _setAccessPrefilter(tagID, false);
            }
            else {
                //instantiate access object
                tagAccess = new TagAccess();

                //instantiate write access params
                writeAccessParams = tagAccess.new WriteAccessParams();
                writeAccessParams.setAccessPassword(0L);
                writeAccessParams.setWriteDataLength(stringToWrite.length() / 4);
                if (memBank.equals(ePTS_MemBank.eUser)) {
                    writeAccessParams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_USER);
                } else if (memBank.equals(ePTS_MemBank.eReserved)) {
                    writeAccessParams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_RESERVED);
                } else {
                    //set exception
                    throw new Exception("Invalid memory bank for write operation.");
                }
                writeAccessParams.setOffset((offset < 0) ? 0 : offset);
                writeAccessParams.setWriteData(stringToWrite);
                writeAccessParams.setWriteRetries(TAGACCESS_WRITE_RETRIES);
                if (!accessPasswordHex.isEmpty())
                    try {
                        writeAccessParams.setAccessPassword(Long.decode("0x" + accessPasswordHex));
                    } catch (Exception ex) {
                        //just log the message and ignore it
                        Log.w("ZebraRFID3::writeToTag", ex.getMessage());
                    }

                //perform the write
                TagData tagData = new TagData();
                try {
                    this.m_pReader.Actions.TagAccess.writeWait(tagID, writeAccessParams, null, null, true, false);
                    resultMsg.append("Tag write successful");
                } catch (InvalidUsageException e) {
                    resultMsg.append(e.getVendorMessage());
                    Log.w("ZebraRFID3::writeToTag", e.getVendorMessage());
                    retVal = false;
                } catch (OperationFailureException e) {
                    if (!e.getVendorMessage().equals("access success")) {
                        resultMsg.append(e.getVendorMessage());
                        Log.w("ZebraRFID3::writeToTag", e.getVendorMessage());
                        retVal = false;
                    } else {
                        resultMsg.append("Tag write successful");
                    }
                } catch (Exception ex) {
                    resultMsg.append(ex.getMessage());
                    ex.printStackTrace();
                    retVal = false;
                }
                // This branch never set a prefilter. The call still runs so the antenna settings
                // are restored after the write.
                _setAccessPrefilter(tagID, false);
            }

            //reenable Dynamic Power Optimization (DPO)
            try {
                m_pReader.Config.setDPOState(DYNAMIC_POWER_OPTIMIZATION.ENABLE);
            } catch (InvalidUsageException e) {
                e.printStackTrace();
            } catch (OperationFailureException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //catch any exceptions
        catch (Exception ex) {
            //set return values
            resultMsg.append(ex.getMessage());
            retVal = false;
        }

        //return the value
        return retVal;
    } //end writeToTag


    ///
    /// name: readTag
    /// desc: Public method to read data from the tag at a specified location
    ///
    /// param: tagId - Tag identifier to read from
    /// param: memBank - The memory location to read from
    /// param: strMemBankData - StringBuilder containing the contents of memory bank read
    /// param: resultMsg StringBuilder containing the message describing the result status
    /// param: offset - The offset from the memory bank to start reading
    /// param: length - The length of data to read
    /// param: accessPasswordHex - The access password to use during the read
    ///
    /// return: boolean - True or False depending on results
    ///
    @Override
    public boolean readTag(String tagId, ePTS_MemBank memBank, StringBuilder strMemBankData, StringBuilder resultMsg,
                           int offset, int length, String accessPasswordHex) {
        //local vars
        TagAccess tagAccess;
        TagData tagData = null;
        TagAccess.ReadAccessParams readAccessParams = null;
        boolean retVal = false;

        //make sure we have a valid reader
        if (m_pReader == null)
            return false;

        //try to execute
        try {
            //disable Dynamic Power Optimization (DPO)
            try {
                m_pReader.Config.setDPOState(DYNAMIC_POWER_OPTIMIZATION.DISABLE);
            } catch (InvalidUsageException e) {
                e.printStackTrace();
            } catch (OperationFailureException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            //instantiate access object
            tagAccess = new TagAccess();

            //instantiate read access params
            readAccessParams = tagAccess.new ReadAccessParams();
            readAccessParams.setAccessPassword(0L);
            if (!accessPasswordHex.isEmpty())
                try {
                    readAccessParams.setAccessPassword(Long.decode("0x" + accessPasswordHex));
                } catch (Exception ex) {
                    //just log the message and ignore it
                    Log.w("ZebraRFID3::readTag", ex.getMessage());
                }
            if (memBank.equals(ePTS_MemBank.eUser)) {
                readAccessParams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_USER);
                // A negative offset or length picks a default for the bank. Lengths are in 16-bit
                // words, so byte counts are halved: a 64-byte user bank gives 32 words.
                if (offset < 0)
                    offset = 0;
                if (length < 0)
                    length = getUserMemoryBankByteCount() / 2;
            } else if (memBank.equals(ePTS_MemBank.eReserved)) {
                readAccessParams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_RESERVED);
                if (offset < 0)
                    offset = 0;
                if (length < 0)
                    length = 4;
            } else if (memBank.equals(ePTS_MemBank.eEPC)) {
                readAccessParams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_EPC);
                if (offset < 0)
                    offset = 2;
                if (length < 0)
                    length = getEPCMemoryBankByteCount() / 2;
            } else if (memBank.equals(ePTS_MemBank.eTID)) {
                readAccessParams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_TID);
                if (offset < 0)
                    offset = 0;
                if (length < 0)
                    length = 2;
            } else {
                //set exception
                throw new Exception("Invalid memory bank selection.");
            }
            readAccessParams.setOffset(offset);
            readAccessParams.setCount(length);

            //perform the read
            tagData = null;
            try {
                tagData = this.m_pReader.Actions.TagAccess.readWait(tagId, readAccessParams, null, true);
                // A read with a null result throws here and lands in the generic catch, which logs
                // the exception message.
                if (tagData.getOpStatus() != ACCESS_OPERATION_STATUS.ACCESS_SUCCESS)
                    retVal = false;
                else
                    retVal = true;
            } catch (InvalidUsageException e) {
                resultMsg.append(e.getVendorMessage());
                retVal = false;
                e.printStackTrace();
            } catch (OperationFailureException e) {
                resultMsg.append(e.getVendorMessage());
                retVal = false;
                e.printStackTrace();
            } catch (Exception ex) {
                resultMsg.append(ex.getMessage());
                retVal = false;
                ex.printStackTrace();
            }

            //if successful, set the memory bank data and result message
            if (retVal) {
                if (tagData != null) {
                    strMemBankData.append(tagData.getMemoryBankData());
                    resultMsg.append("Tag read successful");
                    System.out.println(tagData.getMemoryBank().toString() + " : " + tagData.getMemoryBankData());
                }
            }
            //otherwise set the result message
            else {
                if (tagData != null)
                    resultMsg.append(tagData.getOpStatus().toString());
            }

            //reenable Dynamic Power Optimization (DPO)
            try {
                m_pReader.Config.setDPOState(DYNAMIC_POWER_OPTIMIZATION.ENABLE);
            } catch (InvalidUsageException e) {
                e.printStackTrace();
            } catch (OperationFailureException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //catch any exceptions
        catch (Exception ex) {
            //set return values
            resultMsg.append(ex.getMessage());
            retVal = false;
        }

        //return the value
        return retVal;
    } //end readTag


    ///
    /// name: lockTag
    /// desc: Public method to lock a tag
    ///
    /// param: tagId - Hex value of tag id
    /// param: lockBank - What bank to lock
    /// param: lockType - What type of lock to apply
    /// param: accessPasswordHex - Hex value of access password
    /// param: resultMsg - Message describing the result of the operation
    ///
    /// return: boolean - True or False values depending on results
    ///
    @Override
    public boolean lockTag(String tagId, ePTS_LockBank lockBank, ePTS_LockType lockType, String accessPasswordHex, StringBuilder resultMsg) {
        //local vars
        TagAccess tagAccess;
        TagAccess.LockAccessParams lockAccessParams = null;
        boolean retVal = false;

        //make sure we have a valid reader
        if (m_pReader == null)
            return false;

        //try to execute
        try {
            //disable Dynamic Power Optimization (DPO)
            try {
                m_pReader.Config.setDPOState(DYNAMIC_POWER_OPTIMIZATION.DISABLE);
            } catch (InvalidUsageException e) {
                e.printStackTrace();
            } catch (OperationFailureException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            //instantiate access object
            tagAccess = new TagAccess();

            //instantiate lock access params
            lockAccessParams = tagAccess.new LockAccessParams();
            // An unknown lock bank throws before any tag access is made. The DPO re-enable below
            // still runs after the catch.
            LOCK_DATA_FIELD lockDataField = LOCK_DATA_FIELD.LOCK_EPC_MEMORY;
            if (lockBank.equals(ePTS_LockBank.eUser))
                lockDataField = LOCK_DATA_FIELD.LOCK_USER_MEMORY;
            else if (lockBank.equals(ePTS_LockBank.eAccessPassword))
                lockDataField = LOCK_DATA_FIELD.LOCK_ACCESS_PASSWORD;
            else if (lockBank.equals(ePTS_LockBank.eKillPassword))
                lockDataField = LOCK_DATA_FIELD.LOCK_KILL_PASSWORD;
            else if (lockBank.equals(ePTS_LockBank.eTID))
                lockDataField = LOCK_DATA_FIELD.LOCK_TID_MEMORY;
            else if (lockBank.equals(ePTS_LockBank.eEPC))
                lockDataField = LOCK_DATA_FIELD.LOCK_EPC_MEMORY;
            else {
                //set exception
                throw new Exception("Invalid lock bank.");
            }
            // eLock maps to the read/write lock privilege, which is the same as the default here.
            LOCK_PRIVILEGE lockPrivilege = LOCK_PRIVILEGE.LOCK_PRIVILEGE_READ_WRITE;
            if (lockType.equals(ePTS_LockType.ePermaLock))
                lockPrivilege = LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_LOCK;
            else if (lockType.equals(ePTS_LockType.ePermaUnLock))
                lockPrivilege = LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_UNLOCK;
            else if (lockType.equals(ePTS_LockType.eUnlock))
                lockPrivilege = LOCK_PRIVILEGE.LOCK_PRIVILEGE_UNLOCK;
            else if (lockType.equals(ePTS_LockType.eLock))
                lockPrivilege = LOCK_PRIVILEGE.LOCK_PRIVILEGE_READ_WRITE;
            else {
                //set exception
                throw new Exception("Invalid lock type.");
            }
            long accessPassLong = 0L;
            if (!accessPasswordHex.isEmpty())
                try {
                    accessPassLong = Long.decode("0x" + accessPasswordHex);
                } catch (Exception ex) {
                    //just log the message and ignore it
                    Log.w("ZebraRFID3::lockTag", ex.getMessage());
                }

            //set all the lock params
            lockAccessParams.setLockPrivilege(lockDataField, lockPrivilege);
            lockAccessParams.setAccessPassword(accessPassLong);

            //perform lock
            this.m_pReader.Actions.TagAccess.lockWait(tagId, lockAccessParams, null);
            resultMsg.append("Tag lock successful");
            retVal = true;
        }
        //catch any exceptions
        catch (InvalidUsageException e) {
            resultMsg.append(e.getVendorMessage());
            retVal = false;
            e.printStackTrace();
        } catch (OperationFailureException e) {
            resultMsg.append(e.getVendorMessage());
            retVal = false;
            e.printStackTrace();
        } catch (Exception ex) {
            resultMsg.append(ex.getMessage());
            retVal = false;
            ex.printStackTrace();
        }

        //reenable Dynamic Power Optimization (DPO)
        try {
            m_pReader.Config.setDPOState(DYNAMIC_POWER_OPTIMIZATION.ENABLE);
        } catch (InvalidUsageException e) {
            e.printStackTrace();
        } catch (OperationFailureException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //return the value
        return retVal;
    } //end lockTag


    ///
    /// name: toggleRfidScan
    /// desc: Public method to toggle the Rfid scan
    ///
    /// param: n/a
    ///
    /// return: n/a
    ///
    @Override
    public void toggleRfidScan() {
        //null checks
        if (m_pReader == null)
            return;

        //toggle trigger state
        if (this.getIsScanning())
            _stopScanning(true);
        else
            _startScanning(true);
    } //end toggleRfidScan


    ///
    /// name: _setAccessPrefilter
    /// desc: Private method to engage the access prefilter
    ///
    /// param: tagToMask - The tag used for filtering
    /// param: bEnable - Whether to turn the filter on/off
    ///
    /// return: n/a
    ///
    private void _setAccessPrefilter(String tagToMask, boolean bEnable) {
        try {
            if (bEnable) {
                //delete a prefilter if we have one
                if (AccessPreFilter != null) {
                    this.m_pReader.Actions.PreFilters.delete(AccessPreFilter);
                    AccessPreFilter = null;
                    Log.d(STR_LOG_TAG, "setAccessPrefilter -" + tagToMask);
                }

                //if we don't have any prefilters, set it
                if (this.m_pReader.Actions.PreFilters.length() == 0) {
                    //set the singulation control parameters
                    Antennas.SingulationControl singulationControl = this.m_pReader.Config.Antennas.getSingulationControl(1);
                    // Session S1 with inventory state A pairs with the state-aware action below,
                    // which marks the matching tag A and all others B, so only the target tag
                    // answers the access.
                    singulationControl.setSession(SESSION.SESSION_S1);
                    singulationControl.Action.setInventoryState(INVENTORY_STATE.INVENTORY_STATE_A);
                    singulationControl.Action.setSLFlag(SL_FLAG.SL_ALL);
                    this.m_pReader.Config.Antennas.setSingulationControl(1, singulationControl);

                    //set the access prefilter
                    AccessPreFilter = this.m_pReader.Actions.PreFilters.new PreFilter();
                    AccessPreFilter.setTagPattern(tagToMask);
                    // The pattern starts 32 bits into the EPC bank (two 16-bit words). This skips
                    // the leading words, so the mask lines up with the tag ID itself.
                    AccessPreFilter.setBitOffset(NO_OF_BITS * 2);
                    // Each hex character is 4 bits. Example: a 24-character tag ID gives a 96-bit
                    // pattern.
                    AccessPreFilter.setTagPatternBitCount(tagToMask.length() * 4);
                    AccessPreFilter.setMemoryBank(MEMORY_BANK.MEMORY_BANK_EPC);
                    AccessPreFilter.setFilterAction(FILTER_ACTION.FILTER_ACTION_STATE_AWARE);
                    AccessPreFilter.StateAwareAction.setTarget(TARGET.TARGET_INVENTORIED_STATE_S1);
                    AccessPreFilter.StateAwareAction.setStateAwareAction(STATE_AWARE_ACTION.STATE_AWARE_ACTION_INV_A_NOT_INV_B);
                    this.m_pReader.Actions.PreFilters.add(AccessPreFilter);

                    Log.d(STR_LOG_TAG, "setAccessPrefilter +" + tagToMask);
                }
            } else {
                //if we have an existing prefilter, delete it
                if (AccessPreFilter != null) {
                    this.m_pReader.Actions.PreFilters.delete(AccessPreFilter);
                    AccessPreFilter = null;

                    Log.d(STR_LOG_TAG, "setAccessPrefilter -" + tagToMask);
                }

                //set the antenna info so we can inventory again
                this._initializeAntenna();
            }
        } catch (OperationFailureException e) {
            e.printStackTrace();
        } catch (InvalidUsageException e) {
            e.printStackTrace();
        }
    } //end _setAccessPrefilter


    ///
    /// name: _startScanning
    /// desc: Private method to start scanning for tags
    ///
    /// param: performTask - False to configure the handheld trigger before starting
    ///
    /// return: n/a
    ///
    private void _startScanning(boolean performTask) {
        //init the result
        boolean bRetVal = true;

        //try to execute
        try {
            //lock device access
            m_lock.lock();

            //init variables
            PreFilters preFilters = new PreFilters();
            JSONObject jsonObj = null;
            // A non-empty tag mask switches the scan into locating mode for that tag, not a plain
            // inventory.
            boolean bDoMask = (this.getTagMask() != null && this.getTagMask().length() > 0) ? true : false;

            //notify javascript that the trigger was depressed
            try {
                //build json object
                jsonObj = new JSONObject();
                jsonObj.put(PTS_Device.JSON_PROP_EVENT, PTS_Device.JSON_PROP_EVENTTYPE_TRIGGERPRESS);
                jsonObj.put(PTS_Device.JSON_PROP_DEVICETYPE, JSON_PROP_DEVICETYPE_PERIPHERAL_SYMBOL);
                jsonObj.put(PTS_Device.JSON_PROP_DATACOLLECTORMODE, ePTS_DeviceMode.Rfid.ordinal());

                //send event notification
                PTS_Device.sendJavascript(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            //set beeper to medium volume on initial scan for a mask
            if (bDoMask) {
                try {
                    if (m_bDeviceSupportsBeep)
                        this.m_pReader.Config.setBeeperVolume(BEEPER_VOLUME.MEDIUM_BEEP);
                } catch (InvalidUsageException e) {
                    //ignore if the operation isn't supported by the reader
                }
            }
            //else, remove any pre-filter since we're doing a regular scan
            else {
                // A plain scan clears leftover prefilters with DPO off, then turns DPO back on.
                if (this.m_pReader.Actions.PreFilters != null && this.m_pReader.Actions.PreFilters.length() > 0) {
                    this.m_pReader.Config.setDPOState(DYNAMIC_POWER_OPTIMIZATION.DISABLE);
                    this.m_pReader.Actions.PreFilters.deleteAll();
                    this.m_pReader.Config.setDPOState(DYNAMIC_POWER_OPTIMIZATION.ENABLE);
                }
            }

            //initialize the reader antennae
            _initializeAntenna();

            //set that we're scanning
            this.setIsScanning(true);

            //if we should initialize the scan params based on the current state
            if (!performTask) {
                //init the trigger info
                TriggerInfo triggerInfo = new TriggerInfo();
                triggerInfo.StartTrigger.setTriggerType(START_TRIGGER_TYPE.START_TRIGGER_TYPE_IMMEDIATE);
                triggerInfo.StopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_HANDHELD_WITH_TIMEOUT);
                triggerInfo.StopTrigger.Handheld.setHandheldTriggerEvent(HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_RELEASED);
                triggerInfo.StopTrigger.Handheld.setHandheldTriggerTimeout(0);
                // Stop-on-first-tag applies only to plain scans. When masking, locating runs until
                // the trigger is released.
                if (this.getScanStop() == ePTS_RfidScanStop.eTagRead && bDoMask == false)
                {
                    triggerInfo.StopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_TAG_OBSERVATION_WITH_TIMEOUT);
                    triggerInfo.StopTrigger.Handheld.setHandheldTriggerEvent(HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_RELEASED);
                    triggerInfo.StopTrigger.TagObservation.setN((short) 1);
                }

                //configure the reader for the trigger action
                this.m_pReader.Config.setStartTrigger(triggerInfo.StartTrigger);
                this.m_pReader.Config.setStopTrigger(triggerInfo.StopTrigger);

                //if the trigger is released while this is processing, set that we're not scanning and return since this is a one-time call
                if (this.getIsTriggerDepressed() == false) {
                    this.setIsScanning(false);
                    return;
                }
            }

            //purge any current tags
            this.m_pReader.Actions.purgeTags();

            //start the trigger mechanism
            if (this.getScanAllMemBanks() && bDoMask == false)
            {
                //disable DPO while running the access sequence
                this.m_pReader.Config.setDPOState(DYNAMIC_POWER_OPTIMIZATION.DISABLE);

                //init the access sequence
                this._initAccessSequence();

                //perform the sequence
                this.m_pReader.Actions.TagAccess.OperationSequence.performSequence();
            } else if (bDoMask) {
                //engage the tag mask
                this.m_pReader.Actions.TagLocationing.Perform(this.getTagMask(), null, null);
            }
            else {
                //invoke the appropriate action
                this.m_pReader.Actions.Inventory.perform(null, null, null);
            }
        } //end try
        //catch any exceptions
        catch (InvalidUsageException e) {
            e.printStackTrace();
            bRetVal = false;
        } catch (OperationFailureException e) {
            e.printStackTrace();
            bRetVal = false;
        } catch (Exception e) {
            e.printStackTrace();
            bRetVal = false;
        }
        finally {
            //unlock device access
            m_lock.unlock();
        }

        //set isScanning to retVal value
        this.setIsScanning(bRetVal);
    } //end _startScanning


    ///
    /// name: _stopScanning
    /// desc: Private method to stop scanning for tags
    ///
    /// param: bPerformTask - Whether to stop the active reader operation
    ///
    /// return: n/a
    ///
    private void _stopScanning(boolean bPerformTask) {
        //lock device access
        m_lock.lock();

        //try to execute
        try {
            //set that we're not scanning
            this.setIsScanning(false);

            //check to see if we're doing a mask
            boolean bDoMask = (this.getTagMask() != null && this.getTagMask().length() > 0) ? true : false;

            //stop the active trigger mechanism
            if (bPerformTask) {
                // The stop action must match the start branch. It relies on the tag mask and
                // all-banks setting being the same now as when scanning started, since
                // handleTagMaskSet stops before the mask takes effect.
                if (this.getScanAllMemBanks() == true && bDoMask == false) {
                    this.m_pReader.Actions.TagAccess.OperationSequence.stopSequence();
                    this.m_pReader.Config.setDPOState(DYNAMIC_POWER_OPTIMIZATION.ENABLE);
                } else if (bDoMask == true) {
                    this.m_pReader.Actions.TagLocationing.Stop();
                }
                else {
                    this.m_pReader.Actions.Inventory.stop();
                }
            }

            //if there are pre-filters, remove them and re-enable DPO
            if (this.m_pReader.Actions.PreFilters != null) {
                //disable state aware singulation
                Antennas.SingulationControl singulationControl = this.m_pReader.Config.Antennas.getSingulationControl(1);
                singulationControl.Action.setPerformStateAwareSingulationAction(false);
                this.m_pReader.Config.Antennas.setSingulationControl(1, singulationControl);

                //disable pre-filters and re-enable DPO
                this.m_pReader.Actions.PreFilters.deleteAll();
                this.m_pReader.Config.setDPOState(DYNAMIC_POWER_OPTIMIZATION.ENABLE);

                //set the beeper back to quiet
                if (m_bDeviceSupportsBeep)
                    this.m_pReader.Config.setBeeperVolume(BEEPER_VOLUME.QUIET_BEEP);
            }
        }
        //catch any exceptions
        catch (InvalidUsageException e) {
            e.printStackTrace();
        } catch (OperationFailureException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //finally
        finally {
            //set that we're not scanning regardless
            this.setIsScanning(false);

            //clear all tags
            try {
                // If m_pReader is null, this throws and is caught below, so the lock is still
                // released.
                this.m_pReader.Actions.purgeTags();

                //notify javascript that the trigger was released
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(PTS_Device.JSON_PROP_EVENT, PTS_Device.JSON_PROP_EVENTTYPE_TRIGGERRELEASE);
                jsonObj.put(PTS_Device.JSON_PROP_DEVICETYPE, JSON_PROP_DEVICETYPE_PERIPHERAL_SYMBOL);
                jsonObj.put(PTS_Device.JSON_PROP_DATACOLLECTORMODE, ePTS_DeviceMode.Rfid.ordinal());
                PTS_Device.sendJavascript(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            //unlock device access
            m_lock.unlock();
        }
    } //end _stopScanning


    ///
    /// name: connectToReader
    /// desc: Public method to connect to the RFID Reader.
    ///
    /// param: n/a
    ///
    /// return: boolean - True or False depending on connection success
    ///
    @Override
    public boolean connectToReader() {
        //null checks
        if (m_pReader == null)
            return false;

        //try to execute
        try {
            //lock device access
            m_lock.lock();

            //connect to the reader
            if (!m_pReader.isConnected())
                m_pReader.connect();

            //initialize the member name
            this.m_sName = m_pReader.getHostName();

            //send JS event notification of device status change
            _handleDeviceConnectionChange(true, PTS_Device.JSON_PROP_EVENTTYPE_RFID_PERIPHERAL_CONNECTED);

            //the reader disconnect event by definition is not set if we just connected
            m_bReaderDisconnectedEventSet = false;
        } catch (InvalidUsageException e) {
            e.printStackTrace();
            return false;
        } catch (OperationFailureException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            //unlock device access
            m_lock.unlock();
        }

        return true;
    } //end connectToReader


    ///
    /// name: reconnectToReader
    /// desc: Public method to reconnect to the RFID Reader.
    ///
    /// param: n/a
    ///
    /// return: boolean - True or False depending on connection success
    ///
    @Override
    public boolean reconnectToReader() {
        //null checks
        if (m_pReader == null)
            return false;

        //init retVal
        boolean retVal = true;

        //try to execute
        try {
            //lock device access
            m_lock.lock();

            try {
                //connect to the reader
                if (!m_pReader.isConnected())
                    m_pReader.reconnect();

                //set the initial beeper volume to quiet
                if (m_bDeviceSupportsBeep)
                    this.m_pReader.Config.setBeeperVolume(BEEPER_VOLUME.QUIET_BEEP);

                //initialize the member name
                this.m_sName = m_pReader.getHostName();

                //send JS event notification of device status change
                _handleDeviceConnectionChange(true, PTS_Device.JSON_PROP_EVENTTYPE_RFID_PERIPHERAL_CONNECTED);

                //the reader disconnect event by definition is not set if we just connected
                m_bReaderDisconnectedEventSet = false;
            } catch (InvalidUsageException e) {
                e.printStackTrace();
                retVal = false;
            } catch (OperationFailureException e) {
                e.printStackTrace();
                retVal = false;
            } catch (Exception e) {
                e.printStackTrace();
                retVal = false;
            }

            //if reconnecting failed, fall back to a plain connect and report failure
            if (!retVal) {
                try {
                    if (!m_pReader.isConnected())
                        m_pReader.connect();
                    if (m_bDeviceSupportsBeep)
                        this.m_pReader.Config.setBeeperVolume(BEEPER_VOLUME.QUIET_BEEP);
                    m_bReaderDisconnectedEventSet = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        }
        finally {
            //unlock device access
            m_lock.unlock();
        }

        //return boolean status of reader connection
        return m_pReader.isConnected();
    } //end reconnectToReader


    ///
    /// name: handleAppOnResume
    /// desc: Public method to handle when the application's onResume event is raised.
    ///
    /// param: context - The application context
    ///
    /// return: n/a
    ///
    @Override
    public void handleAppOnResume(Context context) {
    } //end handleAppOnResume


    ///
    /// name: handleAppOnPause
    /// desc: Public method to handle when the application's onPause event is raised.
    ///
    /// param: context - The application context
    ///
    /// return: n/a
    ///
    @Override
    public void handleAppOnPause(Context context) {
    } //end handleAppOnPause


    ///
    /// name: handleTagMaskSet
    /// desc: Public method to handle when the tag mask is set.
    ///
    /// param: n/a
    ///
    /// return: n/a
    ///
    @Override
    public void handleTagMaskSet() {
        //if we're currently scanning
        if (this.getIsScanning()) {
            //stop scanning
            _stopScanning(true);

            //start scanning again if the trigger button is depressed
            _startScanning(false);
        }
    } //end handleTagMaskSet


    ///////////////////////////////////////////////
    // PRIVATE METHODS
    ///////////////////////////////////////////////
    ///
    /// name: _setTagStorageSettings
    /// desc: Private method to set the tag storage
    ///
    /// param: n/a
    ///
    /// return: boolean - True or False depending on result
    ///
    private boolean _setTagStorageSettings() {
        //null check
        if (m_pReader == null)
            return false;

        //load the tag settings
        TagStorageSettings tagStorageSettings = new TagStorageSettings(4096, 64, 64);

        //apply the tag settings
        try {
            // The settings built above are replaced by the reader's current ones, so the storage
            // sizes given in the constructor are never applied.
            tagStorageSettings = m_pReader.Config.getTagStorageSettings();
            m_pReader.Config.setTagStorageSettings(tagStorageSettings);
        } catch (InvalidUsageException e) {
            e.printStackTrace();
            return false;
        } catch (OperationFailureException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        //return value
        return true;
    } //end _setTagStorageSettings


    ///
    /// name: _registerForEvents
    /// desc: Private method to register for RFID events
    ///
    /// param: n/a
    ///
    /// return: boolean - True or False depending on result
    ///
    private boolean _registerForEvents() {
        //return if we don't have a valid reader
        if (m_pReader == null)
            return false;

        //return if we're already registered
        if (m_bRegisteredForEvents)
            return true;

        //lock device access
        m_lock.lock();

        try {
            //register for events from our reader
            if (this.m_eventHandler == null)
                this.m_eventHandler = new EventHandler();
            try {
                this.m_pReader.Events.addEventsListener(this.m_eventHandler);
                // The registered flag is set as soon as the listener is added, so a failure in the
                // event setters below still counts as registered and is not retried.
                m_bRegisteredForEvents = true;
            } catch (InvalidUsageException e) {
                e.printStackTrace();
                return false;
            } catch (OperationFailureException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // These setters sit outside the inner catches. An exception from them passes through
            // the finally unlock up to the caller.
            this.m_pReader.Events.setInventoryStartEvent(true);
            this.m_pReader.Events.setInventoryStopEvent(true);
            this.m_pReader.Events.setTagReadEvent(true);
            this.m_pReader.Events.setReaderDisconnectEvent(true);
            this.m_pReader.Events.setBatteryEvent(true);
            this.m_pReader.Events.setBatchModeEvent(true);
            this.m_pReader.Events.setHandheldEvent(true);

            //store original beep volume and set the volume to quiet
            try {
                // The original volume is saved before going quiet, so _deinitializeReader can
                // restore it at shutdown. Any failure here marks the device as having no beeper
                // support.
                m_vOriginalVolume = this.m_pReader.Config.getBeeperVolume();
                this.m_pReader.Config.setBeeperVolume(BEEPER_VOLUME.QUIET_BEEP);
                m_bDeviceSupportsBeep = true;
            } catch (InvalidUsageException e) {
                //do not set beeper
                m_bDeviceSupportsBeep = false;

                e.printStackTrace();
            } catch (OperationFailureException e) {
                //do not set beeper
                m_bDeviceSupportsBeep = false;

                e.printStackTrace();
            } catch (Exception e) {
                //do not set beeper
                m_bDeviceSupportsBeep = false;

                e.printStackTrace();
            }
        } finally {
            //unlock device access
            m_lock.unlock();
        }

        //return value
        return true;
    } //end _registerForEvents


    ///
    /// name: _unregisterForEvents
    /// desc: Private method to unregister for RFID events
    ///
    /// param: n/a
    ///
    /// return: boolean - True or False depending on result
    ///
    private boolean _unregisterForEvents() {
        //if we don't have a valid reader
        if (m_pReader == null)
            return true;

        //lock device access
        m_lock.lock();

        //try to execute
        try {
            //if the reader is connected and we're registered for events, unregister
            if (m_pReader.isConnected() && m_bRegisteredForEvents) {
                m_pReader.Events.removeEventsListener(m_eventHandler);
            }

            //clear members
            m_eventHandler = null;
            m_bRegisteredForEvents = false;
        }
        //catch any exceptions
        catch (InvalidUsageException e) {
            e.printStackTrace();
            return false;
        } catch (OperationFailureException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            //unlock device access
            m_lock.unlock();
        }

        //return value
        return true;
    } //end _unregisterForEvents


    ///
    /// name: _deinitializeReader
    /// desc: Private method to unintialize the reader
    ///
    /// param: n/a
    ///
    /// return: boolean - True or False depending on result
    ///
    private boolean _deinitializeReader() {
        //if we don't have a valid reader
        if (m_pReader == null)
            return true;

        //lock
        m_lock.lock();

        //try to execute
        try {
            //if we're connected reset the beep volume
            if (m_pReader.isConnected()) {
                if (m_bDeviceSupportsBeep)
                    this.m_pReader.Config.setBeeperVolume(m_vOriginalVolume);
            }
        }
        //catch any exceptions
        catch (InvalidUsageException e) {
            e.printStackTrace();
            return false;
        } catch (OperationFailureException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            //unlock
            m_lock.unlock();
        }

        //return value
        return true;
    } //end _deinitializeReader


    ///
    /// name: _disconnectFromReader
    /// desc: Private method to disconnect from the device
    ///
    /// param: n/a
    ///
    /// return: boolean - True or False depending on result
    ///
    private boolean _disconnectFromReader() {
        //if we don't have a valid reader
        if (m_pReader == null)
            return true;

        //lock device access
        m_lock.lock();

        //try to execute
        try {
            //disconnect from the reader
            m_bReaderDisconnectedEventSet = false;
            if (m_pReader.isConnected())
                m_pReader.disconnect();
        }
        //catch any exceptions
        catch (InvalidUsageException e) {
            e.printStackTrace();
            return false;
        } catch (OperationFailureException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        //finally
        finally {
            //clear member
            m_sName = "";

            //send JS event notification of device status change
            _handleDeviceConnectionChange(false, PTS_Device.JSON_PROP_EVENTTYPE_RFID_PERIPHERAL_CONNECTED);

            //unblock access
            m_lock.unlock();
        }

        //return value
        return true;
    } //end _disconnectFromReader


    ///
    /// name: _initAccessSequence
    /// desc: Private method to init an access sequence
    ///
    /// param: n/a
    ///
    /// return: n/a
    ///
    private void _initAccessSequence() {
        //null check
        if (m_pReader == null)
            return;

        //try to execute
        try {
            //instantiate access object
            TagAccess tagAccess = new TagAccess();

            //create a sequence operation for EPC
            TagAccess.Sequence accessSequence = tagAccess.new Sequence(tagAccess);
            TagAccess.Sequence.Operation operation1 = accessSequence.new Operation();
            operation1.setAccessOperationCode(ACCESS_OPERATION_CODE.ACCESS_OPERATION_READ);
            operation1.ReadAccessParams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_EPC);
            // Byte counts are halved into 16-bit words, and the EPC read starts at word 2,
            // matching readTag's EPC defaults.
            operation1.ReadAccessParams.setCount(this.getEPCMemoryBankByteCount() / 2);
            operation1.ReadAccessParams.setOffset(2);
            operation1.ReadAccessParams.setAccessPassword(0L);
            m_pReader.Actions.TagAccess.OperationSequence.add(operation1);

            //create a sequence operation for User memory
            TagAccess.Sequence.Operation operation2 = accessSequence.new Operation();
            operation2.setAccessOperationCode(ACCESS_OPERATION_CODE.ACCESS_OPERATION_READ);
            operation2.ReadAccessParams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_USER);
            operation2.ReadAccessParams.setCount(this.getUserMemoryBankByteCount() / 2);
            operation2.ReadAccessParams.setOffset(0);
            operation2.ReadAccessParams.setAccessPassword(0L);
            m_pReader.Actions.TagAccess.OperationSequence.add(operation2);
        }
        //catch exceptions
        catch (Exception e) {
            e.printStackTrace();
        }

    } //end _initAccessSequence


    ///
    /// name: _initializeAntenna
    /// desc: Private method to init the rfid antennae
    ///
    /// param: n/a
    ///
    /// return: n/a
    ///
    private void _initializeAntenna() {
        //local vars
        int[] values;
        // This is evaluated before the null check, so it runs even without a reader.
        boolean bTagMaskBlank = this.getTagMask() == null || this.getTagMask().isEmpty() ? true : false;

        //null checks
        if (m_pReader == null)
            return;

        //try to execute
        try {
            //set the transmit power index from the radio power setting
            values = this.m_pReader.ReaderCapabilities.getTransmitPowerLevelValues();
            Antennas.Config antennaConfig = this.m_pReader.Config.Antennas.getAntennaConfig(1);
            for (int i = 0; i < values.length; i++) {
                if (i == 0) {
                    // Radio power is scaled by 10 to compare with the reader's power level table.
                    // Example: a power of 30 becomes 300, and if the lowest level is 300 or more,
                    // index 0 is used.
                    if (getRadioPower() * 10 <= values[0]) {
                        antennaConfig.setTransmitPowerIndex((short) 0);
                        break;
                    } else if (getRadioPower() * 10 >= values[values.length - 1]) {
                        antennaConfig.setTransmitPowerIndex((short) (values.length - 1));
                        break;
                    }
                } else {
                    // The highest level not above the scaled power is chosen; a power of 27
                    // against levels 260 and 280 uses the index of 260.
                    if (getRadioPower() * 10 >= values[i - 1] && getRadioPower() * 10 < values[i]) {
                        antennaConfig.setTransmitPowerIndex((short) (i - 1));
                        break;
                    }
                }
            }
            Antennas.SingulationControl s1_singulationControl = this.m_pReader.Config.Antennas.getSingulationControl(1);
            if (!bTagMaskBlank) {
                // When masking, session S0 with state B and state-aware action is used so locating
                // follows the mask filter; the configured tag session is ignored.
                s1_singulationControl.setSession(SESSION.SESSION_S0);
                s1_singulationControl.Action.setInventoryState(INVENTORY_STATE.INVENTORY_STATE_B);
                s1_singulationControl.Action.setPerformStateAwareSingulationAction(true);
            } else {
                // A plain inventory flips between A and B, so tags are reported again on every
                // pass, in the configured session.
                s1_singulationControl.Action.setInventoryState(INVENTORY_STATE.INVENTORY_STATE_AB_FLIP);
                s1_singulationControl.Action.setSLFlag(SL_FLAG.SL_ALL);

                //set the session setting for the singulation
                switch (this.getTagSession()) {
                    case S0:
                        s1_singulationControl.setSession(SESSION.SESSION_S0);
                        break;
                    case S1:
                        s1_singulationControl.setSession(SESSION.SESSION_S1);
                        break;
                    case S2:
                        s1_singulationControl.setSession(SESSION.SESSION_S2);
                        break;
                    case S3:
                        s1_singulationControl.setSession(SESSION.SESSION_S3);
                        break;
                    default:
                        s1_singulationControl.setSession(SESSION.SESSION_S1);
                        break;
                }
            }

            //apply the parameter changes
            this.m_pReader.Config.Antennas.setSingulationControl(1, s1_singulationControl);
            this.m_pReader.Config.Antennas.setAntennaConfig(1, antennaConfig);
        }
        //catch any exceptions
        catch (Exception ex) {
            //ignore
        }
    } //end _initializeAntenna


    ///
    /// name: _getTPRssiValueForDevice
    /// desc: Private method to get the RSSI value for the device
    ///
    /// param: rssi - The rssi value
    ///
    /// return: int - RSSI value for the device
    ///
    private int _getTPRssiValueForDevice(short rssi) {
        //local vars
        double tagProximityPercent = 0.0;

        //try to execute
        try {
            //shift the rssi value so negative values become positive
            tagProximityPercent = (short) (rssi + 100);

            //if the tag proximity is more than our max, set the max to this value
            setMaxRssiValueIfGreater((int) tagProximityPercent);

            //perform percent calculation
            tagProximityPercent = tagProximityPercent / getMaxRssiValue() * 100;
        }
        //catch any exceptions
        catch (Exception ex) {
            //log
            Log.d(STR_LOG_TAG, "_getTPRssiValueForDevice: Exception: " + ex.getMessage());
            tagProximityPercent = 0.0;
        }

        //return the value
        return (int) tagProximityPercent;
    } //end _getTPRssiValueForDevice



    ///////////////////////////////////////////////
    // PRIVATE EVENT HANDLER CLASS
    ///////////////////////////////////////////////

    // Read/Status Notify handler
    // Implement the RfidEventsListener class to receive event notifications
    class EventHandler implements RfidEventsListener {

        //read event handler
        @Override
        public void eventReadNotify(RfidReadEvents rfidReadEvents) {
            //check for valid parent object and that we're scanning
            if (m_pParentDevice == null)
                return;
            // Reads arriving after scanning stopped are dropped without fetching tags.
            if (!getIsScanning())
                return;

            //local vars
            String tagID = null;
            JSONArray jsonArray = new JSONArray();

            //get the read tags
            TagData[] myTags = m_pReader.Actions.getReadTags(m_nGetTagsPerRead);
            if (myTags != null) {
                // The loop also stops early if scanning ends partway through a batch.
                for (int index = 0; (index < myTags.length) && (getIsScanning() == true); index++) {
                    JSONObject jsonObj = new JSONObject();
                    short rssi = 0;
                    boolean bDoMask = (getTagMask() != null && getTagMask().length() > 0) ? true : false;

                    //send event notification when the peripheral scans a tag
                    //NOTE: if we're returning rssi (distance) we should use that instead
                    try {
                        //get the tag id
                        tagID = myTags[index].getTagID();

                        //if we're doing a mask, notify js of rssi
                        if (bDoMask && myTags[index].isContainsLocationInfo()) {
                            rssi = myTags[index].LocationInfo.getRelativeDistance();
                            // When locating, the event reports the mask as the tag ID and carries
                            // the tag's relative distance as its RSSI.
                            tagID = getTagMask();
                        }

                        //set the JSON values
                        jsonObj.put(PTS_Device.JSON_PROP_EVENT, PTS_Device.JSON_PROP_EVENTTYPE_RFID);
                        jsonObj.put(PTS_Device.JSON_PROP_EVENTDATA, tagID);
                        jsonObj.put(PTS_Device.JSON_PROP_DEVICETYPE, JSON_PROP_DEVICETYPE_PERIPHERAL_SYMBOL);
                        jsonObj.put(PTS_Device.JSON_PROP_RFID_RSSI, rssi);

                        //if we're mask-ing and the beeper isn't supported beep now
                        if (bDoMask && m_bDeviceSupportsBeep == false && rssi > 0) {
                            try {
                                startlocatebeepingTimer(rssi);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } //end try
                    catch (JSONException e) {
                        // A JSON error drops the whole batch without sending it.
                        return;
                    } catch (Exception e) {
                        // Other errors still add the partly built object to the batch below.
                        e.printStackTrace();
                    }

                    Log.d("Symbol", "TAG READ: " + myTags[index].getTagID());

                    //successful access reads only report user memory bank data
                    if ((myTags[index].getOpCode() == ACCESS_OPERATION_CODE.ACCESS_OPERATION_READ) &&
                            (myTags[index].getOpStatus() == ACCESS_OPERATION_STATUS.ACCESS_SUCCESS)) {
                        if ((myTags[index].getMemoryBankData().length() > 0) &&
                                (myTags[index].getMemoryBank() == MEMORY_BANK.MEMORY_BANK_USER)) {
                            try {
                                jsonObj.put(PTS_Device.JSON_PROP_RFID_USERMEMBANK, myTags[index].getMemoryBankData());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            System.out.println(" Tag ID Mem Bank Data " + myTags[index].getMemoryBankData());
                            jsonArray.put(jsonObj);
                        }
                    }
                    //else, we're not reading the other memory fields use the old version
                    else if (!getScanAllMemBanks() || bDoMask)
                        jsonArray.put(jsonObj);
                }

                //send the javascript event with the entire batch
                PTS_Device.sendJavascript(jsonArray);
            }

            //log some helpful info
            if (rfidReadEvents != null && rfidReadEvents.getReadEventData() != null)
                System.out.println("Status Notification: " + rfidReadEvents.getReadEventData().toString());
        } //end eventReadNotify

        //status event handler
        @Override
        public void eventStatusNotify(RfidStatusEvents rfidStatusEvents) {
            //handle trigger and disconnection events
            if (rfidStatusEvents.StatusEventData.getStatusEventType() == STATUS_EVENT_TYPE.HANDHELD_TRIGGER_EVENT) {
                // Any handheld event other than a press is handled as a release.
                if (rfidStatusEvents.StatusEventData.HandheldTriggerEventData.getHandheldEvent() == HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED) {
                    //set that we're triggered
                    setIsTriggerDepressed(true);

                    //start scanning
                    _startScanning(false);

                    //don't lock the screen while scanning
                    if (m_pParentDevice != null && !m_bKeepScreenOnDuringConnection)
                        m_pParentDevice.keepScreenOn(true);

                }
                else {
                    //set that we're not triggered
                    setIsTriggerDepressed(false);

                    //stop scanning
                    _stopScanning(false);

                    //let the screen lock
                    if (m_pParentDevice != null && !m_bKeepScreenOnDuringConnection)
                        m_pParentDevice.keepScreenOn(false);
                }
            }
            else if (rfidStatusEvents.StatusEventData.getStatusEventType() == STATUS_EVENT_TYPE.DISCONNECTION_EVENT) {
                if (rfidStatusEvents != null && rfidStatusEvents.StatusEventData != null)
                    System.out.println("Status Notification: " + rfidStatusEvents.StatusEventData.getStatusEventType());
                setIsTriggerDepressed(false);

                //set reader disconnected
                m_bReaderDisconnectedEventSet = true;

                //clear the name
                m_sName = "";

                //notify js
                _handleDeviceConnectionChange(false, PTS_Device.JSON_PROP_EVENTTYPE_RFID_PERIPHERAL_CONNECTED);
            }

            //log some helpful data
            if (rfidStatusEvents != null && rfidStatusEvents.StatusEventData != null)
                System.out.println("Status Notification: " + rfidStatusEvents.StatusEventData.getStatusEventType());
        } //end eventStatusNotify

    } //end class EventHandler

} //end class PTS_DevicePeripheral_ZebraRFID3
