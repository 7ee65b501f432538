/*
 * Drives the plug-in end to end under Robolectric as the game's scripts would, printing each
 * result instead of asserting it. System properties choose the inputs, and each is applied before
 * any plug-in call reads it. The referrer, advertising-ID, session-properties and root checks then
 * run in that order.
 */
package com.aldanix.matchscore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.PlayStoreReferrerService;
import com.ellevel.sgs.sgsunityandroidlib.SGSElleVelClass;
import com.google.android.gms.ads.identifier.ShadowAdvertisingIdClient;
import com.unity3d.player.UnityPlayer;
import com.velrivex.unity.AdsIdNative;
import com.velrivex.unity.AndroidNativeInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: plays the game's part, as its C# scripts call this plug-in through Unity.
 * mvn -q test -Dtest=UnityHostExample -Dreferrer=... -Dgaid=... -Dlat=true -DandroidId=...
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void playTheGame() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String referrer = System.getProperty("referrer");
        if (referrer != null) {
            PlayStoreReferrerService.install(activity, referrer);
        }
        // Boolean.getBoolean is true only for a lat property equal to "true", ignoring case. With
        // no gaid property the shadow holds no info, so the lookup fails with an IOException.
        ShadowAdvertisingIdClient.give(System.getProperty("gaid"), Boolean.getBoolean("lat"));
        String androidId = System.getProperty("androidId");
        if (androidId != null) {
            Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        }

        new SGSElleVelClass().DebugLogNative(activity);
        // Idling runs the work queued on the main looper, so the referrer message is in
        // sentMessages before the loop reads it.
        shadowOf(Looper.getMainLooper()).idle();
        for (String[] message : UnityPlayer.sentMessages) {
            // Prints, for example, Unity <-
            // GlobalGameConfig.OnInstallReferrerCallback("utm_source=google-play").
            System.out.println("Unity <- " + message[0] + "." + message[1] + "(\"" + message[2] + "\")");
        }

        new AdsIdNative().retrieveGlobalGoogleAdInfo(activity);
        FutureTask<Void> workerDone = new FutureTask<>(() -> null);
        // The retrieval runs on AdsIdNative's worker, and an empty task queued behind it finishes
        // only after the retrieval does. get throws TimeoutException if that takes more than 10
        // seconds.
        ReflectionHelpers.<Executor>getStaticField(AdsIdNative.class, "executor").execute(workerDone);
        workerDone.get(10, TimeUnit.SECONDS);
        System.out.println("GAID: " + AdsIdNative.getGAID() + " LAT: " + AdsIdNative.getLATEnabled()
                + " failure: " + AdsIdNative.getGaidFailureReason());

        AndroidNativeInfo.generateNativeSessionProperties(activity);
        File properties = new File(activity.getCacheDir(), "NativeSessionProperties.json");
        System.out.println("NativeSessionProperties.json: "
                + new String(Files.readAllBytes(properties.toPath()), StandardCharsets.UTF_8));

        // Prints true when no androidId property was given, because isRooted reports true while
        // ANDROID_ID is unset.
        System.out.println("isRooted: " + AndroidNativeInfo.isRooted(activity));
    }
}
