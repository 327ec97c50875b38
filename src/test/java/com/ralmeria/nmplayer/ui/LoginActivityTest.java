package com.ralmeria.nmplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;


import com.ralmeria.nmplayer.NMPlayerApp;
import com.ralmeria.nmplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Test
    public void launcherStartsAndLoginWithEmptyFieldsAsksForThem() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof NMPlayerApp);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        activity.findViewById(R.id.loginButton).performClick();

        assertEquals("Hostname, email or phone, and password are required.",
                ((TextView) activity.findViewById(R.id.errorText)).getText().toString());
    }
}
