// Stand-in for the band vendor's SDK (not served). Instead of Bluetooth it reaches the bands of
// SimulatedBand, and it reports scan results, the connection state and the band's data to the app
// as local broadcasts.
package com.zeroner.blemidautumn.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zeroner.blemidautumn.bean.WristBand;

public class SuperBleSDK {

    public static final String ACTION_PRE_CONNECT = "com.zeroner.blemidautumn.PRE_CONNECT";
    public static final String ACTION_SCAN_RESULT = "com.zeroner.blemidautumn.SCAN_RESULT";
    public static final String ACTION_BLUETOOTH_INIT = "com.zeroner.blemidautumn.BLUETOOTH_INIT";
    public static final String ACTION_CONNECT_STATUS = "com.zeroner.blemidautumn.CONNECT_STATUS";
    public static final String ACTION_DATA = "com.zeroner.blemidautumn.DATA";
    public static final String EXTRA_BAND = "band";
    public static final String EXTRA_CONNECTED = "connected";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_STEPS = "steps";

    static final byte CMD_BATTERY = 0x01;
    static final byte CMD_FIRMWARE = 0x02;
    static final byte CMD_SET_TIME = 0x03;
    static final byte CMD_DEVICE_STATE = 0x04;

    private final Context context;

    private SuperBleSDK(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SuperBleSDK createInstance(Context context) {
        return new SuperBleSDK(context);
    }

    public static SendCmd getSDKSendBluetoothCmdImpl(Context context) {
        return new SendCmd();
    }

    /** The stand-in speaks one band protocol, so the type changes nothing. */
    public void setSDKType(Context context, int type) {
    }

    /** true scans once and reports each band in range; false ends a scan, which the stand-in has no more of. */
    public void startScan(boolean start) {
        if (!start) {
            return;
        }
        for (SimulatedBand band : SimulatedBand.inRange()) {
            send(new Intent(ACTION_SCAN_RESULT).putExtra(EXTRA_BAND, new WristBand(band.name, band.address)));
        }
    }

    public void connect(WristBand device) {
        send(new Intent(ACTION_PRE_CONNECT));
        SimulatedBand band = SimulatedBand.find(device.getAddress());
        if (band != null) {
            SimulatedBand.connect(band, this);
        }
        send(new Intent(ACTION_CONNECT_STATUS).putExtra(EXTRA_CONNECTED, band != null));
        if (band != null) {
            send(new Intent(ACTION_BLUETOOTH_INIT));
        }
    }

    /** Writes one command to the connected band; its answer to the device state command is its steps. */
    public void write(byte[] data) {
        SimulatedBand band = SimulatedBand.connected();
        if (band == null) {
            return;
        }
        band.take(data);
        if (data[0] == CMD_DEVICE_STATE) {
            sendSteps(band);
        }
    }

    void sendSteps(SimulatedBand band) {
        send(new Intent(ACTION_DATA).putExtra(EXTRA_NAME, band.name).putExtra(EXTRA_STEPS, band.getSteps()));
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** The command bytes the band takes. */
    public static class SendCmd {
        public byte[] getBattery() {
            return new byte[]{CMD_BATTERY};
        }

        public byte[] getFirmwareInformation() {
            return new byte[]{CMD_FIRMWARE};
        }

        public byte[] setTime() {
            long now = System.currentTimeMillis() / 1000;
            return new byte[]{CMD_SET_TIME, (byte) (now >> 24), (byte) (now >> 16), (byte) (now >> 8), (byte) now};
        }

        public byte[] getDeviceStateDate() {
            return new byte[]{CMD_DEVICE_STATE};
        }
    }
}
