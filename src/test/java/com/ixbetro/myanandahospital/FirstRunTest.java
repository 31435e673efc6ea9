/*
 * Checks that a fresh install opens the onboarding screen, that pressing start stores the
 * onboarding flag and moves to login, and that a later launch goes straight to login.
 */
package com.ixbetro.myanandahospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixbetro.myanandahospital.ui.activity.login.VLogin;
import com.ixbetro.myanandahospital.ui.activity.onboarding.OnBoardingScreen;
import com.ixbetro.myanandahospital.utils.SharedKey;
import com.ixbetro.myanandahospital.utils.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class FirstRunTest {

    @Test
    public void freshInstallShowsFirstRunThenLoginFromThenOn() {
        Host host = new Host();
        assertEquals(OnBoardingScreen.class, host.launch().getClass());

        host.click(R.id.btn_start);
        assertTrue(SharedPref.INSTANCE.getBol(SharedKey.INSTANCE.getOnBoarding()));
        assertEquals(VLogin.class, host.current().getClass());

        // A second Host launch sees the flag stored above.
        assertEquals(VLogin.class, new Host().launch().getClass());
    }
}
