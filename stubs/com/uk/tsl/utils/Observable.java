package com.uk.tsl.utils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the TSL SDK's typed observable (vendor SDK not on any registry): observers are told
 * of a value once setChanged() has marked a change, in the order they were added.
 */
public class Observable<T>
{
    /**
     * Receives the values an Observable emits
     */
    public interface Observer<T>
    {
        void update(Observable<? extends T> observable, T value);
    }

    private final CopyOnWriteArrayList<Observer<T>> observers = new CopyOnWriteArrayList<>();
    private boolean changed = false;

    public void addObserver(Observer<T> observer)
    {
        observers.addIfAbsent(observer);
    }

    public void removeObserver(Observer<T> observer)
    {
        observers.remove(observer);
    }

    public synchronized void setChanged()
    {
        changed = true;
    }

    public void notifyObservers(T value)
    {
        synchronized (this)
        {
            if (!changed)
            {
                return;
            }
            changed = false;
        }
        for (Observer<T> observer : observers)
        {
            observer.update(this, value);
        }
    }
}
