/*
 * Replaces obd-java-api 1.0's TroubleCodesCommand (same name; the project's classes come first on
 * the class path) to add isErrorReadingCodes, which PTS_OBD2ScanTool calls, built on 1.0's
 * ObdCommand. Mode 03 answers one line per three codes, "43" followed by three 2-byte codes; the
 * top two bits of a code give its letter (P, C, B, U) and 0000 fills an empty slot. A line that
 * does not fit that form marks the reading as in error.
 */
package com.github.pires.obd.commands.control;

import com.github.pires.obd.commands.ObdCommand;
import com.github.pires.obd.enums.AvailableCommandNames;

import java.io.IOException;
import java.io.InputStream;

public class TroubleCodesCommand extends ObdCommand {

    private static final char[] LETTERS = {'P', 'C', 'B', 'U'};

    private final StringBuilder codes = new StringBuilder();
    private boolean errorReadingCodes = false;

    public TroubleCodesCommand() {
        super("03");
    }

    /** Keeps the line breaks, which separate the answer's frames. */
    @Override
    protected void readRawData(InputStream in) throws IOException {
        final StringBuilder res = new StringBuilder();
        int b;
        while ((b = in.read()) != -1 && b != '>')
            res.append((char) b);
        rawData = res.toString().replace("SEARCHING...", "").replaceAll("[ \\t]", "")
                .replaceAll("[\\r\\n]+", "\n").trim();
    }

    @Override
    protected void fillBuffer() {
        // the answer is decoded line by line in performCalculations
    }

    @Override
    protected void performCalculations() {
        codes.setLength(0);
        errorReadingCodes = false;
        for (String line : rawData.split("\n")) {
            if (!line.matches("43([0-9A-F]{4})+")) {
                errorReadingCodes = true;
                continue;
            }
            for (int i = 2; i + 4 <= line.length(); i += 4) {
                final int code = Integer.parseInt(line.substring(i, i + 4), 16);
                if (code == 0)
                    continue;
                codes.append(LETTERS[code >> 14]).append(String.format("%04X", code & 0x3FFF)).append('\n');
            }
        }
    }

    public boolean isErrorReadingCodes() { return errorReadingCodes; }

    @Override
    public String getFormattedResult() { return codes.toString(); }

    @Override
    public String getCalculatedResult() { return codes.toString(); }

    @Override
    public String getName() { return AvailableCommandNames.TROUBLE_CODES.getValue(); }
}
