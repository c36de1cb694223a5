/*
 * Loads every page of the portal's VOD titles in a background task and shows their names. Tapping
 * a row puts that title and its category into ChannelManager, then opens the detail screen. The
 * names list and vodChannels are kept in the same order, so a list position indexes both.
 */
package com.tortadex.indigotv;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Lists the portal's VOD titles; a pick opens its detail screen.
 */
public class MoviesActivity extends AppCompatActivity {

    /** Season and episode index of the last played episode, joined as text. */
    public static String childEpisodeNum = "";
    public static boolean ifChildEpisode = false;

    ListView list;
    /**
     * Entry i here is the title whose name is entry i of names.
     */
    Vector<VodChannel> vodChannels = new Vector<>();
    /**
     * The adapter holds this very ArrayList, so it must be refilled in place and never replaced.
     */
    ArrayList<String> names = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies);
        HomeActivity.hideActionBar(this);
        list = (ListView) findViewById(R.id.movies_list);
        list.setAdapter(new VivaDramaEpisodesAdapter(this, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is a valid index because names is built from vodChannels in the
                // same order.
                VodChannel channel = vodChannels.get(position);
                // Both values are stored before startActivity, because the detail screen reads
                // them from ChannelManager.
                ChannelManager.setVodChannel(channel);
                ChannelManager.setVodCat(channel.getCat());
                startActivity(new Intent(MoviesActivity.this, MoviesVivaDramaDetailActivity.class));
            }
        });
        new VodListTask().execute();
    }

    class VodListTask extends AsyncTask<String, String, Vector<VodChannel>> {
        @Override
        protected Vector<VodChannel> doInBackground(String... strings) {
            Vector<VodChannel> channels = new Vector<>();
            // Pages are requested from 1 with no upper bound. For example, with two pages of
            // titles, p=1 and p=2 add titles and the empty p=3 ends the loop after three requests.
            for (int page = 1; ; page++) {
                Vector<VodChannel> onePage = StalkerProtocol.getVodChannels(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), page);
                // A failed page (null) also ends the loop, so an error on page 3 still shows pages
                // 1 and 2 with no message.
                if (onePage == null || onePage.isEmpty()) break;
                channels.addAll(onePage);
            }
            return channels;
        }

        @Override
        protected void onPostExecute(Vector<VodChannel> channels) {
            // This runs on the UI thread, so the click handler sees vodChannels and names change
            // together.
            vodChannels = channels;
            // names is cleared and refilled rather than reassigned, so the adapter's list stays
            // the one shown.
            names.clear();
            for (VodChannel channel : channels) {
                names.add(channel.channelName());
            }
            ((VivaDramaEpisodesAdapter) list.getAdapter()).notifyDataSetChanged();
        }
    }
}
