package com.belbeto;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.belbeto.view.fragment.GetCaptchaFragment;
import com.belbeto.view.fragment.SetPasswordFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStandIn;

/** The user's part on the shared account pages (captcha, new password) for the account tests. */
final class AccountPages {
    private AccountPages() {
    }

    static <T extends Fragment> T page(FragmentActivity activity, Class<T> cls) {
        Phone.idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " shown");
    }

    static EditText edit(Fragment page, int id) {
        return (EditText) page.getView().findViewById(id);
    }

    static void click(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
    }

    static void toastShows(int resId) {
        String text = RuntimeEnvironment.getApplication().getString(resId);
        Phone.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types the phone, waits for the server's phone check to enable the button, asks for a code. */
    static String requestCaptcha(BackendStandIn backend, GetCaptchaFragment page, String phone) {
        edit(page, R.id.PhoneEdit).setText(phone);
        Phone.waitFor(() -> page.getView().findViewById(R.id.GetCaptchaBtn).isEnabled());
        click(page, R.id.GetCaptchaBtn);
        toastShows(R.string.captcha_send_success);
        return backend.lastCaptcha(phone);
    }

    static void enterCaptcha(GetCaptchaFragment page, String code) {
        edit(page, R.id.CaptchaEdit).setText(code);
        click(page, R.id.NextBtn);
    }

    /** Types the password (leaving its field runs the format check), then the confirmation; taps the button. */
    static void setPassword(SetPasswordFragment page, String password, String confirm) {
        EditText first = edit(page, R.id.PasswordEdit);
        EditText second = edit(page, R.id.ConfirmPasswordEdit);
        first.requestFocus();
        first.setText(password);
        second.requestFocus();
        second.setText(confirm);
        click(page, R.id.RegisterBtn);
    }
}
