/*
 * Works as a base receiver: subclasses such as the anonymous one in ScanActivity override the
 * empty hooks. onReceive still does its own work around those hooks. A connected status is
 * followed by SportWatchCmdHelper.getSomeBaseInfo, and each data broadcast is written through
 * SqlBizUtils.saveDailyData under today's date from DateUtil.
 */
package com.braronex.cyclean.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zeroner.blemidautumn.bean.WristBand;
import com.zeroner.blemidautumn.bluetooth.SuperBleSDK;
import com.zeroner.blemidautumn.utils.DateUtil;

/**
 * Hands each broadcast of the band SDK to its callback. Once a band connects it asks the band for its
 * base info, and it stores the daily steps the band sends.
 */
public class BluetoothCallbackReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (SuperBleSDK.ACTION_PRE_CONNECT.equals(action)) {
            onPreConnect();
        } else if (SuperBleSDK.ACTION_SCAN_RESULT.equals(action)) {
            onScanResult((WristBand) intent.getParcelableExtra(SuperBleSDK.EXTRA_BAND));
        } else if (SuperBleSDK.ACTION_BLUETOOTH_INIT.equals(action)) {
            onBluetoothInit();
        } else if (SuperBleSDK.ACTION_CONNECT_STATUS.equals(action)) {
            // A missing connected extra counts as disconnected, so the hook gets false and no base
            // info is requested.
            boolean connected = intent.getBooleanExtra(SuperBleSDK.EXTRA_CONNECTED, false);
            connectStatue(connected);
            // The hook runs before the base info request, so a subclass sees the new status first.
            if (connected) {
                SportWatchCmdHelper.getSomeBaseInfo(context);
            }
        } else if (SuperBleSDK.ACTION_DATA.equals(action)) {
            // The row key is today's date plus the band name, so a second data broadcast on the
            // same day replaces the stored steps rather than adding to them. A missing steps extra
            // stores 0.
            SqlBizUtils.saveDailyData(new DateUtil().getSyyyyMMddDate(),
                    intent.getStringExtra(SuperBleSDK.EXTRA_NAME), intent.getIntExtra(SuperBleSDK.EXTRA_STEPS, 0));
        }
    }

    public void onPreConnect() {
    }

    public void onScanResult(WristBand device) {
    }

    public void onBluetoothInit() {
    }

    public void connectStatue(boolean connected) {
    }
}
