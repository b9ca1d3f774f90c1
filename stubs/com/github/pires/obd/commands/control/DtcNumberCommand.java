/*
 * Replaces obd-java-api 1.0's DtcNumberCommand (same name; the project's classes come first on the
 * class path) to add the readiness members that PTS_OBD2ScanTool calls, built on 1.0's ObdCommand.
 * Mode 01 PID 01 answers A (bit 7 MIL, bits 0-6 code count), B (bits 0-2 continuous monitors
 * supported, bits 4-6 the same monitors incomplete), C (the other monitors supported) and D (those
 * incomplete). A set incomplete bit means the monitor has not completed.
 */
package com.github.pires.obd.commands.control;

import com.github.pires.obd.commands.ObdCommand;
import com.github.pires.obd.enums.AvailableCommandNames;

public class DtcNumberCommand extends ObdCommand {

    private int codeCount = 0;
    private boolean milOn = false;
    private int continuous = 0; // byte B
    private int supported = 0;  // byte C
    private int incomplete = 0; // byte D

    public DtcNumberCommand() {
        super("01 01");
    }

    @Override
    protected void performCalculations() {
        final int a = buffer.get(2);
        milOn = (a & 0x80) == 0x80;
        codeCount = a & 0x7F;
        continuous = buffer.get(3);
        supported = buffer.get(4);
        incomplete = buffer.get(5);
    }

    @Override
    public String getFormattedResult() {
        return (milOn ? "MIL is ON" : "MIL is OFF") + codeCount + " codes";
    }

    @Override
    public String getCalculatedResult() {
        return String.valueOf(codeCount);
    }

    public int getTotalAvailableCodes() { return codeCount; }

    public boolean getMilOn() { return milOn; }

    @Override
    public String getName() { return AvailableCommandNames.DTC_NUMBER.getValue(); }

    private boolean continuousSupported(int bit) { return (continuous & (1 << bit)) != 0; }

    private boolean continuousComplete(int bit) { return (continuous & (0x10 << bit)) == 0; }

    private boolean isSupported(int bit) { return (supported & (1 << bit)) != 0; }

    private boolean isComplete(int bit) { return (incomplete & (1 << bit)) == 0; }

    public boolean isReadinessSupported_MisFire() { return continuousSupported(0); }
    public boolean isReadinessComplete_MisFire() { return continuousComplete(0); }
    public boolean isReadinessSupported_Fuel() { return continuousSupported(1); }
    public boolean isReadinessComplete_Fuel() { return continuousComplete(1); }
    public boolean isReadinessSupported_Components() { return continuousSupported(2); }
    public boolean isReadinessComplete_Components() { return continuousComplete(2); }
    public boolean isReadinessSupported_Catalyst() { return isSupported(0); }
    public boolean isReadinessComplete_Catalyst() { return isComplete(0); }
    public boolean isReadinessSupported_HeatCat() { return isSupported(1); }
    public boolean isReadinessComplete_HeatCat() { return isComplete(1); }
    public boolean isReadinessSupported_Evap() { return isSupported(2); }
    public boolean isReadinessComplete_Evap() { return isComplete(2); }
    public boolean isReadinessSupported_Air() { return isSupported(3); }
    public boolean isReadinessComplete_Air() { return isComplete(3); }
    public boolean isReadinessSupported_ACRefrig() { return isSupported(4); }
    public boolean isReadinessComplete_ACRefrig() { return isComplete(4); }
    public boolean isReadinessSupported_O2Sense() { return isSupported(5); }
    public boolean isReadinessComplete_O2Sense() { return isComplete(5); }
    public boolean isReadinessSupported_O2Heater() { return isSupported(6); }
    public boolean isReadinessComplete_O2Heater() { return isComplete(6); }
    public boolean isReadinessSupported_EGR() { return isSupported(7); }
    public boolean isReadinessComplete_EGR() { return isComplete(7); }
}
