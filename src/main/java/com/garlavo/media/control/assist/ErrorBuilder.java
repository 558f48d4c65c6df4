package com.garlavo.media.control.assist;

/**
 * Carries the text of one error to where it is reported.
 */
public class ErrorBuilder {

    private String mMessage;

    public void set(String message) {
        mMessage = message;
    }

    public CharSequence getMessage() {
        return mMessage;
    }
}
