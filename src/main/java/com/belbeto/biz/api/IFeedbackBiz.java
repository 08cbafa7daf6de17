/*
 * Declares sending a feedback message with a contact method and uploading the log file, both
 * taking token, stamp and encyStr and reporting an Integer.
 */
package com.belbeto.biz.api;

import rx.Subscriber;

public interface IFeedbackBiz {
    void commitFeedback(Subscriber<Integer> subscriber, String token, String stamp,
                        String encyStr, String contactMethod, String content);

    void postLogFile(Subscriber<Integer> subscriber, String token, String stamp, String encyStr);
}
