/*
 * Looks up the device advertising ID and limit-ad-tracking flag on a background thread and keeps
 * them in static fields that any thread can read through the three getters.
 * retrieveGlobalGoogleAdInfo only queues the work, so callers read "" for the ID until a queued
 * lookup finishes, and "none" plus a reason string once one fails.
 */
package com.velrivex.unity;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AdsIdNative {
    /**
     * Empty until the first lookup ends; a failed lookup sets it to "none".
     */
    private static volatile String gaid = "";
    /**
     * Null until a lookup fails; each later failure overwrites it.
     */
    private static volatile String gaidRetrievalFailureReason;
    /**
     * Keeps its previous value, false by default, when a lookup fails.
     */
    private static volatile boolean latEnabled;
    /**
     * One worker thread runs lookups in call order, so repeated calls never overlap and the last
     * one to finish decides the stored values.
     */
    private static Executor executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    Log.e(this.getClass().getName(), e.getMessage());
                }
            });
            return thread;
        }
    });
    
    public static String getGAID() {
        return gaid;
    }
    
    public static String getGaidFailureReason() {
        return gaidRetrievalFailureReason;
    }
    
    public static boolean getLATEnabled() {
        return latEnabled;
    }

    public void retrieveGlobalGoogleAdInfo(final Activity activity) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Passing false checks that the class can be loaded without running its static
                    // initialisation.
                    Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient", false, this.getClass().getClassLoader());
                } catch (ClassNotFoundException e) {
                    Log.e("Unity", e.getMessage());
                    gaid = "none";
                    gaidRetrievalFailureReason = "AdvertisingIdClient class not found, " + e.getMessage();
                    Log.e("Unity", "UnitySupport.retrieveGlobalGoogleAdInfo - GAID retrieval failed, Google Play Services not available");
                }

                // Runs whether or not the check above succeeded; its Throwable catch also covers
                // errors from the lookup itself, and its reason replaces any earlier one.
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                    gaid = info.getId();
                    latEnabled = info.isLimitAdTrackingEnabled();
                } catch (Throwable e) {
                    Log.e("Unity", e.getMessage());
                    gaid = "none";
                    gaidRetrievalFailureReason = "Error retrieving GAID from AdvertisingIdClient, " + e.getMessage();
                    Log.e("Unity", "UnitySupport.retrieveGlobalGoogleAdInfo - GAID retrieval failed");
                }
            }
        });
    }
}
