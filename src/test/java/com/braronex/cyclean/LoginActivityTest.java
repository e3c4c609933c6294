/*
 * Checks LoginActivity's start-up and login paths against the test server. The cases are a refused
 * location permission, the version check, an unreachable server, the consent rows, input checks, a
 * wrong password, a good login and auto login. Consent and login settings live in the pref
 * SharedPreferences. Tests write them before acting and read them afterwards. waitForStarted waits
 * until the activity has started another one and checks which class it started.
 */
package com.braronex.cyclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    private static SharedPreferences prefs() {
        // The keys used here are check_1 and check_2 for consent, auto_login, and id and pw for
        // the saved credentials.
        return RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    private static Intent waitForStarted(Activity activity, Class<?> started) throws InterruptedException {
        // peek leaves the intent queued, so getNextStartedActivity below returns that same intent
        // and removes it.
        waitFor(started.getSimpleName(), () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(started.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static int buttonColour(Activity activity) {
        // The cast assumes the login button's background is a plain colour.
        return ((ColorDrawable) activity.findViewById(R.id.tv_btn_login).getBackground()).getColor();
    }

    @Test
    public void refusedLocationClosesAfterNotice() {
        // This revokes the permission AppTestBase grants, so the activity has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked[0]);

        // The denial is delivered by hand, since Robolectric does not answer permission requests
        // on its own.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("권한이 없으면 앱을 실행할 수 없습니다. 앱을 종료합니다.", shadowOf(notice).getMessage().toString());
        press(notice, DialogInterface.BUTTON_POSITIVE);
        // Confirming the notice finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerServerVersionAsksForUpdate() throws Exception {
        // With the server reporting VersionCode 2, both starts below show the update notice.
        data.put("VersionCode", "2");
        String notice = "최신버전으로 업데이트해야 이용하실 수 있습니다. \n확인을 누르면 구글스토어로 이동합니다";

        LoginActivity goesOn = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Declining the update still leaves the login form usable.
        press(waitForAlert(notice), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(goesOn.findViewById(R.id.tv_btn_login).hasOnClickListeners());

        LoginActivity updates = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Accepting opens the app's store page with ACTION_VIEW and finishes the login screen.
        press(waitForAlert(notice), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(updates).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.braronex.cyclean", store.getDataString());
        assertTrue(updates.isFinishing());
    }

    @Test
    public void noAnswerClosesAfterNotice() throws Exception {
        stopServer();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // When the server does not answer at start-up, the notice is shown and confirming it
        // closes the app.
        press(waitForAlert("통신상태가 좋지 않습니다.\n앱을 종료합니다."), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void consentRowsOpenTheTermsAndAreKept() throws Exception {
        LoginActivity activity = startLogin();
        // Tapping tv_injeung starts no activity, while each consent row does.
        activity.findViewById(R.id.tv_injeung).performClick();
        assertNull(shadowOf(activity).peekNextStartedActivity());
        activity.findViewById(R.id.linear_radio_1).performClick();
        // Each row opens its terms screen and stores its consent flag at once.
        waitForStarted(activity, CheckTermsPrivacyActivity.class);
        assertTrue(prefs().getBoolean("check_1", false));

        activity.findViewById(R.id.linear_radio_2).performClick();
        waitForStarted(activity, CheckTermsLocationActivity.class);
        assertTrue(prefs().getBoolean("check_2", false));
    }

    @Test
    public void loginNeedsConsentAndBothFields() throws Exception {
        LoginActivity activity = startLogin();
        login(activity, "walker", "walk1234");
        // Without both consents, login stops at the alert and the button keeps its green colour.
        waitForAlert("개인정보처리방침, 위치정보기반서비스 약관을 확인 하셔야 로그인이 가능합니다.");
        assertEquals(activity.getColor(R.color.green_cyclean), buttonColour(activity));

        // The flags are read when the button is clicked, so writing them while the activity runs
        // takes effect.
        prefs().edit().putBoolean("check_1", true).putBoolean("check_2", true).commit();
        login(activity, "walker", "");
        // An empty password turns the button to the disabled colour, shows a toast asking for both
        // fields, and starts nothing.
        assertEquals(activity.getColor(R.color.login_disable), buttonColour(activity));
        assertEquals("아이디와 패스워드를 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        prefs().edit().putBoolean("check_1", true).putBoolean("check_2", true).commit();
        LoginActivity activity = startLogin();
        login(activity, "walker", "wrong");
        // The toast carries the server's message, and the activity stays open.
        waitFor("toast", () -> "ID, 패스워드가 잘못되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginOpensScanWithTheAccount() throws Exception {
        prefs().edit().putBoolean("check_1", true).putBoolean("check_2", true).commit();
        LoginActivity activity = startLogin();
        login(activity, "walker", "walk1234");

        Intent scan = waitForStarted(activity, ScanActivity.class);
        // The account's fields from the server are passed to the scan screen as extras. macAddr is
        // empty here, and BandTest uses the same Band_Status and ccl extras when opening
        // DeviceActivity.
        assertEquals("1001", scan.getStringExtra("pid"));
        assertEquals("walker@example.com", scan.getStringExtra("email"));
        assertEquals("normal", scan.getStringExtra("Health_Status"));
        assertEquals("approved", scan.getStringExtra("Band_Status"));
        assertEquals("120", scan.getStringExtra("ccl"));
        assertEquals("", scan.getStringExtra("macAddr"));
        // With no earlier setting, a successful login saves the id and leaves auto login on. The
        // login screen then finishes.
        assertEquals("walker", prefs().getString("id", ""));
        assertTrue(prefs().getBoolean("auto_login", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedAutoLoginSignsInAtStart() throws Exception {
        prefs().edit().putBoolean("check_1", true).putBoolean("check_2", true).putBoolean("auto_login", true)
                .putString("id", "runner").putString("pw", "run1234").commit();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With auto_login on and saved credentials, start-up signs in as runner without any tap
        // and opens the scan screen with pid 1002.
        assertEquals("1002", waitForStarted(activity, ScanActivity.class).getStringExtra("pid"));
    }

    @Test
    public void turningAutoLoginOffAsksFirstAndIsSaved() throws Exception {
        // A saved pw is there to check that turning auto login off removes it.
        prefs().edit().putBoolean("check_1", true).putBoolean("check_2", true).putString("pw", "walk1234").commit();
        LoginActivity activity = startLogin();
        ImageView autoLogin = (ImageView) activity.findViewById(R.id.iv_auto_login);

        String confirm = "자동 로그인 해제시, 로그인시마다 인증절차를 재진행하는 번거로움이 있을 수 있습니다. 계속하시겠습니까?";

        // The first tap asks before turning auto login off. The second turns it back on without
        // asking. The third asks again and leaves it off.
        activity.findViewById(R.id.linear_auto_login_check).performClick();
        press(waitForAlert(confirm), DialogInterface.BUTTON_POSITIVE);
        assertEquals(R.drawable.login_off, shadowOf(autoLogin.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.linear_auto_login_check).performClick();
        assertEquals(R.drawable.login_on, shadowOf(autoLogin.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.linear_auto_login_check).performClick();
        press(waitForAlert(confirm), DialogInterface.BUTTON_POSITIVE);

        login(activity, "walker", "walk1234");
        waitForStarted(activity, ScanActivity.class);
        // The off setting is saved at login, and id and pw are removed rather than kept.
        assertFalse(prefs().getBoolean("auto_login", true));
        assertFalse(prefs().contains("id"));
        assertFalse(prefs().contains("pw"));
    }
}
