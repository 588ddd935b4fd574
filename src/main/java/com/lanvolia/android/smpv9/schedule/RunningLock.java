/*
 * Holds a plain running flag; Schedule reads and sets it and also waits on and notifies this
 * object as a monitor.
 */
package com.lanvolia.android.smpv9.schedule;

public class RunningLock {
    private boolean running = false;

    public void setRunning(boolean r) {
        running = r;
    }

    public boolean isRunning() {
        return running;
    }
}
