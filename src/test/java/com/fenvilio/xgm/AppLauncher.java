package com.fenvilio.xgm;

import android.content.Intent;

import com.fenvilio.xgm.views.splash.SplashLaunchAct;
import com.fenvilio.xgm.views.splash.WelcomeAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a person would: the stub server, then the launcher screen, letting the clock run
 * through WelcomeAct to MainAct. Prints the screen reached and saves target/launch.png.
 * Run it with: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        TestSupport.freshServer();
        SplashLaunchAct splash = Robolectric.buildActivity(SplashLaunchAct.class).setup().get();
        TestSupport.runClock(3000);
        WelcomeAct welcome = TestSupport.open(TestSupport.nextStarted(splash));
        TestSupport.runClock(4000);
        Intent main = TestSupport.nextStarted(welcome);
        android.app.Activity reached = TestSupport.open(main);
        System.out.println("Screen reached: " + reached.getClass().getName());
        System.out.println("Screenshot: " + TestSupport.screenshot(reached, "launch").getAbsolutePath());
    }
}
