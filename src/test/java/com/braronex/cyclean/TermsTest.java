/*
 * Drives the three terms screens under Robolectric. Each screen must end up showing the text held
 * in the test data under its server command name. With the server stopped, the privacy screen must
 * raise a session-ended alert, while the use and location screens must finish and leave a
 * communication-error toast.
 */
package com.braronex.cyclean;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class TermsTest extends AppTestBase {

    private void showsContent(Class<? extends Activity> screen, int textId, String command) throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        waitForText((TextView) activity.findViewById(textId), data.getString(command));
    }

    @Test
    public void privacyTermsShowTheServersText() throws Exception {
        showsContent(CheckTermsPrivacyActivity.class, R.id.tv_terms_privacy, "TermsPrivacy");
    }

    @Test
    public void locationTermsShowTheServersText() throws Exception {
        showsContent(CheckTermsLocationActivity.class, R.id.tv_terms_location, "TermsLocation");
    }

    @Test
    public void termsOfUseShowTheServersText() throws Exception {
        showsContent(CheckTermsUseActivity.class, R.id.tv_terms_use, "TermsUse");
    }

    @Test
    public void noAnswerEndsEachTermsScreen() throws Exception {
        // Once the server is stopped, the privacy screen is expected to show an alert rather than
        // close, so it is checked apart from the other two.
        stopServer();
        Robolectric.buildActivity(CheckTermsPrivacyActivity.class).setup();
        waitForAlert("세션이 종료되었습니다.\n앱을 다시 실행시켜 주세요.");

        for (Class<? extends Activity> screen : List.of(CheckTermsUseActivity.class, CheckTermsLocationActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // The label names the screen if it never starts finishing.
            waitFor(screen.getSimpleName() + " closes", activity::isFinishing);
            assertEquals("통신오류 입니다. 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());
        }
    }
}
