/*
 * Drives an RFID reader through the vendor library as a TracerPlus peripheral, and forwards
 * trigger presses, trigger releases and tag reads to the JavaScript layer as JSON events through
 * PTS_Device.sendJavascript. A trigger press, whether a hardware key or a remote toggle, runs
 * _startScanning. It applies the power, the session and the EPC mask, then picks one of three ways
 * to read: a single synchronous read, a background polling thread, or a library inventory that
 * calls back into onTagRead. _stopScanning clears the shared scanning flag, which ends both the
 * polling thread and callback forwarding, and then stops the reader. One ReentrantLock serialises
 * starting, stopping, connecting and disconnecting. setReader must supply a reader before
 * initialize, enable and the tag-access methods can do anything.
 */
package com.midanor.tracerplus.plugin.device.peripheral;

import android.app.Activity;
import android.text.Editable;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;


import com.pribezo.rfid.Bank;
import com.pribezo.rfid.InvalidParamException;
import com.pribezo.rfid.Mask;
import com.pribezo.rfid.RFID;
import com.pribezo.rfid.RFIDCallback;
import com.pribezo.rfid.RFIDInfo;
import com.pribezo.rfid.RFIDReader;
import com.pribezo.rfid.RFIDResult;
import com.pribezo.rfid.ReaderException;
import com.pribezo.rfid.Session;
import com.pribezo.rfid.Tag;
import com.midanor.tracerplus.plugin.device.PTS_Device;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RFIDCallback so that m_pReader.inventory(this) delivers each tag to onTagRead.
 * Implements KeyListener so that key code 280 can start and stop scanning.
 */
public class PTS_DevicePeripheral_AlienRFID extends PTS_DevicePeripheral_Rfid implements RFIDCallback, KeyListener
{

    /**
     * Radio power from the base class is clamped into the range ANTENNAPOWER_MINIMUM to
     * ANTENNAPOWER_MAXIMUM before it reaches the reader.
     */
    private static final int ANTENNAPOWER_MINIMUM = 5;
    private static final int ANTENNAPOWER_MAXIMUM = 30;
    public static final int TAGACCESS_WRITE_RETRIES = 4;
    /**
     * Used as a bit offset, doubled to 32 bits, so the EPC mask starts after the first two 16-bit
     * words of the EPC bank.
     */
    public static final int NO_OF_BITS = 16;  // 2 bytes

    public static final int GETTAGS_COUNT = 100;
    public static String STR_LOG_TAG = "PTS_DevicePeripheral_AlienRFID";
    private RFIDReader m_pReader = null;
    private boolean m_bRegisteredForEvents = false;
    /**
     * Set by shutdown; afterwards findAvailableAddons no longer opens the reader.
     */
    private boolean m_bDeviceShutDown = false;
    private boolean m_bDeviceSupportsBeep = false;
    /**
     * When true, both enable overloads reopen the reader before registering. _connectToReader,
     * reconnectToReader and _disconnectFromReader all clear it.
     */
    private boolean m_bReaderDisconnectedEventSet = false;
    private int m_nGetTagsPerRead = GETTAGS_COUNT;
    /**
     * Guards reader start, stop, open and close, so a trigger release cannot stop the reader while
     * a start is halfway through configuring it.
     */
    private Lock m_lock = new ReentrantLock();

    public PTS_DevicePeripheral_AlienRFID()
    {
        m_ePeripheralType = PTS_DevicePeripheral.ePTS_PeripheralType.Alien;
    }

    @Override
    public void handleHardwareKeyDown(int nKeyCode)
    {
        // Only KEYCODE_UNKNOWN counts as the hardware trigger here; any other key code is ignored.
        if (nKeyCode == KeyEvent.KEYCODE_UNKNOWN)
        {
            _startScanning(false);
        }
    }

    @Override
    public void handleHardwareKeyUp(int nKeyCode)
    {
        if (nKeyCode == KeyEvent.KEYCODE_UNKNOWN)
        {
            _stopScanning(false);
        }
    }

