package com.uk.tsl.rfid.asciiprotocol.responders;

import com.uk.tsl.rfid.asciiprotocol.enumerations.TransponderAccessErrorCode;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TransponderBackscatterErrorCode;
import com.uk.tsl.utils.HexEncoding;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): gathers the lines of each
 * transponder in a response. An EP: line starts a transponder; the CR:, PC:, RI:, RD:, TD:, EA:
 * and EB: lines after it belong to it. Each transponder goes to the handler when the next one
 * starts (more available) or when transponderComplete is called.
 */
public class TransponderResponder
{
    private ITransponderReceivedDelegate transponderReceivedHandler = null;
    private TransponderData current = null;

    public void setTransponderReceivedHandler(ITransponderReceivedDelegate handler)
    {
        transponderReceivedHandler = handler;
    }

    public void clearLastResponse()
    {
        current = null;
    }

    /**
     * @return true when the line belonged to a transponder
     */
    public boolean processReceivedLine(String header, String value)
    {
        if ("EP".equals(header))
        {
            transponderComplete(true);
            current = new TransponderData();
            current.epc = value;
            return true;
        }
        if (current == null)
        {
            return false;
        }
        switch (header)
        {
            case "CR":
                current.crc = Integer.parseInt(value, 16);
                break;
            case "PC":
                current.pc = Integer.parseInt(value, 16);
                break;
            case "RI":
                current.rssi = Integer.parseInt(value);
                break;
            case "RD":
                current.readData = HexEncoding.stringToBytes(value);
                break;
            case "TD":
                current.tidData = HexEncoding.stringToBytes(value);
                break;
            case "EA":
                current.accessErrorCode = TransponderAccessErrorCode.Parse(value);
                break;
            case "EB":
                current.backscatterErrorCode = TransponderBackscatterErrorCode.Parse(value);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Hands on the transponder being gathered, if any
     */
    public void transponderComplete(boolean moreAvailable)
    {
        TransponderData transponder = current;
        current = null;
        if (transponder != null && transponderReceivedHandler != null)
        {
            transponderReceivedHandler.transponderReceived(transponder, moreAvailable);
        }
    }
}
