/*
 * Tests MoviesVivaDramaDetailActivity against Portal, which is started and connected before each
 * test. pick loads pages 1 and 2 into ChannelManager the way MoviesActivity does, and show
 * launches the screen and waits for its grid adapter. click taps a grid row by name, and
 * waitForPlayer takes the next PlayerActivity intent. The tests cover the detail fields, a 403
 * retry, an empty title, drilling from season to episode to file, temporary links, a refused link,
 * the censor PIN, back navigation and TV sizes.
 */
package com.tortadex.indigotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class MoviesVivaDramaDetailActivityTest {

    MoviesVivaDramaDetailActivity activity;
    GridView grid;

    @Before
    public void connect() throws Exception {
        Portal.start();
        Portal.connect();
    }

    /** Picks a title of the portal's list as MoviesActivity does. */
    void pick(String name) {
        // If page 1 fails, titles is null and the addAll below throws, so the test stops there.
        Vector<VodChannel> titles = StalkerProtocol.getVodChannels(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), 1);
        titles.addAll(StalkerProtocol.getVodChannels(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), 2));
        for (VodChannel title : titles) {
            // An unknown name leaves ChannelManager holding whatever was picked before.
            if (title.channelName().equals(name)) {
                ChannelManager.setVodChannel(title);
                ChannelManager.setVodCat(title.getCat());
            }
        }
    }

    /** Picks a title and opens its screen, which fetches its top level. */
    void open(String name) throws Exception {
        pick(name);
        show();
    }

    void show() throws Exception {
        // setupActivity runs onCreate through onResume, and the screen reads ChannelManager, so
        // pick must come first.
        activity = Robolectric.setupActivity(MoviesVivaDramaDetailActivity.class);
        grid = activity.findViewById(R.id.episodes_gridview);
        Portal.waitFor(() -> grid.getAdapter() != null);
    }

    void click(String name) throws Exception {
        for (int i = 0; i < grid.getCount(); i++) {
            if (grid.getItemAtPosition(i).equals(name)) {
                // The row is tapped with a null view and its position used as the id.
                grid.performItemClick(null, i, i);
                Portal.waitFor(() -> true);
                return;
            }
        }
        // A name missing from the current grid fails the test at once.
        throw new AssertionError(name + " not listed");
    }

    void waitForList(String first) throws Exception {
        // The first row is matched as well as the count, so the previous level's rows do not
        // satisfy the wait.
        Portal.waitFor(() -> grid.getCount() > 0 && grid.getItemAtPosition(0).equals(first));
    }

    Intent waitForPlayer() throws Exception {
        // peek leaves the intent in place and get then consumes it, so the next waitForPlayer
        // waits for a fresh start.
        Portal.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        return player;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTitlesDetailsAndPoster() throws Exception {
        open("Indigo Nights");
        assertEquals("Indigo Nights", text(R.id.movie_name_is));
        assertEquals("7.9", text(R.id.rating));
        assertEquals("PG - 13", text(R.id.age));
        assertEquals("PG-13", text(R.id.mpaa));
        assertEquals("Drama", text(R.id.genre));
        assertEquals("2024", text(R.id.year));
        assertEquals("45", text(R.id.length));
        assertEquals("Ana Ruiz", text(R.id.director));
        assertEquals("Leo Park, Mia Stone", text(R.id.actors));
        assertEquals("Two seasons of drama in the city.", text(R.id.description));
        assertNotNull(((ImageView) activity.findViewById(R.id.poster)).getDrawable());
    }

    /** A bearer the portal no longer knows gets one 403, then a fresh bearer: the single retry. */
    @Test
    public void listsTheSeasonsWithAFreshBearerAfterA403() throws Exception {
        pick("Indigo Nights");
        // The bearer is replaced after the pick and before the screen opens, so the screen's first
        // request uses it.
        StalkerThread.setAuth("forgotten");
        show();
        assertEquals(2, grid.getCount());
        assertEquals("Season 2", grid.getItemAtPosition(1));
        // After the retry, the shared auth holds the new bearer.
        assertNotEquals("forgotten", StalkerThread.getAuth());
    }

    /** A title with nothing on the portal. */
    @Test
    public void anEmptyTitleShowsNoResultFound() throws Exception {
        open("Coming Soon");
        assertEquals(0, grid.getCount());
        // An empty top level leaves the grid at zero rows and shows the toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No Result Found."));
    }

    /** Season, episode, then a direct file and a custom-protocol file of that episode. */
    @Test
    public void drillsDownAndPlaysDirectAndPortalFiles() throws Exception {
        open("Indigo Nights");
        click("Season 1");
        waitForList("Episode 1");
        click("Episode 1");
        waitForList("S1E1 portal");

        click("S1E1 direct");
        Intent direct = waitForPlayer();
        assertTrue(direct.getStringExtra("url").endsWith("/stream/s1e1.mp4"));
        // vId carries the title's id, and name and logo come from the title rather than from the
        // file.
        assertEquals(101, direct.getIntExtra("vId", 0));
        assertEquals("Indigo Nights", direct.getStringExtra("name"));
        assertEquals("Leo Park, Mia Stone", direct.getStringExtra("description"));
        assertTrue(direct.getStringExtra("logo").endsWith("/posters/poster.png"));

        click("S1E1 portal");
        // childEpisodeNum "11" is season 1 and episode 1 joined as text.
        assertEquals("http://localhost:18088/stream/file_401_1.mp4", waitForPlayer().getStringExtra("url"));
        assertEquals("11", MoviesActivity.childEpisodeNum);
    }

    /** A plain movie's top-level file is custom: its link names the file. */
    @Test
    public void playsAPlainMoviesFileThroughATemporaryLink() throws Exception {
        open("Blue Harbour");
        click("Blue Harbour");
        assertEquals("http://localhost:18088/stream/file_409.mp4", waitForPlayer().getStringExtra("url"));
    }

    /** The portal refuses the link. */
    @Test
    public void aRefusedLinkShowsTheErrorDialog() throws Exception {
        open("Indigo Nights");
        click("Season 2");
        waitForList("Episode 1");
        click("Episode 2");
        waitForList("S2E2 portal");
        click("S2E2 portal");
        Portal.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Cannot Play at this time. please try later.", message.getText().toString());
        // A refused link shows the dialog and starts no player.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** Empty, wrong, then the parent password from the portal's profile. */
    @Test
    public void aCensoredTitleAsksForThePin() throws Exception {
        open("Night Shift");
        click("Night Shift");
        Dialog lock = ShadowDialog.getLatestDialog();
        EditText pin = lock.findViewById(R.id.lock_et);
        // Tapping OK with an empty field only shows a toast.
        lock.findViewById(R.id.lock_ok_button).performClick();
        assertEquals("Field cannot be empty", ShadowToast.getTextOfLatestToast());
        pin.setText("1234");
        lock.findViewById(R.id.lock_ok_button).performClick();
        assertEquals("Incorrect Pin", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // "0000" is the parent password read from the portal's profile at connect.
        pin.setText("0000");
        lock.findViewById(R.id.lock_ok_button).performClick();
        assertTrue(waitForPlayer().getStringExtra("url").endsWith("/stream/103.mp4"));
        // The right PIN both starts the player and closes the lock dialog.
        assertFalse(lock.isShowing());
    }

    boolean back() {
        // onKeyDown is called directly; true means the screen handled Back itself.
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Back climbs level by level, back to the node it came from, then leaves. */
    @Test
    public void backClimbsOneLevelAtATime() throws Exception {
        open("Indigo Nights");
        click("Season 2");
        waitForList("Episode 1");
        click("Episode 2");
        waitForList("S2E2 portal");

        assertTrue(back());
        assertEquals("Episode 1", grid.getItemAtPosition(0));
        // Selection 1 is "Episode 2", the row the user came down from.
        assertEquals(1, grid.getSelectedItemPosition());
        assertTrue(back());
        assertEquals("Season 1", grid.getItemAtPosition(0));
        // Selection 1 is "Season 2", again the node left.
        assertEquals(1, grid.getSelectedItemPosition());

        click("Season 2");
        assertEquals("Episode 1", grid.getItemAtPosition(0));
        assertTrue(back());
        // At the top level, Back sent as a down and up pair reaches the default handling, which
        // finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    /** A file of an episode listed at the top climbs back to the top list. */
    @Test
    public void backFromAFileOfATopLevelEpisodeShowsTheTopList() throws Exception {
        // The extra arguments change the portal's answers so that the top level lists episodes
        // rather than seasons. That is why "Episode 1" is clicked straight after open.
        Portal.start("season |", "# season |", "season_id=201", "season_id=0");
        Portal.connect();
        open("Indigo Nights");
        click("Episode 1");
        waitForList("S1E1 portal");
        click("S1E1 direct");
        waitForPlayer();

        assertTrue(back());
        // Back from that file skips a season level and shows the two top-level episodes.
        assertEquals(2, grid.getCount());
        assertEquals("Episode 2", grid.getItemAtPosition(1));
    }

    @Test
    public void aTvGetsBiggerTextAndPoster() throws Exception {
        // The UI mode is set before open, so isItSmartTv is already true when onCreate picks the
        // sizes.
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        open("Indigo Nights");
        float density = activity.getResources().getDisplayMetrics().density;
        // A 24sp text size in pixels is 24 × scaledDensity, checked to within 0.01.
        assertEquals(24 * activity.getResources().getDisplayMetrics().scaledDensity, ((TextView) activity.findViewById(R.id.movie_name_is)).getTextSize(), 0.01);
        // Dp values are converted by density and truncated to int; at density 1.0 the poster is
        // 140 by 187 pixels.
        assertEquals((int) (140 * density), ((LinearLayout.LayoutParams) activity.findViewById(R.id.poster).getLayoutParams()).width);
        assertEquals((int) (187 * density), activity.findViewById(R.id.poster).getLayoutParams().height);
    }
}