    @Override
    public boolean initialize(PTS_Device updateParentDevice)
    {
        m_pParentDevice = updateParentDevice;
        // _connectToReader returns false unless setReader has already supplied a reader, so
        // setReader must come before initialize.
        if(!_connectToReader())
        {
            return false;
        }
        return true;
    }

    public void setReader(RFIDReader pReader)
    {
        m_pReader = pReader;
    }

    @Override
    public boolean shutdown()
    {
        // Disable and then, shutdown
        m_bDeviceShutDown = true;
        // Clearing the scanning flag first lets a running polling thread leave its loop before the
        // reader is closed underneath it.
        setIsScanning(false);
        _unregisterForEvents();
        // disable also calls _unregisterForEvents, so unregistering happens twice; the second call
        // finds the reader still set and simply clears the flag again.
        disable();

        _deinitializeReader();

        _disconnectFromReader();

        // After this, every method that checks m_pReader for null returns early until setReader is
        // called again.
        m_pReader = null;
        return true;
    }

    @Override
    public boolean findAvailableAddons(PTS_Device updateParentDevice)
    {
        System.out.println("TRACERPLUS findAvailableAddons - Alien RFID");
        boolean bRet = false;
        if (m_bDeviceShutDown != true)
        {
            try
            {
                // The opened reader is stored in m_pReader and closed straight away. The probe
                // succeeds only if the module reports a non-null MODULE_ID; any exception makes it
                // return false.
                m_pReader = RFID.open();
                if(m_pReader != null)
                {
                    bRet = m_pReader.getInfo(RFIDInfo.MODULE_ID) != null;
                    m_pReader.close();
                }
            } catch (ReaderException pException)
            {
                Log.d(STR_LOG_TAG, "Alien findAvailableAddons exception: "+pException.getMessage());
            } catch(Exception pException)
            {
                bRet = false;
            }
        }
        return bRet;
    }

    @Override
    public boolean enable()
    {
        super.enable();

        if (m_bReaderDisconnectedEventSet == true)
        {
            // If the reader was flagged as disconnected and cannot be reopened, enabling fails;
            // the overload below ignores the result of reconnecting.
            if (!reconnectToReader())
            {
                return false;
            }
        }
        if(!_registerForEvents())
        {
            return false;
        }
        // Connect to registered events even if not yet started scanning
        m_bIsEnabled = true;
        return true;
    }

    @Override
    public boolean enable(int radioPower, int pollingDuration, int inventoryRounds, ePTS_RfidScanStop scanStop, ePTS_TagSession tagSession,
            boolean scanAllBanks)
    {
        super.enable(radioPower, pollingDuration, inventoryRounds, scanStop, tagSession, scanAllBanks);

        // Unlike the parameterless enable, a failed reconnect here does not stop enabling; only
        // _registerForEvents decides the result.
        if (m_bReaderDisconnectedEventSet == true)
        {
            reconnectToReader();
        }
        if(!_registerForEvents())
        {
            return false;
        }
        // Connect to registered events even if not yet started scanning
        m_bIsEnabled = true;
        return true;
    }

    @Override
    public boolean disable()
    {
        super.disable();

        if(!_unregisterForEvents())
        {
            return false;
        }
        // Do not stay connected to the registered events
        m_bIsEnabled = false;
        return true;
    }

