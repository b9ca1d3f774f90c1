/*
 * Builds and runs the ".ar" reader command, which reads, writes, executes or deletes the stored
 * Autorun code. buildCommandLine turns the configured options into flags: a range-checked file
 * index, delete, read, execute, then a quoted write argument. The command is self-responding, so
 * processReceivedLine parses its own reply. The fileLinesActive flag opens when an AB line arrives
 * and closes on AE or clearLastResponse. While it is open, each line goes to the file line
 * delegate, which receives a null line once the response finishes.
 */
package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.Constants;
import com.uk.tsl.rfid.asciiprotocol.enumerations.DeleteConfirmation;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.parameters.CommandParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.ICommandParameters;
import com.uk.tsl.rfid.asciiprotocol.responders.AsciiSelfResponderCommandBase;
import com.uk.tsl.rfid.asciiprotocol.responders.IFileLineReceivedDelegate;

/**
 * Command to set, read and execute the Autorun command
 * <br/>
 * The command is used as follows:<br/>
 .ar-ra // read the Autorun code as a file<br/>
 .ar-fi1 // select the file at index 1 (FILE_INDEX_SD_CARD)<br/>
 .ar-wa"..." // write the Autorun command<br/>
 .ar-ea // execute the Autorun command<br/>
 <br/>
 File lines received between the AB and AE lines are passed to the file line delegate<br/>
 */
public class AutorunCommand extends AsciiSelfResponderCommandBase implements ICommandParameters
{
    /**
     * Indexes for the -fi option; buildCommandLine rejects any index outside 0 to maxFileIndex.
     */
    public static int FILE_INDEX_INTERNAL = 0;
    public static int FILE_INDEX_SD_CARD = 1;

    /**
     * Upper bound for the file index check; with FILE_INDEX_SD_CARD at 1, the accepted range is 0
     * to 1.
     */
    private static int maxFileIndex = FILE_INDEX_SD_CARD;
    private TriState readParameters;
    private TriState resetParameters;
    private TriState takeNoAction;
    /**
     * readAutorun and executeAutorun are not set in the constructor, so they stay null until
     * assigned; buildCommandLine compares them with YES, so null simply omits the flag.
     */
    private TriState readAutorun;
    private TriState executeAutorun;
    /**
     * Null means no -fi flag is written.
     */
    private Integer fileIndex;
    private DeleteConfirmation deleteFile;
    private IFileLineReceivedDelegate fileLineReceivedDelegate;
    /**
     * True only while lines between AB and AE are being received for the current response.
     */
    private boolean fileLinesActive;
    private String value;
    /**
     * When set, its command line is written as the Autorun code and takes priority over value.
     */
    private IAsciiCommand autorunCommand;

    /**
     * Constructor
     */
    public AutorunCommand()
    {
        super(".ar");

        CommandParameters.setDefaultParametersFor(this);
        fileIndex = null;
        deleteFile = DeleteConfirmation.NOT_SPECIFIED;
        fileLineReceivedDelegate = null;
        fileLinesActive = false;
        value = null;
        autorunCommand = null;
    }

    /**
     * @return A pre-configured command for immediate synchronous execution
     */
    public static AutorunCommand synchronousCommand()
    {
        AutorunCommand command = new AutorunCommand();
        // The command acts as its own responder, so its processReceivedLine override parses the
        // reply.
        command.setSynchronousCommandResponder(command);
        return command;
    }

    /**
     * Implementation of ICommand method
     */
    @Override
    protected void buildCommandLine(StringBuilder commandBuilder)
    {
        super.buildCommandLine(commandBuilder);
        CommandParameters.appendToCommandLine(this, commandBuilder);

        if (getFileIndex() != null)
        {
            int index = getFileIndex().intValue();
            // For example, index 2 throws "File index out of range (2). Should be in [0 - 1]" out
            // of command line building.
            if (index < 0 || index > maxFileIndex)
            {
                String msg = String.format(Constants.ERROR_LOCALE, "File index out of range (%d). Should be in [0 - %d]", index, maxFileIndex);
                throw new IllegalArgumentException(msg);
            }

            // Index 1 appends "-fi1".
            commandBuilder.append(String.format(Constants.COMMAND_LOCALE, "-fi%d", getFileIndex()));
        }

        // Only YES writes the delete flag; NOT_SPECIFIED or any other value adds nothing.
        if (getDeleteFile() == DeleteConfirmation.YES)
        {
            commandBuilder.append(String.format("-d%s", getDeleteFile().getArgument()));
        }

        if (getReadAutorun() == TriState.YES)
        {
            commandBuilder.append("-ra");
        }

        if (getExecuteAutorun() == TriState.YES)
        {
            commandBuilder.append("-ea");
        }

        // The empty default means no -wa argument is appended when neither an Autorun command nor
        // a value is set.
        String autorunArgument = "";
        if (getAutorunCommand() != null)
        {
            // The nested command's full line is wrapped in double quotes; value is ignored when
            // both are set, and value "abc" alone would give -wa"abc".
            autorunArgument = "-wa\"" + getAutorunCommand().getCommandLine() + "\"";
        }
        else if (getValue() != null)
        {
            autorunArgument = "-wa\"" + getValue() + "\"";
        }

        commandBuilder.append(autorunArgument);
    }

