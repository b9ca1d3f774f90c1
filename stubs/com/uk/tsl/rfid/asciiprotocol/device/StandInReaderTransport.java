package com.uk.tsl.rfid.asciiprotocol.device;

import com.uk.tsl.rfid.asciiprotocol.Constants;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SwitchState;
import com.uk.tsl.utils.HexEncoding;
import com.uk.tsl.utils.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for a TSL ASCII-protocol RFID and barcode reader on a USB link (the device is not
 * rebuilt). It holds a few tags (EPC, TID, USER and reserved memory, lock bits, permalocked user
 * blocks, signal strength), the barcode in front of the scanner, the battery, the barcode engine
 * settings, autorun files and the switch actions. Each command line is answered on the reader's
 * own thread, computed from that state: the line is echoed (CS:), data lines follow, then OK: or
 * ER: and a blank line. Inventory lists the tags that the select and query leave in the target
 * flag, a read returns the stored words, a write changes them, lock and block permalock are
 * honoured, and command parameters persist per command until reset (-x), as on the reader.
 * attach() plugs it in, so that ReaderManager finds it.
 */
public class StandInReaderTransport implements IAsciiTransport
{
    private static final ArrayList<IAsciiTransport> attached = new ArrayList<>();

    private static final String TRANSPONDER_KEYS = "o al dt ap c ix e r ql qs qt qa qv sa st sb sd sl so";
    private static final HashMap<String, String[]> KEYS = new HashMap<>();
    private static final List<String> STORED = Arrays.asList(".iv", ".rd", ".wr", ".lo", ".bp", ".ft", ".sa", ".bc", ".bl", ".sr", ".ec", ".sl", ".bt", ".mt", ".sh", ".al");
    private static final List<String> OTHERS = Arrays.asList(".vr", ".ab", ".fd", ".xb", ".ar");
    private static final HashMap<String, String> SWITCH_COMMANDS = new HashMap<>();

    static
    {
        KEYS.put(".iv", (TRANSPONDER_KEYS + " fs io").split(" "));
        KEYS.put(".rd", (TRANSPONDER_KEYS + " io db do dl").split(" "));
        KEYS.put(".wr", (TRANSPONDER_KEYS + " db do dl da").split(" "));
        KEYS.put(".lo", (TRANSPONDER_KEYS + " lp").split(" "));
        KEYS.put(".bp", (TRANSPONDER_KEYS + " io m do dl dm").split(" "));
        KEYS.put(".ft", "o al dt sb sd sl so r ip ie l st me gl to t1 t2 t3".split(" "));
        KEYS.put(".sa", "a s d".split(" "));
        KEYS.put(".bl", "a bh".split(" "));
        KEYS.put(".sr", "s ma mi rp".split(" "));
        KEYS.put(".xb", "r wp wt".split(" "));
        KEYS.put(".ar", "fi d ra ea wa".split(" "));
        SWITCH_COMMANDS.put("inv", ".iv");
        SWITCH_COMMANDS.put("rd", ".rd");
        SWITCH_COMMANDS.put("bar", ".bc");
        SWITCH_COMMANDS.put("ft", ".ft");
    }

    /**
     * A transponder in the reader's field
     */
    public static class Tag
    {
        final byte[] reserved = new byte[8];
        final byte[] epcBank;
        final byte[] tid;
        final byte[] user;
        /**
         * Each tag keeps the one signal strength it was created with, so RI: and the find-tag
         * percentage stay the same from command to command, unlike a real tag, whose signal
         * changes with range and orientation.
         */
        final int rssi;
        /**
         * Two bits per bank (password lock, permanent) from the kill password down to user memory;
         * the TID is permanently locked as on a real tag
         */
        int lockBits = 0x0C;
        long permalockedBlocks = 0;

        Tag(String epc, String tid, String user, int rssi)
        {
            byte[] epcBytes = HexEncoding.stringToBytes(epc);
            epcBank = new byte[4 + epcBytes.length];
            int pc = (epcBytes.length / 2) << 11;
            epcBank[2] = (byte) (pc >> 8);
            epcBank[3] = (byte) pc;
            System.arraycopy(epcBytes, 0, epcBank, 4, epcBytes.length);
            updateCrc();
            this.tid = HexEncoding.stringToBytes(tid);
            this.user = HexEncoding.stringToBytes(user);
            this.rssi = rssi;
        }