    @Override
    public boolean writeToTag(String strOldEPCData, String strEPCData, ePTS_MemBank pMemBank, StringBuilder pStatusBuffer,int wordOffset,
            int totalBytesToWrite, String accessPassword)
    {
        if(m_pReader == null)
        {
            return false;
        }
        boolean bRet = false;
        // Only the USER and EPC banks are written; for any other bank it returns false and appends
        // nothing to pStatusBuffer. The target tag is chosen by a mask built from its current EPC.
        if (pMemBank.equals(ePTS_MemBank.eUser))
        {
            try
            {
                Mask tagMask = Mask.maskEPC(strOldEPCData);
                // A negative offset means "start of bank", which for USER memory is word 0.
                if(wordOffset < 0)
                {
                    wordOffset = 0;
                }
                RFIDResult writeResult = m_pReader.write(Bank.USER,wordOffset, strEPCData, tagMask);
                bRet = writeResult.isSuccess();
                if (bRet)
                {
                    pStatusBuffer.append("Tag write successful");
                }
                else
                {
                    pStatusBuffer.append(writeResult.getError());
                }
            } catch (InvalidParamException pException)
            {
                pStatusBuffer.append(pException.getMessage());
            } catch (ReaderException pException)
            {
                pStatusBuffer.append(pException.getMessage());
            }
        }
        else if (pMemBank.equals(ePTS_MemBank.eEPC))
        {
            try
            {
                if(wordOffset < 0)
                {
                    // In the EPC bank a negative offset becomes word 2, so the write skips the
                    // first two words and lands on the EPC itself. For example, wordOffset -1
                    // writes from word 2.
                    wordOffset = 2;
                }
                Mask tagMask = Mask.maskEPC(strOldEPCData);

                RFIDResult writeResult = m_pReader.write(Bank.EPC, wordOffset, strEPCData, tagMask);
                bRet = writeResult.isSuccess();
                if (bRet)
                {
                    pStatusBuffer.append("Tag write successful");
                }
                else
                {
                    pStatusBuffer.append(writeResult.getError());
                }
            } catch (InvalidParamException pException)
            {
                pStatusBuffer.append(pException.getMessage());
            } catch (ReaderException pException)
            {
                pStatusBuffer.append(pException.getMessage());
            }
        }
        return bRet;
    }

    @Override
    public boolean readTag(String strOldEpcData, ePTS_MemBank pMemBank, StringBuilder pIdDataBuffer, StringBuilder pStatusBuffer,int wordOffset,
            int totalBytesToRead, String accessPassword)
    {
        if(m_pReader == null)
        {
            return false;
        }
        boolean bRet = false;
        try
        {
            RFIDResult pReadResult = null;
            if (pMemBank.equals(ePTS_MemBank.eUser))
            {
                // Reads the whole user bank from word 0, converting the configured byte count into
                // 16-bit words; for example, 64 bytes gives a 32-word read. wordOffset is not
                // applied here.
                pReadResult = m_pReader.read(Bank.USER, 0,getUserMemoryBankByteCount()/2,Mask.maskEPC(strOldEpcData));
                if (pReadResult.isSuccess() == true)
                {
                    pIdDataBuffer.append(pReadResult.getData());
                    bRet = true;
                    pStatusBuffer.append("Tag read successful");
                }
            }
            else if(pMemBank.equals(ePTS_MemBank.eTID))
            {
                // Reading the TID bank is not supported
            }
            else
            {
                Mask tagMask = Mask.maskEPC(strOldEpcData);
                // Every bank other than USER and TID, including EPC, reads the single tag matching
                // the old EPC and appends that tag's EPC to pIdDataBuffer.
                pReadResult = m_pReader.read(tagMask);
                if (pReadResult.isSuccess() == true)
                {
                    Tag tag = (Tag)pReadResult.getData();
                    pIdDataBuffer.append(tag.getEPC());
                    bRet = true;
                    pStatusBuffer.append("Tag read successful");
                }
            }
        } catch (InvalidParamException pException)
        {
            pStatusBuffer.append(pException.getMessage());
        } catch (ReaderException pException)
        {
            pStatusBuffer.append(pException.getMessage());
        }
        return bRet;
    }

    @Override
    public void toggleRfidScan()
    {
        if (m_pReader == null)
        {
            return;
        }
        // The current scanning flag decides the direction, so repeated calls alternate between
        // stopping and starting.
        if(getIsScanning())
        {
            _stopScanning(true);
        }
        else
        {
            _startScanning(true);
        }
    }

