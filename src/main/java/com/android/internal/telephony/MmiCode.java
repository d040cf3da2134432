package com.android.internal.telephony;

/**
 * Results of a dial-string or USSD request; implementations report progress through getState and
 * getMessage.
 */
public interface MmiCode {
    MmiCode$State getState();


    CharSequence getMessage();

    void cancel();

    boolean isCancelable();

    boolean isUssdRequest();
}
