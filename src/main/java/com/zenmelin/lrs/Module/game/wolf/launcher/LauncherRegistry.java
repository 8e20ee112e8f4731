/*
 * Holds a single lazily created registry whose static map links "gameType_numType_mediaType" keys
 * to launchers. The map is filled once in the static initializer, and get looks keys up without
 * changing anything.
 */
package com.zenmelin.lrs.Module.game.wolf.launcher;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class LauncherRegistry {

    private static LauncherRegistry instance;

    private LauncherRegistry() {
    }

    static LauncherRegistry getInstance() {
        if (instance == null)
            instance = new LauncherRegistry();
        return instance;
    }

    // Keys are "gameType_numType_mediaType"
    private static Map<String, RoomLauncher> launchers = new HashMap<>();

    static
    {
        // Keys are built with the same format and locale that RoomRouter uses, so the two strings
        // must stay identical for lookups to match. Note that 1_9_0 and 1_9_1 differ only in the
        // media type number and map to different launchers.
        launchers.put(String.format(Locale.getDefault(), "%d_%d_%d", 2, 3,0 ), new DIGameVideoRoomLauncher());
        launchers.put(String.format(Locale.getDefault(), "%d_%d_%d", 2, 6,0 ), new SixGameVideoRoomLauncher());
        launchers.put(String.format(Locale.getDefault(), "%d_%d_%d", 1, 6,0 ), new SixVideoRoomLauncher());
        launchers.put(String.format(Locale.getDefault(), "%d_%d_%d", 1, 9,0 ), new NineLrsVideoRoomLauncher());
        launchers.put(String.format(Locale.getDefault(), "%d_%d_%d", 1, 12,0 ), new TwelveLrsVideoRoomLauncher());
        launchers.put(String.format(Locale.getDefault(), "%d_%d_%d", 1, 9,1 ), new NineLrsVoiceRoomLauncher());
        launchers.put(String.format(Locale.getDefault(), "%d_%d_%d", 4, 9,0 ), new NineRandomVideoRoomLauncher());
        launchers.put(String.format(Locale.getDefault(), "%d_%d_%d", 3, 9,0 ), new NineWHVideoRoomLauncher());
    }

    public RoomLauncher get(String key)
    {
        // Returns null for any combination not registered above, and RoomRouter reports that case
        // with a toast.
        return launchers.get(key);
    }

}
