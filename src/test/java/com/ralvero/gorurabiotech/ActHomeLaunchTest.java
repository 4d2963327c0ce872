/*
 * Checks that the app's launcher entry is ActHome, and that ActHome, built from that launch
 * intent, is titled HOME.
 */
package com.ralvero.gorurabiotech;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ralvero.gorurabiotech.making.Activity.ActHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActHomeLaunchTest {

    @Test
    public void launcherIntentOpensTheHomeScreen() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(ActHome.class.getName(), launch.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible, so the title checked
        // is the one set during start-up.
        ActHome home = Robolectric.buildActivity(ActHome.class, launch).setup().get();
        assertEquals("HOME", home.getTitle().toString());
    }
}
