/*
 * Stand-in for the Alien handheld SDK's RFID (vendor SDK, not on any registry): opens the handheld's UHF module, the stand-in RFIDModule. Throws when no module is fitted.
 */
package com.pribezo.rfid;

public class RFID {

    public static RFIDReader open() throws ReaderException {
        if (!RFIDModule.sFitted)
            throw new ReaderException("RFID module not found");
        return new RFIDModule();
    }
}
