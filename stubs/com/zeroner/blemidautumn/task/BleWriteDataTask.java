// Stand-in for the band vendor's SDK (not served): one command to write to the connected band.
package com.zeroner.blemidautumn.task;

import android.content.Context;

import com.zeroner.blemidautumn.bluetooth.SuperBleSDK;

public class BleWriteDataTask implements Runnable {

    private final Context context;
    private final byte[] data;

    public BleWriteDataTask(Context context, byte[] data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public void run() {
        SuperBleSDK.createInstance(context).write(data);
    }
}
