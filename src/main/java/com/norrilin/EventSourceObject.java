package com.norrilin;

import java.util.HashSet;
import java.util.Set;

public class EventSourceObject 
{
    /**
     * Listeners are kept in HashSets, so adding the same listener twice registers it once, and
     * notify order is not fixed.
     */
    private Set<DataEventListener> listener=new HashSet<DataEventListener>();
    private Set<StatusEventListener> slistener=new HashSet<StatusEventListener>();
    private String name="defaultname";
	
    /***
     * Adds the data callback event
     * @param l  DataEventListener
     */
	public void addDataEventListener(DataEventListener l)
	{
        listener.add(l);
	}
	/**
	 * call data callback object to do something
	 * @param event  DataEvent
	 */
    public void notifies(DataEvent event)
   {
		

        // Listeners run one after another on the caller's thread; if one throws, the rest are
        // skipped.
        for(DataEventListener readerListener : listener)
        {
            readerListener.fireCusEvent(event);
        }
    }
    
    /**
     * add ReaderStatus callback object
     * @param l StatusEventListener
     */
    public void addStatusEventListener(StatusEventListener l)
   	{
           slistener.add(l);
   	}
        
    /**
     * Call StatusEventListener object method
     * @param event DataEvent
     */
    public void notifies_status(DataEvent event)
    {
		
        for(StatusEventListener readerListener : slistener)
        {
            // Status listeners receive only the event source, not the event.
            readerListener.StatusCatch(event.getSource());
        }
    }
    
}
