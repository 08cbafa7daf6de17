/*
 * Stand-in for LeanCloud's com.avos.avoscloud.AVException (old LeanCloud Android SDK, not served
 * by any registry): the type SaveCallback reports a failed save with.
 */
package com.avos.avoscloud;

/** A failed cloud call. */
public class AVException extends Exception {
}
