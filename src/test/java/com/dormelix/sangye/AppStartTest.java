/*
 * Launches LoginActivity with the launch intent the package manager resolves for the app's
 * package, prints the visible view tree to standard output, then checks the two input fields and
 * the toast for an empty login. The backend and proxy come from the inherited @Before. print walks
 * the hierarchy depth first, adding two spaces of indent per level.
 */
package com.dormelix.sangye;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormelix.sangye.activity.LoginActivity;
import com.dormelix.sangye.view.FloatLabel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does (MAIN/LAUNCHER) with the backend stand-in running, and
 * prints what the screen shows. README: mvn test -Dtest=AppStartTest
 */
public class AppStartTest extends AppTest {

    @Test
    public void launcherShowsLogin() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dormelix.sangye");
        // setup() runs the activity through create, start, resume and visible, so the layout is
        // inflated before print walks it.
        Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        print(activity.getWindow().getDecorView(), "");

        assertTrue(activity.findViewById(R.id.phone) instanceof FloatLabel);
        assertTrue(activity.findViewById(R.id.password) instanceof FloatLabel);
        // Login is clicked with both fields untouched. click idles the main looper, and
        // waitForToast keeps polling for up to 10 s.
        click(activity.getWindow().getDecorView(), R.id.login);
        waitForToast("账号不能为空");
    }

    /**
     * A view that is not VISIBLE is skipped together with all its children. TextViews and their
     * subclasses print their text and any hint. Other views print only when they have an id. Every
     * child of a ViewGroup is visited in order.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getClass().getSimpleName();
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            System.out.println(indent + name + " \"" + tv.getText() + "\"" + (tv.getHint() != null ? " hint \"" + tv.getHint() + "\"" : ""));
        } else if (view.getId() != View.NO_ID) {
            System.out.println(indent + name + " #" + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
