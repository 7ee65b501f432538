/*
 * Checks the session-properties file that AndroidNativeInfo writes and its isRooted verdict.
 * generateNativeSessionProperties writes JSON to NativeSessionProperties.json in the cache dir,
 * and the test parses that file back field by field.
 */
package com.velrivex.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.aldanix.matchscore.BuildConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AndroidNativeInfoTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void writesSessionPropertiesIntoTheCacheDir() throws Exception {
        // Set first, so that the written AndroidId and the IsRooted flag both see a present
        // ANDROID_ID.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");

        AndroidNativeInfo.generateNativeSessionProperties(activity);

        File file = new File(activity.getCacheDir(), "NativeSessionProperties.json");
        JSONObject properties = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // AppBuildNumber is stored as a string, so the int VERSION_CODE is compared through
        // String.valueOf.
        assertEquals(String.valueOf(BuildConfig.VERSION_CODE), properties.getString("AppBuildNumber"));
        assertEquals("a1b2c3d4e5f60718", properties.getString("AndroidId"));
        assertEquals(Build.MODEL, properties.getString("DeviceModel"));
        assertFalse(properties.getBoolean("IsRooted"));
    }

    @Test
    public void isRootedOverItsBranches() {
        // Until this test sets ANDROID_ID, isRooted reports true.
        assertTrue("no ANDROID_ID counts as an emulator", AndroidNativeInfo.isRooted(activity));

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertFalse(AndroidNativeInfo.isRooted(activity));

        // With ANDROID_ID present, tags containing test-keys, here "release-keys,test-keys", turn
        // the verdict back to true.
        ShadowBuild.setTags("release-keys,test-keys");
        assertTrue("a test-keys build", AndroidNativeInfo.isRooted(activity));
    }
}
