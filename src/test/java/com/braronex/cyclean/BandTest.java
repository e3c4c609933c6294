/*
 * Drives the band screens against SimulatedBand and the test server. It covers scanning and
 * choosing a band, the display for each band status, the commands sent after connecting, releasing
 * steps for CCL, and refreshing. openDevice builds DeviceActivity with the extras ScanActivity
 * puts into its intent. openApproved also places a band in range and waits for the releasable
 * steps. The pid and MAC address are set in static fields beforehand, since the intent carries
 * neither.
 */
package com.braronex.cyclean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braronex.cyclean.Util.BluetoothUtil;
import com.zeroner.blemidautumn.bean.WristBand;
import com.zeroner.blemidautumn.bluetooth.SimulatedBand;
import com.zeroner.blemidautumn.bluetooth.SuperBleSDK;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

public class BandTest extends AppTestBase {

    private static final String BAND = "RUNNER-BAND";
    /**
     * ADDRESS is the band's address with colons. runnersBandIsRegistered stores the same hex
     * digits without colons as the registered MAC address.
     */
    private static final String ADDRESS = "C0:A1:B2:C3:D4:E5";
    /**
     * The toast the app shows when the server does not answer. The tests that stop the server wait
     * for it.
     */
    private static final String NO_ANSWER = "통신오류 입니다. 다시 시도해 주세요.";

    @Before
    public void runnersBandIsRegistered() {
        // bandRegistrationWithNoAnswerIsShown clears this value so the screen goes to the server
        // to register the band.
        ScanActivity.mMacAddr = "C0A1B2C3D4E5";
    }

