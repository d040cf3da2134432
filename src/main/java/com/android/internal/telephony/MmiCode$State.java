package com.android.internal.telephony;

/**
 * Resulting state of Mmi codes.
 */
public enum MmiCode$State {
    /**
     * Request sent, no final answer yet.
     */
    PENDING,
    CANCELLED,
    COMPLETE,
    FAILED
}
