package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Google Play services' advertising ID, an ad service that no machine here has: a
 * Robolectric shadow of AdvertisingIdClient.getAdvertisingIdInfo, listed in robolectric.properties.
 * It answers the ID and limit-ad-tracking flag it is given, and fails as a device without Play
 * services does while it has none.
 */
@Implements(AdvertisingIdClient.class)
public class ShadowAdvertisingIdClient {

    private static volatile AdvertisingIdClient.Info info;

    /** Gives the ID and flag to answer with; a null id leaves it with none. */
    public static void give(String id, boolean limitAdTrackingEnabled) {
        info = id == null ? null : new AdvertisingIdClient.Info(id, limitAdTrackingEnabled);
    }

    @Implementation
    protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) throws IOException {
        AdvertisingIdClient.Info given = info;
        if (given == null) {
            throw new IOException("Google Play services not available");
        }
        return given;
    }
}
