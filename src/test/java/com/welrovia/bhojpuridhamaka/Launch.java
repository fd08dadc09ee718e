/*
 * Drives one launch of StartActivity and prints what is on screen before and after the database
 * values arrive. It then prints which screen Play starts, or "nothing".
 */
package com.welrovia.bhojpuridhamaka;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Opens the app as a user would, under Robolectric with the stand-ins, and prints what it shows
 * (the README's start command). Each of -Dcontent, -Dtoomuch, -Dblink and -Dchkmat that is given
 * is set in the database stand-in, as the console would; then Play is pressed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void open() throws InterruptedException {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        show(start);
        // toomuch is pushed last because its first arrival on a first run hides the spinner and
        // starts the fetch. The other links should already be in place by then.
        for (String key : new String[] {"content", "blink", "chkmat", "toomuch"}) {
            if (System.getProperty(key) != null) {
                FirebaseDatabase.getInstance().getReference().child(key).setValue(System.getProperty(key));
            }
        }
        // This runs for about three seconds. Each round runs the callbacks queued on the main
        // looper, and the sleep gives work off the main thread time to post its results back.
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(100);
        }
        show(start);
        start.findViewById(R.id.play).performClick();
        // Null when Play starts no activity, as with statusChecker 2.
        Intent next = shadowOf(start).getNextStartedActivity();
        System.out.println("Play opens: " + (next == null ? "nothing" : next.getComponent().getShortClassName()));
    }

    private static void show(StartActivity start) {
        String shown = start.getTitle() + ": " + ((Button) start.findViewById(R.id.play)).getText() + " button";
        // Only the latest dialog is reported, and only while it is showing. A ProgressDialog's
        // message comes from its shadow; any other dialog's comes from its android.R.id.message
        // view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            shown += ", dialog: " + (dialog instanceof ProgressDialog ? shadowOf((ProgressDialog) dialog).getMessage()
                    : ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }
        System.out.println(shown);
    }
}
