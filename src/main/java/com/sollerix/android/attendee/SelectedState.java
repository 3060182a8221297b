package com.sollerix.android.attendee;

/**
 * Process-wide holder for one int. It is created on the first getInstance call and starts at 0.
 */
public class SelectedState {
    private int value = 0;
    private static SelectedState instance = null;

    private SelectedState() {

    }

    public static SelectedState getInstance() {
        if (instance == null) {
            synchronized (SelectedState.class) {
                if (instance == null) {
                    instance = new SelectedState();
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
