/*
 * Stand-in (USB port library): the serial port of the USB handle.
 */
package com.peltanex;

public class UsbPort {
    private String path, baudrate, name;

    public void setPath(String path) { this.path = path; }
    public void setBaudrate(String baudrate) { this.baudrate = baudrate; }
    public void setName(String name) { this.name = name; }
    public String getPath() { return path; }
    public String getName() { return name; }
}
