package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Unity's UnityPlayer: the engine loads this plug-in on a device and no registry
 * serves it. Only UnitySendMessage is here. It keeps each message as {gameObject, methodName,
 * message}, so that whoever plays the game's part can read what Unity would have received.
 */
public class UnityPlayer {

    public static final List<String[]> sentMessages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        sentMessages.add(new String[]{gameObject, methodName, message});
    }
}
