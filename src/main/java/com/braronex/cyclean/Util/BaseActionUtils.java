/*
 * Builds the IntentFilter for the five band SDK actions that BluetoothCallbackReceiver dispatches
 * on, so a receiver registered with it gets scan results, connection changes and step data.
 */
package com.braronex.cyclean.Util;

import android.content.IntentFilter;

import com.zeroner.blemidautumn.bluetooth.SuperBleSDK;

public class BaseActionUtils {

    /** The actions the band SDK broadcasts. */
    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SuperBleSDK.ACTION_PRE_CONNECT);
        filter.addAction(SuperBleSDK.ACTION_SCAN_RESULT);
        filter.addAction(SuperBleSDK.ACTION_BLUETOOTH_INIT);
        filter.addAction(SuperBleSDK.ACTION_CONNECT_STATUS);
        filter.addAction(SuperBleSDK.ACTION_DATA);
        return filter;
    }
}
