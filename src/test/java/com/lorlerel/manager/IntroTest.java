package com.lorlerel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorlerel.manager.sections.home.HomeActivity;
import com.lorlerel.manager.tools.Tools;

import org.junit.Test;

/** J1 open the app, J2 log in. */
public class IntroTest extends AppTest {

    @Test
    public void logInWithStoredUserReachesHome() throws Exception {
        HomeActivity home = logIn();
        assertTrue(Tools.isUserLoggedIn());
        assertEquals(7, Tools.getUserId());
        assertFalse(home.isFinishing());
    }
}
