/*
 * Collects device and app details into a JSON object and writes it as NativeSessionProperties.json
 * in the activity's cache directory, replacing any earlier copy. generateNativeSessionProperties
 * gathers the values, adds them under fixed keys, then writes the file. A failure while building
 * the object returns before writing, while a failed package lookup or write is only logged. The
 * IsRooted value comes from isRooted, which combines three separate checks.
 */
package com.velrivex.unity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Locale;

import org.json.JSONObject;

public class AndroidNativeInfo {
    /**
     * Checked in order by rootApkInstalled; the first path that exists ends the search.
     */
    private static final String[] ROOT_FILE_PATHS = new String[]{"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
    
    public static void generateNativeSessionProperties(Activity activity) {
        String buildNumber;
        
        JSONObject properties = new JSONObject();
        
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            buildNumber = Integer.toString(packageInfo.versionCode);
        } catch (Exception e) {
            Log.w("VelriVex", "Unable to get package info to build native session properties");
            // Keeps AppBuildNumber present as the string "0" when the package lookup throws.
            buildNumber = "0";
        }
        
        TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Null when the device offers no telephony service.
        String carrierName = telephonyManager != null ? telephonyManager.getNetworkOperatorName() : null;
        ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        String openGLVersion = am.getDeviceConfigurationInfo().getGlEsVersion();

        try {
            // Android's JSONObject.put removes the key when the value is null, so DeviceCarrier,
            // AndroidId, MacAddress and DeviceId are left out of the file whenever their value is
            // null.
            properties.put("DeviceCarrier", carrierName);
            properties.put("DeviceBrand", Build.BRAND);
            properties.put("DeviceModel", Build.MODEL);
            properties.put("DeviceManufacturer", Build.MANUFACTURER);
            properties.put("Locale", Locale.getDefault().toString());
            properties.put("AppBuildNumber", buildNumber);
            String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            
            properties.put("AndroidId", androidId);
            properties.put("MacAddress", null);
            properties.put("DeviceId", null);
            properties.put("OpenGLVersion", openGLVersion);
            properties.put("IsRooted", isRooted(activity));
        } catch (Exception e) {
            Log.w("VelriVex", "Failed to build NativeSessionProperties.json");
            return;
        }
        
        try {
            File propertiesFile = new File(activity.getCacheDir(), "NativeSessionProperties.json");
            // FileWriter truncates any existing file; closing the resources in reverse order
            // flushes the buffered text before the file is closed.
            try (FileWriter writer = new FileWriter(propertiesFile.getAbsoluteFile());
                 BufferedWriter bufferedWriter = new BufferedWriter(writer)) {
                bufferedWriter.write(properties.toString());
            }
        } catch (Exception e) {
            Log.w("VelriVex", "Failed to write NativeSessionProperties.json");
        }
    }
    
    public static boolean isRooted(Context context) {
        // True if any check succeeds, evaluated left to right with short-circuiting, so an
        // emulator match skips the file probes; emulators and test-key builds are reported as
        // rooted too.
        return isEmulator(context) || wasBuiltWithTestKeys() || rootApkInstalled(context);
    }
    
    private static boolean isEmulator(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing Android ID alone counts as an emulator, whatever the product name.
        return androidId == null
                || "sdk".equals(Build.PRODUCT)
                || "google_sdk".equals(Build.PRODUCT);
    }
    
    private static boolean wasBuiltWithTestKeys() {
        String buildTags = Build.TAGS;
        // For example, TAGS "release-keys" gives false and "dev,test-keys" gives true.
        return buildTags != null && buildTags.contains("test-keys");
    }
    
    private static boolean rootApkInstalled(Context context) {
        for (String filePath : ROOT_FILE_PATHS) {
            if (new File(filePath).exists()) {
                return true;
            }
        }
        return false;
    }
}
