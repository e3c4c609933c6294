/*
 * Starts the app's launcher activity the way the package manager would and prints its visible text
 * to standard output. The class of the launch intent's component is loaded by name and built with
 * Robolectric. waitFor then runs the main looper until the login button has a click listener,
 * which marks the login form as ready. print then walks the view tree depth-first from the
 * window's decor view.
 */
package com.braronex.cyclean;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: the app's launcher activity under Robolectric, against the stand-in server,
 * printing what its screen shows. Run it with: mvn -B -q test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass fails at once if the launcher component is not an Activity, rather than when
        // the activity is built.
        Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, launch).setup().get();
        waitFor("login form", () -> activity.findViewById(R.id.tv_btn_login).hasOnClickListeners());
        System.out.println("== " + launch.getComponent().getShortClassName() + " ==");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            // An invisible view is skipped together with its whole subtree, because children are
            // only visited further down.
            return;
        }
        if (view instanceof EditText) {
            // Edit fields print as [hint: text] even when empty. Other TextViews print only when
            // they show text.
            System.out.println("[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
