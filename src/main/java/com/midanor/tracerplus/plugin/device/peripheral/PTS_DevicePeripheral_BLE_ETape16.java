/*
 * Drives a Bluetooth LE tape measure that publishes its reading and its configuration as custom
 * GATT characteristics. handleBleGattServicesDiscovered finds the linear-measurement service,
 * stores it and the GATT connection, enables notifications on the reading characteristic and
 * reports the connection to JS and the parent device. Each reading notification starts a new JSON
 * event in m_jsonLastReading and requests the configuration characteristic. When that read
 * completes, handleBleCharacteristicRead decodes the display unit and three measurement flags,
 * attaches them to the same event and sends it to JS, so a reading notification must come before
 * the read handler runs. Private helpers turn a raw count into display text for the current
 * display unit.
 */
package com.midanor.tracerplus.plugin.device.peripheral;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.midanor.tracerplus.plugin.device.PTS_Device;

import java.util.List;
import java.util.UUID;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PTS_DevicePeripheral_BLE_ETape16.java - PTS Device plugin class representing a ETape16 (bluetooth LE linear measurement).
 *
 * Sends each reading, together with the tape configuration, to JS.
 */
public class PTS_DevicePeripheral_BLE_ETape16 extends PTS_DevicePeripheral_BLE {
    /**
     * Value written under the devicetype key of each reading event.
     */
    public static String JSON_PROP_DEVICETYPE_ETAPE = "etape";
    private static final String TAG = "PTS_DevicePeripheral_BLE_ETape16";

    /**
     * Keys inside the devicetypeproperties object built from a configuration read; all of their
     * values are sent as strings.
     */
    private static final String JSON_ETAPE_LINEARFORMAT = "linearmeasureformat";
    private static final String JSON_ETAPE_INSIDEMEASURE = "insidemeasurement";
    private static final String JSON_ETAPE_OFFSETMEASURE = "offsetmeasurement";
    private static final String JSON_ETAPE_CENTERLINE = "centerlinemeasurement";

    /**
     * Display unit codes matched against the low three bits of the first configuration byte; codes
     * 5 to 7 fit in those bits but match no case, so formatting falls back to the plain integer
     * text.
     */
    private static final int INT_DISPLAYUNIT_FEETINCHES = 0x00;
    private static final int INT_DISPLAYUNIT_FRACTIONALINCHES = 0x01;
    private static final int INT_DISPLAYUNIT_DECIMALINCHES = 0x02;
    private static final int INT_DISPLAYUNIT_DECIMALFEET = 0x03;
    private static final int INT_DISPLAYUNIT_METRIC = 0x04;

    // Custom UUIDs
    private static final UUID UUID_DEVICE = UUID.fromString("012150B6-0425-4609-9B3D-9F1601A1EE2C");
    /**
     * Notifications on this characteristic carry the reading as an unsigned 16-bit value at offset
     * 0, so it lies between 0 and 65535.
     */
    private static final UUID UUID_CHAR_READING = UUID.fromString("23455102-8322-1805-A3DA-78E4000C659C");
    private static final UUID UUID_CHAR_CASE = UUID.fromString("23455105-8322-1805-A3DA-78E4000C659C");
    /**
     * Read after every reading notification; its first two bytes hold the display unit and the
     * measurement flags.
     */
    private static final UUID UUID_CHAR_CONFIG = UUID.fromString("23455107-8322-1805-A3DA-78E4000C659C");

    // JSON Objects
    JSONObject m_jsonLastReading = null;// Last JSON reading

    /**
     * Decoded from bits 6, 5 and 4 of the second configuration byte and kept until the next
     * configuration read.
     */
    boolean m_bIsInsideMeasurement = false;
    boolean m_bIsOffsetMeasurement = false;
    boolean m_bIsCenterLineMeasurement = false;

    // etape/display config
    int m_nDisplayUnits = INT_DISPLAYUNIT_FEETINCHES;

    /**
     * Set during service discovery; until then readConfiguration fails on the null service and
     * only logs the exception.
     */
    BluetoothGattService m_pLinearMeasurementService = null;// linearMeasurement

