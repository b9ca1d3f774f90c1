/*
 * Measures wall-clock time in milliseconds against a timeout. start records the begin time and
 * clears the stop time, isExpired compares the current time with that start plus the timeout, and
 * stop records the end so getTotalTime can return the difference.
 */
package com.peltanex.xmodem;

class Timer {
    private long startTime = 0;
    private long stopTime  = 0;
    private long timeout   = 0;
    
    public Timer(long timeout) {
        this.timeout = timeout;
    }
    
    
    public Timer start() {
        this.startTime = System.currentTimeMillis();
        this.stopTime = 0;
        
        return this;
    }
    
    public void stop() {
        this.stopTime = System.currentTimeMillis();
    }
    
    
    /**
     * Call start first: an unstarted timer counts from zero and reports expired at once.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > startTime + timeout;
    }
    
    public long getStartTime() {
        return startTime;
    }
    
    public long getStopTime() {
        return stopTime;
    }
    
    public long getTotalTime() {
        return (stopTime - startTime);
    }
    
    public long getTimeout() {
        return timeout;
    }
    
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
    
    
    public boolean isWorking() {
        return (this.stopTime != 0);
    }

}
