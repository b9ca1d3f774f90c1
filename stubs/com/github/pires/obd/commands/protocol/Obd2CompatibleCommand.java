/*
 * Missing from obd-java-api 1.0: Mode 01 PID 1C, the OBD standards the vehicle conforms to (one
 * byte, SAE J1979). Built on 1.0's ObdCommand. The vehicle is OBD-II compatible when the value
 * names OBD-II alone or together with OBD, EOBD or JOBD.
 */
package com.github.pires.obd.commands.protocol;

import com.github.pires.obd.commands.ObdCommand;

public class Obd2CompatibleCommand extends ObdCommand {

    private static final int[] OBD2_STANDARDS = {1, 3, 7, 9, 11, 13};

    private int standard = 0;

    public Obd2CompatibleCommand() {
        super("01 1C");
    }

    @Override
    protected void performCalculations() {
        standard = buffer.get(2);
    }

    public boolean getIsCompatible() {
        for (int s : OBD2_STANDARDS)
            if (s == standard)
                return true;
        return false;
    }

    @Override
    public String getFormattedResult() { return String.valueOf(getIsCompatible()); }

    @Override
    public String getCalculatedResult() { return String.valueOf(standard); }

    @Override
    public String getName() { return "OBD Standard"; }
}
