/*
 * Sends user feedback or a log-file upload request to the feedback business layer and maps the
 * integer code it emits back onto view callbacks. Each public method reads the token, and for
 * feedback the contact and content text, from the view at the moment of the call, so the view must
 * hold them first. Both requests also carry a millisecond timestamp and the token joined with it.
 * Replies arrive through an RxJava Subscriber: request errors report the generic exception
 * message, and onNext switches on the returned code.
 */
package com.belbeto.presenter;

import com.belbeto.R;
import com.belbeto.biz.api.IFeedbackBiz;
import com.belbeto.biz.impl.FeedbackBiz;
import com.belbeto.view.api.IFeedbackView;

import rx.Subscriber;

public class FeedbackPresenter {
    private IFeedbackView mFeedbackView;
    private IFeedbackBiz mFeedbackBiz;

    public FeedbackPresenter(IFeedbackView view) {
        this.mFeedbackView = view;
        this.mFeedbackBiz = new FeedbackBiz();
    }

    /**
     * 意见反馈
     */
    public void commitFeedback() {
        mFeedbackView.showProgress();
        String token = mFeedbackView.getToken();
        String contact = mFeedbackView.getContact();
        String content = mFeedbackView.getContent();
        // The timestamp is taken once per call, so the same value is sent on its own and inside
        // encyStr.
        String stamp = String.valueOf(System.currentTimeMillis());
        // Plain string concatenation: token "abc" and stamp "123" give "abc123".
        String encyStr = token + stamp;
        mFeedbackBiz.commitFeedback(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mFeedbackView.commitFailed(R.string.exception);
                mFeedbackView.hideProgress();
            }

            @Override
            public void onNext(Integer resp) {
                // resp is unboxed for the switch, so a null code would throw NullPointerException;
                // -1, 0 and 2 each reach one view callback, and any other code reaches none.
                switch (resp) {
                    case -1:
                        mFeedbackView.commitFailed(R.string.exception);
                        break;
                    case 0:
                        mFeedbackView.commitFailed(R.string.not_login);
                        break;
                    case 2:
                        mFeedbackView.commitSuccess();
                        break;
                }
            }
        }, token, stamp, encyStr, contact, content);
    }

    public void postLogFile() {
        String token = mFeedbackView.getToken();
        String stamp = String.valueOf(System.currentTimeMillis());
        String encyStr = token + stamp;
        // The log upload sends only the token, the timestamp and their concatenation, with no form
        // text.
        mFeedbackBiz.postLogFile(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
                // Progress is hidden on completion and on error, though this method itself never
                // calls showProgress.
                mFeedbackView.hideProgress();

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mFeedbackView.hideProgress();
                mFeedbackView.postLogFileFailed(R.string.exception);
            }

            @Override
            public void onNext(Integer resp) {
                switch (resp) {
                    case -1:
                        mFeedbackView.postLogFileFailed(R.string.exception);
                        break;
                    case 0:
                        mFeedbackView.postLogFileFailed(R.string.not_login);
                        break;
                    case 2:
                        mFeedbackView.postLogFileSuccess();
                        break;
                    // Only the log upload handles -2, shown with the post_file_isNull message.
                    case -2:
                        mFeedbackView.postLogFileFailed(R.string.post_file_isNull);
                        break;
                }
            }
        }, token, stamp, encyStr);
    }
}
