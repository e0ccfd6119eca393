// The start command's host part (README: "Start the app"), not a test: Robolectric plays the phone. It starts
// the backend stand-in, lets Robolectric create MyApp from the manifest, launches LaunchActivity and then only
// does what Android would do: it runs the main looper and the clock, starts each activity the app asks for, and
// prints every screen and dialog it reaches. The user actions it takes are tapping "agree" on a dialog that asks
// for consent (the privacy dialog on first run) and paging the first-run guide to its end to tap "start";
// everything else is the app's own navigation.
package com.calrevan.standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.calrevan.app.R;
import com.calrevan.app.ui.activity.GuideActivity;
import com.calrevan.app.ui.activity.LaunchActivity;
import com.calrevan.app.ui.activity.register.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendStandIn server = new BackendStandIn();
        server.start();
        server.applyToMConfig();
        System.out.println("[start] backend stand-in at " + server.serverUrl());
        try {
            Activity current = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            System.out.println("[start] screen: " + current.getClass().getSimpleName());
            Dialog seen = null;
            long until = System.currentTimeMillis() + Long.getLong("start.seconds", 20) * 1000;
            while (System.currentTimeMillis() < until && !(current instanceof LoginActivity)) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog != seen && dialog.isShowing()) {
                    seen = dialog;
                    System.out.println("[start] dialog: " + dialog.getClass().getSimpleName());
                    View agree = dialog.findViewById(R.id.tv_message_confirm);
                    if (agree != null) {
                        System.out.println("[start] user taps agree");
                        agree.performClick();
                    }
                }
                ViewPager2 guide = current instanceof GuideActivity ? current.findViewById(R.id.viewpager2) : null;
                if (guide != null && guide.getAdapter() != null && guide.getAdapter().getItemCount() > 0) {
                    guide.setCurrentItem(guide.getAdapter().getItemCount() - 1, false);
                    shadowOf(Looper.getMainLooper()).idle();
                    View start = guide.findViewById(R.id.btn_start);
                    if (start != null && start.isShown()) {
                        System.out.println("[start] user pages the guide to its end and taps start");
                        start.performClick();
                    }
                }
                Intent next = shadowOf(current).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    current = Robolectric.buildActivity(type, next).setup().get();
                    System.out.println("[start] screen: " + current.getClass().getSimpleName());
                }
            }
        } finally {
            server.shutdown();
        }
    }
}
