package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.enumerations.Databank;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySelect;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySession;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QueryTarget;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SelectAction;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SelectTarget;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.parameters.AntennaParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.CommandParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.IAntennaParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.ICommandParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.IQueryParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.IResponseParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.ISelectControlParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.ISelectMaskParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.ITransponderParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.QueryParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.ResponseParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.SelectControlParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.SelectMaskParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.TransponderParameters;
import com.uk.tsl.rfid.asciiprotocol.responders.AsciiSelfResponderCommandBase;
import com.uk.tsl.rfid.asciiprotocol.responders.ITransponderReceivedDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.TransponderData;
import com.uk.tsl.rfid.asciiprotocol.responders.TransponderResponder;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): what the transponder commands
 * (inventory, read, write, lock) share: the antenna, command, query, response, select and
 * transponder parameters, and the transponders of the response, handed to the delegate.
 */
abstract class TransponderCommandBase extends AsciiSelfResponderCommandBase
        implements IAntennaParameters, ICommandParameters, IQueryParameters, IResponseParameters,
                   ISelectControlParameters, ISelectMaskParameters, ITransponderParameters, ITransponderReceivedDelegate
{
    private int outputPower;
    private TriState readParameters;
    private TriState resetParameters;
    private TriState takeNoAction;
    private QuerySelect querySelect;
    private QuerySession querySession;
    private QueryTarget queryTarget;
    private TriState useAlert;
    private TriState includeDateTime;
    private SelectAction selectAction;
    private SelectTarget selectTarget;
    private Databank selectBank;
    private String selectData;
    private int selectLength;
    private int selectOffset;
    private String accessPassword;
    private TriState includeChecksum;
    private TriState includeIndex;
    private TriState includePC;
    private TriState includeTransponderRssi;
    private ITransponderReceivedDelegate transponderReceivedDelegate = null;
    private final TransponderResponder transponderResponder = new TransponderResponder();

    protected TransponderCommandBase(String commandName)
    {
        super(commandName);
        AntennaParameters.setDefaultParametersFor(this);
        CommandParameters.setDefaultParametersFor(this);
        QueryParameters.setDefaultParametersFor(this);
        ResponseParameters.setDefaultParametersFor(this);
        SelectControlParameters.setDefaultParametersFor(this);
        SelectMaskParameters.setDefaultParametersFor(this);
        TransponderParameters.setDefaultParametersFor(this);
        transponderResponder.setTransponderReceivedHandler(this);
    }

    @Override
    protected void buildCommandLine(StringBuilder commandLine)
    {
        super.buildCommandLine(commandLine);
        CommandParameters.appendToCommandLine(this, commandLine);
        AntennaParameters.appendToCommandLine(this, commandLine);
        ResponseParameters.appendToCommandLine(this, commandLine, true);
        TransponderParameters.appendToCommandLine(this, commandLine);
        QueryParameters.appendToCommandLine(this, commandLine);
        SelectControlParameters.appendToCommandLine(this, commandLine);
        SelectMaskParameters.appendToCommandLine(this, commandLine);
    }

    @Override
    public void clearLastResponse()
    {
        super.clearLastResponse();
        transponderResponder.clearLastResponse();
    }

    @Override
    protected boolean processReceivedLine(String line, String header, String value, boolean moreLinesAvailable) throws Exception
    {
        if (super.processReceivedLine(line, header, value, moreLinesAvailable))
        {
            return true;
        }
        if (getResponseStarted() && transponderResponder.processReceivedLine(header, value))
        {
            appendToResponse(line);
            return true;
        }
        return false;
    }

    @Override
    protected void responseDidFinish(boolean success)
    {
        transponderResponder.transponderComplete(false);
        super.responseDidFinish(success);
    }

    @Override
    protected boolean responseDidReceiveParameter(String parameter)
    {
        return CommandParameters.parseParameterFor(this, parameter)
               || AntennaParameters.parseParameterFor(this, parameter)
               || ResponseParameters.parseParameterFor(this, parameter)
               || TransponderParameters.parseParameterFor(this, parameter)
               || QueryParameters.parseParameterFor(this, parameter)
               || SelectControlParameters.parseParameterFor(this, parameter)
               || SelectMaskParameters.parseParameterFor(this, parameter)
               || super.responseDidReceiveParameter(parameter);
    }

    @Override
    public final boolean implementsReadParameters() { return true; }
    @Override
    public final boolean implementsResetParameters() { return true; }
    @Override
    public final boolean implementsTakeNoAction() { return true; }

    @Override
    public final int getOutputPower() { return outputPower; }
    @Override
    public final void setOutputPower(int value) { outputPower = value; }

    @Override
    public final TriState getReadParameters() { return readParameters; }
    @Override
    public final void setReadParameters(TriState value) { readParameters = value; }

    @Override
    public final TriState getResetParameters() { return resetParameters; }
    @Override
    public final void setResetParameters(TriState value) { resetParameters = value; }

    @Override
    public final TriState getTakeNoAction() { return takeNoAction; }
    @Override
    public final void setTakeNoAction(TriState value) { takeNoAction = value; }

    @Override
    public final QuerySelect getQuerySelect() { return querySelect; }
    @Override
    public final void setQuerySelect(QuerySelect value) { querySelect = value; }

    @Override
    public final QuerySession getQuerySession() { return querySession; }
    @Override
    public final void setQuerySession(QuerySession value) { querySession = value; }

    @Override
    public final QueryTarget getQueryTarget() { return queryTarget; }
    @Override
    public final void setQueryTarget(QueryTarget value) { queryTarget = value; }

    @Override
    public final TriState getUseAlert() { return useAlert; }
    @Override
    public final void setUseAlert(TriState value) { useAlert = value; }

    @Override
    public final TriState getIncludeDateTime() { return includeDateTime; }
    @Override
    public final void setIncludeDateTime(TriState value) { includeDateTime = value; }

    @Override
    public final SelectAction getSelectAction() { return selectAction; }
    @Override
    public final void setSelectAction(SelectAction value) { selectAction = value; }

    @Override
    public final SelectTarget getSelectTarget() { return selectTarget; }
    @Override
    public final void setSelectTarget(SelectTarget value) { selectTarget = value; }

    @Override
    public final Databank getSelectBank() { return selectBank; }
    @Override
    public final void setSelectBank(Databank value) { selectBank = value; }

    @Override
    public final String getSelectData() { return selectData; }
    @Override
    public final void setSelectData(String value) { selectData = value; }

    @Override
    public final int getSelectLength() { return selectLength; }
    @Override
    public final void setSelectLength(int value) { selectLength = value; }

    @Override
    public final int getSelectOffset() { return selectOffset; }
    @Override
    public final void setSelectOffset(int value) { selectOffset = value; }

    @Override
    public final String getAccessPassword() { return accessPassword; }
    @Override
    public final void setAccessPassword(String value) { accessPassword = value; }

    @Override
    public final TriState getIncludeChecksum() { return includeChecksum; }
    @Override
    public final void setIncludeChecksum(TriState value) { includeChecksum = value; }

    @Override
    public final TriState getIncludeIndex() { return includeIndex; }
    @Override
    public final void setIncludeIndex(TriState value) { includeIndex = value; }

    @Override
    public final TriState getIncludePC() { return includePC; }
    @Override
    public final void setIncludePC(TriState value) { includePC = value; }

    @Override
    public final TriState getIncludeTransponderRssi() { return includeTransponderRssi; }
    @Override
    public final void setIncludeTransponderRssi(TriState value) { includeTransponderRssi = value; }

    public final void setTransponderReceivedDelegate(ITransponderReceivedDelegate delegate)
    {
        transponderReceivedDelegate = delegate;
    }

    @Override
    public void transponderReceived(TransponderData transponder, boolean moreAvailable)
    {
        if (transponderReceivedDelegate != null)
        {
            transponderReceivedDelegate.transponderReceived(transponder, moreAvailable);
        }
    }
}
