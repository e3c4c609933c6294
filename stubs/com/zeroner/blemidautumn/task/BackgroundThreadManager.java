// Stand-in for the band vendor's SDK (not served): the write queue. It runs each task when it is
// added, on the caller's thread, so commands reach the band in the order they were added.
package com.zeroner.blemidautumn.task;

import android.content.Context;

public class BackgroundThreadManager {

    private static final BackgroundThreadManager INSTANCE = new BackgroundThreadManager();

    public static BackgroundThreadManager getInstance() {
        return INSTANCE;
    }

    public void addWriteData(Context context, byte[] data) {
        addTask(new BleWriteDataTask(context, data));
    }

    public void addTask(BleWriteDataTask task) {
        task.run();
    }
}
