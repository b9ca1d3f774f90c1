/*
 * All work happens on the calling thread: perform, Perform and pressTrigger call the listeners
 * before they return, and nothing runs in the background, so an inventory is one finished round,
 * unlike the SDK, where perform starts an operation that keeps reading until Inventory.stop.
 */
package com.zebra.rfid.api3;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

/**
 * Stand-in for the Zebra RFID API3 SDK's reader (not served by any registry); no hardware. It
 * holds the tags in its field (StandInTag, added by a test or a launcher), the trigger and its
 * settings, and computes each answer from them: an inventory reads the tags that the
 * pre-filters and the singulation control let answer, buffers them (up to the tag storage
 * setting) and raises a read event; a locate reports the tag's relative distance; pressing the
 * trigger raises a handheld status event; tag access is done by TagAccess. Every call but
 * connect needs a connection.
 */
public class RFIDReader {

    public static final RFIDLogger LOGGER = RFIDLogger.getLogger("RFIDAPI3");

    private final String m_sHostName;
    private final List<StandInTag> m_tags = new CopyOnWriteArrayList<StandInTag>();
    private final LinkedList<TagData> m_readTags = new LinkedList<TagData>();
    private final List<String> m_log = new ArrayList<String>();
    private boolean m_bAvailable = true;
    private boolean m_bConnected;
    private boolean m_bReaderLog;

    public final ReaderConfig Config = new ReaderConfig();
    public final ReaderActions Actions = new ReaderActions();
    public final ReaderEvents Events = new ReaderEvents();
    public final Capabilities ReaderCapabilities = new Capabilities();

    public RFIDReader(String hostName) {
        m_sHostName = hostName;
    }

    //// stand-in device state ////

    public void addTag(StandInTag tag) {
        m_tags.add(tag);
    }

    /** The user presses or releases the handheld trigger. */
    public void pressTrigger(boolean bPressed) {
        if (m_bConnected && Events.m_bHandheldEvent)
            Events.status(new RfidStatusEvents(STATUS_EVENT_TYPE.HANDHELD_TRIGGER_EVENT,
                    bPressed ? HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_PRESSED : HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_RELEASED));
    }

    /** The reader goes out of reach (false) or comes back (true). */
    void setAvailable(boolean bAvailable) {
        m_bAvailable = bAvailable;
        if (!bAvailable && m_bConnected) {
            m_bConnected = false;
            if (Events.m_bReaderDisconnectEvent)
                Events.status(new RfidStatusEvents(STATUS_EVENT_TYPE.DISCONNECTION_EVENT, null));
        }
    }

    //// connection ////

    public String getHostName() {
        return m_sHostName;
    }

    public boolean isConnected() {
        return m_bConnected;
    }

    public void connect() throws InvalidUsageException, OperationFailureException {
        if (!m_bAvailable)
            throw new OperationFailureException("reader " + m_sHostName + " not reachable");
        m_bConnected = true;
        log("connected");
    }

    public void reconnect() throws InvalidUsageException, OperationFailureException {
        m_bConnected = false;
        connect();
    }

    public void disconnect() throws InvalidUsageException, OperationFailureException {
        checkConnected();
        m_bConnected = false;
        log("disconnected");
    }

    void checkConnected() throws InvalidUsageException {
        if (!m_bConnected)
            throw new InvalidUsageException("reader " + m_sHostName + " not connected");
    }

    synchronized void log(String line) {
        if (m_bReaderLog)
            m_log.add(line);
    }

    /**
     * The tags that answer: all of them unless state-aware singulation is on; then those whose
     * inventoried state, after the pre-filters, is read.
     */
    List<StandInTag> tagsInField() {
        Antennas.SingulationControl singulation = Config.Antennas.singulation();
        INVENTORY_STATE read = singulation.Action.m_eInventoryState;
        List<StandInTag> tags = new ArrayList<StandInTag>();
        for (StandInTag tag : m_tags) {
            if (!singulation.Action.m_bStateAware || read == INVENTORY_STATE.INVENTORY_STATE_AB_FLIP
                    || Actions.PreFilters.stateOf(tag, singulation.m_eSession) == read)
                tags.add(tag);
        }
        return tags;
    }

