/*
 * Stand-in for LeanCloud's com.avos.avoscloud.AVException (old LeanCloud Android SDK, not served
 * by any registry): only the members this app and the AVObject stand-in use.
 */
package com.avos.avoscloud;

/** A failed cloud call, with LeanCloud's numeric error code. */
public class AVException extends Exception {

    /** LeanCloud's code for a missing or invalid class name. */
    public static final int INVALID_CLASS_NAME = 103;

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
