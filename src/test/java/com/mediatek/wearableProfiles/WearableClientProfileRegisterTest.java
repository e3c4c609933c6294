/*
 * Checks that WearableClientProfileRegister accepts an empty anonymous profile on the main looper
 * and then unregisters it without throwing; nothing else is asserted.
 */
package com.mediatek.wearableProfiles;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WearableClientProfileRegisterTest {

    @Test
    public void aProfileIsRegisteredOnTheMainLooperAndUnregistered() {
        WearableClientProfile profile = new WearableClientProfile() {
        };
        WearableClientProfileRegister.registerWearableClientProfile(profile, Looper.getMainLooper());
        WearableClientProfileRegister.unRegisterWearableClientProfile(profile);
    }
}