   /**
     * close()  Public method to close the BLE device connection.
     *
     */
    public boolean close() {
        // The disconnect is posted to the UI thread and runs later, so true is returned before it
        // happens; the null check sits inside the Runnable so it sees the connection as it is when
        // the task runs.
        m_pParentDevice.getContext().getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (m_pBluetoothGatt == null)
                    return;

                m_pBluetoothGatt.disconnect();
            }
        });
        return true;
    }

    /**
     * _getReadingAsFormattedDisplay() - Convert the etape reading to the specified internal display unit format
     */
    private String _getReadingAsFormattedDisplay(int nValue)
    {
        // Plain integer text is the result for fractional inches and for any code the switch does
        // not match.
        String sRet = Integer.toString(nValue);

        // m_nDisplayUnits starts as feet-inches and is replaced by each configuration read.
        switch(this.m_nDisplayUnits)
        {
            case INT_DISPLAYUNIT_METRIC:
            {
                sRet = _getReadingAsFormattedDisplay_Metric(nValue);
                break;
            }
            case INT_DISPLAYUNIT_DECIMALFEET:
            {
                sRet = _getReadingAsFormattedDisplay_DecimalFeet(nValue);
                break;
            }
            case INT_DISPLAYUNIT_DECIMALINCHES:
            {
                sRet = _getReadingAsFormattedDisplay_DecimalInches(nValue);
                break;
            }
            case INT_DISPLAYUNIT_FEETINCHES:
            {
                sRet = _getReadingAsFormattedDisplay_FeetInches(nValue);
                break;
            }
            case INT_DISPLAYUNIT_FRACTIONALINCHES:
            {
                break;
            }
        }

        return sRet;
    }

    /**
     * Rounds a raw count to the nearest multiple of four, halves going up, and returns that
     * multiple divided by four: adding a remainder of 2 or 3 pushes the value past the next
     * multiple, then the division by a double is narrowed back to int, which truncates. For
     * example 6 becomes 8 and returns 2, 7 becomes 10 and returns 2, and 5 stays 5 and returns 1.
     */
    private int _getRoundedSixteenthInch(int nValue)
    {
        int nIntValue = nValue;

        int nSixteenthDiff = nValue % 0x04;
        if (nSixteenthDiff > 0x01)// round-up value
            nIntValue += nSixteenthDiff;

        // reduce to sixteenths
        nIntValue /= (double)0x04;

        return nIntValue;
    }

    /**
     * Both divisions are integer divisions done before the widening to double, so only whole feet
     * come back: 200 sixteenths gives 12 inches and then 1.0.
     */
    private double _getFeet(int nIntValue)
    {
        return nIntValue / 0x10 / 12;
    }

    /**
     * Divides in floating point, so fractions of an inch survive: 40 sixteenths gives 2.5.
     */
    private Double _getInches(Double nIntValue)
    {
        return nIntValue / (double)0x10;
    }

    /**
     * Converts sixteenths to whole inches and keeps the inches left over after whole feet: 200
     * sixteenths is 12 inches, giving 0, and 216 is 13 inches, giving 1.
     */
    private int _getInchesMinusFeet(int nIntValue)
    {
        int nInches, nFeet = 0;
        nInches = (nIntValue / 0x10);
        nFeet = nInches % 12;
        return nFeet;
    }

    private String _getReadingAsFormattedDisplay_Metric(int nIntValue)
    {
        int nSixteenthValue = _getRoundedSixteenthInch(nIntValue);

        Double dMetricValue = nSixteenthValue * 2.54;
        return Double.toString(dMetricValue);
    }

    /**
     * A raw count of 160 becomes 40 sixteenths and then the text 2.5.
     */
    private String _getReadingAsFormattedDisplay_DecimalInches(int nIntValue)
    {
        return Double.toString(_getInches(Double.valueOf(_getRoundedSixteenthInch(nIntValue))));
    }

    /**
     * Uses the whole-feet result of _getFeet, so a raw 800 gives 200 sixteenths and the text 1.0.
     */
    private String _getReadingAsFormattedDisplay_DecimalFeet(int nIntValue)
    {
        return Double.toString(_getFeet(_getRoundedSixteenthInch(nIntValue)));
    }

    /**
     * Builds feet, leftover inches and a reduced fraction of sixteenths: a raw 808 rounds to 202
     * sixteenths, which is 1 foot, 0 inches and 10/16 reduced to 5/8, giving 1' 0 5/8 followed by
     * an inch mark. With no fraction the inch part gets no spaces or inch mark, so 192 sixteenths
     * gives 1'0.
     */
    private String _getReadingAsFormattedDisplay_FeetInches(int nIntValue)
    {
        int nInches = _getRoundedSixteenthInch(nIntValue);

        String sIntValue = Integer.toString(nInches);
        int nInchesMinusFeet = _getInchesMinusFeet(nInches);

        String sFeet = String.valueOf((int) _getFeet(nInches));
        String sInch = String.valueOf(nInchesMinusFeet);
        String sFraction = "";

        int nSixteenthDiff = nInches % 0x10;
        if (nSixteenthDiff > 0)
        {
            // Keeps the largest x that divides both the remainder and 16, which is the largest
            // power of two dividing the remainder; x runs from 1 up to the remainder, at most 15,
            // so for 10 the candidates are 1 and 2 and the divisor is 2.
            int nGCMDivisor = 1;
            for (int x = 1; x <= nSixteenthDiff; x++)
            {
                if ((nSixteenthDiff % x) == 0 &&
                        ((0x10 % x) == 0))
                {
                    if (x > 1)
                        nGCMDivisor = x;
                }
            }
            nSixteenthDiff /= nGCMDivisor;
            int nSixteenth = 0x10 / nGCMDivisor;
            sFraction = String.valueOf(nSixteenthDiff) + "/" + String.valueOf(nSixteenth);
            sInch = " " + sInch + " " + sFraction + "\"";
        }
        return (sFeet + "\'" + sInch);
    }

    /**
     * Only requests the read; the value arrives later through handleBleCharacteristicRead. Any
     * exception, such as a null service before discovery, is logged and not rethrown.
     */
    public void readConfiguration()
    {
        try {
            // get custom ETAPE config/mode BLE characteristic
            BluetoothGattCharacteristic objChar = m_pLinearMeasurementService.getCharacteristic(UUID_CHAR_CONFIG);
            // read characteristic
            m_pBluetoothGatt.readCharacteristic(objChar);
            readCharacteristic(objChar);
        }
        catch(Exception ex)
        {
            LOG.e(TAG, "readConfiguration", ex);
        }
    }

    /**
     * handleBleCharacteristicChanged - custom characteristic change event handler.
     */
    public void handleBleCharacteristicChanged(BluetoothGatt gattChar, BluetoothGattCharacteristic objChar)
    {
        // Only the reading characteristic is handled here; the UUIDs are compared as
        // case-insensitive strings.
        if(objChar.getUuid().toString().equalsIgnoreCase(UUID_CHAR_READING.toString()) == false)
            return;// not handled

        int flag = BluetoothGattCharacteristic.FORMAT_UINT16;// readings as unsigned 16bit integer

        int intDisplayReading = objChar.getIntValue(flag, 0);

        String sUnformattedIntReading = "";

        // A new object replaces the previous event on every notification, so a configuration
        // result that arrives after a later reading is attached to that later event.
        m_jsonLastReading = new JSONObject();
        try
        {
            // reading config first
            readConfiguration();

            // The event data is the raw integer as decimal text, not a display-unit string.
            sUnformattedIntReading = String.valueOf(intDisplayReading);
            // reading is sent to JS once the config has been read
            m_jsonLastReading.put(PTS_Device.JSON_PROP_EVENT, JSON_PROP_DEVICETYPE_BLE);
            m_jsonLastReading.put(PTS_Device.JSON_PROP_DEVICETYPE, JSON_PROP_DEVICETYPE_ETAPE);
            m_jsonLastReading.put(PTS_Device.JSON_PROP_BLESERVICE, objChar.getService().getUuid().toString());
            m_jsonLastReading.put(PTS_Device.JSON_PROP_BLECHARACTERISTIC, objChar.getUuid().toString());
            m_jsonLastReading.put(PTS_Device.JSON_PROP_EVENTDATA, sUnformattedIntReading);
        }
        catch(JSONException ex){
            ex.printStackTrace();
        }
    }

    /**
     * handleBleCharacteristicRead
     */
    public void handleBleCharacteristicRead(BluetoothGatt gattChar, BluetoothGattCharacteristic objChar, int status) {

        if(objChar.getUuid().toString().equalsIgnoreCase(UUID_CHAR_CONFIG.toString()) == false)
            return;// not handled

        // The value must hold at least two bytes; a shorter array throws an index exception that
        // is not caught here.
        byte[] bytArray = objChar.getValue();

        // 8bit value
        byte bytConfig1 = bytArray[0x00];
        // The low three bits of the first byte give the display unit, so 0x0C gives 4, metric.
        byte bytConfig2 = bytArray[0x01];

        // 1st byte of data
        int nDisplayMode = bytConfig1 & 0x07;

        // 2nd byte of data
        int nInsideOffsetBit = (bytConfig2 >> 6) & 0x01;// (0x40)...
        // Bits 6, 5 and 4 of the second byte set the inside, offset and centerline flags in that
        // order: 0x50 sets inside and centerline and clears offset.
        m_bIsInsideMeasurement = (nInsideOffsetBit == 0x01);
        int nFromCenterlineBit = (bytConfig2 >> 5) & 0x01;// (0x20)...
        m_bIsOffsetMeasurement = (nFromCenterlineBit == 0x01);
        int nInSnAbsoluteBit = (bytConfig2 >> 4) & 0x01;// (0x10)...
        m_bIsCenterLineMeasurement = (nInSnAbsoluteBit == 0x01);

        // Stored so later formatting uses the unit from the most recent configuration.
        m_nDisplayUnits = nDisplayMode;

        try {
            JSONObject jsonDeviceTypeProperties = new JSONObject();
            jsonDeviceTypeProperties.put(PTS_DevicePeripheral_BLE.JSON_PROP_BLE_CHARUUID,  objChar.getUuid().toString());
            jsonDeviceTypeProperties.put(JSON_ETAPE_LINEARFORMAT, String.valueOf(m_nDisplayUnits));
            jsonDeviceTypeProperties.put(JSON_ETAPE_INSIDEMEASURE, String.valueOf(m_bIsInsideMeasurement));
            jsonDeviceTypeProperties.put(JSON_ETAPE_OFFSETMEASURE, String.valueOf(m_bIsOffsetMeasurement));
            jsonDeviceTypeProperties.put(JSON_ETAPE_CENTERLINE, String.valueOf(m_bIsCenterLineMeasurement));

            // Needs m_jsonLastReading from an earlier reading notification; a NullPointerException
            // from a null field is not caught by the JSONException handler.
            m_jsonLastReading.put("devicetypeproperties", jsonDeviceTypeProperties);

            // The reading event reaches JS here, once per completed configuration read, and not in
            // the change handler.
            PTS_Device.sendJavascript(m_jsonLastReading);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * handleBleGattServicesDiscovered - Capture the services and characteristics and request updates.
     *
     * @param objGatt
     **/
    public void handleBleGattServicesDiscovered(final BluetoothGatt objGatt) {
        // allow standard services to be enumerated/mapped
        if (objGatt == null)
            return;

        // With no service list the connection is closed and nothing is recorded.
        List<BluetoothGattService> gattServices = objGatt.getServices();
        if (gattServices == null) {
            objGatt.close();
            return;
        }

        boolean bFound = false;

        for (BluetoothGattService gattService : gattServices) {
            // Every discovered service UUID is recorded, not only the linear-measurement one.
            addService(gattService.getUuid());
            String uuid = gattService.getUuid().toString();
            if (uuid.equalsIgnoreCase(PTS_DevicePeripheral_BLE_Factory.UUID_SERVICE_CUSTOM_ETAPE16_LINEARMEASURE.toString())) {
                // Matching the linear-measurement service stops scanning and stores the service
                // for readConfiguration.
                scanLeDevice(false, true);// make sure scanning has stopped
                m_pLinearMeasurementService = gattService;
                // look for signature... ETape16
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    // ETape16 proprietary decoded value...
                    if (gattCharacteristic.getUuid().toString().equalsIgnoreCase(UUID_CHAR_READING.toString())) {
                        // enable change notifications for the reading
                        objGatt.setCharacteristicNotification(gattCharacteristic, true);
                        // setCharacteristicNotification only enables local callbacks; writing
                        // ENABLE_NOTIFICATION_VALUE to the UUID_NOTIFICATION descriptor asks the
                        // peripheral to send the notifications.
                        BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(UUID_NOTIFICATION);
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        objGatt.writeDescriptor(descriptor);
                        // The first connection that finds a reading characteristic is kept; later
                        // ones do not replace it.
                        if (m_pBluetoothGatt == null)
                            m_pBluetoothGatt = objGatt;// 'connected'

                        // JS and the parent device are told of the connection each time a reading
                        // characteristic is found.
                        _sendBleConnectionChangeToJS(true, uuid);
                        m_pParentDevice.handleBleConnectionSuccess(this);

                        bFound = true;
                    }
                }
            }
        }

        // A connection without the reading characteristic is closed rather than kept.
        if (!bFound) {
            objGatt.close();
        }
    }
}
