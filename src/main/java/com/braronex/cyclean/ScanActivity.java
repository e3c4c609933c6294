/*
 * Lists the wristbands the Bluetooth scan reports and opens DeviceActivity for the one the user
 * taps. Scan results arrive only between onResume and onPause. onResume registers scanReceiver
 * with LocalBroadcastManager and starts the SDK scan, and onPause stops the scan and unregisters
 * the receiver. Each new band is appended to mBands and its name and address line to mAdapter at
 * the same time, so one list position indexes both. The pid and MAC address from the starting
 * intent go into public static fields, which BandTest also sets directly.
 */
package com.braronex.cyclean;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.braronex.cyclean.Util.BaseActionUtils;
import com.braronex.cyclean.Util.BluetoothCallbackReceiver;
import com.braronex.cyclean.Util.BluetoothUtil;
import com.zeroner.blemidautumn.bean.WristBand;

import java.util.ArrayList;

public class ScanActivity extends Activity {

    public static String mPid, mMacAddr;

    private Intent mIntent;
    private ArrayList<WristBand> mBands = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    private BroadcastReceiver scanReceiver = new BluetoothCallbackReceiver() {
        @Override
        public void onScanResult(WristBand device) {
            super.onScanResult(device);
            // Bands are told apart by address. A repeat result for an address already listed
            // returns early, so mBands and the adapter stay the same length.
            for (WristBand band : mBands) {
                if (band.getAddress().equals(device.getAddress())) {
                    return;
                }
            }
            mBands.add(device);
            mAdapter.add(device.getName() + "\n" + device.getAddress());
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_activity);

        mIntent = getIntent();
        mPid = mIntent.getStringExtra("pid");
        mMacAddr = mIntent.getStringExtra("macAddr");

        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView lvBand = (ListView) findViewById(R.id.lv_band);
        lvBand.setAdapter(mAdapter);
        lvBand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle b = new Bundle();
                // mBands.get(position) matches the tapped row only because onScanResult adds to
                // mBands and to mAdapter in the same order.
                b.putParcelable(DeviceActivity.EXTRAS_DEVICE, mBands.get(position));
                Intent intent = new Intent(ScanActivity.this, DeviceActivity.class);
                intent.putExtra(DeviceActivity.EXTRAS_DEVICE, b);
                // The band status is passed on from this screen's own intent, with Band_Status
                // renamed to bandStatus.
                intent.putExtra("bandStatus", mIntent.getStringExtra("Band_Status"));
                intent.putExtra("ccl", mIntent.getStringExtra("ccl"));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering before startScan puts the receiver in place before the scan can broadcast
        // its first result.
        LocalBroadcastManager.getInstance(this).registerReceiver(scanReceiver, BaseActionUtils.getIntentFilter());
        BluetoothUtil.startScan();
    }

    @Override
    protected void onPause() {
        BluetoothUtil.stopScan();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(scanReceiver);
        super.onPause();
    }
}