    /** Buffers read tags and tells the listeners. */
    void report(List<TagData> tags) {
        if (tags.isEmpty())
            return;
        synchronized (m_readTags) {
            for (TagData tag : tags) {
                // Tags past the storage limit are dropped without notice; with the default 4096,
                // the 4097th unread tag is lost until getReadTags takes some.
                if (m_readTags.size() < Config.m_tagStorage.m_nMaxTagCount)
                    m_readTags.add(tag);
            }
        }
        if (Events.m_bTagReadEvent)
            Events.read(new RfidReadEvents(tags.get(0)));
    }

    //// members ////

    public class ReaderConfig {
        public final Antennas Antennas = new Antennas();
        private DYNAMIC_POWER_OPTIMIZATION m_eDPO = DYNAMIC_POWER_OPTIMIZATION.ENABLE;
        private BEEPER_VOLUME m_eBeeperVolume = BEEPER_VOLUME.MEDIUM_BEEP;
        TriggerInfo.StartTriggerSettings m_startTrigger = new TriggerInfo.StartTriggerSettings();
        TriggerInfo.StopTriggerSettings m_stopTrigger = new TriggerInfo.StopTriggerSettings();
        TagStorageSettings m_tagStorage = new TagStorageSettings(4096, 64, 64);

        public void setDPOState(DYNAMIC_POWER_OPTIMIZATION state) throws InvalidUsageException, OperationFailureException {
            checkConnected();
            m_eDPO = state;
        }

        public BEEPER_VOLUME getBeeperVolume() throws InvalidUsageException, OperationFailureException {
            checkConnected();
            return m_eBeeperVolume;
        }

        public void setBeeperVolume(BEEPER_VOLUME volume) throws InvalidUsageException, OperationFailureException {
            checkConnected();
            m_eBeeperVolume = volume;
        }

        public void setStartTrigger(TriggerInfo.StartTriggerSettings trigger) throws InvalidUsageException, OperationFailureException {
            checkConnected();
            m_startTrigger = trigger;
        }

        public void setStopTrigger(TriggerInfo.StopTriggerSettings trigger) throws InvalidUsageException, OperationFailureException {
            checkConnected();
            m_stopTrigger = trigger;
        }

        public TagStorageSettings getTagStorageSettings() throws InvalidUsageException, OperationFailureException {
            checkConnected();
            return m_tagStorage;
        }

        public void setTagStorageSettings(TagStorageSettings settings) throws InvalidUsageException, OperationFailureException {
            checkConnected();
            m_tagStorage = settings;
        }

        /** Turns the log of the reader named readerid on or off. */
        public void setreaderlog(String readerid, boolean bOn) throws InvalidUsageException, OperationFailureException {
            checkReader(readerid);
            synchronized (RFIDReader.this) {
                m_bReaderLog = bOn;
            }
        }

        /** Writes the reader's log to LOGGER; unless saveLog, the log is then emptied. */
        public void getreaderlog(String readerid, boolean saveLog) throws InvalidUsageException, OperationFailureException {
            checkReader(readerid);
            synchronized (RFIDReader.this) {
                if (!m_bReaderLog)
                    throw new OperationFailureException("reader log is off");
                for (String line : m_log)
                    LOGGER.log(Level.INFO, m_sHostName + ": " + line);
                if (!saveLog)
                    m_log.clear();
            }
        }

        private void checkReader(String readerid) throws InvalidUsageException {
            checkConnected();
            if (!m_sHostName.equals(readerid))
                throw new InvalidUsageException("unknown reader " + readerid);
        }
    }

    public class ReaderActions {
        public final PreFilters PreFilters = new PreFilters();
        public final TagAccess TagAccess = new TagAccess(RFIDReader.this);
        public final InventoryActions Inventory = new InventoryActions();
        public final LocationingActions TagLocationing = new LocationingActions();

        /** Takes up to count buffered tags, or null when none are waiting. */
        public TagData[] getReadTags(int count) {
            synchronized (m_readTags) {
                if (m_readTags.isEmpty())
                    return null;
                TagData[] tags = new TagData[Math.min(count, m_readTags.size())];
                for (int i = 0; i < tags.length; i++)
                    tags[i] = m_readTags.removeFirst();
                return tags;
            }
        }

