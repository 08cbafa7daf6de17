/*
 * Shows a feedback form with a contact field and a content field, and hands submission to a
 * FeedbackPresenter. The presenter reads the form back through the getters and reports back
 * through the callback methods. Text-change subscriptions, made in onStart and cleared in onStop,
 * keep a character counter out of 200 and the commit button's enabled state in step with the
 * fields. A tap on commit hides the keyboard, checks the contact, and submits if the network is
 * up. After a successful commit the presenter uploads a log file, and whichever way that upload
 * ends, the form is cleared and success is shown.
 */
package com.belbeto.view.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbeto.R;
import com.belbeto.presenter.FeedbackPresenter;
import com.belbeto.tools.ConstantContainer;
import com.belbeto.tools.DialogManager;
import com.belbeto.tools.QuickSimpleIO;
import com.belbeto.tools.Utils;
import com.belbeto.view.api.IFeedbackView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class FeedbackActivity extends BaseActivity implements IFeedbackView {

    @Bind(R.id.Toolbar)
    Toolbar mToolbar;
    @Bind(R.id.FeedbackContentEdit)
    EditText mFeedbackContentEdit;
    @Bind(R.id.ContentSizeText)
    TextView mContentSizeText;
    @Bind(R.id.CommitBtn)
    Button mCommitBtn;
    @Bind(R.id.EmailEdit)
    EditText mEmailEdit;
    @Bind(R.id.activity_feedback)
    LinearLayout mRootLayout;
    private FeedbackPresenter mPresenter;
    private ProgressDialog mDialog;
    /**
     * Holds both text-change subscriptions so onStop can drop them together. clear, unlike
     * unsubscribe, leaves the composite usable for the next onStart.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Must follow setContentView so the bound views exist. The presenter is given this
        // activity as its view.
        ButterKnife.bind(this);
        mPresenter = new FeedbackPresenter(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindEvent();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSubscriptions.clear(); // onStart subscribes again
    }

    private void bindEvent() {
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.this.finish();
            }
        });
        // textChanges emits the current text as soon as it is subscribed, so the button state is
        // set when the screen starts, not only after typing.
        mSubscriptions.add(RxTextView.textChanges(mEmailEdit)
                .subscribe(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence charSequence) {
                        handleTextChanges();
                    }
                }));
        mSubscriptions.add(RxTextView.textChanges(mFeedbackContentEdit)
                .subscribe(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence charSequence) {
                        // Counter example: 37 characters shows "37/200". The colour turns red only
                        // at exactly 200, and any other length uses the hint colour.
                        mContentSizeText.setText(charSequence.length() + "/200");
                        if (charSequence.length() == 200) {
                            mContentSizeText.
                                    setTextColor(getResources().getColor(R.color.google_red));
                        } else {
                            mContentSizeText.
                                    setTextColor(getResources().getColor(R.color.hintAndLine));
                        }
                        // Also run on content changes, because the button needs both fields to be
                        // non-empty.
                        handleTextChanges();
                    }
                }));
    }

    /**
     * Commit is enabled only when both fields are non-empty. The contact is not trimmed here, so a
     * contact of only spaces enables the button but later fails isContactValid.
     */
    private void handleTextChanges() {
        if (mEmailEdit.getText().toString().equals("") ||
                mFeedbackContentEdit.getText().toString().equals("")) {
            mCommitBtn.setTextColor(Color.parseColor(ConstantContainer.BUTTON_DISABLE_COLOR));
            mCommitBtn.setEnabled(false);
        } else {
            mCommitBtn.setTextColor(Color.parseColor(ConstantContainer.BUTTON_ENABLE_COLOR));
            mCommitBtn.setEnabled(true);
        }
    }

    @OnClick(R.id.CommitBtn)
    public void onClick() {
        //获取到InputMethodManager，并进行隐藏
        InputMethodManager im = (InputMethodManager) mEmailEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard, using the contact field's window token, before any snackbar or toast
        // appears.
        if (im.isActive()) {
            im.hideSoftInputFromWindow(mEmailEdit.getApplicationWindowToken(), 0);
        }
        if (isContactValid()) {
            if(Utils.isNetworkAvailable(this)) {
                mPresenter.commitFeedback();
            } else {
                // The retry action submits straight away with whatever the fields hold at that
                // moment.
                Snackbar
                        .make(mRootLayout, R.string.net_not_available, Snackbar.LENGTH_LONG)
                        .setAction(R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPresenter.commitFeedback();
                            }
                        })
                        .show();
            }

        } else {
            Toast.makeText(this, "你输入的联系方式不对,请检查后重试", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isContactValid() {
        // String.matches needs the whole string to match. The digit pattern takes 5 to 15 digits
        // with no leading zero: "12345" passes, while "1234" (too short) and "01234" (leading
        // zero) fail. Because the contact is already trimmed, the email pattern's optional outer
        // whitespace has nothing to match.
        String emailRegex = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
        String qqRegex = "[1-9][0-9]{4,14}";
        String contact = getContact();

        return contact.matches(qqRegex) || contact.matches(emailRegex);
    }

    @Override
    public void showProgress() {
        // The dialog is kept so that hideProgress can dismiss it, which means showProgress must
        // have run first.
        mDialog = new DialogManager(this).showCircleProgressDialog("提交中,请稍后");
    }

    @Override
    public void hideProgress() {
        mDialog.dismiss();
    }

    @Override
    public String getContent() {
        return mFeedbackContentEdit.getText().toString();
    }

    @Override
    public String getContact() {
        // Trimmed here, so both validation and submission see the contact without outer spaces.
        return mEmailEdit.getText().toString().trim();
    }

    @Override
    public String getToken() {
        // Read from QuickSimpleIO under the key "token". The form itself does not supply it.
        return QuickSimpleIO.getInstance().getString("token");
    }

    @Override
    public void commitSuccess() {
        // A committed feedback is followed by a log upload. The form is cleared only by the two
        // upload callbacks.
        mPresenter.postLogFile();
    }

    @Override
    public void commitFailed(int msgResId) {
        Snackbar
                .make(mRootLayout, R.string.commitFailed, Snackbar.LENGTH_LONG)
                .setAction(R.string.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This retry resubmits only while the network is available. Otherwise the
                        // tap does nothing.
                        if (Utils.isNetworkAvailable(FeedbackActivity.this)) {
                            mPresenter.commitFeedback();
                        }
                    }
                })
                .show();
    }

    @Override
    public void postLogFileSuccess() {
        Log.d("FeedbackActivity", "上传成功");
        // Path of the uploaded log: <external storage>/belbeto/belbeto_log.txt. It is deleted only
        // after a successful upload.
        File file = new File(Environment.getExternalStorageDirectory()
                + File.separator + "belbeto"
                + File.separator + "belbeto_log.txt");
        if (file.exists()) {
            //删除日志文件
            file.delete();
        }
        Snackbar
                .make(mRootLayout, R.string.commitSuccess, Snackbar.LENGTH_SHORT)
                .show();
        // Clearing the fields fires the text-change subscriptions, which disable the commit button
        // again.
        mEmailEdit.setText("");
        mFeedbackContentEdit.setText("");
    }

    @Override
    public void postLogFileFailed(int msgResId) {
        // The feedback itself was already committed, so success is still shown and the form
        // cleared. Only the log file stays on disk in this case.
        Log.d("FeedbackActivity", "上传日志失败");
        Snackbar
                .make(mRootLayout, R.string.commitSuccess, Snackbar.LENGTH_SHORT)
                .show();
        mEmailEdit.setText("");
        mFeedbackContentEdit.setText("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call so the analytics agent sees each period the screen is in
        // front.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
