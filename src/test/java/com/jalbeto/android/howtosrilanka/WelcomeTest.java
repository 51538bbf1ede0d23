/*
 * Tests the first-launch walkthrough. A MainActivity with no welcomed flag starts WelcomeActivity,
 * which the test builds from that intent. The test then pages through its five pages with Next and
 * Previous and checks the title, description and image of each page it lands on. Pressing Done on
 * the last page must finish the activity and store the welcomed flag through AppDataOperations, so
 * that a second MainActivity starts nothing.
 */
package com.jalbeto.android.howtosrilanka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jalbeto.android.howtosrilanka.dataOperations.isolatedStorage.AppDataOperations;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WelcomeTest extends AppTestBase {

    @Test
    public void firstLaunchShowsTheWalkthroughUntilDone() {
        // Started directly rather than through startMain, so the welcome check runs against a
        // first launch.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, started).setup().get();
        ViewPager pager = welcome.findViewById(R.id.welcomeViewPager);
        Button next = welcome.findViewById(R.id.welcomeNextButton);
        Button previous = welcome.findViewById(R.id.welcomePreviousButton);
        assertEquals(5, pager.getAdapter().getCount());
        assertPage(welcome, "HowTo Sri Lanka");
        // Previous is hidden only on the first page.
        assertEquals(View.INVISIBLE, previous.getVisibility());

        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertPage(welcome, "Gallery View");
        assertEquals(View.VISIBLE, previous.getVisibility());
        previous.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, previous.getVisibility());

        // Four clicks from page 0 reach the last page, index 4.
        for (int page = 1; page <= 4; page++) {
            next.performClick();
        }
        assertEquals(4, pager.getCurrentItem());
        assertPage(welcome, "More Content !!!");
        // On the last page Next reads Done, and the activity keeps running until it is pressed.
        assertEquals("Done", next.getText().toString());
        assertTrue(!welcome.isFinishing());
        next.performClick();
        assertTrue(welcome.isFinishing());
        // Done stored the welcomed flag in the app's storage.
        assertTrue(new AppDataOperations(RuntimeEnvironment.getApplication()).getIsWelcomed());

        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        // With the flag stored, a new MainActivity starts no walkthrough.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    private static void assertPage(WelcomeActivity welcome, String title) {
        ViewPager pager = welcome.findViewById(R.id.welcomeViewPager);
        View page = null;
        // ViewPager children are not kept in page order, so the page is found by its title text; a
        // later match overwrites an earlier one.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            TextView titleView = child.findViewById(R.id.welcomePageTitleTextView);
            if (titleView.getText().toString().equals(title)) {
                page = child;
            }
        }
        // The failure message names the missing page.
        assertTrue("page " + title, page != null);
        TextView description = page.findViewById(R.id.welcomePageDescriptionTextView);
        // A found page must also have a non-empty description and an image set.
        assertTrue(description.getText().length() > 0);
        assertTrue(((ImageView) page.findViewById(R.id.welcomePageImageView)).getDrawable() != null);
    }
}
