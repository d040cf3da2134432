/*
 * Declares an MMI code request that reports its State and message, can be cancelled, and says
 * whether it is a USSD request.
 */
package com.android.internal.telephony;

public interface MmiCode {
    /**
     * Resulting state of Mmi codes.
     */
    enum State {
        PENDING,
        CANCELLED,
        COMPLETE,
        FAILED
    }

    State getState();


    CharSequence getMessage();

    void cancel();

    boolean isCancelable();

    boolean isUssdRequest();
}
