// Stand-in for the wearable vendor's SDK (not served): keeps each registered profile with the looper
// it is to be called back on.
package com.mediatek.wearableProfiles;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class WearableClientProfileManager {

    private static final WearableClientProfileManager INSTANCE = new WearableClientProfileManager();

    private final Map<WearableClientProfile, Looper> profiles = new HashMap<>();

    public static WearableClientProfileManager getWearableClientProfileManager() {
        return INSTANCE;
    }

    public synchronized void registerWearableClientProfile(WearableClientProfile profile, Looper looper) {
        profiles.put(profile, looper);
    }

    public synchronized void unRegisterWearableClientProfile(WearableClientProfile profile) {
        profiles.remove(profile);
    }
}
