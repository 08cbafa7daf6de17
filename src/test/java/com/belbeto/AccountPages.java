package com.belbeto;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.belbeto.view.fragment.GetCaptchaFragment;
import com.belbeto.view.fragment.SetPasswordFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStandIn;

import static org.junit.Assert.assertFalse;

/** The user's part on the shared account pages (captcha, new password) for the account tests. */
final class AccountPages {
    private AccountPages() {
    }

    static <T extends Fragment> T page(FragmentActivity activity, Class<T> cls) {
        // Idled first so pending fragment transactions are applied; the first fragment of the
        // class wins.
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

    /** A user can only tap an enabled button (performClick alone would ignore that). */
    static void click(Fragment page, int id) {
        // Looks the id up in the page's own view, so an id shared by two pages is told apart.
        View button = page.getView().findViewById(id);
        if (!button.isEnabled()) {
            throw new AssertionError(page.getResources().getResourceEntryName(id) + " is disabled");
        }
        button.performClick();
    }

    static boolean enabled(Fragment page, int id) {
        return page.getView().findViewById(id).isEnabled();
    }

    static int currentPage(Activity activity) {
        return ((ViewPager) activity.findViewById(R.id.ViewPager)).getCurrentItem();
    }

    static void toastShows(int resId) {
        String text = RuntimeEnvironment.getApplication().getString(resId);
        // Only the latest toast counts; a matching toast followed by another one never satisfies
        // the wait.
        Phone.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types the phone, waits for the server's phone check to enable the button, asks for a code. */
    static String requestCaptcha(BackendStandIn backend, GetCaptchaFragment page, String phone) {
        // Setting the text starts the phone check that enables GetCaptchaBtn.
        edit(page, R.id.PhoneEdit).setText(phone);
        Phone.waitFor(() -> enabled(page, R.id.GetCaptchaBtn));
        click(page, R.id.GetCaptchaBtn);
        toastShows(R.string.captcha_send_success);
        // The code comes from the backend's record for this phone, so it matches what was sent.
        return backend.lastCaptcha(phone);
    }

    /** Taps the button while the server is down: the failure shows and the progress ends; then the server is back. */
    static void tapWhileServerIsDown(BackendStandIn backend, Fragment page, int id) {
        backend.stop();
        click(page, id);
        toastShows(R.string.exception);
        // The progress dialog must be the latest dialog and closed after the failure toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        backend.start();
        // useAsProxy is done again after every start, in the same order as in setUp.
        backend.useAsProxy();
    }

    static void enterCaptcha(GetCaptchaFragment page, String code) {
        edit(page, R.id.CaptchaEdit).setText(code);
        click(page, R.id.NextBtn);
    }

    /** Types the password (leaving its field runs the format check), then the confirmation. */
    static void typePassword(SetPasswordFragment page, String password, String confirm) {
        EditText first = edit(page, R.id.PasswordEdit);
        EditText second = edit(page, R.id.ConfirmPasswordEdit);
        // Focus goes to each field before its text, so moving focus to the second field runs the
        // first one's check.
        first.requestFocus();
        first.setText(password);
        second.requestFocus();
        second.setText(confirm);
    }
}
