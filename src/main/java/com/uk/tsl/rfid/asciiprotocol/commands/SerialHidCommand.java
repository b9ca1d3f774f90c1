package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.parameters.CommandParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.ICommandParameters;
import com.uk.tsl.rfid.asciiprotocol.responders.AsciiSelfResponderCommandBase;

/**
 * SerialHidCommand class
 */
@SuppressWarnings("javadoc")
public class SerialHidCommand extends AsciiSelfResponderCommandBase implements ICommandParameters {

    private TriState enableBluetoothSerialHid;
    private TriState enableUsbSerialHid;

    private TriState readParameters;
    private TriState resetParameters;
    private TriState takeNoAction;

    // #region public SerialHidCommand()
    /**
     * SerialHidCommand Constructor
     */
    public SerialHidCommand() {
        // ".sh" is the command name written before the parameters.
        super(".sh");

        CommandParameters.setDefaultParametersFor(this);

        // Both transports start as NOT_SPECIFIED, so a new command only reads the current settings
        // until one is changed.
        setEnableBluetoothSerialHid(TriState.NOT_SPECIFIED);
        setEnableUsbSerialHid(TriState.NOT_SPECIFIED);
    }

    // #endregion

    // #region public static SerialHidCommand synchronousCommand()
    /**
     * A factory method to create a synchronous instance of the Ascii command
     * 
     * @return A Ascii command that can be used synchronously
     */
    public static SerialHidCommand synchronousCommand() {
        SerialHidCommand result = new SerialHidCommand();
        result.setSynchronousCommandResponder(result);
        return result;
    }

    // #endregion

    // #region protected void buildCommandLine(StringBuilder cl)
    @Override
    protected void buildCommandLine(StringBuilder cl) {
        super.buildCommandLine(cl);
        CommandParameters.appendToCommandLine(this, cl);

        // An option left as NOT_SPECIFIED is omitted, so the reader keeps its current setting for
        // that transport.
        if (getEnableBluetoothSerialHid() != TriState.NOT_SPECIFIED) {
            cl.append(String.format("-bt%s", getEnableBluetoothSerialHid().getArgument()));
        }

        if (getEnableUsbSerialHid() != TriState.NOT_SPECIFIED) {
            cl.append(String.format("-us%s", getEnableUsbSerialHid().getArgument()));
        }
    }

    // #endregion

    @Override
    public final boolean implementsReadParameters() {
        return true;
    }

    @Override
    public final TriState getReadParameters() {
        return readParameters;
    }
    @Override
    public final void setReadParameters(TriState value) {
        readParameters = value;
    }

    @Override
    public final boolean implementsResetParameters() {
        return true;
    }

    @Override
    public final TriState getResetParameters() {
        return resetParameters;
    }
    @Override
    public final void setResetParameters(TriState value) {
        resetParameters = value;
    }

    @Override
    public final boolean implementsTakeNoAction() {
        return false;
    }

    @Override
    public final TriState getTakeNoAction() {
        return takeNoAction;
    }
    @Override
    public final void setTakeNoAction(TriState value) {
        takeNoAction = value;
    }

    // #region protected boolean responseDidReceiveParameter(String param)

    @Override
    protected boolean responseDidReceiveParameter(String param) {
        boolean result = true;

        // Shared parameters are parsed first. The "bt" and "us" options are only checked when the
        // shared parser does not claim the parameter.
        if (!CommandParameters.parseParameterFor(this, param)) {
            // Requiring more than two characters ensures a value follows the prefix. A bare "bt"
            // or "us" falls through to the base class.
            if (param.length() > 2 && param.startsWith("bt")) {
                setEnableBluetoothSerialHid(TriState.Parse(param.substring(2)));
            } else if (param.length() > 2 && param.startsWith("us")) {
                setEnableUsbSerialHid(TriState.Parse(param.substring(2)));
            } else {
                // The base class's answer decides whether the parameter counted as recognised.
                result = super.responseDidReceiveParameter(param);
            }

        }
        return result;
    }

    // #endregion

    // #region public final TriState getEnableBluetoothSerialHid()
    /**
     * @return True if Bluetooth is enabled in the HID profile. False otherwise.
     */
    public final TriState getEnableBluetoothSerialHid() {
        return enableBluetoothSerialHid;
    }

    // #endregion

    // #region public final void setEnableBluetoothSerialHid(TriState value)
    /**
     * Use this method to enable/disable serial HID over Bluetooth
     * 
     * @param value
     */
    public final void setEnableBluetoothSerialHid(TriState value) {
        this.enableBluetoothSerialHid = value;
    }

    // #endregion

    // #region public final TriState getEnableUsbSerialHid()
    /**
     * @return True if USB is enabled in the HID profile. False otherwise.
     */
    public final TriState getEnableUsbSerialHid() {
        return enableUsbSerialHid;
    }

    // #endregion

    // #region public final void setEnableUsbSerialHid(TriState value)
    /**
     * Use this method to enable/disable serial HID over Usb
     * 
     * @param value
     */
    public final void setEnableUsbSerialHid(TriState value) {
        this.enableUsbSerialHid = value;
    }
    // #endregion

}
