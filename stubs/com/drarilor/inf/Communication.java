/*
 * Stand-in (reader library interface): a byte link to a reader module, implemented by NetPort,
 * Comm_Bluetooth, UsbCommunication and the module stand-in.
 */
package com.drarilor.inf;

public interface Communication {
    boolean Comm_Open() throws CommunicationException;
    void Comm_Close();
    int Comm_Read(byte[] data, int offset, int length) throws CommunicationException;
    int Comm_Write(byte[] data, int offset, int length) throws CommunicationException;
    void Comm_Clear();
    String Comm_GetAddr();
    boolean Comm_SetAddr(Object addr) throws CommunicationException;
    boolean Comm_SetParam(String key, Object value) throws CommunicationException;
    Object Comm_GetParam(String key);
    void Comm_SetBaudRate(int baudRate) throws CommunicationException;
    int Comm_GetBaudRate();
    void Comm_SetReadTimeout(int timeout) throws CommunicationException;
    void Comm_SetWriteTimeout(int timeout) throws CommunicationException;
    int Comm_ResetStatistics();
    Object Comm_EventObject();
}
