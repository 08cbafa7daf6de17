/*
 * Stand-in for LeanCloud's com.avos.avoscloud.SaveCallback (old LeanCloud Android SDK, not served
 * by any registry): only the member this app implements (done).
 */
package com.avos.avoscloud;

/** Told the outcome of AVObject.saveInBackground, on the main thread. */
public abstract class SaveCallback {

    /** @param e null when the object was saved, otherwise why it was not */
    public abstract void done(AVException e);
}
