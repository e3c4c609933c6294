/*
 * Stores the Application in a static field in onCreate, so static helpers such as BluetoothUtil
 * and SqlBizUtils can reach a Context and the band SDK without being passed one.
 */
package com.braronex.cyclean.Util;

import android.app.Application;

import com.zeroner.blemidautumn.bluetooth.SuperBleSDK;

public class BleApplication extends Application {

    private static BleApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BleApplication getInstance() {
        return instance;
    }

    /** The band SDK that drives the Bluetooth work. */
    public SuperBleSDK getmService() {
        return SuperBleSDK.createInstance(this);
    }
}
