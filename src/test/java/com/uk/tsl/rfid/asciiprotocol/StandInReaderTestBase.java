package com.uk.tsl.rfid.asciiprotocol;

import com.uk.tsl.rfid.asciiprotocol.device.Reader;
import com.uk.tsl.rfid.asciiprotocol.device.ReaderManager;
import com.uk.tsl.rfid.asciiprotocol.device.StandInReaderTransport;
import com.uk.tsl.rfid.asciiprotocol.responders.LoggerResponder;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plugs in a stand-in reader with three tags, finds it through ReaderManager and connects an
 * AsciiCommander to it the way the app does (logger and synchronous responders in the chain).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInReaderTestBase
{
    /**
     * EPCS and RSSIS are parallel arrays: tag i has EPCS[i] and RSSIS[i].
     */
    protected static final String[] EPCS = {"300833B2DDD9014000000001", "300833B2DDD9014000000002", "E20034120000000000000003"};
    protected static final int[] RSSIS = {-60, -49, -41};

    protected StandInReaderTransport transport;
    protected Reader reader;
    protected AsciiCommander commander;

    @Before
    public void connectStandInReader()
    {
        // The nanoTime suffix keeps each test's transport identifier distinct from earlier ones.
        transport = new StandInReaderTransport("usb-" + System.nanoTime(), "1016789");
        for (int i = 0; i < EPCS.length; i++)
        {
            // String.format("%064d", 0) is 64 '0' characters; the second argument ends in the
            // tag's index.
            transport.addTag(EPCS[i], "E28011602000000000000A0" + i, String.format("%064d", 0), RSSIS[i]);
        }
        transport.attach();
        ReaderManager.create(RuntimeEnvironment.getApplication());
        ReaderManager.sharedInstance().updateList();
        for (Reader listed : ReaderManager.sharedInstance().getReaderList().list())
        {
            // Keeps the last listed reader whose display name matches; with no match reader stays
            // null and connect below throws NullPointerException.
            reader = listed.getDisplayName().equals(transport.getDisplayName()) ? listed : reader;
        }
        commander = new AsciiCommander(RuntimeEnvironment.getApplication());
        commander.addResponder(new LoggerResponder());
        commander.addSynchronousResponder();
        commander.setReader(reader);
        reader.connect();
    }

    @After
    public void detachStandInReader()
    {
        transport.detach();
        ReaderManager.sharedInstance().updateList();
    }
}