    /**
     * Implementation of ICommand method
     */
    @Override
    public void clearLastResponse()
    {
        super.clearLastResponse();
        // Closes any file block left open so that lines of the next response are not sent to the
        // delegate.
        fileLinesActive = false;
    }

    public IAsciiCommand getAutorunCommand()
    {
        return autorunCommand;
    }

    public DeleteConfirmation getDeleteFile()
    {
        return deleteFile;
    }

    public TriState getExecuteAutorun()
    {
        return executeAutorun;
    }

    public Integer getFileIndex()
    {
        return fileIndex;
    }

    public IFileLineReceivedDelegate getFileLineReceivedDelegate()
    {
        return fileLineReceivedDelegate;
    }

    public TriState getReadAutorun()
    {
        return readAutorun;
    }

    //region ICommandParameters implementation
    /**
     * Implements the ICommandParameters method
     */
    @Override
    public final boolean implementsReadParameters()
    {
        // Of the three parameter options, this command declares only reset as supported, returning
        // true at 188 and false here and at 213.
        return false;
    }
    //endregion

    //region ICommandParameters implementation
    // Parameter holder implementations
    @Override
    public final TriState getReadParameters()
    {
        return this.readParameters;
    }
    @Override
    public final void setReadParameters(TriState value)
    {
        this.readParameters = value;
    }
    //endregion

    //region ICommandParameters implementation
    /**
     * Implements the ICommandParameters method
     */
    @Override
    public final boolean implementsResetParameters()
    {
        return true;
    }
    //endregion

    //region ICommandParameters implementation
    // Parameter holder implementations
    @Override
    public final TriState getResetParameters()
    {
        return this.resetParameters;
    }
    @Override
    public final void setResetParameters(TriState value)
    {
        this.resetParameters = value;
    }
    //endregion

    //region ICommandParameters implementation
    /**
     * Implements the ICommandParameters method
     */
    @Override
    public final boolean implementsTakeNoAction()
    {
        return false;
    }
    //endregion

    //region ICommandParameters implementation
    // Parameter holder implementations
    @Override
    public final TriState getTakeNoAction()
    {
        return this.takeNoAction;
    }
    @Override
    public final void setTakeNoAction(TriState value)
    {
        this.takeNoAction = value;
    }
    //endregion

    public String getValue()
    {
        return value;
    }

    /**
     * Implementation of ICommand method
     */
    @Override
    protected boolean processReceivedLine(String fullLine, String line, String data, boolean isLast) throws Exception
    {
        // Checked before the base class so that file content is not parsed as ordinary response
        // lines; every line in the block is consumed.
        if (getResponseStarted() && fileLinesActive)
        {
            if ("AE".equals(line))
            {
                // The AE terminator closes the block and is not passed to the delegate.
                fileLinesActive = false;
            }
            else
            {
                if (getFileLineReceivedDelegate() != null)
                {
                    // The delegate gets the full line and the last-line flag.
                    getFileLineReceivedDelegate().fileLineReceived(fullLine, isLast);
                }
            }
            return true;
        }

        // The base class gets the first chance at lines outside a file block; only lines it does
        // not claim reach the AB check.
        if (super.processReceivedLine(fullLine, line, data, isLast))
        {
            return true;
        }

        // AB opens the file block only once a response has started; unhandled lines return false.
        if (getResponseStarted() && "AB".equals(line))
        {
            fileLinesActive = true;
            return true;
        }
        return false;
    }

    /**
     * Overridden to signal the end of the file lines to the delegate
     * <br/>
     * {@inheritDoc}
     */
    @Override
    protected void responseDidFinish(boolean success)
    {
        if (getFileLineReceivedDelegate() != null)
        {
            // A null line marks the end of file lines and is sent whether the response succeeded
            // or failed, before the base class finishes the response.
            getFileLineReceivedDelegate().fileLineReceived(null, false);
        }

        super.responseDidFinish(success);
    }

    public void setAutorunCommand(IAsciiCommand value)
    {
        this.autorunCommand = value;
    }

    public void setDeleteFile(DeleteConfirmation value)
    {
        this.deleteFile = value;
    }

    public void setExecuteAutorun(TriState value)
    {
        this.executeAutorun = value;
    }

    public void setFileIndex(Integer fileIndex)
    {
        this.fileIndex = fileIndex;
    }

    public void setFileLineReceivedDelegate(IFileLineReceivedDelegate delegate)
    {
        this.fileLineReceivedDelegate = delegate;
    }

    public void setReadAutorun(TriState value)
    {
        this.readAutorun = value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