        public String getEpc()
        {
            // The EPC is the whole bank after the PC word, whatever length the PC's length bits
            // give, and the CRC is also worked over the whole bank, so writing a new PC does not
            // shorten or lengthen the EPC as it would on a Gen2 tag.
            return HexEncoding.bytesToString(Arrays.copyOfRange(epcBank, 4, epcBank.length));
        }

        /**
         * CRC-16 of the PC and EPC words, as a tag stores it in word 0 of its EPC bank
         */
        void updateCrc()
        {
            int crc = 0xFFFF;
            for (int i = 2; i < epcBank.length; i++)
            {
                crc ^= (epcBank[i] & 0xff) << 8;
                for (int bit = 0; bit < 8; bit++)
                {
                    crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xFFFF;
                }
            }
            crc = ~crc & 0xFFFF;
            epcBank[0] = (byte) (crc >> 8);
            epcBank[1] = (byte) crc;
        }
    }

    private final String id;
    private final String serialNumber;
    private final ConnectionStatus connectionStatus = new ConnectionStatus();
    private final Observable<ArrayList<String>> linesReceived = new Observable<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable ->
    {
        Thread thread = new Thread(runnable, "StandInReader");
        thread.setDaemon(true);
        return thread;
    });
    private final ArrayList<Tag> tags = new ArrayList<>();
    private final HashMap<String, LinkedHashMap<String, String>> parameters = new HashMap<>();
    private final HashMap<Integer, Integer> barcodeEngine = new HashMap<>();
    private final HashMap<String, String> autorunFiles = new HashMap<>();
    private String barcode = null;
    private int batteryLevel = 100;
    private boolean charging = false;

    public StandInReaderTransport(String id, String serialNumber)
    {
        this.id = id;
        this.serialNumber = serialNumber;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // The device's state, as a test or the launcher sets it

    public synchronized Tag addTag(String epc, String tid, String user, int rssi)
    {
        Tag tag = new Tag(epc, tid, user, rssi);
        tags.add(tag);
        return tag;
    }

    public synchronized void setBarcode(String barcode)
    {
        this.barcode = barcode;
    }

    /**
     * Sets the battery; with asynchronous battery reporting on (.bl -a) the new level is sent. Returns
     * once it has been sent.
     */
    public void setBattery(int level, boolean charging) throws Exception
    {
        worker.submit(() ->
        {
            synchronized (this)
            {
                batteryLevel = level;
                this.charging = charging;
                if ("on".equals(value(params(".bl"), "a")))
                {
                    emit(new ArrayList<>(Arrays.asList(String.format("BP: %d%%", level))));
                }
            }
        }).get();
    }

    /**
     * Presses or releases the switch; returns once the reader has sent what the press caused: the
     * switch state (when .sa -a is on) and the response of the action set for the press
     */
    public void pressSwitch(SwitchState state) throws Exception
    {
        worker.submit(() ->
        {
            synchronized (this)
            {
                LinkedHashMap<String, String> actions = params(".sa");
                if ("on".equals(value(actions, "a")))
                {
                    emit(new ArrayList<>(Arrays.asList("SW: " + state.getArgument())));
                }
                String action = value(actions, state == SwitchState.DOUBLE ? "d" : "s");
                if (state != SwitchState.OFF && action != null && SWITCH_COMMANDS.containsKey(action))
                {
                    process(SWITCH_COMMANDS.get(action));
                }
            }
        }).get();
    }

    public void attach()
    {
        synchronized (attached)
        {
            attached.add(this);
        }
    }

    /**
     * Unplugs the reader, which drops its connection
     */
    public void detach()
    {
        synchronized (attached)
        {
            attached.remove(this);
        }
        disconnect();
    }

    static ArrayList<IAsciiTransport> attachedTransports()
    {
        synchronized (attached)
        {
            return new ArrayList<>(attached);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // IAsciiTransport

    @Override
    public TransportType type()
    {
        return TransportType.USB;
    }

    @Override
    public String id()
    {
        return id;
    }

    @Override
    public Observable<ArrayList<String>> linesReceivedEvent()
    {
        return linesReceived;
    }

    @Override
    public ConnectionStatus connectionStatus()
    {
        return connectionStatus;
    }

    @Override
    public boolean connect()
    {
        if (connectionStatus.value() != ConnectionState.DISCONNECTED || !attachedTransports().contains(this))
        {
            return false;
        }
        connectionStatus.setValue(ConnectionState.CONNECTING);
        connectionStatus.setValue(ConnectionState.CONNECTED);
        return true;
    }

    @Override
    public void disconnect()
    {
        connectionStatus.setValue(ConnectionState.DISCONNECTED);
    }

    @Override
    public void writeLine(String line)
    {
        if (connectionStatus.value() != ConnectionState.CONNECTED)
        {
            return;
        }
        for (String commandLine : line.split("\r?\n"))
        {
            worker.execute(() ->
            {
                synchronized (this)
                {
                    process(commandLine);
                }
            });
        }
    }

    @Override
    public String getDisplayName()
    {
        return "Reader " + id;
    }

    @Override
    public String getDisplayInfoLine()
    {
        return "USB: " + id;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // The reader

    private void emit(ArrayList<String> lines)
    {
        linesReceived.setChanged();
        linesReceived.notifyObservers(lines);
    }

    private LinkedHashMap<String, String> params(String name)
    {
        return parameters.computeIfAbsent(name, key ->
        {
            LinkedHashMap<String, String> defaults = new LinkedHashMap<>();
            if (key.equals(".sr"))
            {
                defaults.put("s", "sEU");
                defaults.put("ma", "ma29");
                defaults.put("mi", "mi10");
            }
            return defaults;
        });
    }

    private static String keyOf(String name, String parameter)
    {
        String key = parameter;
        int longest = 0;
        for (String candidate : KEYS.getOrDefault(name, new String[0]))
        {
            if (parameter.startsWith(candidate) && candidate.length() > longest)
            {
                key = candidate;
                longest = candidate.length();
            }
        }
        return key;
    }

    private static String value(LinkedHashMap<String, String> parameters, String key)
    {
        String parameter = parameters.get(key);
        return parameter == null ? null : parameter.substring(key.length());
    }

    private static int hex(String text, int defaultValue)
    {
        return text == null || text.isEmpty() ? defaultValue : Integer.parseInt(text, 16);
    }

    /**
     * Splits the text after the command name at each '-' that is not inside quotes
     */
    private static ArrayList<String> switchesOf(String text)
    {
        ArrayList<String> switches = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (char c : (text + "-").toCharArray())
        {
            quoted ^= c == '"';
            if (c == '-' && !quoted)
            {
                if (current.toString().trim().length() > 0)
                {
                    switches.add(current.toString().trim());
                }
                current.setLength(0);
            }
            else
            {
                current.append(c);
            }
        }
        return switches;
    }

    private void process(String line)
    {
        String text = line.trim();
        if (text.isEmpty())
        {
            return;
        }
        int end = 0;
        while (end < text.length() && text.charAt(end) != '-' && text.charAt(end) != ' ')
        {
            end++;
        }
        String name = text.substring(0, end);
        ArrayList<String> switches = switchesOf(text.substring(end));
        ArrayList<String> out = new ArrayList<>();
        out.add("CS: " + text);
        String error = null;
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        if (!STORED.contains(name) && !OTHERS.contains(name))
        {
            error = "001";
        }
        else
        {
            if (STORED.contains(name))
            {
                if (switches.contains("x"))
                {
                    parameters.remove(name);
                }
                p = params(name);
            }
            for (String parameter : switches)
            {
                if (!parameter.equals("n") && !parameter.equals("p") && !parameter.equals("x"))
                {
                    p.put(keyOf(name, parameter), parameter);
                }
            }
            if (switches.contains("p"))
            {
                out.add("PR: -" + String.join("-", p.values()));
            }
            if (!switches.contains("n"))
            {
                try
                {
                    error = execute(name, p, out);
                }
                catch (RuntimeException e)
                {
                    error = "002";
                }
            }
        }
        out.add(error == null ? "OK:" : "ER: " + error);
        out.add("");
        emit(out);

        if (error == null && name.equals(".sl"))
        {
            disconnect();
        }
        if (error == null && name.equals(".ar") && p.containsKey("ea") && autorunFiles.containsKey(autorunIndex(p)))
        {
            for (String autorunLine : autorunFiles.get(autorunIndex(p)).split("\n"))
            {
                process(autorunLine);
            }
        }
    }

    private String execute(String name, LinkedHashMap<String, String> p, ArrayList<String> out)
    {
        switch (name)
        {
            case ".vr":
                out.add("US: " + serialNumber);
                // The BA: value is built from the hash of the serial number, so it stays fixed for
                // a given serial number but is not the address of any device, unlike a real
                // reader, which reports its own Bluetooth address.
                out.add("BA: " + String.format("%012X", Math.abs((long) serialNumber.hashCode())));
                return null;

            case ".sr":
                out.add("SR: " + value(p, "s"));
                return null;

            case ".fd":
                parameters.clear();
                return null;

            case ".bl":
                out.add(String.format("BP: %d%%", batteryLevel));
                out.add("CH: " + (charging ? "chg" : "off"));
                return null;

            case ".bc":
                if (barcode == null)
                {
                    return "007";
                }
                out.add("on".equals(value(p, "e")) ? Constants.BARCODE_ESCAPE_CHARACTER + barcode : "BC: " + barcode);
                return null;

            case ".xb":
                return configureBarcodeEngine(p, out);

            case ".ar":
                return autorun(p, out);

            case ".iv":
                return inventory(p, out);

            case ".ft":
                return findTag(p, out);

            case ".rd":
            case ".wr":
            case ".lo":
            case ".bp":
                ArrayList<Tag> found = selected(p);
                for (Tag tag : found)
                {
                    out.add("EP: " + tag.getEpc());
                    String tagError = name.equals(".rd") && "on".equals(value(p, "io")) ? null : access(name, tag, p, out);
                    if (tagError != null)
                    {
                        out.add(tagError);
                    }
                }
                return found.isEmpty() ? "005" : null;

            default:
                return null;
        }
    }

    private String configureBarcodeEngine(LinkedHashMap<String, String> p, ArrayList<String> out)
    {
        String read = value(p, "r");
        if (read != null)
        {
            out.add(String.format("XB: %02X", barcodeEngine.getOrDefault(Integer.parseInt(read, 16), 0)));
        }
        String write = p.containsKey("wp") ? value(p, "wp") : value(p, "wt");
        if (write != null)
        {
            int split = write.length() - 2;
            barcodeEngine.put(Integer.parseInt(write.substring(0, split), 16), Integer.parseInt(write.substring(split), 16));
        }
        return null;
    }

    private static String autorunIndex(LinkedHashMap<String, String> p)
    {
        return p.containsKey("fi") ? value(p, "fi") : "0";
    }

    private String autorun(LinkedHashMap<String, String> p, ArrayList<String> out)
    {
        String index = autorunIndex(p);
        if (p.containsKey("wa"))
        {
            autorunFiles.put(index, value(p, "wa").replace("\"", ""));
        }
        if ("yes".equals(value(p, "d")))
        {
            autorunFiles.remove(index);
        }
        if (p.containsKey("ra"))
        {
            out.add("AB:");
            if (autorunFiles.containsKey(index))
            {
                out.addAll(Arrays.asList(autorunFiles.get(index).split("\n")));
            }
            out.add("AE:");
        }
        return null;
    }

    private String inventory(LinkedHashMap<String, String> p, ArrayList<String> out)
    {
        ArrayList<Tag> found = selected(p);
        for (Tag tag : found)
        {
            out.add("EP: " + tag.getEpc());
            if ("on".equals(value(p, "c")))
            {
                out.add("CR: " + HexEncoding.bytesToString(Arrays.copyOfRange(tag.epcBank, 0, 2)));
            }
            if ("on".equals(value(p, "e")))
            {
                out.add("PC: " + HexEncoding.bytesToString(Arrays.copyOfRange(tag.epcBank, 2, 4)));
            }
            if ("on".equals(value(p, "r")))
            {
                out.add("RI: " + tag.rssi);
            }
            // Inventory that is not inventory-only reads the TID and user memory as well
            if ("off".equals(value(p, "io")))
            {
                out.add("TD: " + HexEncoding.bytesToString(tag.tid));
                out.add("RD: " + HexEncoding.bytesToString(tag.user));
            }
        }
        return found.isEmpty() ? "005" : null;
    }

    /**
     * Reports the strongest tag that matches the select mask, as raw (RI:) and percentage (RP:)
     * signal strength over -70 to -35 dBm
     */
    private String findTag(LinkedHashMap<String, String> p, ArrayList<String> out)
    {
        Tag best = null;
        for (Tag tag : tags)
        {
            if (matches(tag, p) && (best == null || tag.rssi > best.rssi))
            {
                best = tag;
            }
        }
        if (best == null)
        {
            return "005";
        }
        if ("on".equals(value(p, "ie")))
        {
            out.add("EP: " + best.getEpc());
        }
        out.add("RI: " + best.rssi);
        out.add("RP: " + Math.max(0, Math.min(100, (best.rssi + 70) * 100 / 35)));
        return null;
    }

    /**
     * The tags that answer the query: each starts in flag A of every session; a select aimed at
     * the queried session moves matching and other tags as its Gen2 action number says (A, B,
     * toggle, or unchanged), and the query takes the tags in its target flag
     */
    private ArrayList<Tag> selected(LinkedHashMap<String, String> p)
    {
        String action = value(p, "sa");
        String session = p.containsKey("qs") ? value(p, "qs") : "s0";
        char target = p.containsKey("qt") ? value(p, "qt").charAt(0) : 'a';
        boolean selecting = action != null && !action.isEmpty() && session.equals(value(p, "st"));
        ArrayList<Tag> found = new ArrayList<>();
        for (Tag tag : tags)
        {
            // Every command starts all tags in flag A, and neither the select nor the query leaves
            // a lasting change, so a repeated inventory finds the same tags; Gen2 tags keep their
            // session flags between rounds and move from A to B once inventoried.
            char flag = 'a';
            if (selecting)
            {
                char change = (matches(tag, p) ? "aa-tbb--" : "b-b-a-at").charAt(Integer.parseInt(action));
                flag = change == '-' ? flag : change == 't' ? 'b' : change;
            }
            if (flag == target)
            {
                found.add(tag);
            }
        }
        if ("on".equals(value(p, "fs")) && found.size() > 1)
        {
            found.sort((a, b) -> b.rssi - a.rssi);
            found.subList(1, found.size()).clear();
        }
        return found;
    }

    private static boolean bitAt(byte[] bytes, int bit)
    {
        return (bytes[bit / 8] >> (7 - bit % 8) & 1) == 1;
    }

    private boolean matches(Tag tag, LinkedHashMap<String, String> p)
    {
        String data = value(p, "sd");
        if (data == null || data.isEmpty())
        {
            return true;
        }
        byte[] memory = bank(tag, p.containsKey("sb") ? value(p, "sb") : "epc");
        byte[] mask = HexEncoding.stringToBytes(data.length() % 2 == 0 ? data : data + "0");
        int offset = hex(value(p, "so"), 0);
        int length = hex(value(p, "sl"), data.length() * 4);
        for (int i = 0; i < length; i++)
        {
            if ((offset + i) / 8 >= memory.length || i / 8 >= mask.length || bitAt(memory, offset + i) != bitAt(mask, i))
            {
                return false;
            }
        }
        return true;
    }

    private static byte[] bank(Tag tag, String name)
    {
        switch (name)
        {
            case "res":
                return tag.reserved;
            case "tid":
                return tag.tid;
            case "usr":
                return tag.user;
            default:
                return tag.epcBank;
        }
    }

    /**
     * Whether the words may be read (passwords) or written in the tag's state: a permanently
     * locked bank never, a password-locked one only when secured, a permalocked user block never
     */
    private static boolean allowed(Tag tag, String bankName, int word, int words, boolean secured)
    {
        for (int w = word; w < word + words; w++)
        {
            int index = bankName.equals("res") ? (w < 2 ? 0 : 1) : bankName.equals("tid") ? 3 : bankName.equals("usr") ? 4 : 2;
            int bits = tag.lockBits >> (8 - 2 * index) & 3;
            if (bits == 3 || (bits == 2 && !secured) || (index == 4 && (tag.permalockedBlocks >> w & 1) == 1))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads, writes, locks or block-permalocks one tag; returns the tag's error line or null
     */
    private String access(String name, Tag tag, LinkedHashMap<String, String> p, ArrayList<String> out)
    {
        long given = p.containsKey("ap") ? Long.parseLong(value(p, "ap"), 16) : 0;
        long password = Long.parseLong(HexEncoding.bytesToString(Arrays.copyOfRange(tag.reserved, 4, 8)), 16);
        if (given != 0 && given != password)
        {
            return "EA: 001";
        }
        boolean secured = given == password;
        if (name.equals(".lo") || name.equals(".bp"))
        {
            return !secured ? "EA: 002" : name.equals(".lo") ? lock(tag, value(p, "lp")) : blockPermalock(tag, p, out);
        }
        String bankName = p.containsKey("db") ? value(p, "db") : "epc";
        byte[] bank = bank(tag, bankName);
        int offset = hex(value(p, "do"), 0) * 2;
        if (name.equals(".rd"))
        {
            int length = p.containsKey("dl") && hex(value(p, "dl"), 0) > 0 ? hex(value(p, "dl"), 0) * 2 : bank.length - offset;
            if (offset + length > bank.length || length <= 0)
            {
                return "EB: 03";
            }
            if (bankName.equals("res") && !allowed(tag, bankName, offset / 2, length / 2, secured))
            {
                return "EB: 04";
            }
            out.add("RD: " + HexEncoding.bytesToString(Arrays.copyOfRange(bank, offset, offset + length)));
            return null;
        }
        byte[] data = HexEncoding.stringToBytes(p.containsKey("da") ? value(p, "da") : "");
        if (offset + data.length > bank.length)
        {
            return "EB: 03";
        }
        if (!allowed(tag, bankName, offset / 2, data.length / 2, secured))
        {
            return "EB: 04";
        }
        System.arraycopy(data, 0, bank, offset, data.length);
        if (bank == tag.epcBank && offset >= 2)
        {
            tag.updateCrc();
        }
        return null;
    }

    /**
     * Applies a Gen2 lock payload: ten mask bits then ten action bits, two per bank from the kill
     * password down to user memory. Bits of a permanently locked bank cannot change.
     */
    private static String lock(Tag tag, String payload)
    {
        int value = Integer.parseInt(payload, 16);
        int mask = value >> 10 & 0x3FF;
        int action = value & 0x3FF;
        for (int index = 0; index < 5; index++)
        {
            int bankBits = 3 << (8 - 2 * index);
            boolean permanent = (tag.lockBits & (1 << (8 - 2 * index))) != 0;
            if (permanent && ((action ^ tag.lockBits) & mask & bankBits) != 0)
            {
                return "EB: 04";
            }
        }
        tag.lockBits = (tag.lockBits & ~mask) | (action & mask);
        return null;
    }

    /**
     * Reads (-mr) or sets (-mp) the permalock bits of user memory blocks of one word: -do is the
     * first block in units of 16 blocks, -dl the number of 16-block units, -dm the mask to set
     */
    private static String blockPermalock(Tag tag, LinkedHashMap<String, String> p, ArrayList<String> out)
    {
        int first = hex(value(p, "do"), 0) * 16;
        int blocks = hex(value(p, "dl"), 1) * 16;
        if (first + blocks > tag.user.length / 2)
        {
            return "EB: 03";
        }
        if ("p".equals(value(p, "m")))
        {
            byte[] mask = HexEncoding.stringToBytes(value(p, "dm"));
            for (int i = 0; i < blocks && i / 8 < mask.length; i++)
            {
                tag.permalockedBlocks |= bitAt(mask, i) ? 1L << (first + i) : 0;
            }
            return null;
        }
        byte[] bits = new byte[blocks / 8];
        for (int i = 0; i < blocks; i++)
        {
            bits[i / 8] |= (tag.permalockedBlocks >> (first + i) & 1) << (7 - i % 8);
        }
        out.add("RD: " + HexEncoding.bytesToString(bits));
        return null;
    }
}
