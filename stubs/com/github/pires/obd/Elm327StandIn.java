/*
 * Stand-in for an ELM327 OBD-II adapter plugged into a car (a device, not rebuilt). It reads the
 * command lines that obd-java-api writes, ends each answer with the ">" prompt, and answers from
 * a small car state that a test sets: battery voltage, engine speed, VIN, MIL, stored trouble
 * codes, supported and incomplete readiness monitors and the OBD standard. AT Z turns echo and
 * line feeds back on, AT E0 / AT L0 turn them off, and unknown commands get "?".
 */
package com.github.pires.obd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Elm327StandIn {

    /** Readiness monitors in the bit order of Mode 01 PID 01 (bytes B then C/D). */
    public static final String[] MONITORS = {"MisFire", "Fuel", "Components",
            "Catalyst", "HeatCat", "Evap", "Air", "ACRefrig", "O2Sense", "O2Heater", "EGR"};

    public double m_dVoltage = 12.6;
    public int m_nRPM = 0;
    public String m_sVIN = "";
    public boolean m_bMIL = false;
    public final List<String> m_aTroubleCodes = new ArrayList<>();
    public final Set<String> m_aSupportedMonitors = new HashSet<>();
    public final Set<String> m_aIncompleteMonitors = new HashSet<>();
    public int m_nObdStandard = 1;

    private boolean m_bEcho = true;
    private boolean m_bLineFeeds = true;

    /** Serves the adapter's side of a link on its own thread until the link closes. */
    public void attach(final InputStream fromApp, final OutputStream toApp) {
        Thread pThread = new Thread(() -> {
            try {
                StringBuilder line = new StringBuilder();
                int b;
                while ((b = fromApp.read()) != -1) {
                    if (b != '\r') { line.append((char) b); continue; }
                    toApp.write(answer(line.toString()).getBytes());
                    toApp.flush();
                    line.setLength(0);
                }
            } catch (IOException e) { /* link closed */ }
        }, "Elm327StandIn");
        pThread.setDaemon(true);
        pThread.start();
    }

    synchronized String answer(String sLine) {
        final String eol = m_bLineFeeds ? "\r\n" : "\r";
        final String cmd = sLine.replace(" ", "").toUpperCase(Locale.US);
        final StringBuilder out = new StringBuilder(m_bEcho ? sLine + eol : "");
        for (String s : respond(cmd))
            out.append(s).append(eol);
        return out.append(eol).append('>').toString();
    }

    private List<String> respond(String cmd) {
        List<String> lines = new ArrayList<>();
        switch (cmd) {
            case "ATZ": m_bEcho = true; m_bLineFeeds = true; lines.add("ELM327 v1.5"); break;
            case "ATE0": m_bEcho = false; lines.add("OK"); break;
            case "ATL0": m_bLineFeeds = false; lines.add("OK"); break;
            case "ATSP0": lines.add("OK"); break;
            case "0101": lines.add(hex(0x41, 0x01, (m_bMIL ? 0x80 : 0) | Math.min(m_aTroubleCodes.size(), 0x7F),
                    monitorBits(0, 3, m_aSupportedMonitors) | monitorBits(0, 3, m_aIncompleteMonitors) << 4,
                    monitorBits(3, 11, m_aSupportedMonitors), monitorBits(3, 11, m_aIncompleteMonitors))); break;
            case "010C": lines.add(hex(0x41, 0x0C, (m_nRPM * 4) >> 8 & 0xFF, (m_nRPM * 4) & 0xFF)); break;
            case "0142": int mv = (int) Math.round(m_dVoltage * 1000);
                lines.add(hex(0x41, 0x42, mv >> 8 & 0xFF, mv & 0xFF)); break;
            case "011C": lines.add(hex(0x41, 0x1C, m_nObdStandard)); break;
            case "0902": if (m_sVIN.isEmpty()) { lines.add("NO DATA"); break; }
                byte[] v = ("\0\0\0" + m_sVIN).getBytes();
                for (int f = 0; f * 4 < v.length; f++)
                    lines.add(hex(0x49, 0x02, f + 1, at(v, f * 4), at(v, f * 4 + 1), at(v, f * 4 + 2), at(v, f * 4 + 3)));
                break;
            case "03": int[] frame = new int[7];
                frame[0] = 0x43;
                for (int i = 0; i == 0 || i < m_aTroubleCodes.size(); i += 3) {
                    for (int j = 0; j < 3; j++) {
                        int code = i + j < m_aTroubleCodes.size() ? dtc(m_aTroubleCodes.get(i + j)) : 0;
                        frame[1 + 2 * j] = code >> 8;
                        frame[2 + 2 * j] = code & 0xFF;
                    }
                    lines.add(hex(frame));
                }
                break;
            // Only AT Z, E0, L0 and SP0 are handled here. A real ELM327 also accepts AT E1, AT L1
            // and the other AT SP values, which get "?" in this stub.
            default: lines.add("?");
        }
        return lines;
    }

    private static int at(byte[] v, int i) { return i < v.length ? v[i] : 0; }

    private static int dtc(String code) {
        return "PCBU".indexOf(code.charAt(0)) << 14 | Integer.parseInt(code.substring(1), 16);
    }

    private static int monitorBits(int from, int to, Set<String> set) {
        int bits = 0;
        for (int i = from; i < to; i++)
            if (set.contains(MONITORS[i])) bits |= 1 << (i - from);
        return bits;
    }

    private static String hex(int... bytes) {
        StringBuilder s = new StringBuilder();
        for (int b : bytes)
            s.append(s.length() > 0 ? " " : "").append(String.format("%02X", b));
        return s.toString();
    }
}