    /** DeviceActivity as ScanActivity opens it, for the account "runner", whose band is ADDRESS. */
    private static ActivityController<DeviceActivity> openDevice(String bandStatus) {
        // Both static pid fields get the runner account's pid 1002, because the intent below
        // carries no pid.
        LoginActivity.mPid = ScanActivity.mPid = "1002";
        Bundle b = new Bundle();
        // The WristBand is parcelled into a Bundle under EXTRAS_DEVICE, and that Bundle is put
        // into the intent under the same key, just as ScanActivity's item click does.
        b.putParcelable(DeviceActivity.EXTRAS_DEVICE, new WristBand(BAND, ADDRESS));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceActivity.class)
                .putExtra(DeviceActivity.EXTRAS_DEVICE, b).putExtra("bandStatus", bandStatus).putExtra("ccl", "50");
        // setup runs the lifecycle through resume, so the screen is live and its receivers are
        // registered when it is returned.
        return Robolectric.buildActivity(DeviceActivity.class, intent).setup();
    }

    private SimulatedBand band;

    /** The runner's approved band in range with its steps, and its screen once it shows the releasable steps. */
    private DeviceActivity openApproved(int steps, String releasable) throws InterruptedException {
        // The band field lets tests change the steps later or read the commands the app sent to
        // the band.
        band = SimulatedBand.placeInRange(BAND, ADDRESS, steps);
        DeviceActivity activity = openDevice("approved").get();
        // For example, 12345 steps with nothing released is awaited as 12,345보.
        waitForText(text(activity, R.id.tv_possible_step_out), releasable);
        return activity;
    }

    private static TextView text(DeviceActivity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    @Test
    public void loginScanAndChooseTheSecondBand() throws Exception {
        // Both consent flags are stored first, because without them login stops at the terms
        // alert.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit()
                .putBoolean("check_1", true).putBoolean("check_2", true).commit();
        LoginActivity login = startLogin();
        login(login, "walker", "walk1234");
        waitFor("scan screen", () -> shadowOf(login).peekNextStartedActivity() != null);

        // Both bands are placed before ScanActivity starts. The one with 4500 steps is the one the
        // test chooses.
        SimulatedBand.placeInRange("BAND-A", "AA:00:00:00:00:01", 3000);
        SimulatedBand.placeInRange("BAND-B", "BB:00:00:00:00:02", 4500);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ListView list = (ListView) scan.findViewById(R.id.lv_band);
        BluetoothUtil.startScan();
        // ScanActivity drops repeat results by address, which keeps the count at two even though
        // the scan is started twice.
        waitFor("two bands", () -> list.getCount() == 2);
        // Item 1 is the second row, and the asserts below show it is the 4500-step band.
        shadowOf(list).performItemClick(1);

        Intent device = shadowOf(scan).getNextStartedActivity();
        // These values are copied from the Band_Status and ccl extras of the walker account's
        // login intent.
        assertEquals("approved", device.getStringExtra("bandStatus"));
        assertEquals("120", device.getStringExtra("ccl"));
        DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class, device).setup().get();
        // 4500 steps with nothing released show as 4,500보 releasable with a thousands separator,
        // while tv_step shows the plain 4500보.
        waitForText(text(activity, R.id.tv_possible_step_out), "4,500보");
        assertEquals("승인", text(activity, R.id.tv_status).getText().toString());
        assertEquals("4500보", text(activity, R.id.tv_step).getText().toString());
        // Choosing the band stores its address, without colons, on the first account in the server
        // data.
        assertEquals("BB0000000002", data.getJSONArray("Accounts").getJSONObject(0).getString("MacAddr"));
    }

    @Test
    public void eachBandStatusHasItsTextColourAndImage() throws Exception {
        SimulatedBand.placeInRange(BAND, ADDRESS, 10);
        // Each row pairs a bandStatus extra with the status text expected on screen. The value
        // other stands for a status not in the list.
        String[][] cases = {{"approved", "승인"}, {"awaiting", "승인요청중"}, {"failed", "승인거절"},
                {"reset", "승인보류"}, {"empty", "값 없음"}, {"other", "미인증"}};
        // colours and images are indexed like cases, so the three arrays must stay in the same
        // order.
        int[] colours = {R.color.approved_text_color_1, R.color.approved_text_color_2, R.color.approved_text_color_3,
                R.color.approved_text_color_4, R.color.approved_text_color_5, R.color.approved_text_color_6};
        int[] images = {R.drawable.band_status_1, R.drawable.band_status_2, R.drawable.band_status_3,
                R.drawable.band_status_4, R.drawable.band_status_5, R.drawable.band_status_6};
        for (int i = 0; i < cases.length; i++) {
            DeviceActivity activity = openDevice(cases[i][0]).get();
            TextView status = text(activity, R.id.tv_status);
            assertEquals(cases[i][1], status.getText().toString());
            assertEquals(activity.getColor(colours[i]), status.getCurrentTextColor());
            assertEquals(images[i], shadowOf(((ImageView) activity.findViewById(R.id.iv_band_status))
                    .getDrawable()).getCreatedFromResId());
            // Every status screen must still read the band's 10 steps.
            waitForText(text(activity, R.id.tv_step), "10보");
        }
    }

    @Test
    public void connectedBandIsAskedForBaseInfoAndShowsReleasableSteps() throws Exception {
        // The runner account at index 1 gets 2000 steps already released, so the 12345 steps read
        // from the band leave 12345 - 2000 = 10345 releasable, shown as 10,345보.
        data.getJSONArray("Accounts").getJSONObject(1).put("released", 2000);
        DeviceActivity activity = openApproved(12345, "10,345보");
        assertEquals("12345보", text(activity, R.id.tv_step).getText().toString());

        SuperBleSDK.SendCmd cmd = SuperBleSDK.getSDKSendBluetoothCmdImpl(activity);
        // After connecting, the app must have sent exactly four commands in this order: battery,
        // firmware information, set time, device state date.
        byte[][] sent = band.getCommands().toArray(new byte[0][]);
        assertEquals(4, sent.length);
        assertArrayEquals(cmd.getBattery(), sent[0]);
        assertArrayEquals(cmd.getFirmwareInformation(), sent[1]);
        // Only the first byte of the set-time command is compared, so the rest of the payload may
        // differ between the two setTime() calls.
        assertEquals(cmd.setTime()[0], sent[2][0]);
        assertArrayEquals(cmd.getDeviceStateDate(), sent[3]);
    }

    @Test
    public void releasingStepsPaysCclOnce() throws Exception {
        // With nothing released yet, all 12345 steps can be released.
        DeviceActivity activity = openApproved(12345, "12,345보");

        activity.findViewById(R.id.tv_btn_cyclean_out).performClick();
        // The alert names the 12345 released steps and the 123 CCL paid for them.
        waitForAlert("12345걸음이 방출에 성공되었습니다.\n123CCL 지급됩니다.");
        // The balance goes from the ccl extra of 50 to 50 + 123 = 173, and nothing is left to
        // release.
        assertEquals("173", text(activity, R.id.tv_ccl).getText().toString());
        assertEquals("0보", text(activity, R.id.tv_possible_step_out).getText().toString());

        // A second release with no new steps only shows a toast, and nothing is paid again.
        activity.findViewById(R.id.tv_btn_cyclean_out).performClick();
        waitFor("no growth", () -> "걸음수 변동이 없습니다.".equals(ShadowToast.getTextOfLatestToast()));

        // With the server gone, the release request ends in the no-answer toast, and the latest
        // dialog must not be left showing.
        stopServer();
        activity.findViewById(R.id.tv_btn_cyclean_out).performClick();
        waitFor("no answer", () -> NO_ANSWER.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bandRegistrationWithNoAnswerIsShown() throws Exception {
        stopServer();
        ScanActivity.mMacAddr = "";
        // An empty registered MAC address together with a stopped server must end in the no-answer
        // toast.
        openDevice("approved");
        waitFor("no answer", () -> NO_ANSWER.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void closedScreenStopsListeningToTheBand() throws Exception {
        SimulatedBand.placeInRange(BAND, ADDRESS, 10);
        // The whole teardown runs. Because AppTestBase starts each test with a new
        // LocalBroadcastManager, any receiver still registered could only come from this screen.
        openDevice("awaiting").pause().stop().destroy();
        // The receiver map is read by reflection because LocalBroadcastManager offers no public
        // way to list its receivers.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        assertTrue(((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).isEmpty());
    }

    @Test
    public void releaseNeedsApproval() throws Exception {
        SimulatedBand.placeInRange(BAND, ADDRESS, 500);
        // An awaiting status still reads the band's steps, but a release is refused with an alert.
        DeviceActivity activity = openDevice("awaiting").get();
        waitForText(text(activity, R.id.tv_step), "500보");
        activity.findViewById(R.id.tv_btn_cyclean_out).performClick();
        waitForAlert("방출 미승인 상태입니다.");
    }

    @Test
    public void refreshFindsTheBandAndReadsItsStepsAgain() throws Exception {
        DeviceActivity activity = openApproved(12345, "12,345보");

        // The new step count shows only after the refresh alert is confirmed. 15000 steps with
        // nothing released gives 15,000보.
        band.setSteps(15000);
        refresh(activity);
        waitForText(text(activity, R.id.tv_possible_step_out), "15,000보");
        assertEquals("15000보", text(activity, R.id.tv_step).getText().toString());

        // a new day: nothing stored for it yet
        RuntimeEnvironment.getApplication().deleteDatabase("cyclean.db");
        // With the stored rows gone, the refresh is expected to end in the load-failure toast.
        refresh(activity);
        waitFor("no data", () -> "데이터를 불러오는데 실패했습니다.".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void refresh(DeviceActivity activity) throws InterruptedException {
        activity.findViewById(R.id.iv_btn_refresh).performClick();
        // Refresh first shows a reset reminder, and it goes on only once the positive button is
        // pressed.
        press(waitForAlert("헬스밴드를 초기화 하셔야만 정확한 측정이 가능합니다.\n반드시 초기화 하신 후, 확인을 눌러주세요."),
                DialogInterface.BUTTON_POSITIVE);
    }
}
