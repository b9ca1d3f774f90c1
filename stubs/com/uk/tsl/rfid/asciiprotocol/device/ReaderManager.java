package com.uk.tsl.rfid.asciiprotocol.device;

import android.content.Context;

import java.util.ArrayList;
import java.util.Observer;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): finds the readers that are
 * plugged in and keeps them in an ObservableReaderList. Here the plugged-in readers are the
 * StandInReaderTransport devices that a test or the launcher attached; each one becomes a Reader
 * (kept for later updates), and a change of its connection is reported as a reader update.
 */
public class ReaderManager
{
    private static ReaderManager instance;

    private final ObservableReaderList readerList = new ObservableReaderList();
    private final ArrayList<Reader> knownReaders = new ArrayList<>();
    private boolean paused = false;

    /**
     * Creates the shared instance; later calls keep the first one. No system service is scanned,
     * so the context is not needed.
     */
    public static void create(Context context)
    {
        if (instance == null)
        {
            instance = new ReaderManager();
        }
    }

    public static ReaderManager sharedInstance()
    {
        return instance;
    }

    public ObservableReaderList getReaderList()
    {
        return readerList;
    }

    /**
     * Fills the list from the attached devices
     */
    public void initialiseList()
    {
        updateList();
    }

    /**
     * Adds a reader for each attached device that is not listed and drops the readers whose device
     * has gone. Nothing is scanned while paused.
     */
    public synchronized void updateList()
    {
        if (paused)
        {
            return;
        }
        ArrayList<IAsciiTransport> attached = StandInReaderTransport.attachedTransports();
        for (IAsciiTransport transport : attached)
        {
            Reader reader = knownReaderFor(transport);
            if (reader == null)
            {
                reader = new Reader();
                final Reader changedReader = reader;
                // Added before the reader's own observer, so it runs after the reader has taken
                // the new state
                transport.connectionStatus().addObserver((Observer) (observable, state) -> readerList.updated(changedReader));
                reader.addTransport(transport);
                knownReaders.add(reader);
            }
            if (!readerList.list().contains(reader))
            {
                readerList.add(reader);
            }
        }
        for (Reader reader : new ArrayList<>(readerList.list()))
        {
            boolean present = false;
            for (IAsciiTransport transport : attached)
            {
                present |= reader.isRegisteredTransport(transport);
            }
            if (!present)
            {
                readerList.remove(reader);
            }
        }
    }

    private Reader knownReaderFor(IAsciiTransport transport)
    {
        for (Reader reader : knownReaders)
        {
            if (reader.isRegisteredTransport(transport))
            {
                return reader;
            }
        }
        return null;
    }

    /**
     * This manager opens no permission dialog or other activity, so it never causes a pause
     */
    public boolean didCauseOnPause()
    {
        return false;
    }

    public void onPause()
    {
        paused = true;
    }

    public void onResume()
    {
        paused = false;
    }
}
