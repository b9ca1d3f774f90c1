/*
 * Stand-in (Honeywell RFID SDK): a payload sent through a Connector.
 */
package com.honeywell.rfidservice;

public class Message {
    public byte[] data;

    public Message(byte[] data) {
        this.data = data;
    }
}
