package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.Constants;
import com.uk.tsl.rfid.asciiprotocol.enumerations.ReconnectionMode;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.parameters.CommandParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.ICommandParameters;
import com.uk.tsl.rfid.asciiprotocol.responders.AsciiSelfResponderCommandBase;

import java.util.regex.Pattern;

/**
 * The Sleep command class<br>
 * <br>
 * This command puts the reader to sleep.
 */
@SuppressWarnings("javadoc")
public class SleepCommand extends AsciiSelfResponderCommandBase implements ICommandParameters {

    /**
     * A null means not specified: the option is omitted from the command line.
     */
    private TriState autoReconnect;
    private ReconnectionMode connectionMode;
    private String bluetoothMacAddress;
    private TriState reboot;

    private TriState readParameters;
    private TriState resetParameters;
    private TriState takeNoAction;

    // #region public SleepCommand()
    /**
     * SleepCommand Constructor
     */
    public SleepCommand() {
        // ".sl" is the command name the base class writes before any parameters.
        super(".sl");
        CommandParameters.setDefaultParametersFor(this);
    }

    // #endregion

    // #region public static SleepCommand synchronousCommand()
    /**
     * A factory method to create a synchronous instance of the Ascii command
     * 
     * @return A Ascii command that can be used synchronously
     */
    public static SleepCommand synchronousCommand() {
        SleepCommand result = new SleepCommand();
        result.setSynchronousCommandResponder(result);
        return result;
    }

    // #endregion

    // #region protected void buildCommandLine(StringBuilder cl)
    @Override
    protected void buildCommandLine(StringBuilder cl) {
        super.buildCommandLine(cl);
        CommandParameters.appendToCommandLine(this, cl);

        // A null here, and in the mode and address checks below, means the option was never set
        // and is left out of the command line. These fields have no defaults, so a new command
        // sends only the shared parameters.
        if (getAutoReconnect() != null && getAutoReconnect() != TriState.NOT_SPECIFIED) {
            cl.append(String.format(Constants.COMMAND_LOCALE, "-ar%s", getAutoReconnect().getArgument()));
        }

        if (getConnectionMode() != null && getConnectionMode() != ReconnectionMode.NOT_SPECIFIED) {
            cl.append(String.format(Constants.COMMAND_LOCALE, "-cm%s", getConnectionMode().getArgument()));
        }

        if (getBluetoothMacAddress() != null) {
            String macAddress = getBluetoothMacAddress().trim();
            // The pattern needs exactly six hex pairs joined by colons, and matches() tests the
            // whole trimmed string. Dashes, missing separators and stray characters are therefore
            // all rejected.
            if (!Pattern.compile("([0-9a-fA-F][0-9a-fA-F]:){5}[0-9a-fA-F][0-9a-fA-F]").matcher(macAddress).matches()) {
                String message = String.format(Constants.ERROR_LOCALE,
                        "Invalid Bluetooth address (%s). Must be of form XX:XX:XX:XX:XX:XX - where X is a hex digit", macAddress);
                throw new IllegalArgumentException(message);
            }

            cl.append(String.format(Constants.COMMAND_LOCALE, "-ma%s", macAddress.toUpperCase()));
        }

        // The reboot option is only ever sent as "-rbyes". NO and NOT_SPECIFIED both leave it off
        // the line, so the reader is never explicitly told not to reboot.
        if (getReboot() == TriState.YES) {
            cl.append("-rbyes");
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
        return true;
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

        // Shared parameters are tried first; only what they do not recognise is matched against
        // this command's own prefixes. Each prefix is two letters, so ">= 2" lets a bare prefix
        // through with an empty value.
        if (!CommandParameters.parseParameterFor(this, param)) {
            if (param.length() >= 2 && param.startsWith("ar")) {
                setAutoReconnect(TriState.Parse(param.substring(2)));
            } else if (param.length() >= 2 && param.startsWith("cm")) {
                setConnectionMode(ReconnectionMode.Parse(param.substring(2)));
            } else if (param.length() >= 2 && param.startsWith("ma")) {
                // The address read back is trimmed but not checked against the pattern. It is only
                // validated if this command builds a command line again.
                setBluetoothMacAddress(param.substring(2).trim());
            } else if (param.length() >= 2 && param.startsWith("rb")) {
                setReboot(TriState.Parse(param.substring(2)));
            } else {
                // Unknown parameters go to the base class, whose result becomes this method's
                // return value.
                result = super.responseDidReceiveParameter(param);
            }

        }
        return result;
    }

    // #endregion

    // #region public final TriState getAutoReconnect()
    /**
     * @return True if the host device should instruct the reader to connect back automatically upon receiving data
     */
    public final TriState getAutoReconnect() {
        return autoReconnect;
    }
    // #endregion

    // #region public final void setAutoReconnect(TriState value)
    /**
     * Use this method to set connection mode. When true, instructs the reader to automatically connect back after
     * wakeup. When false, the reader will remain in disconnected state.
     * 
     * @param value
     */
    public final void setAutoReconnect(TriState value) {
        this.autoReconnect = value;
    }
    // #endregion

    // #region public String getBluetoothMacAddress()
    /**
     * @return bluetooth mac address to connect after waking up
     */
    public String getBluetoothMacAddress() {
        return bluetoothMacAddress;
    }
    // #endregion

    // #region public void setBluetoothMacAddress(String value)
    /**
     * Use this method to specify the bluetooth mac address to connect to after waking up from Sleep.<br>
     * This must be in the form XX:XX:XX:XX:XX:XX where XX is a two character hex value.
     * 
     * @param value
     */
    public void setBluetoothMacAddress(String value) {
        this.bluetoothMacAddress = value;
    }
    // #endregion

    // #region public final ReconnectionMode getConnectionMode()
    /**
     * @return connection mode after waking up
     */
    public final ReconnectionMode getConnectionMode() {
        return connectionMode;
    }
    // #endregion

    // #region public void setConnectionMode(ReconnectionMode value)
    /**
     * Use this method to set the connection mode to be used to connect to the bluetooth mac address after waking up
     * from Sleep
     * 
     * @param value
     */
    public void setConnectionMode(ReconnectionMode value) {
        this.connectionMode = value;
    }
    // #endregion


    // #region public final TriState getReboot()
    /**
     * @return True if rebooting, False if not.
     */
    public final TriState getReboot() {
        return reboot;
    }
// #endregion

    // #region public final void setReboot(TriState value)
    /**
     * Use this method to set whether the reader will reboot upon waking from sleep.<br>
     * Only TriState.YES adds "-rbyes" to the command line.
     * 
     * @param value
     */
    public final void setReboot(TriState value) {
        this.reboot = value;
    }
    // #endregion

}
