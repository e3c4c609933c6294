/*
 * Sets up each test's fixture and gives tests shared steps for driving activities. startServer
 * clears process-wide state left by the previous test. It then reads the server data into data and
 * serves it on the port of PublicString.BASE_URL, so tests can change data before acting and check
 * it afterwards. The helpers run the main looper by hand. waitFor polls a condition while
 * background requests finish, and the alert, text and login-form helpers are built on it.
 */
package com.braronex.cyclean;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TextView;

import com.braronex.cyclean.Util.PublicString;
import com.zeroner.blemidautumn.bluetooth.SimulatedBand;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** Each test: the stand-in server on the address the app is set to, no band in range, location granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected JSONObject data;
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // LocalBroadcastManager keeps one instance for the process: drop the last test's receivers.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Nulling the static field makes the next getInstance build a new manager with no
        // receivers, so registrations from an earlier test cannot receive this test's broadcasts.
        instance.set(null, null);
        // A band counts as in range only once a test places it with SimulatedBand.placeInRange.
        SimulatedBand.clearRange();
        // LoginActivityTest denies this permission again where it needs the refusal path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        data = StandInServer.readData();
        server = new StandInServer(data);
        // Only the port of BASE_URL is used. The server always listens locally on it.
        server.start(new URL(PublicString.BASE_URL).getPort());
    }

    @After
    public void stopServer() {
        // Tests may call stopServer themselves to make the server unreachable, so the null check
        // keeps the second call from @After harmless.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    protected static LoginActivity startLogin() throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login button's listener is used as the sign that start-up work has finished and the
        // form can be used.
        waitFor("login form", () -> activity.findViewById(R.id.tv_btn_login).hasOnClickListeners());
        return activity;
    }

    protected static void login(LoginActivity activity, String id, String pw) {
        ((EditText) activity.findViewById(R.id.et_id)).setText(id);
        ((EditText) activity.findViewById(R.id.et_pw)).setText(pw);
        activity.findViewById(R.id.tv_btn_login).performClick();
    }

    /** Runs the main looper until done holds, while the app's background work goes on. */
    protected static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // 500 rounds with a 20 ms sleep give about ten seconds before the test fails. Each idle
        // runs the queued main-thread tasks, so results posted from background threads get
        // delivered.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    protected static AlertDialog waitForAlert(String message) throws InterruptedException {
        // The latest alert must carry exactly this message, so an earlier alert with other text
        // does not end the wait.
        waitFor("alert: " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog's button; the dialog runs its listener on the main looper. */
    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The extra idle runs the button's posted listener before press returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForText(TextView view, String text) throws InterruptedException {
        // The comparison is on exact text, so formatting such as thousands separators must match.
        waitFor(text, () -> text.equals(view.getText().toString()));
    }
}
