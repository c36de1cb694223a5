/*
 * Starts Portal, launches HomeActivity and waits for the "Connected" status. It then clicks Movies
 * and builds MoviesActivity from the captured intent. After waiting for four titles gathered over
 * the pages, it taps position 2 and checks what ChannelManager holds and which screen opens next.
 */
package com.tortadex.indigotv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** The launcher logs in (status 2, then do_auth), Movies lists every page, a pick opens the detail screen. */
    @Test
    public void launcherConnectsAndMoviesOpensThePickedTitle() throws Exception {
        // Portal is started before the activity, because HomeActivity's onCreate at once starts
        // StalkerThread against it.
        Portal.start();
        final HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        final TextView status = home.findViewById(R.id.home_status);
        // The text changes only when connectHandler gets message 1 from the login thread.
        Portal.waitFor(() -> status.getText().toString().equals("Connected"));

        home.findViewById(R.id.home_movies).performClick();
        // Robolectric records the started intent instead of launching it, so the test builds
        // MoviesActivity itself.
        Intent next = shadowOf(home).getNextStartedActivity();
        final MoviesActivity movies = Robolectric.buildActivity(MoviesActivity.class, next).setup().get();
        final ListView list = movies.findViewById(R.id.movies_list);
        // Four rows only appear after every page has been fetched and the names refilled.
        Portal.waitFor(() -> list.getCount() == 4);
        assertEquals("Coming Soon", list.getItemAtPosition(3));

        // Position 2 must be the censored title in category "2", as the next asserts read back
        // from ChannelManager.
        shadowOf(list).performItemClick(2);
        assertEquals("Night Shift", ChannelManager.getVodChannel().channelName());
        assertEquals("2", ChannelManager.getVodCat().id);
        assertEquals(MoviesVivaDramaDetailActivity.class.getName(), shadowOf(movies).getNextStartedActivity().getComponent().getClassName());
    }
}