    private void _startScanning(boolean bRemoteTrigger)
    {
        boolean bLocalVarIsScanning = false;
        try
        {
            m_lock.lock();
            try
            {
                // The trigger-press event is sent before any check of the reader, so the
                // JavaScript side sees it even when starting fails or the reader is already
                // running.
                JSONObject result = new JSONObject();
                result.put(PTS_Device.JSON_PROP_EVENT,PTS_Device.JSON_PROP_EVENTTYPE_TRIGGERPRESS);
                result.put(PTS_Device.JSON_PROP_DEVICETYPE,this.JSON_PROP_DEVICETYPE_PERIPHERAL_ALIEN);
                result.put(PTS_Device.JSON_PROP_DATACOLLECTORMODE,PTS_DevicePeripheral.ePTS_DeviceMode.Rfid.ordinal());
                PTS_Device.sendJavascript(result);
            } catch (JSONException pException)
            {
                pException.printStackTrace();
            } catch(Exception pException)
            {
                pException.printStackTrace();
            }
            // A non-empty tag mask switches the reader into filtered mode. That forces session S0
            // in _initializeAntenna, skips the single-read and polling paths, and has onTagRead
            // drive the locate beeping timer.
            boolean bIsFilterActive = getTagMask() != null && getTagMask().length() > 0;
            // If the reader is already running, nothing is reconfigured; the flag is just set
            // true, so a new mask or power setting waits for the next start from idle.
            if (m_pReader.isRunning() == false)
            {
                _initializeAntenna(bIsFilterActive);

                // The EPC mask starts after the CRC and PC words; each hex digit is 4 bits
                if(bIsFilterActive == true)
                {
                    // The mask length is four bits per hex digit. For example, mask "3000" gives
                    // offset 32 and length 16 in the EPC bank.
                    m_pReader.setMask(new Mask(Bank.EPC,NO_OF_BITS*2,getTagMask().length()*4,getTagMask()));
                }
                else
                {
                    // An empty mask with zero length clears any filter left over from an earlier
                    // filtered scan.
                    m_pReader.setMask(new Mask(Bank.EPC,0,0,""));
                }
                // Scan stop on tag read without a filter performs one blocking read, including the
                // tag's user memory. The scanning flag is raised only around that read, and
                // bLocalVarIsScanning stays false, so the method ends with scanning off.
                if (bIsFilterActive == false && getScanStop() == ePTS_RfidScanStop.eTagRead)
                {
                    if (getIsScanning() == false)
                    {
                        setIsScanning(true);
                        RFIDResult pTagReadResult = m_pReader.read();
                        if (pTagReadResult.isSuccess())
                        {
                            Tag pCurTag = (Tag)pTagReadResult.getData();
                            RFIDResult pUserMemReadResult = pCurTag.readUser();
                            // If the user-memory read fails, the tag is still reported, with an
                            // empty user-memory string.
                            String strUserMemBank = "";
                            if(pUserMemReadResult.isSuccess())
                            {
                                strUserMemBank = (String)pUserMemReadResult.getData();
                            }
                            double dRssi = pCurTag.getRSSI();
                            int _TPRssiValue = _getTPRssiValueForDevice(dRssi);
                            _sendTagToJs(pCurTag,null,strUserMemBank,_TPRssiValue);
                        }
                        setIsScanning(false);
                    }
                }
                else
                {
                    if(getScanAllMemBanks() == true && bIsFilterActive == false)
                    {
                        setIsScanning(true);
                        // The polling thread runs while the scanning flag is true, so the flag
                        // must be set before the thread starts or the loop would exit at once.
                        performAccessSequenceInventory();
                        // Execute asynchronously
                    }
                    else
                    {
                        // Continuous inventory; tags then arrive on the library's callback in
                        // onTagRead.
                        m_pReader.inventory(this);
                    }
                    bLocalVarIsScanning = true;
                }
            }
            else
            {
                bLocalVarIsScanning = true;
            }
        } catch (Exception pException)
        {
            pException.printStackTrace();
        } finally
        {
            m_lock.unlock();
        }
        // This runs after the lock is released. Any exception in the try leaves
        // bLocalVarIsScanning false, so a failed start ends with scanning off.
        setIsScanning(bLocalVarIsScanning);
    }

