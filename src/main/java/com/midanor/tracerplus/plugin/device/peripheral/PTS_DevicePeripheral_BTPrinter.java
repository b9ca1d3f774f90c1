/*
 * Manages a classic Bluetooth printer link identified by a MAC address and pair name set through
 * the setters. findAvailableAddons registers a broadcast receiver for bond and ACL events, then
 * either starts bonding, when initBT has already looked up an unbonded device, or connects
 * directly unless pair-only is set; a later bonded broadcast triggers the connect. connect reuses
 * or replaces a PTS_BTClient for the formatted address and reports progress to JS as connecting
 * and connected events. sendData, readData and getLastReadResult go through that client, and
 * shutdown disconnects it and unregisters the receiver.
 */
package com.midanor.tracerplus.plugin.device.peripheral;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.midanor.io.PTS_BTClient;
import com.midanor.tracerplus.plugin.device.PTS_Device;

import org.json.JSONException;
import org.json.JSONObject;

public class PTS_DevicePeripheral_BTPrinter {

    /**
     * Value written under the devicetype key of every JSON event this class sends.
     */
    public static String JSON_PROP_DEVICETYPE_PERIPHERAL_BTPRINTER = "BTPRINTER";

    // Parent Caller
    protected PTS_Device m_pParentDevice = null;

    // BT Data
    private BluetoothAdapter m_pAdapter = null;
    /**
     * Set only by initBT; findAvailableAddons starts bonding only when it is non-null.
     */
    private BluetoothDevice m_pDevice = null;
    /**
     * Created by connect and replaced there when it is bound to a different address.
     */
    private PTS_BTClient m_pPTSBTSocket = null;
    /**
     * May hold twelve hex digits without colons; getFormattedMACAddress adds them before any
     * comparison or lookup.
     */
    private String m_sMACAddress = "";
    private String m_sName = "";
    /**
     * When true, bonding or registration stops short of calling connect.
     */
    private boolean m_bPairOnly = false;
    /**
     * True from createBond until a bonded or unbonded broadcast arrives.
     */
    private boolean m_bIsBonding = false;
    /**
     * Activity the receiver was registered with, kept so the same one unregisters it.
     */
    private Activity m_pRegisteredActivity = null;

