package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the .iv command, which lists the transponders that answer the query.
 * Filter strongest (-fs) keeps the strongest one; not inventory-only (-io) also reads their TID
 * and user memory.
 */
public class InventoryCommand extends TransponderCommandBase
{
    private TriState filterStrongest = TriState.NOT_SPECIFIED;
    private TriState inventoryOnly = TriState.NOT_SPECIFIED;

    public InventoryCommand()
    {
        super(".iv");
    }

    public static InventoryCommand synchronousCommand()
    {
        InventoryCommand command = new InventoryCommand();
        command.setSynchronousCommandResponder(command);
        return command;
    }

    public final void setFilterStrongest(TriState value) { filterStrongest = value; }

    public final void setInventoryOnly(TriState value) { inventoryOnly = value; }

    @Override
    protected void buildCommandLine(StringBuilder commandLine)
    {
        super.buildCommandLine(commandLine);
        if (filterStrongest != TriState.NOT_SPECIFIED)
        {
            commandLine.append("-fs").append(filterStrongest.getArgument());
        }
        if (inventoryOnly != TriState.NOT_SPECIFIED)
        {
            commandLine.append("-io").append(inventoryOnly.getArgument());
        }
    }

    @Override
    protected boolean responseDidReceiveParameter(String parameter)
    {
        if (super.responseDidReceiveParameter(parameter))
        {
            return true;
        }
        if (parameter.startsWith("fs"))
        {
            filterStrongest = TriState.Parse(parameter.substring(2));
            return true;
        }
        if (parameter.startsWith("io"))
        {
            inventoryOnly = TriState.Parse(parameter.substring(2));
            return true;
        }
        return false;
    }
}
