/*
 * Adapts an RFID reader library (RfidManager and RfidReader) to the plugin's peripheral interface,
 * turning reader events into JSON messages sent to JavaScript through PTS_Device.sendJavascript.
 * initialize loads settings and any saved MAC address, then creates the manager on a single-thread
 * executor. The manager's creation callback registers this object as its event listener and, when
 * auto-connect is on, creates a USB reader, connects to the saved Bluetooth MAC, or starts
 * Bluetooth discovery so the user can pick a device. onDeviceConnected and onReaderCreated then
 * store the reader and push radio power and session to it. Trigger presses start reads, trigger
 * releases stop them, and tag callbacks report each tag. The tag mask switches between inventory
 * mode (empty mask) and single-tag locate mode (non-empty mask).
 */
package com.midanor.tracerplus.plugin.device.peripheral;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.honeywell.rfidservice.EventListener;
import com.honeywell.rfidservice.RfidManager;
import com.honeywell.rfidservice.TriggerMode;
import com.honeywell.rfidservice.rfid.AntennaPower;
import com.honeywell.rfidservice.rfid.Gen2;
import com.honeywell.rfidservice.rfid.OnTagReadListener;
import com.honeywell.rfidservice.rfid.ReadTagListener;
import com.honeywell.rfidservice.rfid.RfidReader;
import com.honeywell.rfidservice.rfid.RfidReaderException;
import com.honeywell.rfidservice.rfid.TagAdditionData;
import com.honeywell.rfidservice.rfid.TagReadData;
import com.honeywell.rfidservice.rfid.TagReadOption;
import com.midanor.lib.general.PTS_GenLib;
import com.midanor.tracerplus.licensing.TPDeviceMgr;
import com.midanor.tracerplus.plugin.device.PTS_Device;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.PermissionHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object is the listener for manager events and for both tag-read listener kinds, so every
 * callback below reads and writes the same fields and settings getters.
 */
