/*
 * Drives the teen-mode screens under Robolectric the way a user would: it taps the switch on
 * TeenModelActivity, then types digits into the OTP field of the password screens the switch
 * starts. Each test checks the stored SpUtil values "app_teen_mode" and "teen_model_pwd", which
 * screens finish, and the state the switch screen shows when it is brought back. The helper next
 * checks which screen the switch starts and with which "type" extra. The helper type sends real
 * key events, so the OTP view's own input handling runs.
 */
package com.CyriNix.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.CyriNix.common.utils.SpUtil;
import com.CyriNix.main.R;
import com.CyriNix.main.utils.CustomOtpView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TeenModelTest {

    @Test
    public void turnsOnWithTheSamePasswordTwice() {
        // setup() takes the switch screen through create, start and resume, so its views and click
        // handler exist before the tap.
        ActivityController<TeenModelActivity> teen = Robolectric.buildActivity(TeenModelActivity.class).setup();
        // Type 0 is what the switch sends while teen mode is off. The first entry is passed on for
        // confirmation instead of being saved.
        Activity pwd = next(teen.get(), TeenModelPwdActivity.class, 0);
        type(pwd, "1234");
        // The password screen saves nothing; it forwards the typed digits as "pwd". The confirm
        // screen is built from this exact intent, so it compares against them.
        Intent confirmIntent = shadowOf(pwd).getNextStartedActivity();
        assertEquals("1234", confirmIntent.getStringExtra("pwd"));
        assertEquals(0, confirmIntent.getIntExtra("type", -1));
        Activity confirm = Robolectric.buildActivity(TeenModelConfirmPwdActivity.class, confirmIntent).setup().get();
        type(confirm, "1234");

        // The flag and the password are written only after the second entry matches the first.
        assertTrue(SpUtil.getInstance().getBooleanValue("app_teen_mode"));
        assertEquals("1234", SpUtil.getInstance().getStringValue("teen_model_pwd"));
        // the password screens close; the switch screen waiting behind shows the mode on
        assertTrue(pwd.isFinishing());
        assertTrue(confirm.isFinishing());
        // Cycling through pause, stop, restart and resume simulates returning to the switch screen
        // from the password screens, so the checks below see what it shows after coming back.
        teen.pause().stop().restart().resume();
        assertTrue(teen.get().findViewById(R.id.btn_radio).isSelected());
        // With teen mode on, the back button is disabled and a back press leaves the screen open;
        // the second test checks the reverse once the mode is off.
        assertFalse(teen.get().findViewById(R.id.btn_back).isEnabled());
        teen.get().onBackPressed();
        assertFalse(teen.get().isFinishing());
    }

    @Test
    public void turnsOffWithTheStoredPassword() {
        // With the mode already on and a password stored, the switch opens the password screen
        // with type 1. That screen checks against the stored value instead of asking for
        // confirmation.
        SpUtil.getInstance().setBooleanValue("app_teen_mode", true);
        SpUtil.getInstance().setStringValue("teen_model_pwd", "2580");
        ActivityController<TeenModelActivity> teen = Robolectric.buildActivity(TeenModelActivity.class).setup();
        assertTrue(teen.get().findViewById(R.id.btn_radio).isSelected());
        Activity pwd = next(teen.get(), TeenModelPwdActivity.class, 1);
        type(pwd, "2580");
        // One correct entry of the stored password is enough to turn the mode off.
        assertFalse(SpUtil.getInstance().getBooleanValue("app_teen_mode"));
        assertTrue(pwd.isFinishing());
        teen.pause().stop().restart().resume();
        assertFalse(teen.get().findViewById(R.id.btn_radio).isSelected());
        assertTrue(teen.get().findViewById(R.id.btn_back).isEnabled());
        teen.get().onBackPressed();
        assertTrue(teen.get().isFinishing());
    }

    @Test
    public void refusesAMismatchAndAWrongPassword() {
        // Builds the confirm screen directly with a first password of 1234, without going through
        // the switch.
        Intent intent = new Intent().putExtra("pwd", "1234").putExtra("type", 0);
        Activity confirm = Robolectric.buildActivity(TeenModelConfirmPwdActivity.class, intent).setup().get();
        // 1235 differs from 1234 only in the last digit, so the mismatch toast appears, nothing is
        // stored and the screen stays open for another try.
        type(confirm, "1235");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(SpUtil.getInstance().getBooleanValue("app_teen_mode"));
        assertEquals("", SpUtil.getInstance().getStringValue("teen_model_pwd"));
        assertFalse(confirm.isFinishing());

        SpUtil.getInstance().setBooleanValue("app_teen_mode", true);
        SpUtil.getInstance().setStringValue("teen_model_pwd", "2580");
        Activity pwd = Robolectric.buildActivity(TeenModelPwdActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        // 0852 has the same digits as the stored 2580 in another order and is still refused,
        // leaving the mode on and the password unchanged.
        type(pwd, "0852");
        assertEquals("监护密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(SpUtil.getInstance().getBooleanValue("app_teen_mode"));
        assertEquals("2580", SpUtil.getInstance().getStringValue("teen_model_pwd"));
        assertFalse(pwd.isFinishing());
    }

    /** Taps the switch and opens the password screen it starts. */
    private static Activity next(Activity teen, Class<? extends Activity> cls, int type) {
        // The click starts the next screen. getNextStartedActivity pops that intent, so a later
        // call sees only intents started after it.
        teen.findViewById(R.id.btn_radio).performClick();
        Intent intent = shadowOf(teen).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra("type", -1));
        // Builds the screen from the captured intent, so it gets exactly the extras the switch
        // sent.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Types the digits key by key, as a user would. */
    private static void type(Activity activity, String digits) {
        CustomOtpView view = activity.findViewById(R.id.edit_teen_model_pwd);
        // Focus comes first so the OTP view receives the key events.
        view.requestFocus();
        for (char c : digits.toCharArray()) {
            // KEYCODE_0 to KEYCODE_9 are consecutive, so '7' maps to KEYCODE_0 + 7.
            int code = KeyEvent.KEYCODE_0 + (c - '0');
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        // Confirms that every key reached the view, so a later failure points at the screen's
        // handling rather than at the input.
        assertEquals(digits, view.getOtp());
    }
}