    /**
     * Receiver for bond state and connection broadcasts
     */
    private final BroadcastReceiver m_pDataReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Defaults to -1 when the intent has no bond state, as with the ACL broadcasts.
            int nBondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,-1);
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (device != null)
            {
                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))
                {
                    // This branch does not compare the device address, so a bonded broadcast for
                    // any device clears m_bIsBonding and, unless pair-only, calls connect.
                    if (nBondState == BluetoothDevice.BOND_BONDED)
                    {
                        if (m_bPairOnly == false)
                            connect();

                        m_bIsBonding = false;
                    }
                    else if(nBondState == BluetoothDevice.BOND_BONDING)
                    {
                        // BluetoothDevice.getAddress returns the colon-separated form, hence the
                        // comparison against the formatted address.
                        if (device.getAddress().equals(getFormattedMACAddress()))
                        {
                            _sendDeviceConnectingMessage(true);
                        }
                    }
                    else if (nBondState == BluetoothDevice.BOND_NONE)
                    {
                        if (device.getAddress().equals(getFormattedMACAddress()))
                        {
                            _sendDeviceConnectingMessage(false);
                        }

                        m_bIsBonding = false;
                    }
                }
                else if(BluetoothDevice.ACTION_FOUND.equals(action))
                {
                }
                else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                    // An ACL link to this printer is reported to JS as connected true, and a
                    // disconnect below as connected false.
                    if (device.getAddress().equals(getFormattedMACAddress()))
                    {
                        _sendDeviceConnectionCompleteMessage(true);
                    }
                }
                else if(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                    if (device.getAddress().equals(getFormattedMACAddress()))
                    {
                    }
                }
                else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    if (device.getAddress().equals(getFormattedMACAddress()))
                    {
                        _sendDeviceConnectionCompleteMessage(false);
                    }
                }
            }
        }
    };

    /**
     * Not implemented.
     *
     * @return always FALSE.
     */
    public boolean initialize(PTS_Device pCaller) {
        return false;
    }

    /**
     * Method to detect known, available devices that this plugin can use.
     *
     * @param pCaller
     * @return always TRUE.
     */
    public boolean findAvailableAddons(PTS_Device pCaller) {

        try {
            m_pParentDevice = pCaller;
            // Stores the parent and delegates to the Activity overload; exceptions, such as a
            // missing context, are logged and true is still returned.
            findAvailableAddons(pCaller.getContext().getActivity());
        } catch (Exception ex) {
            Log.d("BT PERIPHERAL", "PAIR WITH BT DEVICE: ex" + ex.getMessage());
        }
        return true;
    }

    public boolean findAvailableAddons(Activity pActivity) {
        try {
            // Register for bond state broadcasts
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            // CONNECT STATUS BROADCASTS
            filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
            filter.addAction("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");
            filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");

            // Any earlier registration is removed first; shutdown unregisters the receiver.
            _unregisterReceiver();
            pActivity.registerReceiver(m_pDataReceiver, filter);
            // Recorded so _unregisterReceiver can later undo exactly this registration.
            m_pRegisteredActivity = pActivity;

            // createBond is asynchronous, so in this branch connect runs later from the bonded
            // broadcast; a null, bonding or bonded device goes straight to connect.
            if (m_pDevice != null && m_pDevice.getBondState() == BluetoothDevice.BOND_NONE)
            {
                m_bIsBonding = true;
                m_pDevice.createBond();
            }
            else
            {
                if (m_bPairOnly == false)
                    connect();
            }

            Log.d("BT PERIPHERAL", "PAIR WITH BT DEVICE: " + getFormattedMACAddress() + "-" + m_sName);
        } catch (Exception ex) {
            Log.d("BT PERIPHERAL", "PAIR WITH BT DEVICE: ex" + ex.getMessage());
        }
        // Always true; failures only appear in the log.
        return true;
    }

    /**
     * Method to get the bluetooth adapter and the remote device for the set MAC address.
     *
     * @return FALSE if adapter or device cannot be found, TRUE otherwise.
     */
    public boolean initBT() {

        // Needs the MAC address set first; any exception, such as getRemoteDevice rejecting an
        // invalid address, is logged and the method still returns true.
        try {
            if(m_pAdapter == null)
            {
                // getDefaultAdapter returns null on hardware without Bluetooth, which gives false.
                m_pAdapter = BluetoothAdapter.getDefaultAdapter();
                if (m_pAdapter == null) {
                    return false;
                }
            }

            if(m_pDevice == null || (m_pDevice != null && getFormattedMACAddress() != m_pDevice.getAddress()))
            {
                m_pDevice = m_pAdapter.getRemoteDevice(getFormattedMACAddress());
                if (m_pDevice == null) {
                    return false;
                }
            }
        } catch (Exception ex) {
            Log.d("BT PERIPHERAL", "initBT WITH BT DEVICE: ex" + ex.getMessage());
        }
        return true;
    }

    /**
     *  Method to signal client device is connecting.
     *
     * @param bConnecting
     */
    private void _sendDeviceConnectingMessage(boolean bConnecting)
    {
        // Falls back to the pair name when no MAC address is set, so JS always gets some
        // identifier; bConnecting is sent as the connected flag of a connecting event.
        try {
            String sMacAddress = getMACAddress();
            if(sMacAddress == null || sMacAddress.length() <= 0)
                sMacAddress = getPairName();

            JSONObject objMessage = new JSONObject();
            objMessage.put(PTS_Device.JSON_PROP_EVENT, PTS_Device.JSON_PROP_BT_CONNECTING);
            objMessage.put(PTS_Device.JSON_PROP_BT_MACADDRESS, sMacAddress);
            objMessage.put(PTS_Device.JSON_PROP_CONNECTED, bConnecting);
            objMessage.put(PTS_Device.JSON_PROP_DEVICETYPE, JSON_PROP_DEVICETYPE_PERIPHERAL_BTPRINTER);

            PTS_Device.sendJavascript(objMessage);
        }
        catch(JSONException ex){
            ex.printStackTrace();
        }

    }
    /*
     * Custom javascript handling for sending device-specific messages back
     */
    private void _sendDeviceConnectionCompleteMessage(boolean bConnected)
    {
        // Same shape as the connecting message but with the connected event type.
        try {
            String sMacAddress = getMACAddress();
            if(sMacAddress == null || sMacAddress.length() <= 0)
                sMacAddress = getPairName();

            JSONObject objMessage = new JSONObject();
            objMessage.put(PTS_Device.JSON_PROP_EVENT, PTS_Device.JSON_PROP_BT_CONNECTED);
            objMessage.put(PTS_Device.JSON_PROP_BT_MACADDRESS, sMacAddress);
            objMessage.put(PTS_Device.JSON_PROP_CONNECTED, bConnected);
            objMessage.put(PTS_Device.JSON_PROP_DEVICETYPE, JSON_PROP_DEVICETYPE_PERIPHERAL_BTPRINTER);

            PTS_Device.sendJavascript(objMessage);
        }
        catch(JSONException ex){
            ex.printStackTrace();
        }
    }

    /**
     * The return value only says no exception was thrown; whether the link came up is reported
     * through the JS events and getIsConnected.
     */
    public boolean connect() {
        try {

            // The inner if is the whole body of the outer one: a client bound to another address
            // is disconnected and dropped before a new one is made.
            if(m_pPTSBTSocket != null && m_pPTSBTSocket.getDevice() != null)
                if(!m_pPTSBTSocket.getDevice().getAddress().equals(getFormattedMACAddress()))
                {
                    m_pPTSBTSocket.disconnect();
                    m_pPTSBTSocket = null;
                }

            _sendDeviceConnectingMessage(true);

            if(m_pPTSBTSocket == null)
                m_pPTSBTSocket = new PTS_BTClient();

            // A reused client keeps its address; initialize runs only for a client with no device
            // yet.
            if(m_pPTSBTSocket.getDevice() == null)
                m_pPTSBTSocket.initialize(getFormattedMACAddress());

            if (m_pPTSBTSocket.connect(false) == false)
            {
                _sendDeviceConnectingMessage(false);
            }
            else
            {
                _sendDeviceConnectionCompleteMessage(true);
            }
            return true;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * An IllegalArgumentException from a receiver that is no longer registered is caught, and the
     * field is cleared either way, so repeated calls do nothing.
     */
    private void _unregisterReceiver() {
        if (m_pRegisteredActivity != null) {
            try {
                m_pRegisteredActivity.unregisterReceiver(m_pDataReceiver);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
            m_pRegisteredActivity = null;
        }
    }

    /**
     * True also when there is no client to disconnect.
     */
    private boolean _disconnect() {
        try {
            if(m_pPTSBTSocket != null)
                m_pPTSBTSocket.disconnect();
            return true;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    public void setParentDevice(PTS_Device parentDevice)
    {
        m_pParentDevice = parentDevice;
    }

    public void setMACAddress(String sAddress)
    {
        m_sMACAddress = sAddress;
    }

    public void setPairName(String sName)
    {
        m_sName = sName;
    }

    public String getPairName()
    {
        return m_sName;
    }

    public String getMACAddress()
    {
        return m_sMACAddress;
    }

    public boolean getIsBonding()
    {
        return m_bIsBonding;
    }

    public String getFormattedMACAddress()
    {
        // Colons are added only to a twelve-character string without them: 0011223344AA becomes
        // 00:11:22:33:44:AA: and the trailing colon is cut, giving 00:11:22:33:44:AA; any other
        // value is returned unchanged.
        String sMacAddress = m_sMACAddress;
        // add :
        if(m_sMACAddress.length() == 12 &&
                !m_sMACAddress.contains(":"))
        {
            // it is likely a straight devicemodel no-colon format...
            sMacAddress = m_sMACAddress.replaceAll("(.{2})", "$1" + ':');
            sMacAddress = sMacAddress.substring(0, sMacAddress.length() - 1);
        }

        return sMacAddress;
    }

    public void setPairOnly(boolean bPairOnly)
    {
        m_bPairOnly = bPairOnly;
    }

    public boolean getPairOnly()
    {
        return m_bPairOnly;
    }

    public String getLastReadResult()
    {
        // An empty string stands for no client rather than null.
        if(m_pPTSBTSocket == null)
            return "";

        return m_pPTSBTSocket.getReadResult();
    }

    public boolean getIsConnected()
    {
        if(m_pPTSBTSocket == null)
            return false;

        return m_pPTSBTSocket.getIsConnected();
    }

    public boolean sendData(String sData)
    {
        if(m_pPTSBTSocket == null)
            return false;

        return m_pPTSBTSocket.sendData(sData);
    }

    /**
     * Sets the terminator and maximum length on the client, then repeats send and receive until
     * receiveData returns more than zero or the attempts run out. A count of zero or less means
     * one attempt, an empty command skips sending and only receives, and any exception gives
     * false.
     */
    public boolean readData(String sSendCommand,
                            String sUntilSubstring,
                            int nMaxLength,
                            int nReceiveTimeout,// millisecond timeout (based on descriptor)
                            int nSendReceiveAttemptCount)// retries for send/read 'round-trip'
    {
        if(m_pPTSBTSocket == null)
            return false;

        boolean bRet = false;
        try
        {
            m_pPTSBTSocket.setUntilString(sUntilSubstring);
            m_pPTSBTSocket.setMaxLength(nMaxLength);

            if(nSendReceiveAttemptCount <= 0)// zero or less...
                nSendReceiveAttemptCount = 1;// default single attempt


            boolean bResult = false;
            for(int nIdx = 1; nIdx <= nSendReceiveAttemptCount; nIdx++)// attempt round-trip based on attempt count
            {
                if(sSendCommand != null && sSendCommand.length() > 0)
                    bResult = m_pPTSBTSocket.sendData(sSendCommand);
                else
                    bResult = true;// 'happy receiving'

                if(bResult)
                {
                    int nResult =m_pPTSBTSocket.receiveData(nMaxLength, sUntilSubstring, nReceiveTimeout);
                    if(nResult > 0)// received...
                        bResult = true;
                    else
                        bResult = false;
                }

                if(bResult)// happy trip...
                    break;
            }

            bRet = bResult;
        }
        catch(Exception ex){
        }
        return bRet;
    }

    public boolean connectPairIfNeeded() {
        return false;
    }

    /**
     * The result comes only from _disconnect; the receiver is unregistered regardless.
     */
    public boolean shutdown() {
        boolean result = false;
        result = _disconnect();
        _unregisterReceiver();
        return result;
    }

}
