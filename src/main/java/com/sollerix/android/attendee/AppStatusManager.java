/*
 * A lazily created singleton that carries a single int for the whole process; every caller of
 * getInstance reads the value the last setValue stored.
 */
package com.sollerix.android.attendee;

/**
 * Process-wide holder for one int. It is created on the first getInstance call and starts at 0.
 */
public class AppStatusManager {
    private int value = 0;
    private static AppStatusManager instance = null;

    private AppStatusManager() {

    }

    public static AppStatusManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops a thread
        // that waited on the lock from building a second one.
        if (instance == null) {
            synchronized (AppStatusManager.class) {
                if (instance == null) {
                    instance = new AppStatusManager();
                }
            }
        }
        return instance;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
