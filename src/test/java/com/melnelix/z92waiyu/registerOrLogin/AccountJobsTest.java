package com.melnelix.z92waiyu.registerOrLogin;

import android.widget.CheckBox;
import android.widget.EditText;

import com.melnelix.z92waiyu.AppTestCase;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.registerOrLogin.activity.LoginActivity;
import com.melnelix.z92waiyu.utils.SettingUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends AppTestCase {

    /** J4: account and password sign the user in and lead to the home screen. */
    @Test
    public void passwordLoginSignsInAndOpensHome() {
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_phone)).setText(DEMO_PHONE);
        ((EditText) login.findViewById(R.id.et_password)).setText(DEMO_PASSWORD);
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        login.findViewById(R.id.bt_submit).performClick();
        settle();

        assertFalse(SettingUtil.getUserInfo(login).getUserToken().isEmpty());
        assertEquals(IndexActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