    private void _stopScanning(boolean bRemoteTrigger)
    {
        try
        {
            m_lock.lock();
            // The flag is cleared before stop so the polling thread and onTagRead stop forwarding
            // tags as soon as possible.
            setIsScanning(false);
            if(m_pReader.isRunning() == true)
            {
                m_pReader.stop();
            }
        } catch (Exception pException)
        {
            pException.printStackTrace();
        } finally
        {
            // The flag is cleared again and the trigger-release event is sent in finally, so
            // JavaScript is told about the release even when stopping the reader throws. The
            // unlock comes last.
            setIsScanning(false);
            try
            {
                JSONObject result = new JSONObject();
                result.put(PTS_Device.JSON_PROP_EVENT,PTS_Device.JSON_PROP_EVENTTYPE_TRIGGERRELEASE);
                result.put(PTS_Device.JSON_PROP_DEVICETYPE,this.JSON_PROP_DEVICETYPE_PERIPHERAL_ALIEN);
                result.put(PTS_Device.JSON_PROP_DATACOLLECTORMODE,PTS_DevicePeripheral.ePTS_DeviceMode.Rfid.ordinal());
                PTS_Device.sendJavascript(result);
            } catch (JSONException pException)
            {
                pException.printStackTrace();
            } catch(Exception pException)
            {
                pException.printStackTrace();
            }
            m_lock.unlock();
        }
    }

    private boolean _connectToReader()
    {
        // Opening only goes ahead when a reader was already set, and the reference is then
        // replaced by the newly opened one.
        if (m_pReader == null)
        {
            return false;
        }
        boolean bRet = false;
        try
        {
            m_lock.lock();
            m_pReader = RFID.open();
            m_bReaderDisconnectedEventSet = false;
            bRet = true;
        } catch (Exception pException)
        {
            bRet = false;
            pException.printStackTrace();
        } finally
        {
            m_lock.unlock();
        }
        return bRet;
    }

    @Override
    public boolean reconnectToReader()
    {
        // Same steps as _connectToReader; enable uses it after the disconnected flag has been set.
        if (m_pReader == null)
        {
            return false;
        }
        boolean bRet = false;
        try
        {
            m_lock.lock();
            m_pReader = RFID.open();
            m_bReaderDisconnectedEventSet = false;
            bRet = true;
        } catch (Exception pException)
        {
            bRet = false;
            pException.printStackTrace();
        } finally
        {
            m_lock.unlock();
        }
        return bRet;
    }

    @Override
    public void handleTagMaskSet()
    {
        // The mask is applied only when scanning starts from idle, so an active scan is stopped
        // and restarted to pick up the new mask. The restart is reported as a local trigger.
        if(getIsScanning() == true)
        {
            _stopScanning(true);
            _startScanning(false);
        }
    }

    private boolean _registerForEvents()
    {
        if(m_pReader == null)
        {
            return false;
        }
        // With a reader present this returns true, either because the flag is already set or after
        // briefly taking and releasing the lock.
        if(m_bRegisteredForEvents == true)
        {
            return true;
        }
        boolean bRet = true;
        try
        {
            m_lock.lock();
        } finally
        {
            m_lock.unlock();
        }

        return bRet;
    }

    private boolean _unregisterForEvents()
    {
        if(m_pReader == null)
        {
            return true;
        }
        boolean bRet = false;
        try
        {
            m_lock.lock();
            // The flag is cleared so a later _registerForEvents goes past its early return.
            m_bRegisteredForEvents = false;
            bRet = true;
        } catch (Exception pException)
        {
            pException.printStackTrace();
        } finally
        {
            m_lock.unlock();
        }
        return bRet;
    }

    private boolean _deinitializeReader()
    {
        boolean bRet = false;
        // No reader counts as already deinitialised and gives true.
        if(m_pReader == null)
        {
            return true;
        }
        try
        {
            m_lock.lock();
            bRet = true;
        } catch (Exception pException)
        {
            pException.printStackTrace();
        } finally
        {
            m_lock.unlock();
        }
        return bRet;
    }

    private boolean _disconnectFromReader()
    {
        // With no reader there is nothing to close, which counts as success; shutdown relies on
        // this after earlier steps.
        if(m_pReader == null)
        {
            return true;
        }
        boolean bRet = false;
        try
        {
            m_lock.lock();
            m_bReaderDisconnectedEventSet = false;
            m_pReader.close();
            bRet = true;
        } catch (Exception pException)
        {
            pException.printStackTrace();
        } finally
        {
            m_lock.unlock();
        }
        return bRet;
    }

