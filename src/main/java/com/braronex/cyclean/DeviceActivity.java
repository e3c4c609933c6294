/*
 * Shows one wristband's approval status, today's steps and the steps still available to release,
 * and sends those steps to the server in exchange for CCL. onCreate may first register the band's
 * MAC address, then init connects to the band, fills the views and, one second later, reads
 * today's steps locally and asks the server for the last released count. Each of the three
 * AsyncTasks builds a JSON request in onPreExecute, posts it encrypted in doInBackground into a
 * response field, and reads that field in onPostExecute. Rescans started by the refresh button
 * report back through a local broadcast receiver.
 */
package com.braronex.cyclean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braronex.cyclean.Util.BaseActionUtils;
import com.braronex.cyclean.Util.BasicUtil;
import com.braronex.cyclean.Util.BleApplication;
import com.braronex.cyclean.Util.BluetoothCallbackReceiver;
import com.braronex.cyclean.Util.BluetoothUtil;
import com.braronex.cyclean.Util.DailyData;
import com.braronex.cyclean.Util.PublicString;
import com.braronex.cyclean.Util.RijndaelCrypt;
import com.braronex.cyclean.Util.SqlBizUtils;
import com.zeroner.blemidautumn.bean.WristBand;
import com.zeroner.blemidautumn.bluetooth.SuperBleSDK;
import com.zeroner.blemidautumn.utils.DateUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceActivity extends Activity {
    /**
     * Spinner dialog shared by every request and by the refresh scan; it is not cancelable, so it
     * stays up until code dismisses it.
     */
    private ProgressDialog mDialog;

    /**
     * Approval state passed in the launching intent; it picks the status text and icon in init and
     * decides whether the release button sends steps or shows a dialog.
     */
    String mBandStatus = "";
    private TextView mTvStatus, mTvStep, mTvPossibleStepOut, mTvBtnCycleanOut, mTvCCL;
    private ImageView mIvBandStatus, mIvRefresh;
    public static final String EXTRAS_DEVICE = "DEVICE_BLE";
    private Intent mIntent;

    /**
     * Registered on the local broadcast manager in onCreate and unregistered in onDestroy; the
     * filter from BaseActionUtils decides which Bluetooth events reach these callbacks.
     */
    private BroadcastReceiver searchConnectReceiver = new BluetoothCallbackReceiver() {
        @Override
        public void onPreConnect() {
            super.onPreConnect();
        }

        @Override
        public void onScanResult(WristBand device) {
            super.onScanResult(device);

            // mDeviceName is set only by the delayed task in init, so until that task runs no scan
            // result matches and nothing happens here.
            if (device.getName().equals(mDeviceName)) {
                // Looks up today's stored record for this device name; the date string from
                // DateUtil and the name together select the row.
                DailyData dailyData = SqlBizUtils.dailyData(new DateUtil().getSyyyyMMddDate(), device.getName());
                if (dailyData == null) {
                    Toast.makeText(DeviceActivity.this, "데이터를 불러오는데 실패했습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
                int step = dailyData.getSteps();
                Log.e("step = ", step+"");
                currentStep = step;
                mTvStep.setText(step+"보");
                // The server reply is compared against currentStep set just above, so the step
                // must be stored before the request starts.
                new myAsyncBandLastStep().execute();
            }
        }

        @Override
        public void onBluetoothInit() {
            super.onBluetoothInit();
        }

        @Override
        public void connectStatue(boolean connected) {
            super.connectStatue(connected);
        }
    };
    /**
     * One cipher instance encrypts every request body and decrypts every reply in all three tasks.
     */
    RijndaelCrypt crypt = new RijndaelCrypt(PublicString.PASS_WORD);
    /**
     * Request wrappers are fields reused across runs; each put replaces the single top-level key,
     * so a repeated run sends only the latest values.
     */
    JSONObject mBandStepSetJson = new JSONObject();
    /**
     * Difference between the band's steps and the server's last recorded steps, filled by the
     * last-step task and quoted in the release success dialog.
     */
    private int mPossibleStep = 0;
    JSONObject mBandLastStepJson = new JSONObject();
    JSONObject mBandMacAddrSetJson = new JSONObject();

    private String mDeviceName, mDeviceAddr;
    public String mMacAddr;

    JSONObject mBandLastStepJsonResponse, mBandMacAddrSetJsonResponse;
    JSONObject mBandStepSetJsonResponse;
    /**
     * currentStep holds today's band steps, set by the scan callback or the delayed load, and is
     * the value sent by the step-set request.
     */
    public int serverStep, currentStep;
    private WristBand mDevice;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);

        // Registered before the early return below, so onDestroy can always unregister it, even
        // when the activity finishes at once.
        LocalBroadcastManager.getInstance(this).registerReceiver(searchConnectReceiver, BaseActionUtils.getIntentFilter());

        mDialog = new ProgressDialog(this);
        mDialog.setCancelable(false);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setMessage("데이터를 불러오는 중입니다.");

        mIntent = getIntent();
        Bundle b = mIntent.getBundleExtra(EXTRAS_DEVICE);
        // The band comes as a Parcelable inside a Bundle stored under the same key as its own
        // extra; both lookups use EXTRAS_DEVICE.
        mDevice = b.getParcelable(EXTRAS_DEVICE);
        String[] ss = mDevice.getAddress().split(":");
        mDeviceAddr = "";

        // Joins the colon-separated pieces, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
        for (int a = 0; a < ss.length; a++ ){
            mDeviceAddr += ss[a];
        }

        mBandStatus = mIntent.getStringExtra("bandStatus");

        // A null MAC from ScanActivity closes this activity and every activity below it in the
        // task, and init is skipped.
        if (ScanActivity.mMacAddr == null) {
            ActivityCompat.finishAffinity(this);
            return;
        }

        // An empty stored MAC on an approved band means it must be registered first; init then
        // runs only after the server accepts it. Any other case goes straight to init.
        if (ScanActivity.mMacAddr.equals("") && mBandStatus.equals("approved")) {
            new myAsyncBandMacAddrSet().execute();
        } else {
            init();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(searchConnectReceiver);
        super.onDestroy();
    }

    /**
     * Connects to the band, wires both buttons, shows the status, and schedules the step load; it
     * runs once per activity, from onCreate or from a successful MAC registration.
     */
    private void init(){

        // Sets the SDK type and stops any running scan before connecting, so the connection
        // attempt does not compete with scanning.
        BleApplication.getInstance().getmService().setSDKType(this,1);
        BluetoothUtil.stopScan();
        BluetoothUtil.connect(mDevice);

        String ccl = mIntent.getStringExtra("ccl");

        mIvBandStatus = (ImageView) findViewById(R.id.iv_band_status);
        mTvStatus = (TextView) findViewById(R.id.tv_status);
        mTvCCL = (TextView) findViewById(R.id.tv_ccl);
        mTvCCL.setText(ccl);
        mTvStep = (TextView) findViewById(R.id.tv_step);
        mTvPossibleStepOut = (TextView) findViewById(R.id.tv_possible_step_out);
        mTvBtnCycleanOut = (TextView) findViewById(R.id.tv_btn_cyclean_out);
        mTvBtnCycleanOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an approved band may release steps; every other state gets an information
                // dialog with an empty OK handler that just closes it.
                if (mBandStatus.equals("approved")) {
                    new myAsyncBandStepSet().execute();
                } else {
                    AlertDialog.Builder dial = new AlertDialog.Builder(DeviceActivity.this);
                    dial.setMessage("방출 미승인 상태입니다.");
                    dial.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dial.show();
                }
            }
        });

        mIvRefresh = (ImageView) findViewById(R.id.iv_btn_refresh);
        mIvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dial = new AlertDialog.Builder(DeviceActivity.this);
                // The dialog asks the user to reset the band before confirming; the scan starts
                // only from the confirm button.
                dial.setMessage("헬스밴드를 초기화 하셔야만 정확한 측정이 가능합니다.\n반드시 초기화 하신 후, 확인을 눌러주세요.");
                dial.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog.show();
                        // Results of this rescan arrive in searchConnectReceiver.onScanResult,
                        // which reloads today's steps and refreshes the releasable count.
                        SuperBleSDK.createInstance(BleApplication.getInstance()).startScan(false);
                        BluetoothUtil.stopScan();
                        BluetoothUtil.startScan();

                        // Dismisses the spinner after 5000 ms whatever the scan found, then
                        // cancels the timer so its thread ends.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                mDialog.dismiss();
                                timer.cancel();
                            }
                        }, 5000);
                    }
                });
                dial.show();

            }
        });


        // Six branches map the status string to text, color and icon; any value not listed, such
        // as an unknown code, falls to the last branch.
        if (mBandStatus.equals("approved")) { //-- 승인일 경우
            mTvStatus.setText("승인");
            mTvStatus.setTextColor(getResources().getColor(R.color.approved_text_color_1));
            mIvBandStatus.setImageDrawable(getResources().getDrawable(R.drawable.band_status_1));

        } else if (mBandStatus.equals("awaiting")) { //-- 승인요청
            mTvStatus.setText("승인요청중");
            mTvStatus.setTextColor(getResources().getColor(R.color.approved_text_color_2));
            mIvBandStatus.setImageDrawable(getResources().getDrawable(R.drawable.band_status_2));

        } else if (mBandStatus.equals("failed")) { //-- 승인거절
            mTvStatus.setText("승인거절");
            mTvStatus.setTextColor(getResources().getColor(R.color.approved_text_color_3));
            mIvBandStatus.setImageDrawable(getResources().getDrawable(R.drawable.band_status_3));

        } else if (mBandStatus.equals("reset")) { //-- 승인보류
            mTvStatus.setText("승인보류");
            mTvStatus.setTextColor(getResources().getColor(R.color.approved_text_color_4));
            mIvBandStatus.setImageDrawable(getResources().getDrawable(R.drawable.band_status_4));

        } else if (mBandStatus.equals("empty")) { //-- 값 없음
            mTvStatus.setText("값 없음");
            mTvStatus.setTextColor(getResources().getColor(R.color.approved_text_color_5));
            mIvBandStatus.setImageDrawable(getResources().getDrawable(R.drawable.band_status_5));

        } else { //-- 미인증
            mTvStatus.setText("미인증");
            mTvStatus.setTextColor(getResources().getColor(R.color.approved_text_color_6));
            mIvBandStatus.setImageDrawable(getResources().getDrawable(R.drawable.band_status_6));
        }


        // Runs one second after init; the body is posted to the UI thread because it touches views
        // and starts an AsyncTask from a timer thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.dismiss();
                        String[] ss;
                        // Recomputes the colon-free address the same way onCreate did, giving the
                        // same result.
                        ss = mDevice.getAddress().split(":");
                        mDeviceAddr = "";

                        for (int a = 0; a < ss.length; a++ ){
                            mDeviceAddr += ss[a];
                        }

                        mDeviceName = mDevice.getName();
                        // mMacAddr keeps the colons here; the step-set task strips them just
                        // before sending.
                        mMacAddr = mDevice.getAddress();
                        DailyData dailyData = SqlBizUtils.dailyData(new DateUtil().getSyyyyMMddDate(), mDevice.getName());
                        // On success this shows today's steps and asks the server for the last
                        // released count; a missing record only shows a failure toast, leaving the
                        // views unchanged.
                        if (dailyData != null) {
                            mTvStep.setText(dailyData.getSteps() + "보");
                            currentStep = dailyData.getSteps();
                            new myAsyncBandLastStep().execute();
                        } else {
                            Toast.makeText(DeviceActivity.this, "데이터를 불러오는데 실패했습니다.", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        }, 1000);

    }

    /**
     * Registers the band's MAC address for the logged-in user; on success it calls init, on any
     * error it only shows a toast.
     */
    private class myAsyncBandMacAddrSet extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            URL url;
            try {
                url = new URL(PublicString.BASE_URL);
                Log.e("1", "1");

                // Every request goes as a form-encoded POST to the same BASE_URL; the JSON wrapper
                // key tells the server which operation is meant.
                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                http.setDefaultUseCaches(false);
                http.setDoInput(true);
                Log.e("2", "2");
                http.setDoOutput(true);
                http.setRequestMethod("POST");
                http.setRequestProperty("content-type", "application/x-www-form-urlencoded");

                OutputStream output = http.getOutputStream();
                PrintWriter writer = new PrintWriter(output);
                // The body is one form field, "request", holding the encrypted JSON text.
                writer.write("request=" + crypt.encrypt(mBandMacAddrSetJson.toString().getBytes()));
                writer.flush();

                Log.e("http.getResponseCode()", http.getResponseCode() + "");
                // Only a 200 reply is read; any other code or an IOException leaves the response
                // field as it was, and onPostExecute decides from that field alone.
                if (http.getResponseCode() == 200) {
                    Log.e("4", "4");
                    InputStreamReader tmp = new InputStreamReader(http.getInputStream(), "UTF-8");
                    BufferedReader reader = new BufferedReader(tmp);
                    StringBuilder builder = new StringBuilder();
                    String str;

                    while ((str = reader.readLine()) != null) {
                        // Each line is read with a newline added back, so the decrypted text is
                        // built from the whole body.
                        builder.append(str + "\n");
                    }
                    String jsonTest;

                    try {
                        jsonTest = crypt.decrypt(builder.toString());
                        mBandMacAddrSetJsonResponse = new JSONObject(jsonTest);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The return value is always "ok" and is ignored; the result travels through
                    // mBandMacAddrSetJsonResponse.
                    return "ok";

                }

            } catch (IOException e) {
            }
            return "ok";
        }

        protected void onPostExecute(String unused) {

            JSONObject jsonBandMacAddrSet;

            try {

                mDialog.dismiss();

                if (mBandMacAddrSetJsonResponse == null) {
                    Toast.makeText(DeviceActivity.this, "통신오류 입니다. 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // A reply has one object under the request's own name, holding either "Error"
                    // or the result fields.
                    jsonBandMacAddrSet = (JSONObject) mBandMacAddrSetJsonResponse.get("BandMacAddrSet");

                    if (jsonBandMacAddrSet.has("Error")) { // 에러

                        // The integer error code becomes a string and PublicString.ReturnMessage
                        // turns it into the toast text.
                        String strErrorCode = String.valueOf(((Integer) jsonBandMacAddrSet.get("Error")).intValue());
                        String strTemp = PublicString.ReturnMessage(strErrorCode);

                        Toast.makeText(DeviceActivity.this, strTemp, Toast.LENGTH_SHORT).show();

                    } else {

                        init();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            super.onPostExecute(unused);
        }

        protected void onPreExecute() {
            super.onPreExecute();

            JSONObject postObject = new JSONObject();

            try {
                // PID comes from LoginActivity here, as in the step-set task; the last-step task
                // reads it from ScanActivity instead.
                postObject.put("PID", LoginActivity.mPid);

                // mDeviceAddr already has its colons removed, so the split gives one piece and tmp
                // equals mDeviceAddr.
                String[] ss = mDeviceAddr.split(":");
                String tmp = "";

                for (int a = 0; a < ss.length; a++) {
                    tmp += ss[a];
                }

                postObject.put("MacAddr", tmp);

                mBandMacAddrSetJson.put("BandMacAddrSet", postObject);

                mDialog.show();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server for the step count it last recorded for this user and shows how many of
     * today's steps can still be released.
     */
    private class myAsyncBandLastStep extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            URL url;
            try {
                url = new URL(PublicString.BASE_URL);
                Log.e("1", "1");

                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                http.setDefaultUseCaches(false);
                http.setDoInput(true);
                Log.e("2", "2");
                http.setDoOutput(true);
                http.setRequestMethod("POST");
                http.setRequestProperty("content-type", "application/x-www-form-urlencoded");

                OutputStream output = http.getOutputStream();
                PrintWriter writer = new PrintWriter(output);
                writer.write("request=" + crypt.encrypt(mBandLastStepJson.toString().getBytes()));
                writer.flush();

                Log.e("http.getResponseCode()", http.getResponseCode() + "");
                if (http.getResponseCode() == 200) {
                    Log.e("4", "4");
                    InputStreamReader tmp = new InputStreamReader(http.getInputStream(), "UTF-8");
                    BufferedReader reader = new BufferedReader(tmp);
                    StringBuilder builder = new StringBuilder();
                    String str;

                    while ((str = reader.readLine()) != null) {
                        builder.append(str + "\n");
                    }
                    String jsonTest;

                    try {
                        jsonTest = crypt.decrypt(builder.toString());
                        mBandLastStepJsonResponse = new JSONObject(jsonTest);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return "ok";

                }

            } catch (IOException e) {
            }
            return "ok";
        }

        protected void onPostExecute(String unused) {

            JSONObject jsonBandLastStep;

            try {

                // A missing reply returns silently: no toast, and the spinner is not dismissed
                // here.
                if (mBandLastStepJsonResponse == null) {
                    return;
                } else {

                    mDialog.dismiss();

                    jsonBandLastStep = (JSONObject) mBandLastStepJsonResponse.get("BandLastStep");

                    if (jsonBandLastStep.has("Error")) { // 에러

                        String strErrorCode = String.valueOf(((Integer) jsonBandLastStep.get("Error")).intValue());
                        String strTemp = PublicString.ReturnMessage(strErrorCode);

                        Toast.makeText(DeviceActivity.this, strTemp, Toast.LENGTH_SHORT).show();

                    } else {

                        // Steps arrives as a string and is parsed; for example currentStep 8000
                        // and server Steps "5000" give 3000 releasable steps, which may be
                        // negative if the server count is higher.
                        String serverSteps = (String) jsonBandLastStep.get("Steps"); // 서버의 걸음

                        int temp = currentStep - Integer.valueOf(serverSteps).intValue();

                        mPossibleStep = temp;
                        // The difference goes through BasicUtil.moneyFormatToWon before the step
                        // unit is added.
                        mTvPossibleStepOut.setText(BasicUtil.moneyFormatToWon(String.valueOf(temp)) + "보");

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            super.onPostExecute(unused);
        }

        protected void onPreExecute() {
            super.onPreExecute();

            JSONObject postObject = new JSONObject();

            // Clearing the reply first means a failed request is seen as null, not as the previous
            // run's answer.
            mBandLastStepJsonResponse = null;

            try {

                postObject.put("PID", ScanActivity.mPid);

                mBandLastStepJson.put("BandLastStep", postObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends today's band step count with the colon-free MAC address; on success it updates the CCL
     * balance, shows zero releasable steps and reports the release.
     */
    private class myAsyncBandStepSet extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            URL url;
            try {

                url = new URL(PublicString.BASE_URL);

                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                http.setDefaultUseCaches(false);
                http.setDoInput(true);
                http.setDoOutput(true);
                http.setRequestMethod("POST");
                http.setRequestProperty("content-type", "application/x-www-form-urlencoded");

                OutputStream output = http.getOutputStream();
                PrintWriter writer = new PrintWriter(output);
                writer.write("request=" + crypt.encrypt(mBandStepSetJson.toString().getBytes()));
                writer.flush();


                Log.e("dddddddddddd", http.getResponseCode() + "");
                if (http.getResponseCode() == 200) {
                    InputStreamReader tmp = new InputStreamReader(http.getInputStream(), "UTF-8");
                    BufferedReader reader = new BufferedReader(tmp);
                    StringBuilder builder = new StringBuilder();
                    String str;

                    while ((str = reader.readLine()) != null) {
                        builder.append(str + "\n");
                    }

                    String jsonTest = null;
                    try {
                        jsonTest = crypt.decrypt(builder.toString());
                        mBandStepSetJsonResponse = new JSONObject(jsonTest);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    return "ok";

                }

            } catch (IOException e) {
            }
            return "ok";
        }

        protected void onPostExecute(String unused) {

            JSONObject jsonBandStepSet;

            try {

                mDialog.dismiss();

                if (mBandStepSetJsonResponse == null) {
                    Toast.makeText(DeviceActivity.this, "통신오류 입니다. 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
                    return;
                } else {

                    jsonBandStepSet = (JSONObject) mBandStepSetJsonResponse.get("BandStepSet");

                    if (jsonBandStepSet.has("Error")) { // 에러

                        String strErrorCode = String.valueOf(((Integer) jsonBandStepSet.get("Error")).intValue());
                        String strTemp = PublicString.ReturnMessage(strErrorCode);

                        Toast.makeText(DeviceActivity.this, strTemp, Toast.LENGTH_SHORT).show();

                    } else {

                        // Result is read as a string but not used further; only ccl and ccl_added
                        // reach the screen.
                        String result = (String) jsonBandStepSet.get("Result"); // 결과코드
                        String CCL = (String) jsonBandStepSet.get("ccl"); // CCL
                        String CCL_Add = (String) jsonBandStepSet.get("ccl_added"); // CCL_Add

                        mTvCCL.setText(CCL);
                        // After a successful release the releasable count shown drops to zero;
                        // mPossibleStep keeps its value and is quoted in the dialog below.
                        mTvPossibleStepOut.setText(0 + "보");

                        AlertDialog.Builder dial = new AlertDialog.Builder(DeviceActivity.this);
                        dial.setMessage(mPossibleStep + "걸음이 방출에 성공되었습니다.\n" + CCL_Add + "CCL 지급됩니다.");
                        dial.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        dial.show();

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            super.onPostExecute(unused);
        }

        protected void onPreExecute() {
            super.onPreExecute();

            // The spinner is shown before the request and dismissed first thing in onPostExecute,
            // whatever the outcome.
            mDialog.show();
            // Reset so that a failed request is reported as a communication error and an older
            // reply is not reused.
            mBandStepSetJsonResponse = null;

            JSONObject postObject = new JSONObject();

            try {

                postObject.put("PID", LoginActivity.mPid);

                // Strips colons from mMacAddr in place; on later runs the field is already
                // colon-free, the split yields one piece, and the value is unchanged.
                String[] tmp = mMacAddr.split(":");
                mMacAddr = "";

                for (int a = 0; a < tmp.length; a++) {
                    mMacAddr += tmp[a];
                }

                // The full count of today's band steps is sent, not the difference computed by the
                // last-step task.
                postObject.put("Steps", String.valueOf(currentStep));
                postObject.put("MacAddr", mMacAddr);

                mBandStepSetJson.put("BandStepSet", postObject);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
