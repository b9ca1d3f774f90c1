package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.Constants;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.parameters.CommandParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.ICommandParameters;
import com.uk.tsl.rfid.asciiprotocol.responders.AsciiSelfResponderCommandBase;

/**
 * The Show Region command class
 */
@SuppressWarnings("javadoc")
public class ShowRegionCommand extends AsciiSelfResponderCommandBase implements ICommandParameters {

    private String region;
    private String password;
    private int minimumOutputPower;
    private int maximumOutputPower;

    private TriState readParameters;
    private TriState resetParameters;
    private TriState takeNoAction;

    // #region public ShowRegionCommand()
    /**
     * Constructor
     */
    public ShowRegionCommand() {
        super(".sr");

        CommandParameters.setDefaultParametersFor(this);

        // Starting both as null makes the default command a query rather than a change.
        region = null;
        password = null;
    }

    // #endregion

    // #region private void setMaximumOutputPower(int value)
    /**
     * Private property modification by the parameter processing
     * 
     * @param value
     */
    private void setMaximumOutputPower(int value) {
        maximumOutputPower = value;
    }
    // #endregion

    // #region private void setMinimumOutputPower(int value)
    /**
     * Private property modification by the parameter processing
     * 
     * @param value
     */
    private void setMinimumOutputPower(int value) {
        minimumOutputPower = value;
    }
    // #endregion

    // #region public static ShowRegionCommand synchronousCommand()
    /**
     * A factory method to create a synchronous instance of the Ascii command
     * 
     * @return A Ascii command that can be used synchronously
     */
    public static ShowRegionCommand synchronousCommand() {
        ShowRegionCommand result = new ShowRegionCommand();
        result.setSynchronousCommandResponder(result);
        return result;
    }

    // #endregion

    // #region protected void buildCommandLine(StringBuilder cl)
    @Override
    protected void buildCommandLine(StringBuilder cl) {
        super.buildCommandLine(cl);
        CommandParameters.appendToCommandLine(this, cl);

        // The region and password are sent only when they are non-null. A new command with neither
        // set just queries the reader. Both values are sent exactly as given, without trimming or
        // any other checks.
        if (getRegion() != null) {
            cl.append(String.format(Constants.COMMAND_LOCALE, "-s%s", getRegion()));
        }

        if (getPassword() != null) {
            cl.append(String.format(Constants.COMMAND_LOCALE, "-rp%s", getPassword()));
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
        return false;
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


    // #region protected boolean processReceivedLine(String line, String tag, String data, boolean synchronous)
    @Override
    protected boolean processReceivedLine(String line, String tag, String data, boolean synchronous) throws Exception {

        // Lines the base class has already handled are not examined here.
        if (super.processReceivedLine(line, tag, data, synchronous)) {
            return true;
        }

        // An "SR" line carries the region in its data. The trimmed value replaces any region set
        // earlier, and the line is kept as part of the response.
        if ("SR".equals(tag)) {
            setRegion(data.trim());
            appendToResponse(line);
            return true;
        }
        else {
            // Returning false lets lines that neither the base class nor this method recognises be
            // handled elsewhere.
            return false;
        }
    }
    // #endregion

    // #region protected boolean responseDidReceiveParameter(String param)
    @Override
    protected boolean responseDidReceiveParameter(String param) {

        boolean result = true;

        if (!CommandParameters.parseParameterFor(this, param)) {
            // A single-character parameter has no value after its prefix, so it goes straight to
            // the base class. The same applies to any longer parameter that matches none of the
            // prefixes below.
            if (param.length() > 1) {
                if (param.startsWith("s")) {
                    setRegion(param.substring(1).trim());
                }
                else if (param.startsWith("ma")) {
                    // Integer.parseInt throws NumberFormatException if the text after "ma" is not
                    // a whole number. For example, "ma29" sets the maximum to 29.
                    setMaximumOutputPower(Integer.parseInt(param.substring(2).trim()));
                }
                else if (param.startsWith("mi")) {
                    setMinimumOutputPower(Integer.parseInt(param.substring(2).trim()));
                }
                else if (param.startsWith("rp")) {
                    // Ignore the password
                }
                else {
                    result = super.responseDidReceiveParameter(param);
                }
            }
            else {
                result = super.responseDidReceiveParameter(param);
            }

        }
        return result;

    }
    // #endregion

    // #region public final int getMaximumOutputPower()
    /**
     * @return the maximum output power (dBm)
     */
    public final int getMaximumOutputPower() {
        return maximumOutputPower;
    }
    // #endregion

    // #region public final int getMinimumOutputPower()
    /**
     * @return the minimum output power (dBm)
     */
    public final int getMinimumOutputPower() {
        return minimumOutputPower;
    }
    // #endregion

    // #region public String getPassword()
    /**
     * @return The case-sensitive password that will either lock or unlock the currently selected region.
     */
    public String getPassword() {
        return password;
    }
    // #endregion

    // #region public void setPassword(String p)
    /**
     * @param p - The case-sensitive password that will either lock or unlock the currently selected region.
     */
    public void setPassword(String p) {
        password = p;
    }
    // #endregion

    // #region public String getRegion()
    /**
     * @return the region to set as the current region.
     */
    public String getRegion() {
        return region;
    }
    // #endregion

    // #region public void setRegion(String r)
    /**
     * @param r - the region to set as the current region.
     */
    public void setRegion(String r) {
        region = r;
    }
    // #endregion

}
