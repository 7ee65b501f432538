/*
 * Checks AdsIdNative's background advertising-ID lookup against the shadowed AdvertisingIdClient.
 * A given ID and flag come back through the static getters, and a failed lookup leaves the ID as
 * "none" with a recorded reason.
 */
package com.velrivex.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.ads.identifier.ShadowAdvertisingIdClient;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdsIdNativeTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void retrievesTheIdAndFlag() throws Exception {
        // The shadow keeps this value in a static field, so each test sets it before starting the
        // lookup.
        ShadowAdvertisingIdClient.give("38400000-8cf0-11bd-b23e-10b96e40000d", true);

        new AdsIdNative().retrieveGlobalGoogleAdInfo(activity);

        // The getters are read only after the worker has finished, because the lookup runs off the
        // test thread.
        awaitWorker();
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", AdsIdNative.getGAID());
        assertTrue(AdsIdNative.getLATEnabled());
    }

    @Test
    public void reportsNoneWithItsReasonWithoutPlayServices() throws Exception {
        // A null id makes getAdvertisingIdInfo throw IOException, as it would on a device without
        // Play services.
        ShadowAdvertisingIdClient.give(null, false);

        new AdsIdNative().retrieveGlobalGoogleAdInfo(activity);

        awaitWorker();
        assertEquals("none", AdsIdNative.getGAID());
        assertTrue(AdsIdNative.getGaidFailureReason().startsWith("Error retrieving GAID from AdvertisingIdClient"));
    }

    /** Queues an empty task behind the retrieval on AdsIdNative's single worker and waits for it. */
    private static void awaitWorker() throws Exception {
        FutureTask<Void> done = new FutureTask<>(() -> null);
        ReflectionHelpers.<Executor>getStaticField(AdsIdNative.class, "executor").execute(done);
        done.get(10, TimeUnit.SECONDS);
    }
}