        public void purgeTags() throws InvalidUsageException, OperationFailureException {
            synchronized (m_readTags) {
                m_readTags.clear();
            }
        }
    }

    public class InventoryActions {
        /** One inventory round; the filter, trigger and antenna arguments are not used. */
        public void perform(Object postFilter, Object triggerInfo, Object antennaInfo) throws InvalidUsageException, OperationFailureException {
            checkConnected();
            List<TagData> read = new ArrayList<TagData>();
            TriggerInfo.StopTriggerSettings stop = Config.m_stopTrigger;
            for (StandInTag tag : tagsInField()) {
                if (stop.m_eType == STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_TAG_OBSERVATION_WITH_TIMEOUT && read.size() >= stop.TagObservation.m_nN)
                    break;
                read.add(new TagData(tag.getTagID()));
            }
            log("inventory: " + read.size() + " tags");
            report(read);
        }

        /**
         * Stops nothing, since perform has already finished its one round; in the SDK this call
         * ends a running inventory.
         */
        public void stop() throws InvalidUsageException, OperationFailureException {
            checkConnected();
        }
    }

    public class LocationingActions {
        /** Locates the tag whose ID is epc and reports its relative distance. */
        public void Perform(String epc, Object maskInfo, Object antennaInfo) throws InvalidUsageException, OperationFailureException {
            checkConnected();
            List<TagData> found = new ArrayList<TagData>();
            // Each call reports the tag's distance once, whereas the SDK keeps reporting until
            // TagLocationing.Stop.
            for (StandInTag tag : m_tags) {
                if (tag.getTagID().equalsIgnoreCase(epc)) {
                    TagData data = new TagData(tag.getTagID());
                    data.setRelativeDistance(tag.getRelativeDistance());
                    found.add(data);
                }
            }
            report(found);
        }

        public void Stop() throws InvalidUsageException, OperationFailureException {
            checkConnected();
        }
    }

    public class ReaderEvents {
        private final List<RfidEventsListener> m_listeners = new CopyOnWriteArrayList<RfidEventsListener>();
        boolean m_bTagReadEvent, m_bReaderDisconnectEvent, m_bHandheldEvent;
        /**
         * Only the tag read, disconnection and handheld flags are ever read here, so inventory
         * start and stop, battery and batch mode events never reach a listener, whatever is set.
         */
        boolean m_bInventoryStartEvent, m_bInventoryStopEvent, m_bBatteryEvent, m_bBatchModeEvent;

        public void addEventsListener(RfidEventsListener listener) throws InvalidUsageException, OperationFailureException {
            m_listeners.add(listener);
        }

        public void removeEventsListener(RfidEventsListener listener) throws InvalidUsageException, OperationFailureException {
            m_listeners.remove(listener);
        }

        public void setTagReadEvent(boolean b) {
            m_bTagReadEvent = b;
        }

        public void setReaderDisconnectEvent(boolean b) {
            m_bReaderDisconnectEvent = b;
        }

        public void setHandheldEvent(boolean b) {
            m_bHandheldEvent = b;
        }

        public void setInventoryStartEvent(boolean b) {
            m_bInventoryStartEvent = b;
        }

        public void setInventoryStopEvent(boolean b) {
            m_bInventoryStopEvent = b;
        }

        public void setBatteryEvent(boolean b) {
            m_bBatteryEvent = b;
        }

        public void setBatchModeEvent(boolean b) {
            m_bBatchModeEvent = b;
        }

        void read(RfidReadEvents event) {
            for (RfidEventsListener listener : m_listeners)
                listener.eventReadNotify(event);
        }

        void status(RfidStatusEvents event) {
            for (RfidEventsListener listener : m_listeners)
                listener.eventStatusNotify(event);
        }
    }

    public class Capabilities {
        /** Transmit power levels in tenths of dBm, 0 to 30 dBm. */
        public int[] getTransmitPowerLevelValues() {
            // A fixed table of 31 levels, 0, 10 and so on up to 300, instead of the levels the
            // connected reader reports; it also answers without a connection.
            int[] levels = new int[31];
            for (int i = 0; i < levels.length; i++)
                levels[i] = i * 10;
            return levels;
        }
    }
}