public class PTS_DevicePeripheral_HoneywellRfid extends PTS_DevicePeripheral_Rfid
        implements EventListener, OnTagReadListener, ReadTagListener {
	/**
	 * Sent as the device type in the Bluetooth selection event, so JavaScript can show which
	 * reader kind is being chosen.
	 */
	public static String STR_DEVICE_TYPE_READABLE_HONEYWELL = "Honeywell RFID Reader";


    /**
     * Radio power bounds in the units passed to AntennaPower. setRadioPower multiplies its index
     * by 100 and clamps the result into this range, so only indexes 5 to 30 reach the reader
     * unchanged.
     */
    private static int MIN_RADIOPOWER = 500;
    private static int MAX_RADIOPOWER = 3000;

    public static String STR_LOG_TAG = "PTS_DevicePeripheral_HoneywellRfid";


    /**
     * Assigned asynchronously in the creation callback of _createRfidManager. Until then connect,
     * disconnect and handleReconnectPeripherals do nothing and return false.
     */
    RfidManager m_pRfidManager = null;
    /**
     * Assigned only by onReaderCreated. Every tag operation returns false at once while this is
     * null.
     */
    RfidReader m_pRfidReader = null;
    /**
     * Kept so that _stopBluetoothFind can cancel the discovery that findBluetoothDevices started.
     */
    BluetoothAdapter m_pBTAdapter = null;
    boolean m_bIsReading = false;  // true while a read started by the trigger is running
    int m_nTagCountForInventory = 0;  // the number of tag read callbacks since the trigger was pressed
    /**
     * Running RSSI bounds for locate mode. They start 35 apart and only ever widen as readings
     * fall outside them, and onTagRead uses them to scale RSSI onto 0 to 100.
     */
    int m_nRangeMaximum = -35;
    int m_nRangeMinimum = -70;

    /**
     * A single worker thread, created in initialize before _createRfidManager submits the manager
     * creation to it.
     */
    ExecutorService m_pExecutorService = null;
	/**
	 * An empty value means no reader is known, which makes auto-connect run discovery instead of a
	 * direct connect.
	 */
	private String m_sReaderMacAddress = "";

    // Constructor
    public PTS_DevicePeripheral_HoneywellRfid(PTS_Device pParentDevice) {
        // The constructor only marks the peripheral type and RFID capability; the reader itself is
        // set up later by initialize.
        m_ePeripheralType = ePTS_PeripheralType.Honeywell;
        m_pParentDevice = pParentDevice;
        m_bDoesHaveRfidReader = true;
    }

    @Override
    public boolean initialize(PTS_Device pParentDevice) {
        boolean bRc = false;

        // The parent is stored again here because initialize may be called with a different device
        // than the constructor received.
        m_pParentDevice = pParentDevice;

        // Settings from the parent's JSON properties are applied before the enabled check and the
        // auto-connect steps.
        _initPeripheralParameters(pParentDevice);

		if (!m_bIsEnabled) {
			return false;
		}

        try {
            TPDeviceMgr pDeviceMgr = new TPDeviceMgr(pParentDevice.getContext());

            // Reads the MAC that onDeviceConnected saved on an earlier Bluetooth connection. A
            // null or empty result keeps the current address.
            String sMAddress = pDeviceMgr.getPeripheralConnectedId(PTS_Device.DB_APPSTATE_LASTCONNECTED_HONEYWELL);

            if (sMAddress != null && !sMAddress.isEmpty()) {
                m_sReaderMacAddress = sMAddress;
            }

            // The executor is created once and reused on later initialize calls, because
            // _createRfidManager submits to it and would fail without it.
            if (m_pExecutorService == null) {
                m_pExecutorService = Executors.newFixedThreadPool(1);
            }

            // On the first call the manager is created asynchronously and auto-connect happens in
            // its callback. On later calls the manager already exists, so auto-connect is done
            // here directly.
            if (m_pRfidManager == null) {
                _createRfidManager();
            } else if (m_bAutoConnect) {
				if (m_sReaderMacAddress.isEmpty()) {
					findBluetoothDevices();
				} else {
					connect();
				}
            }
            // True means setup was started, not that a reader is connected: creation and
            // connection finish later in callbacks.
            bRc = true;

        } catch (Exception e) {
            Log.d(STR_LOG_TAG, "initialize: Exception: " + e.getMessage());
        }

        return bRc;
    }

    @Override
    public boolean shutdown() {
        boolean bRc = false;

        try {
            // The executor is stopped first so that no further work is queued, and the manager
            // then releases its reader.
            if (!m_pExecutorService.isShutdown()) {
                m_pExecutorService.shutdown();
            }

            if (m_pRfidManager != null) {
                m_pRfidManager.releaseReader();
            }

            bRc = true;

        } catch (Exception e) {
            Log.d(STR_LOG_TAG, "shutdown: Exception: " + e.getMessage());
        }

        return bRc;
    }

    /**
     * A null parent or missing property JSON leaves the current settings unchanged. Exceptions are
     * only logged.
     */
    private void _initPeripheralParameters(PTS_Device pParentDevice) {
        if (pParentDevice == null) { return; }

        try {
            JSONObject jDeviceProperties = pParentDevice.getJsonPropertiesForDeviceType(ePTS_PeripheralType.Honeywell);

            if (jDeviceProperties != null) {
                _initPeripheralParametersFromJson(jDeviceProperties);
            }
        } catch (Exception ex) {
            Log.d(STR_LOG_TAG, "_initPeripheralParameters: Exception: " + ex.getMessage());
        }
    }

    private void _createRfidManager() {
        try {

            // Once a manager exists a second call does nothing, so the listener is not registered
            // twice.
            if (m_pRfidManager != null) { return; }

            m_pExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    RfidManager.create(
                            m_pParentDevice.getContext().getContext(),
                            new RfidManager.CreatedCallback() {
                                @Override
                                public void onCreated(RfidManager rfidManager) {
                                    m_pRfidManager = rfidManager;
                                    // The listener is registered before any connect or
                                    // createReader, so that onDeviceConnected and onReaderCreated
                                    // reach this object.
                                    m_pRfidManager.addEventListener(PTS_DevicePeripheral_HoneywellRfid.this);

                                    if (m_bAutoConnect) {

										// A USB reader needs no address and is created directly.
										// Bluetooth needs a MAC, so without a saved one the user
										// is asked to pick a device through discovery.
										if (m_pRfidManager.isUsbDevice()) {
											m_pRfidManager.createReader();
										} else {
											if (m_sReaderMacAddress.isEmpty()) {
												findBluetoothDevices();
											} else {
												connect();
											}
										}
                                    }
                                }
                            });
                }
            });
        } catch (Exception ex) {
            Log.d(STR_LOG_TAG, "_createRfidManager: Exception: " + ex.getMessage());
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //
    // connect to the RFID reader (Bluetooth or USB)
    //
    ///////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean connect() {
        boolean bRc = false;

        try {
            // For Bluetooth the result is the manager's connect result, and the reader arrives
            // later through onDeviceConnected. For USB any old reader is released before a new one
            // is requested, and true only means the request was made.
            if (m_pRfidManager != null) {
                if (!m_pRfidManager.isUsbDevice()) {
                    bRc = m_pRfidManager.connect(m_sReaderMacAddress);
                } else if (m_pRfidManager.isUsbDevice()) {
                    if (m_pRfidReader != null) {
                        m_pRfidReader.release();
                    }
                    m_pRfidManager.createReader();
                    bRc = true;
                }
            }
        } catch (Exception ex) {
            Log.d(STR_LOG_TAG, "connect: Exception: " + ex.getMessage());
        }

        return bRc;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //
    // disconnect from the RFID reader
    //
    ///////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean disconnect() {
        boolean bRc = false;

        try {
            if (m_pRfidManager != null) {
                // Returns the manager's result, or false when no manager exists yet.
                bRc = m_pRfidManager.disconnect();
            }
        } catch (Exception e) {
            Log.d(STR_LOG_TAG, "disconnect: Exception: " + e.getMessage());
        }
        return bRc;
    }


    @Override
    public void handleReconnectPeripherals(Boolean bLookForDevice) {

        try {
            // With a manager present, a true flag reconnects to the stored MAC. A false flag
            // forgets the MAC and starts discovery so a new reader can be chosen.
            if (m_pRfidManager != null) {
                if (bLookForDevice) {
                    connect();
                } else {
                    m_sReaderMacAddress = "";
                    findBluetoothDevices();
                }
            }
        }catch (Exception ex) {
            Log.d(STR_LOG_TAG, "handleReconnectPeripherals: Exception: " + ex.getMessage());
        }
    }

    @Override
    public boolean enable(ePTS_DataCollectorType eDataCollectorType) {
        boolean bRc = false;

        try {
            // Barcode only sets its flag and returns false. RFID sets its flag and pushes all
            // current RFID settings through the six-argument enable overload, whose result is
            // returned.
            if (eDataCollectorType.equals(ePTS_DataCollectorType.Barcode)) {
                m_bIsEnabled_Barcode = true;
            } else if (eDataCollectorType.equals(ePTS_DataCollectorType.RFID)) {
                m_bIsEnabled_Rfid = true;

                bRc = enable(getRadioPower(),
                        getEPCMemoryBankByteCount(),
                        getUserMemoryBankByteCount(),
                        getScanStop(),
                        getTagSession(),
                        getScanAllMemBanks());
            }

        } catch (Exception ex) {
            Log.d(STR_LOG_TAG, "enable: Exception: " + ex.getMessage());
        }
        return bRc;
    }

    @Override
    public boolean disable(ePTS_DataCollectorType eDataCollectorType) {
        // Returns true for any type, known or not. A null type throws on equals, so the catch logs
        // it and false is returned.
        boolean bRc = false;

        try {
            if (eDataCollectorType.equals(ePTS_DataCollectorType.Barcode)) {
                m_bIsEnabled_Barcode = false;
            } else if (eDataCollectorType.equals(ePTS_DataCollectorType.RFID)) {
                m_bIsEnabled_Rfid = false;
            }
            bRc = true;

        } catch (Exception ex) {
            Log.d(STR_LOG_TAG, "disable: Exception: " + ex.getMessage());
        }
        return bRc;
    }

    @Override
    public boolean getIsEnabled(ePTS_DataCollectorType eDataCollectorType) {
        // Types other than Barcode and RFID report false.
        boolean bRc = false;

        try {
            if (eDataCollectorType.equals(ePTS_DataCollectorType.Barcode)) {
                bRc = m_bIsEnabled_Barcode;
            } else if (eDataCollectorType.equals(ePTS_DataCollectorType.RFID)) {
                bRc = m_bIsEnabled_Rfid;
            }
        } catch (Exception ex) {
            Log.d(STR_LOG_TAG, "getIsEnabled: Exception: " + ex.getMessage());
        }
        return bRc;
    }

    @Override
    public boolean writeToTag(String sEpcHex, String sAccessPw, ePTS_MemBank eMemBank,
                              StringBuilder sbResults, int nStartingAddress, int nWordCount, String sNewData) {
        // Gen2 bank numbers: 0 = reserved, 1 = EPC, 3 = user
        int nBank;
        String sMemBankData;

        boolean bRc = false;

        if (m_pRfidReader == null) {
            return bRc;
        }

        try {

            // A negative start address means the default: word 0 for the user and reserved banks,
            // and word 2 for EPC. In the Gen2 EPC bank, words 0 and 1 hold the CRC and PC, so the
            // EPC itself begins at word 2.
            if (eMemBank.equals(ePTS_MemBank.eUser)) {
                nBank = 3;
                if (nStartingAddress < 0) {
                    nStartingAddress = 0;
                }
            } else if (eMemBank.equals(ePTS_MemBank.eReserved)) {
                nBank = 0;
                if (nStartingAddress < 0) {
                    nStartingAddress = 0;
                }
            } else if (eMemBank.equals(ePTS_MemBank.eEPC)) {
                nBank = 1;
                if (nStartingAddress < 0) {
                    nStartingAddress = 2;
                }
            } else {
                // TID and other banks are rejected; the catch below appends this message to
                // sbResults.
                throw new Exception("Invalid memory bank for write operation.");
            }

            // Empty new data is passed as null. The access password, unlike in readTag and
            // lockTag, is passed on as given.
            sMemBankData = sNewData.isEmpty() ? null : sNewData;

            m_pRfidReader.writeTagData(sEpcHex, nBank, nStartingAddress, sMemBankData, sAccessPw);
            bRc = true;

            // The success text is appended only after writeTagData returns without throwing, so
            // sbResults holds either it or an exception message, never both.
            sbResults.append("Tag write successful");

        } catch (RfidReaderException ex) {
            sbResults.append(ex.getMessage());
            Log.d(STR_LOG_TAG, "readTag: Exception: " + ex.getMessage());
        } catch (Exception ex) {
            sbResults.append(ex.getMessage());
            Log.d(STR_LOG_TAG, "writeToTag: Exception: " + ex.getMessage());
        }
        return bRc;
    }

    @Override
    public boolean readTag(String sEpcHex, ePTS_MemBank eMemBank,
                           StringBuilder sbReadData, StringBuilder sbReadResults,
                           int nStartingAddress, int nWordCount,
                           String sAccessPw) {
        // Gen2 bank numbers: 0 = reserved, 1 = EPC, 2 = TID, 3 = user
        int nBank;

        boolean bRc = false;

        if (m_pRfidReader == null) {
            return bRc;
        }

        try {
            // A negative word count picks a default. The user and EPC banks halve their configured
            // byte counts (for example 64 user bytes give 32 words), the reserved bank reads 4
            // words (two 2-word passwords in Gen2), and TID reads 2 words.
            if (eMemBank.equals(ePTS_MemBank.eUser)) {
                nBank = 3;
                if (nStartingAddress < 0) {
                    nStartingAddress = 0;
                }
                if (nWordCount < 0) {
                    nWordCount = getUserMemoryBankByteCount() / 2;
                }
            } else if (eMemBank.equals(ePTS_MemBank.eReserved)) {
                nBank = 0;
                if (nStartingAddress < 0) {
                    nStartingAddress = 0;
                }
                if (nWordCount < 0) {
                    nWordCount = 4;
                }
            } else if (eMemBank.equals(ePTS_MemBank.eEPC)) {
                nBank = 1;
                if (nStartingAddress < 0) {
                    nStartingAddress = 2;
                }
                if (nWordCount < 0) {
                    nWordCount = getEPCMemoryBankByteCount() / 2;
                }
            } else if (eMemBank.equals(ePTS_MemBank.eTID)) {
                nBank = 2;
                if (nStartingAddress < 0) {
                    nStartingAddress = 0;
                }
                if (nWordCount < 0) {
                    nWordCount = 2;
                }
            } else {
                throw new Exception("Invalid memory bank for read operation.");
            }

            // An empty password is passed as null. A null password throws here, so the catch
            // appends the error and false is returned.
            if (sAccessPw.isEmpty()) {
                sAccessPw = null;
            }

            String sReadData = m_pRfidReader.readTagData(sEpcHex, nBank, nStartingAddress, nWordCount, sAccessPw);

            // Each 16-bit word comes back as 4 hex characters.
            // Data of any other length is not appended, and the method returns false.
            if (sReadData != null && sReadData.length() == (nWordCount * 4)) {
                // Example: a 4-word read must return exactly 16 hex characters to be accepted.
                sbReadData.append(sReadData);

                bRc = true;
                sbReadResults.append("Tag read successful");
            }

        } catch (RfidReaderException ex) {
            sbReadResults.append(ex.getMessage());
            Log.d(STR_LOG_TAG, "readTag: Exception: " + ex.getMessage());
        } catch (Exception ex) {
            sbReadResults.append(ex.getMessage());
            Log.d(STR_LOG_TAG, "readTag: Exception: " + ex.getMessage());
        }
        return bRc;
    }

    @Override
    public boolean lockTag(String sEpcHex, ePTS_LockBank eTagLockBank, ePTS_LockType eTagLockType,
                           String sAccessPw, StringBuilder sbResults) {
        Gen2.LockBank pGen2LockBank;
        Gen2.LockType pGen2LockType;

        boolean bRc = false;

        if (m_pRfidReader == null) {
            return bRc;
        }

        try {
            // This default is overwritten by every branch that does not throw.
            pGen2LockBank = Gen2.LockBank.EPC;
            if (eTagLockBank.equals(ePTS_LockBank.eUser)) {
                pGen2LockBank = Gen2.LockBank.USER;
            } else if (eTagLockBank.equals(ePTS_LockBank.eAccessPassword)) {
                pGen2LockBank = Gen2.LockBank.ACCESS_PASSWORD;
            } else if (eTagLockBank.equals(ePTS_LockBank.eKillPassword)) {
                pGen2LockBank = Gen2.LockBank.KILL_PASSWORD;
            } else if (eTagLockBank.equals(ePTS_LockBank.eTID)) {
                pGen2LockBank = Gen2.LockBank.TID;
            } else if (eTagLockBank.equals(ePTS_LockBank.eEPC)) {
                pGen2LockBank = Gen2.LockBank.EPC;
            } else {
                throw new Exception("Invalid lock bank.");
            }

            // ePermaLock maps to a permanent lock, eLock to a temporary lock, and both
            // ePermaUnLock and eUnlock map to UNLOCK.
            pGen2LockType = Gen2.LockType.TEMPORARY_LOCK;
            if (eTagLockType.equals(ePTS_LockType.ePermaLock)) {
                pGen2LockType = Gen2.LockType.PERMANENT_LOCK;
            } else if (eTagLockType.equals(ePTS_LockType.ePermaUnLock)) {
                pGen2LockType = Gen2.LockType.UNLOCK;
            } else if (eTagLockType.equals(ePTS_LockType.eUnlock)) {
                pGen2LockType = Gen2.LockType.UNLOCK;
            } else if (eTagLockType.equals(ePTS_LockType.eLock)) {
                pGen2LockType = Gen2.LockType.TEMPORARY_LOCK;
            } else {
                throw new Exception("Invalid lock type.");
            }

            // An empty password is passed as null, the same way as in readTag.
            if (sAccessPw.isEmpty()) {
                sAccessPw = null;
            }

            m_pRfidReader.lockTag(sEpcHex, pGen2LockBank, pGen2LockType, sAccessPw);

            bRc = true;
            sbResults.append("Tag lock successful");

        } catch (Exception ex) {
            // Every failure, including reader exceptions, is appended to sbResults and printed,
            // not logged under STR_LOG_TAG.
            sbResults.append(ex.getMessage());
		    ex.printStackTrace();
        }
        return bRc;
	}


    @Override
	public void setTagMask(String sTagMask) {

		try {
			// The superclass stores the mask first, so getTagMask below and in the trigger and tag
			// callbacks sees the new value.
			super.setTagMask(sTagMask);

			// The same non-empty test appears in onRfidTriggered and onTagRead. All three must
			// agree on what locate mode is.
			boolean bHasFilter = (getTagMask() != null && getTagMask().length() > 0);

			// Locate mode forces session S0 and sets the locate EPC on both the reader and the
			// manager. An empty mask restores the configured session and clears the reader's
			// locate EPC. Without a reader only the stored mask changes.
			if (bHasFilter) {
				if (m_pRfidReader != null) {
					_setReadSessionToReader(ePTS_TagSession.S0);
					m_pRfidReader.setLocateEPC(sTagMask);
					m_pRfidManager.setLocateTagEPC(sTagMask);
				}
			} else {
				if (m_pRfidReader != null) {
					_setReadSessionToReader(getTagSession());

					// clear out any old EPCs
					m_pRfidReader.setLocateEPC("");
				}
			}
		}catch (Exception ex) {
			Log.d(STR_LOG_TAG, "setTagMask: Exception: " + ex.getMessage());
		}
    }

    @Override
    public void setRadioPower(int powerIndex) {
        try {
            // Example: index 20 gives 2000; index 2 gives 200, which is raised to 500; index 40
            // gives 4000, which is cut to 3000. The superclass stores the unclamped index.
            int powerValue = powerIndex * 100;

            if (powerValue < MIN_RADIOPOWER) {
                powerValue = MIN_RADIOPOWER;
            } else if (powerValue > MAX_RADIOPOWER) {
                powerValue = MAX_RADIOPOWER;
            }

            super.setRadioPower(powerIndex);

            if (m_pRfidReader != null) {
                // A single entry sets antenna 1, with MAX_RADIOPOWER given as the upper limit.
                AntennaPower[] data = new AntennaPower[1];
                AntennaPower singlePower = new AntennaPower(1, powerValue, MAX_RADIOPOWER);
                data[0] = singlePower;
                m_pRfidReader.setAntennaPower(data);
            }
        } catch (Exception ex) {
            Log.d(STR_LOG_TAG, "setRadioPower: Exception: " + ex.getMessage());
        }
    }


    private void _setReadSessionToReader(ePTS_TagSession eTagSession) {
        try {
            // The session is applied only when the reader reports it is available. Values other
            // than S0 to S3 leave the reader unchanged.
            if (m_pRfidReader != null && m_pRfidReader.available()) {
                if (eTagSession.equals(ePTS_TagSession.S0)) {
                    m_pRfidReader.setSession(Gen2.Session.Session0);
                } else if (eTagSession.equals(ePTS_TagSession.S1)) {
                    m_pRfidReader.setSession(Gen2.Session.Session1);
                } else if (eTagSession.equals(ePTS_TagSession.S2)) {
                    m_pRfidReader.setSession(Gen2.Session.Session2);
                } else if (eTagSession.equals(ePTS_TagSession.S3)) {
                    m_pRfidReader.setSession(Gen2.Session.Session3);
                }
            }
        } catch (Exception ex) {
            Log.d(STR_LOG_TAG, "_setReadSessionToReader: Exception: " + ex.getMessage());
        }
    }


    @Override
    public void onTriggerModeSwitched(TriggerMode triggerMode) {

    }

	@Override
	public void onDeviceConnected(Object o) {

		boolean bIsUSB = false;

		try {
			String[] sMac = o.toString().split(":");
			if (sMac.length != 6) {
				bIsUSB = true;
			}
		} catch (Exception ignore) {
			bIsUSB = true;
		}

		try {
			if (!bIsUSB) {
				// The MAC is saved so that the next initialize connects directly instead of
				// running discovery. A failed save is ignored.
				TPDeviceMgr pDeviceMgr = new TPDeviceMgr(m_pParentDevice.getContext());

				pDeviceMgr.saveUsedPeripheral(PTS_Device.DB_APPSTATE_LASTCONNECTED_HONEYWELL, o.toString());
			}
		} catch (Exception ignore) {
		}

		try {
			// For Bluetooth the reader is created here, after the connection exists. USB readers
			// are created by connect, onUsbDeviceAttached or the manager creation callback
			// instead.
			if (!bIsUSB) {
				if (m_pRfidReader != null) {
					m_pRfidReader.release();
				}
				m_pRfidManager.createReader();
			}

			// The name and the connected event are set for USB connections too.
			m_sName = o.toString();
			_handleDeviceConnectionChange(true, PTS_Device.JSON_PROP_EVENTTYPE_RFID_PERIPHERAL_CONNECTED);

		} catch (Exception e) {
			Log.d(STR_LOG_TAG, "rfid_toggleScan exception: " + e.getMessage());
		}

		Log.d(STR_LOG_TAG, "onDeviceConnected: " + o.toString());
	}

	@Override
	public void onDeviceDisconnected(Object o) {

		// The same event type is sent as for a connection, with false as the state.
		m_sName = "";
		_handleDeviceConnectionChange(false, PTS_Device.JSON_PROP_EVENTTYPE_RFID_PERIPHERAL_CONNECTED);
	}

	@Override
	public void onUsbDeviceAttached(Object o) {

		// Attaching a USB device replaces any current reader. onReaderCreated then receives the
		// new one.
		try {
			Log.d(STR_LOG_TAG, "onUsbDeviceAttached - USB attached");
			if (m_pRfidReader != null) {
				m_pRfidReader.release();
			}
			m_pRfidManager.createReader();
		} catch (Exception e) {
			Log.d(STR_LOG_TAG, "onUsbDeviceAttached exception: " + e.getMessage());
		}
	}

	@Override
	public void onUsbDeviceDetached(Object o) {

	}

	@Override
	public void onReaderCreated(boolean b, RfidReader rfidReader) {
		try {
			// The new reader is stored first so that setRadioPower and _setReadSessionToReader,
			// which check m_pRfidReader, apply the stored power and session to it. A null reader
			// clears the field and skips both. The locate EPC from setTagMask is not reapplied
			// here.
			m_pRfidReader = rfidReader;

			if (m_pRfidReader != null) {
				setRadioPower(getRadioPower());
				_setReadSessionToReader(getTagSession());
			}
		} catch (Exception e) {
			Log.d(STR_LOG_TAG, "onReaderCreated: Exception: " + e.getMessage());
		}
	}

    @Override
    public void onRfidTriggered(boolean bIsDown) {

        try {
            // When RFID is disabled the trigger is ignored completely and no JavaScript event is
            // sent.
            if (getIsEnabled(ePTS_DataCollectorType.RFID) == false) {
                return;
            }

            // The counter is reset on both press and release, so the scan-stop check in onTagRead
            // starts fresh with each press.
            m_nTagCountForInventory = 0;

            // check if we need to find a single tag
            boolean bHasFilter = (getTagMask() != null && getTagMask().length() > 0);

            if (bIsDown) {
                try {
                    JSONObject pJsonData = new JSONObject();
                    pJsonData.put(PTS_Device.JSON_PROP_EVENT, PTS_Device.JSON_PROP_EVENTTYPE_TRIGGERPRESS);
                    pJsonData.put(PTS_Device.JSON_PROP_DEVICETYPE, JSON_PROP_DEVICETYPE_PERIPHERAL_HONEYWELL);
                    // The ordinal of the Rfid mode is sent, so reordering that enum changes the
                    // value JavaScript receives.
                    pJsonData.put(PTS_Device.JSON_PROP_DATACOLLECTORMODE, ePTS_DeviceMode.Rfid.ordinal());

                    PTS_Device.sendJavascript(pJsonData);

                    if (m_pRfidReader != null && m_pRfidReader.available()) {
                        // Locate mode registers both listeners and asks for read count and RSSI.
                        // Inventory mode registers only the tag-read listener and requests tag
                        // data only when all memory banks are to be scanned.
                        if (bHasFilter) {
                            // send tag locate commands
                            TagReadOption rfidReadOption = new TagReadOption();
                            rfidReadOption.setReadCount(true);
                            rfidReadOption.setRssi(true);

                            m_pRfidReader.setTagReadListener(this);
                            m_pRfidReader.setOnTagReadListener(this);
                            m_pRfidReader.read(TagAdditionData.get("None"), rfidReadOption);
                            m_bIsReading = true;
                        } else {
                            TagReadOption rfidReadOption = new TagReadOption();

                            m_pRfidReader.setOnTagReadListener(this);
                            if (!getScanAllMemBanks()) {
                                rfidReadOption.setData(false);
                                m_pRfidReader.read(rfidReadOption);
                                m_bIsReading = true;
                            } else {
                                rfidReadOption.setData(true);
                                m_pRfidReader.read(rfidReadOption);
                                m_bIsReading = true;
                            }
                        }
                    }
                } catch (JSONException jex) {
                    jex.printStackTrace();
                    // Exceptions are rethrown so that the outer catch logs them under this
                    // method's name.
                    throw jex;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    throw ex;
                }
            } else {
                try {
                    JSONObject pJsonData = new JSONObject();
                    pJsonData.put(PTS_Device.JSON_PROP_EVENT, PTS_Device.JSON_PROP_EVENTTYPE_TRIGGERRELEASE);
                    pJsonData.put(PTS_Device.JSON_PROP_DEVICETYPE, JSON_PROP_DEVICETYPE_PERIPHERAL_HONEYWELL);
                    pJsonData.put(PTS_Device.JSON_PROP_DATACOLLECTORMODE, ePTS_DeviceMode.Rfid.ordinal());

                    PTS_Device.sendJavascript(pJsonData);

                    if (m_pRfidReader != null && m_pRfidReader.available()) {
                        // stopRead runs only when this object started a read. The listeners
                        // removed follow the mask as it is at release time.
                        if (m_bIsReading) {
                            m_pRfidReader.stopRead();

                            if (bHasFilter) {
                                m_pRfidReader.removeTagReadListener(this);
                                m_pRfidReader.removeOnTagReadListener(this);
                            } else {
                                m_pRfidReader.removeOnTagReadListener(this);
                            }
                            m_bIsReading = false;
                        }
                    }
                } catch (JSONException jex) {
                    jex.printStackTrace();
                    throw jex;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    throw ex;
                }
            }
        } catch (Exception ex) {
            Log.d(STR_LOG_TAG, "onRfidTriggered: Exception: " + ex.getMessage());
        }
    }

    @Override
    public void onInventoryTag() {
        // Only logged; inventory results arrive through onTagRead.
        Log.d(STR_LOG_TAG, "onInventoryTag");
    }

    @Override
    public void onStartLocateTag() {
        Log.d(STR_LOG_TAG, "onStartLocateTag");
    }

    @Override
    public void onStopLocateTag() {
        Log.d(STR_LOG_TAG, "onStopLocateTag");
    }

    @Override
    public void onLocateTagRead(int i) {
        try {
            JSONArray pJsonArray = new JSONArray();

            JSONObject pJsonData = new JSONObject();

            String sEpcTagId = getTagMask();

            pJsonData.put(PTS_Device.JSON_PROP_EVENT, PTS_Device.JSON_PROP_EVENTTYPE_RFID);
            pJsonData.put(PTS_Device.JSON_PROP_EVENTDATA, sEpcTagId);
            pJsonData.put(PTS_Device.JSON_PROP_DEVICETYPE, JSON_PROP_DEVICETYPE_PERIPHERAL_HONEYWELL);
            pJsonData.put(PTS_Device.JSON_PROP_RFID_RSSI, i);

            pJsonArray.put(pJsonData);

            PTS_Device.sendJavascript(pJsonArray);

        } catch (Exception ex) {
            Log.d(STR_LOG_TAG, "onLocateTagRead: Exception: " + ex.getMessage());
        }
    }

    @Override
    public void onReceivedFindingTag(int i) {
        try {
            JSONArray pJsonArray = new JSONArray();

            JSONObject pJsonData = new JSONObject();

            String sEpcTagId = getTagMask();

            pJsonData.put(PTS_Device.JSON_PROP_EVENT, PTS_Device.JSON_PROP_EVENTTYPE_RFID);
            pJsonData.put(PTS_Device.JSON_PROP_EVENTDATA, sEpcTagId);
            pJsonData.put(PTS_Device.JSON_PROP_DEVICETYPE, JSON_PROP_DEVICETYPE_PERIPHERAL_HONEYWELL);
            pJsonData.put(PTS_Device.JSON_PROP_RFID_RSSI, i);

            pJsonArray.put(pJsonData);

            PTS_Device.sendJavascript(pJsonArray);

        } catch (Exception ex) {
            Log.d(STR_LOG_TAG, "onReceivedFindingTag: Exception: " + ex.getMessage());
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //
    // onTagRead
    //
    ///////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onTagRead(TagReadData[] tagReadData) {

        try {

            boolean bHasFilter = (getTagMask() != null && getTagMask().length() > 0);
            // Counts callbacks, not tags: one callback carrying five tags adds 1.
            m_nTagCountForInventory++;

            // if the scan should stop after a tag read, there is no tag locate filter and we
            //  have already received a read, ignore further reads until the trigger is released
            if (!bHasFilter &&
                    getScanStop().equals(ePTS_RfidScanStop.eTagRead) &&
                    m_nTagCountForInventory > 1) {
                // Example with eTagRead and no mask: the first callback after a press is sent, and
                // the second and later ones (count 2 and up) are dropped until the next trigger
                // event resets the counter.
                return;
            }

            JSONArray pJsonArray = new JSONArray();

            for (TagReadData tag : tagReadData) {
                if (tag == null) {
                    continue;
                }

                try {
                    JSONObject pJsonData = new JSONObject();

                    // If getRssi throws, the current minimum is used, which scales to 0 in locate
                    // mode.
                    int nRssi = m_nRangeMinimum;
                    try {
                        nRssi = tag.getRssi();
                    } catch (Exception ex) {
                    }

                    // The bounds are widened first so the reading lies inside them, which keeps
                    // the scaled value in 0 to 100. Example: -50 with bounds -70 and -35 gives (20
                    // * 100) / 35 = 57. The divisor is never zero because the bounds start 35
                    // apart and only move apart.
                    if (bHasFilter) {
                        if (nRssi < m_nRangeMinimum) {
                            m_nRangeMinimum = nRssi;
                        }

                        if (nRssi > m_nRangeMaximum) {
                            m_nRangeMaximum = nRssi;
                        }

                        try {
                            nRssi = (nRssi - m_nRangeMinimum) * 100 / (m_nRangeMaximum - m_nRangeMinimum);
                        } catch (Exception ex) {
                            nRssi = m_nRangeMinimum;
                        }
                    }

                    String sAdditionData = "";

                    // Extra tag bytes are sent as hex under the user memory bank key, or as an
                    // empty string when there are none.
                    if (tag.getAdditionData() != null && tag.getAdditionData().length > 0) {
                        sAdditionData = PTS_GenLib.bytesToHex(tag.getAdditionData());
                    }

                    pJsonData.put(PTS_Device.JSON_PROP_EVENT, PTS_Device.JSON_PROP_EVENTTYPE_RFID);
                    pJsonData.put(PTS_Device.JSON_PROP_EVENTDATA, tag.getEpcHexStr());
                    pJsonData.put(PTS_Device.JSON_PROP_RFID_USERMEMBANK, sAdditionData);
                    pJsonData.put(PTS_Device.JSON_PROP_DEVICETYPE, JSON_PROP_DEVICETYPE_PERIPHERAL_HONEYWELL);
                    pJsonData.put(PTS_Device.JSON_PROP_RFID_RSSI, nRssi);

                    // Locate beeping starts only for a positive scaled value, so a reading at the
                    // weakest level seen so far (0) does not beep.
                    if (bHasFilter && nRssi > 0) {
						try {
							startlocatebeepingTimer(nRssi);
						}catch (Exception e ) {
							e.printStackTrace();
						}
                    }

                    pJsonArray.put(pJsonData);
                } catch (JSONException jex) {
                    // A JSON error abandons the whole callback, including tags already collected.
                    // Any other error skips only that one tag.
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Nothing is sent when every entry was null or failed.
            if (pJsonArray.length() > 0) {
                PTS_Device.sendJavascript(pJsonArray);
            }

        } catch (Exception ex) {
            Log.d(STR_LOG_TAG, "onTagRead: Exception: " + ex.getMessage());
        }
    }


	///////////////////////////////////////////////////////////////////////////////////////
    //
    // findBluetoothDevices
    //
    ///////////////////////////////////////////////////////////////////////////////////////
    public void findBluetoothDevices() {
        try {
            boolean bGoodToGo = true;

            // From Android 12 (API level 31) the runtime permissions are BLUETOOTH_CONNECT and
            // BLUETOOTH_SCAN; older versions use BLUETOOTH and BLUETOOTH_ADMIN. Missing
            // permissions are requested with code 5 and this peripheral is marked as being
            // selected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (!PermissionHelper.hasPermission(this.m_pParentDevice.getPlugin(), "android.permission.BLUETOOTH_CONNECT") ||
                        !PermissionHelper.hasPermission(this.m_pParentDevice.getPlugin(), "android.permission.BLUETOOTH_SCAN")) {
                    String[] permissions = {"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"};
                    m_pParentDevice.setPeripheralBeingSelected(this);
                    bGoodToGo = false;
                    PermissionHelper.requestPermissions(this.m_pParentDevice.getPlugin(), 5, permissions);
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                if (!PermissionHelper.hasPermission(this.m_pParentDevice.getPlugin(), "android.permission.BLUETOOTH") ||
                        !PermissionHelper.hasPermission(this.m_pParentDevice.getPlugin(), "android.permission.BLUETOOTH_ADMIN")) {
                    String[] permissions = {"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"};
                    m_pParentDevice.setPeripheralBeingSelected(this);
                    bGoodToGo = false;
                    PermissionHelper.requestPermissions(this.m_pParentDevice.getPlugin(), 5, permissions);
                }
            }

            // Location permission is checked on every version. A single call can issue two
            // permission requests, and any missing permission ends the call before scanning, so
            // scanning needs another call after the grant.
            if (!PermissionHelper.hasPermission(this.m_pParentDevice.getPlugin(), "android.permission.ACCESS_FINE_LOCATION") ||
                    !PermissionHelper.hasPermission(this.m_pParentDevice.getPlugin(), "android.permission.ACCESS_COARSE_LOCATION")) {
                String[] permissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
                m_pParentDevice.setPeripheralBeingSelected(this);
                bGoodToGo = false;
                PermissionHelper.requestPermissions(this.m_pParentDevice.getPlugin(), 5, permissions);
            }

            if (!bGoodToGo) { return; }

			try {
				// This event tells JavaScript that device selection has started, before any
				// found-device events arrive.
				JSONObject pJsonData = new JSONObject();
				pJsonData.put(PTS_Device.JSON_PROP_EVENT, PTS_Device.JSON_PROP_EVENTTYPE_SELBTDEVICE);
				pJsonData.put(PTS_Device.JSON_PROP_DEVICETYPE, STR_DEVICE_TYPE_READABLE_HONEYWELL);

				PTS_Device.sendJavascript(pJsonData);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Start scanning for Bluetooth devices.
			IntentFilter pFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);

			// An earlier registration is removed first; selecting or cancelling removes this one.
			_stopBluetoothFind();
			m_pParentDevice.getContext().getActivity().registerReceiver(receiver, pFilter);

			// start scanning
			m_pBTAdapter = BluetoothAdapter.getDefaultAdapter();

			// Without an adapter the receiver stays registered, but no discovery runs and the
			// peripheral is not marked as being selected.
			if (m_pBTAdapter != null) {

				boolean bIsScanning = m_pBTAdapter.startDiscovery();
				Log.d(STR_LOG_TAG, "findBluetoothDevices: Is scanning: " + bIsScanning);

				m_pParentDevice.setPeripheralBeingSelected(this);
			}
        } catch (Exception ex) {
            Log.d(STR_LOG_TAG, "findBluetoothDevices: Exception: " + ex.getMessage());
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //
    // _stopBluetoothFind
    //
    ///////////////////////////////////////////////////////////////////////////////////////
    private void _stopBluetoothFind() {

        try {
            if (m_pBTAdapter != null) {
                // Discovery is cancelled before the receiver is removed, so no further
                // found-device broadcasts are delivered.
                m_pBTAdapter.cancelDiscovery();
            }
            // Throws IllegalArgumentException when not registered, which the catch logs.
            m_pParentDevice.getContext().getActivity().unregisterReceiver(receiver);
        }catch (Exception ex) {
            Log.d(STR_LOG_TAG, "_stopBluetoothFind: Exception: " + ex.getMessage());
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //
    // handleDeviceSelected
    //
    ///////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void handleDeviceSelected(String sMac) {
        try {
            // Discovery is stopped and the selection state cleared before connecting to the chosen
            // MAC, whose result arrives through onDeviceConnected.
            _stopBluetoothFind();

            m_pParentDevice.setPeripheralBeingSelected(null);

            m_sReaderMacAddress = sMac;
            connect();

        } catch (Exception ex) {
            Log.d(STR_LOG_TAG, "handleDeviceSelected: Exception: " + ex.getMessage());
        }
	}

    ///////////////////////////////////////////////////////////////////////////////////////
    //
    // handleCancelBtDeviceSelection
    //
    ///////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void handleCancelBtDeviceSelection() {

        try {
            // Stops discovery and clears the selection state without connecting; the stored MAC is
            // kept.
            _stopBluetoothFind();
            m_pParentDevice.setPeripheralBeingSelected(null);
        } catch (Exception ex) {
            Log.d(STR_LOG_TAG, "handleCancelBtDeviceSelection: Exception: " + ex.getMessage());
        }
    }


	/**
	 * Only ACTION_FOUND broadcasts for devices with a non-empty name are forwarded to JavaScript.
	 * Each broadcast is sent separately, so a device reported more than once appears more than
	 * once.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context pContext, Intent pIntent) {
			String sAction = pIntent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(sAction)) {
				// Discovery has found a device. Get the BluetoothDevice
				// object and its info from the Intent.
				BluetoothDevice pBtDevice = pIntent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String deviceName = pBtDevice.getName();

				// send the device name and MAC to the JavaScript side
				if (deviceName != null && !deviceName.isEmpty()) {
					String sMac = pBtDevice.getAddress();

					try {
						JSONObject pJsonData = new JSONObject();
						pJsonData.put(PTS_Device.JSON_PROP_EVENT, PTS_Device.JSON_PROP_EVENTTYPE_BTDEVFOUND);
						pJsonData.put(PTS_Device.JSON_PROP_NAME, deviceName);
						pJsonData.put(PTS_Device.JSON_PROP_MAC, sMac);

						PTS_Device.sendJavascript(pJsonData);

					} catch (JSONException e) {
						Log.d(STR_LOG_TAG, "onReceive: Exception: " + e.getMessage());
					}
				}
			}
		}
	};
}
