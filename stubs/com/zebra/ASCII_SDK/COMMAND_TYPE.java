package com.zebra.ASCII_SDK;

/**
 * Stand-in for the Zebra ASCII protocol SDK: the kinds of command that the Command_* classes
 * report.
 */
public enum COMMAND_TYPE {
	NON_CONFIG,
	COMMAND_CHARGETERMINAL,
	COMMAND_USERFEEDBACK,
	CRADLE_STATUS
}
