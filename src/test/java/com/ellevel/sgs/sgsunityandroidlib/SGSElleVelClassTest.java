/*
 * Checks that DebugLogNative delivers the install referrer to Unity exactly once. It covers both
 * the case where a Play Store answers with a referrer and the case where none is installed.
 */
package com.ellevel.sgs.sgsunityandroidlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.PlayStoreReferrerService;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SGSElleVelClassTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void clearUnity() {
        // sentMessages is static, so messages left by an earlier test would otherwise inflate the
        // counts below.
        UnityPlayer.sentMessages.clear();
    }

    @Test
    public void sendsTheReferrerToUnityOnce() {
        PlayStoreReferrerService.install(activity, "utm_source=google-play&utm_medium=organic");

        new SGSElleVelClass().DebugLogNative(activity);
        // The message appears only after the main looper has run its queued work.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, UnityPlayer.sentMessages.size());
        assertArrayEquals(new String[]{"GlobalGameConfig", "OnInstallReferrerCallback",
                "utm_source=google-play&utm_medium=organic"}, UnityPlayer.sentMessages.get(0));
    }

    @Test
    public void sendsAnEmptyReferrerOnceWithoutPlayStore() {
        new SGSElleVelClass().DebugLogNative(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, UnityPlayer.sentMessages.size());
        // With no Play Store the callback still fires once, with an empty string as the referrer.
        assertArrayEquals(new String[]{"GlobalGameConfig", "OnInstallReferrerCallback", ""},
                UnityPlayer.sentMessages.get(0));
    }
}