    private void _initAccessSequence()
    {
        if(m_pReader == null)
        {
            return;
        }
    }

    private void _initializeAntenna(final boolean bIsFilterActive)
    {
        if(m_pReader == null)
        {
            return;
        }
        try
        {
            // Power and session are changed only while idle, so a reader that is already running
            // keeps its current settings.
            if (!getIsScanning() && !m_pReader.isRunning())
            {
                int nPower = getRadioPower();
                // For example, a radio power of 2 is raised to 5 and 40 is lowered to 30.
                if (nPower < ANTENNAPOWER_MINIMUM)
                {
                    nPower = ANTENNAPOWER_MINIMUM;
                } else if (nPower > ANTENNAPOWER_MAXIMUM)
                {
                    nPower = ANTENNAPOWER_MAXIMUM;
                }
                m_pReader.setPower(nPower);
                ePTS_TagSession pTagSess = getTagSession();
                if (bIsFilterActive == true)
                {
                    // A filter forces session S0
                    pTagSess = ePTS_TagSession.S0;
                }
                // Any session value without its own case, including none being chosen, falls back
                // to S1.
                switch (pTagSess)
                {
                    case S0:
                        m_pReader.setSession(Session.S0);
                        break;
                    case S1:
                        m_pReader.setSession(Session.S1);
                        break;
                    case S2:
                        m_pReader.setSession(Session.S2);
                        break;
                    case S3:
                        m_pReader.setSession(Session.S3);
                        break;
                    default:
                        m_pReader.setSession(Session.S1);
                        break;
                }
            }
        } catch (final Exception pException)
        {
            // Error initializing the antenna
            try
            {
                // A toast can only be shown on the UI thread, so it is posted to the parent
                // activity. If getting the activity throws, the error is dropped.
                final Activity pActivity = m_pParentDevice.getContext().getActivity();
                final String strMsg = "init antenna failed" + pException.getMessage();
                if (pActivity != null)
                {
                    pActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (strMsg != null && strMsg.length() > 0)
                            {
                                Toast.makeText(pActivity, strMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            } catch (Exception pInnerException)
            {
                // The parent context seems inactive
            }
        }
    }

    /**
     * For example, -45.7 becomes (short)54.3 = 54. If the stored maximum is then 80, it gives 54 /
     * 80 * 100 = 67.5, truncated to 67; a reading that sets a new maximum gives 100.
     */
    private int _getTPRssiValueForDevice(double dDeviceVal)
    {
        // Shift the reading to a positive scale and express it as a percentage of the highest value seen
        double dRssi = (short)(dDeviceVal + 100);
        setMaxRssiValueIfGreater((int)dRssi);
        dRssi = dRssi / getMaxRssiValue() * 100.0;
        return (int)dRssi;
    }

    private void performAccessSequenceInventory()
    {
        Thread pThread = new Thread()
        {
            @Override
            public void run()
            {
                // The loop exits only once the scanning flag is cleared, which _stopScanning does;
                // a read that throws, or a released reader, ends polling.
                while(getIsScanning() == true)
                {
                    try
                    {
                        // Copying the field into a local means a shutdown that nulls m_pReader
                        // ends the loop at the next pass, rather than affecting a read already
                        // under way.
                        RFIDReader pReader = m_pReader;
                        if (pReader == null)
                        {
                            break;
                        }
                        RFIDResult pTagReadResult = pReader.read();
                        if (pTagReadResult.isSuccess())
                        {
                            Tag pCurTag = (Tag)pTagReadResult.getData();
                            RFIDResult pUserMemReadResult = pCurTag.readUser();

                            // Only tags whose user memory is read successfully are reported here.
                            // The RSSI is sent as the raw reading cast to int, not scaled by
                            // _getTPRssiValueForDevice.
                            if(pUserMemReadResult.isSuccess())
                            {
                                String strUserMemBank = (String)pUserMemReadResult.getData();
                                int nRssi = (int)pCurTag.getRSSI();
                                _sendTagToJs(pCurTag,null,strUserMemBank,nRssi);
                            }
                        }
                    }
                    catch(ReaderException pException)
                    {
                         // Stop polling when the reader fails
                         setIsScanning(false);
                         break;
                    }
                }
            }
        };
        pThread.start();
    }

    @Override
    public void onTagRead(Tag pCurTag)
    {
        pCurTag.getEPC();
        pCurTag.getRSSI();
        if(m_pParentDevice != null)
        {
            // Tags that arrive after the scanning flag is cleared, or before a parent device is
            // set, are dropped.
            if (getIsScanning() == true && pCurTag != null)
            {
                boolean bIsFilterActive = getTagMask() != null && getTagMask().length() > 0;
                final int _TPRssiValue = _getTPRssiValueForDevice(pCurTag.getRSSI());
                // In filtered mode the scaled RSSI drives the locate beeping timer, so a stronger
                // signal gives a higher value to the timer.
                if (bIsFilterActive == true && m_bDeviceSupportsBeep == false)
                {
                    try
                    {
                        startlocatebeepingTimer(_TPRssiValue);
                    } catch (java.lang.Exception pException)
                    {
                        pException.printStackTrace();
                    }
                }
                // Inventory callbacks pass null user memory, so these events carry no user-memory
                // property.
                _sendTagToJs(pCurTag,null,null, _TPRssiValue);
            }
        }
    }

    private void _sendTagToJs(Tag pCurTag, String strEpcData, String strUserDataBank, int RssiValue)
    {
        try
        {
            // A single tag is wrapped in a JSON array, so the JavaScript side always receives a
            // list of results.
            JSONArray aResultList = new JSONArray();

            JSONObject result = new JSONObject();
            result.put(PTS_Device.JSON_PROP_EVENT, PTS_Device.JSON_PROP_EVENTTYPE_RFID);
            // The event data always comes from the tag's EPC; the strEpcData argument is not read.
            result.put(PTS_Device.JSON_PROP_EVENTDATA, pCurTag.getEPC());
            result.put(PTS_Device.JSON_PROP_DEVICETYPE, this.JSON_PROP_DEVICETYPE_PERIPHERAL_ALIEN);
            // The RSSI value for the current read
            result.put(PTS_Device.JSON_PROP_RFID_RSSI, RssiValue);
            if (strUserDataBank != null)
            {
                result.put(PTS_Device.JSON_PROP_RFID_USERMEMBANK, strUserDataBank);
            }
            aResultList.put(result);
            PTS_Device.sendJavascript(aResultList);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(View view, Editable editable, int keyCode, KeyEvent keyEvent)
    {
        try
        {
            // A "TRIGGER" toast is posted for every key-down event, whatever the key code.
            final Activity pActivity = m_pParentDevice.getContext().getActivity();
            if (pActivity != null)
            {
                pActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(pActivity, "TRIGGER", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception pException)
        {
            // The parent context seems inactive
        }
        // A repeat count of 0 means only the first down event of a held key starts scanning;
        // auto-repeats return false without restarting.
        if (keyCode == 280 && keyEvent.getRepeatCount() == 0)
        {
            _startScanning(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(View view, Editable editable, int keyCode, KeyEvent keyEvent)
    {
        boolean bRet = false;
        // Releasing key code 280 stops scanning and consumes the event; any other key is left
        // unhandled.
        if (keyCode == 280)
        {
            _stopScanning(false);
            bRet = true;
        }
        return bRet;
    }


    private final View.OnKeyListener m_pKeyReceiver = new View.OnKeyListener()
    {
        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent)
        {
            // Always returning false means this listener consumes no key events.
            return false;
        }
    };


    @Override
    public int getInputType()
    {
        // An input type of 0 means this listener declares no text input class.
        return 0;
    }

    @Override
    public boolean onKeyOther(View view, Editable editable, KeyEvent keyEvent)
    {
        return false;
    }

    @Override
    public void clearMetaKeyState(View view, Editable editable, int i)
    {
        // Do nothing
    }
}
