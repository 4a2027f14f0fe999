/*
 * Stand-in for the cloud speech SDK's error.
 */
package com.iflytek.cloud;

public class SpeechError {
    private final int mCode;
    private final String mDescription;

    public SpeechError(int code, String description) {
        mCode = code;
        mDescription = description;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? mDescription + " (error code " + mCode + ")" : mDescription;
    }
}
