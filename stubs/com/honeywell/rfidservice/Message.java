package com.honeywell.rfidservice;

/** Stand-in (Honeywell RFID SDK): a payload sent through a Connector. */
public class Message {
    public byte[] data;

    public Message(byte[] data) {
        this.data = data;
    }
}
