/*
 * Keeps the list of Reader objects and announces additions, removals and updates through three
 * separate observables. add notifies after the reader is appended, remove notifies before it is
 * taken out, and updated notifies only for readers still in the list. setList replaces the list
 * silently, and list() hands out the live list rather than a copy.
 */
package com.uk.tsl.rfid.asciiprotocol.device;

import com.uk.tsl.utils.Observable;

import java.util.ArrayList;

public class ObservableReaderList
{
	// ///////////////////////////////////////////////////////////////////////////
	// region Fields
	private ArrayList<Reader> readers = new ArrayList<Reader>();

	private Observable<Reader> readerAddedObservable = new Observable<Reader>();
	private Observable<Reader> readerRemovedObservable = new Observable<Reader>();
	private Observable<Reader> readerUpdatedObservable = new Observable<Reader>();

	// endregion
	
  	public void clearList(boolean notifyOnRemove)
  	{
  		// The new empty list is installed before any removal event, so an observer that calls
  		// list() from its callback already sees the cleared state.
  		ArrayList<Reader> oldList = readers;
  		readers = new ArrayList<Reader>();
  		
  		if(notifyOnRemove)
  		{
			for (Reader oldDevice : oldList)
			{
				readerRemovedObservable.setChanged();
				readerRemovedObservable.notifyObservers(oldDevice);
			}
  		}
  	}

	public void add( Reader reader)
	{
		readers.add(reader);
		
			readerAddedObservable.setChanged();
			readerAddedObservable.notifyObservers(reader);
	}
	
	public ArrayList<Reader> list()
	{
		return readers;
	}
	
	public Observable<Reader> readerAddedEvent()
	{
		return readerAddedObservable;
	}

	public Observable<Reader> readerRemovedEvent()
	{
		return readerRemovedObservable;
	}

	public Observable<Reader> readerUpdatedEvent()
	{
		return readerUpdatedObservable;
	}

	public void remove(Reader reader)
	{
			// Observers hear of the removal while the reader is still in the list; the reader is
			// not checked for membership first.
			readerRemovedObservable.setChanged();
			readerRemovedObservable.notifyObservers(reader);
		
		readers.remove(reader);
	}
	
	public void setList( ArrayList<Reader> newList)
	{
		// The given list is used directly, not copied, and no added or removed events are raised
		// for the change.
		this.readers = newList;
	}
	
	public void updated(Reader reader)
	{
		// Only send an event if the device is in the list
		if(readers.contains(reader))
		{
			readerUpdatedObservable.setChanged();
			readerUpdatedObservable.notifyObservers(reader);
		}
	}	

}
