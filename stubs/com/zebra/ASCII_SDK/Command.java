package com.zebra.ASCII_SDK;

/**
 * Stand-in for the Zebra ASCII protocol SDK (not served by any registry): the base of the ASCII
 * commands. A command builds its line with ToString and reads a reply line with FromString.
 */
public abstract class Command {

	public abstract COMMAND_TYPE getCommandType();

	public abstract void FromString(String xmlCmd);

	public abstract String ToString();
}
