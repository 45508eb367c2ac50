/*
 * Opens the help screen from MainActivity's options menu, then checks that tapping the second
 * topic opens its web page through an ACTION_VIEW Intent.
 */
package com.pelderen.familylocator;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import utils.ApplicationLoader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HelpActivityTest extends AppTest {

    @Test
    public void aHelpTopicOpensItsPage() throws Exception {
        Directory.searcherInPune();
        ApplicationLoader.editSharedBoolen("mainInfoShown", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Item id 11 is the one that MainActivity answers by starting HelpActivity, as the next
        // line reads.
        main.onOptionsItemSelected(new RoboMenuItem(11));
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        ListView topics = help.findViewById(R.id.rlList);
        // Position 1 is the second topic, and its page is expected to be search.html.
        topics.performItemClick(null, 1, 1);

        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.locator-help.example/search.html", page.getDataString());
    }
}
