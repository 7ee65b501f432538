/*
 * Fetches the Play Store install referrer and forwards it to Unity. DebugLogNative builds a
 * referrer client and starts its connection with this object as the listener. The setup callback
 * reads the referrer on success, or uses an empty string for any failure or unknown code, then
 * ends the connection. The client field links the starter and the callback, so DebugLogNative must
 * run first.
 */
package com.ellevel.sgs.sgsunityandroidlib;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.unity3d.player.UnityPlayer;

public class SGSElleVelClass implements InstallReferrerStateListener {

    /**
     * Each call replaces the stored client. The result arrives later through
     * onInstallReferrerSetupFinished, not as a return value.
     */
    public void DebugLogNative(Context context) {
        mReferrerClient = InstallReferrerClient.newBuilder(context).build();
        mReferrerClient.startConnection(this);
    }

    private static final long MEGA_BYTE = 1024L * 1024L;

    InstallReferrerClient mReferrerClient;

    /**
     * Calls the OnInstallReferrerCallback method on the Unity object named GlobalGameConfig; an
     * empty string means no referrer was obtained.
     */
    public void OnInstallReferrerCallback(String referrer){
        UnityPlayer.UnitySendMessage("GlobalGameConfig", "OnInstallReferrerCallback", referrer);
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                // Connection established.
                try {
                    ReferrerDetails response = mReferrerClient.getInstallReferrer();
                    OnInstallReferrerCallback(response.getInstallReferrer());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // A failed read still sends one empty reply, so every setup callback yields
                    // exactly one message to Unity.
                    OnInstallReferrerCallback("");
                }
                break;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                // API not available on the current Play Store app.
                OnInstallReferrerCallback("");
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                // Connection couldn't be established.
                OnInstallReferrerCallback("");
                break;
            case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                // The API was called incorrectly.
                OnInstallReferrerCallback("");
                break;
            default:
                OnInstallReferrerCallback("");
                break;
        }
        // Runs after every branch, including errors, once the reply has been sent.
        mReferrerClient.endConnection();
    }
    @Override
    public void onInstallReferrerServiceDisconnected() {
    }
}
