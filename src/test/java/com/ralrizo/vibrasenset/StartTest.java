/*
 * Checks the app's launch path under Robolectric: the package's launcher intent must name the
 * splash screen, which finishes right after setup and hands over to root detection, whose first
 * visible text mentions being rooted.
 */
package com.ralrizo.vibrasenset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.ralrizo.vibrasenset.ui.root_detection.RootDetectionActivity;
import com.ralrizo.vibrasenset.ui.splash_screen.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {

    @Test
    public void launcherOpensTheRootScreenOnARootedHost() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher entry must point at the splash screen, not at root detection directly.
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        assertTrue(splash.isFinishing());
        RootDetectionActivity root = openNext(splash);
        assertTrue(visibleTexts(root.getWindow().getDecorView()).get(0).contains("rooted"));
    }
}
