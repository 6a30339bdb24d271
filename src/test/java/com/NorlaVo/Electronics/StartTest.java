package com.NorlaVo.Electronics;

import com.NorlaVo.Electronics.Activity.HomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

/** The app starts as Android starts it: SplashActivity, against the API stand-in, ends on Home. */
public class StartTest extends StandInTest {
    @Test
    public void splashOpensHome() {
        HomeActivity home = startApp();
        assertNotNull(home);
    }
}
