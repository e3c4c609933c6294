/*
 * Builds battery, firmware-information, set-time and device-state command bytes through the SDK's
 * command implementation and hands them to the shared background thread manager, each fetched anew
 * per command.
 */
package com.braronex.cyclean.Util;

import android.content.Context;

import com.zeroner.blemidautumn.bluetooth.SuperBleSDK;
import com.zeroner.blemidautumn.task.BackgroundThreadManager;
import com.zeroner.blemidautumn.task.BleWriteDataTask;

public class SportWatchCmdHelper {


    public static void getSomeBaseInfo(Context context) {
        // The first three commands go through addWriteData with the context.
        byte[] data = SuperBleSDK.getSDKSendBluetoothCmdImpl(context).getBattery();
        BackgroundThreadManager.getInstance().addWriteData(context,data);
        data = SuperBleSDK.getSDKSendBluetoothCmdImpl(context).getFirmwareInformation();
        BackgroundThreadManager.getInstance().addWriteData(context,data);
        data = SuperBleSDK.getSDKSendBluetoothCmdImpl(context).setTime();
        BackgroundThreadManager.getInstance().addWriteData(context, data);

        // This command is wrapped in a write task and queued through addTask instead.
        data = SuperBleSDK.getSDKSendBluetoothCmdImpl(context).getDeviceStateDate();
        BleWriteDataTask task = new BleWriteDataTask(context,data);
        BackgroundThreadManager.getInstance().addTask(task);

    }
}
