/*
 * Static wrappers that reach the band SDK through BleApplication. Stopping a scan is
 * startScan(false) on the SDK, and connect hands a scanned WristBand to the SDK.
 */
package com.braronex.cyclean.Util;

import com.zeroner.blemidautumn.bean.WristBand;

public class BluetoothUtil {

    public static void startScan() {
        BleApplication.getInstance().getmService().startScan(true);
    }

    public static void stopScan() {
        BleApplication.getInstance().getmService().startScan(false);
    }

    public static void connect(WristBand device) {
        BleApplication.getInstance().getmService().connect(device);
    }
}
