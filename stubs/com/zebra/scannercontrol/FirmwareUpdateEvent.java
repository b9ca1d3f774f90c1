package com.zebra.scannercontrol;

/**
 * Stand-in for the Zebra scanner control SDK (not served by any registry): a firmware update
 * progress event. The stand-in scanners have no firmware, so none is ever raised.
 */
public class FirmwareUpdateEvent {
}
