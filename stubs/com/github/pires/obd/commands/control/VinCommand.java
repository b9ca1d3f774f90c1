/*
 * Replaces obd-java-api 1.0's VinCommand (same name; the project's classes come first on the class
 * path) to add getVIN, which PTS_OBD2ScanTool calls, built on 1.0's PersistentCommand (whose static
 * reset() clears the remembered answer). Mode 09 PID 02 comes either as numbered CAN frames
 * ("<count>0:49 02 01 ..1:....") or as 7-byte frames "49 02 <n>" followed by 4 data bytes.
 */
package com.github.pires.obd.commands.control;

import com.github.pires.obd.commands.PersistentCommand;
import com.github.pires.obd.enums.AvailableCommandNames;

public class VinCommand extends PersistentCommand {

    private String vin = "";

    public VinCommand() {
        super("09 02");
    }

    @Override
    protected void fillBuffer() {
        // the answer is decoded from the raw text in performCalculations
    }

    @Override
    protected void performCalculations() {
        final String raw = getResult();
        final StringBuilder hex = new StringBuilder();
        if (raw.contains(":")) {
            hex.append(raw.substring(raw.indexOf("0:")).replaceAll("[0-9A-F]:", "").substring(6));
        } else {
            for (int i = 0; i + 14 <= raw.length(); i += 14)
                hex.append(raw, i + 6, i + 14);
        }
        final StringBuilder text = new StringBuilder();
        for (int i = 0; i + 2 <= hex.length(); i += 2) {
            final int c = Integer.parseInt(hex.substring(i, i + 2), 16);
            if (c > 0x20 && c < 0x7F)
                text.append((char) c);
        }
        vin = text.toString();
    }

    public String getVIN() { return vin; }

    @Override
    public String getFormattedResult() { return vin; }

    @Override
    public String getCalculatedResult() { return vin; }

    @Override
    public String getName() { return AvailableCommandNames.VIN.getValue(); }
}
