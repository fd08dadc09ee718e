/*
 * Tests the clip list and WebPlayActivity under Robolectric. choose taps a row, checks that the
 * tap starts WebPlayActivity and builds it from that intent. The player then loads into
 * R.id.webview the clip named by Config.playwebvideo, which the tap set.
 */
package com.welrovia.bhojpuridhamaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    /**
     * Every clip URL starts with this, followed by the file name with its space encoded as %20.
     */
    private static final String CLIPS = "http://media.example/2K18/simplysober/playsrc/";

    /** Chooses a row of the list and opens the player it starts. */
    private WebPlayActivity choose(int row) {
        CallMyVideoList list = Robolectric.setupActivity(CallMyVideoList.class);
        ListView view = list.findViewById(R.id.list);
        // Position and id are both row - 1. The listener ignores the view, so null is accepted.
        view.performItemClick(null, row - 1, row - 1);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(WebPlayActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(WebPlayActivity.class, next).setup().get();
    }

    private static WebView webView(WebPlayActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    @Test
    public void chosenRowPlaysItsClip() {
        WebPlayActivity player = choose(1);
        assertEquals(1, Config.playwebvideo);
        assertFalse(player.getSupportActionBar().isShowing());
        WebView web = webView(player);
        // Row 1 loads Video 18, so a file name does not follow its row number. Row 7 loads Video 1
        // below.
        assertEquals(CLIPS + "Video%2018.mp4", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertFalse(web.getSettings().getAllowFileAccess());
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        // Robolectric loads no page, so the test calls onPageFinished on the activity's
        // WebViewClient itself. That call is what hides the spinner.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(spinner.isShowing());

        assertEquals(CLIPS + "Video%201.mp4", shadowOf(webView(choose(7))).getLastLoadedUrl());
        ListView rows = Robolectric.setupActivity(CallMyVideoList.class).findViewById(R.id.list);
        // There are eight rows, matching the 1 to 8 range the player accepts.
        assertEquals(8, rows.getCount());
        assertEquals("Video 1", rows.getItemAtPosition(6));
    }

    @Test
    public void indexOutsideOneToEightLoadsNothing() {
        // Set directly, skipping the list. 9 is past the last clip, so no URL is loaded, and the
        // spinner stays because onPageFinished never comes.
        Config.playwebvideo = 9;
        WebPlayActivity player = Robolectric.setupActivity(WebPlayActivity.class);
        assertNull(shadowOf(webView(player)).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backLoadsBlankAndFinishes() {
        WebPlayActivity player = choose(2);
        player.onBackPressed();
        // Back loads the literal "hhh" into the web view before finishing.
        assertEquals("hhh", shadowOf(webView(player)).getLastLoadedUrl());
        assertTrue(player.isFinishing());
    }
}
