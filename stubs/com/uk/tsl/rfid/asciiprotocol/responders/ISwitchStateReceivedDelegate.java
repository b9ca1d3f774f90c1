package com.uk.tsl.rfid.asciiprotocol.responders;

import com.uk.tsl.rfid.asciiprotocol.enumerations.SwitchState;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): receives each switch state the reader reports.
 */
public interface ISwitchStateReceivedDelegate
{
    void switchStateReceived(SwitchState state);
}
