/*
 * Checks that Zebra ASCII command objects write their command line with ToString and take in a
 * reply with FromString.
 */
package com.zebra.ASCII_SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AsciiCommandsTest {
    @Test
    public void commandsBuildTheirLines() {
        Command_FriendlyName name = new Command_FriendlyName();
        // Unset, the friendly-name command is a get ending in a space; setting a name turns it
        // into a set carrying that name.
        assertEquals("cmfriendlyname .gn ", name.ToString());
        name.setFriendlyName("Dock 7");
        assertEquals("cmfriendlyname .sn Dock 7", name.ToString());

        Command_SetPowerState power = new Command_SetPowerState();
        assertEquals("setpowerstate", power.ToString());
        power.setstate(0);
        assertEquals("setpowerstate .state 0", power.ToString());

        Command_ChargeTerminal charge = new Command_ChargeTerminal();
        assertEquals("chargeterminal", charge.ToString());
        charge.setDisable();
        assertEquals("chargeterminal .en 0", charge.ToString());
        assertEquals(COMMAND_TYPE.COMMAND_CHARGETERMINAL, charge.getCommandType());
    }

    @Test
    public void commandsParseTheirReplies() {
        Command_FriendlyName name = new Command_FriendlyName();
        name.FromString("cmfriendlyname.getcmfriendlyname Dock 7");
        assertEquals("Dock 7", name.getFriendlyName());
        // Parsing a get reply stores the name but leaves the command a get; a set reply stores the
        // text before ",ok" and makes it a set.
        assertEquals("cmfriendlyname .gn ", name.ToString());
        name.FromString("cmfriendlyname.setcmfriendlyname Bay 2,ok");
        assertEquals("cmfriendlyname .sn Bay 2", name.ToString());

        Command_UserFeedback feedback = new Command_UserFeedback();
        feedback.FromString("userfeedback.profile 3");
        assertEquals(3, feedback.getprofile());
        assertEquals("userfeedback .profile 3", feedback.ToString());

        Command_getCradlestatus cradle = new Command_getCradlestatus();
        cradle.FromString("getcradlestatus.cradle");
        // The cradle flag is true for a reply carrying ".cradle" and false for the bare command
        // name.
        assertTrue(cradle.getCradlestatus());
        cradle.FromString("getcradlestatus");
        assertFalse(cradle.getCradlestatus());
    }
}
