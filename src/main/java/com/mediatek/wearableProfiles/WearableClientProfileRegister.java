/*
 * Static helpers that get a manager from WearableClientProfileManager's static accessor and
 * forward a profile's registration or unregistration to it.
 */
package com.mediatek.wearableProfiles;

import android.os.Looper;

public class WearableClientProfileRegister {
	/**
	 * The looper is passed on unchanged to the manager together with the profile.
	 */
	public final static void registerWearableClientProfile(WearableClientProfile Profile, Looper uiThreadLooper) {
		WearableClientProfileManager wearableClientProfileManager = WearableClientProfileManager.getWearableClientProfileManager();
		wearableClientProfileManager.registerWearableClientProfile(Profile, uiThreadLooper);
    }
	
	public final static void unRegisterWearableClientProfile(WearableClientProfile Profile) {
		WearableClientProfileManager wearableClientProfileManager = WearableClientProfileManager.getWearableClientProfileManager();
		wearableClientProfileManager.unRegisterWearableClientProfile(Profile);
    }

}
