/*
 * Shows one video-on-demand title taken from ChannelManager, with its poster and details, and lets
 * the user walk its tree of seasons, episodes and files in a grid before playing a chosen item. A
 * TVSerialDownloader task fetches one level of that tree from the Stalker server in the background
 * and hands it to onVodFiles, which fills seriesListIs, the list the grid's adapter is built over.
 * Grid clicks and the back key move selectedVodFile down and up the tree, with null meaning the
 * top-level list held in vivaVodFiles. Playback goes either straight to openPlayer or, for
 * custom-protocol items, through AsyncTuneRunnable, which asks the server for a temporary stream
 * URL and then calls asyncTune on the UI thread. Censored titles pass a parental PIN dialog before
 * PlayerActivity starts.
 */
package com.tortadex.indigotv;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Vector;

public class MoviesVivaDramaDetailActivity extends AppCompatActivity {

    /**
     * Title shown here, read from ChannelManager in onCreate; its custom-protocol flag, censorship
     * flag and stream URL decide how items are played.
     */
    VodChannel vodChannel;
    TextView movieName, rating, ratingMpaa, genre, year, length, director, actors, description, age, ratingImdbTV, ratingMpaaTV, directorTV, castTv;
    ImageView poster;
    /**
     * At most one fetch is tracked here; a new one cancels the previous one first.
     */
    TVSerialDownloader tvSerialDownloaderTask;
    VodCategory vodCategory;
    VivaDramaEpisodesAdapter vivaDramaEpisodesAdapter;
    GridView grid;
    /**
     * Names of the items currently in the grid, in the same order as the list they came from, so a
     * grid position indexes straight back into that list.
     */
    ArrayList<String> seriesListIs = new ArrayList<>();
    /**
     * Set once a top-level plain file is opened; from then on the back key no longer walks the
     * tree but drops the top list and leaves the activity.
     */
    boolean isSonyTvServer;
    /**
     * The newest tune request; older ones are cancelled before a new one starts.
     */
    AsyncTuneRunnable asyncTuneThread;
    /**
     * Top-level items of the title; written from the downloader's background thread and set back
     * to null when back is pressed at the top.
     */
    Vector<VodFile> vivaVodFiles;
    /**
     * Node whose children the grid currently lists, or the file itself after it was played; null
     * means the grid shows vivaVodFiles.
     */
    VodFile selectedVodFile;
    /**
     * One-based positions of the last chosen top-level item and season entry; 0 means none chosen
     * yet. Their decimal digits are joined into MoviesActivity.childEpisodeNum.
     */
    int seasonIndexIs = 0, episodeIndexIs = 0;
    /**
     * Only ever reset to -1, when back is pressed at the top level.
     */
    int expandedVodPos = -1;
    private static final String TAG = "MoviesVivaDramaDetailAc";
    LinearLayout posterLayout;
    RelativeLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movies_viva_drama_detail);
        Log.d(TAG, "onCreate: movies viva drama detail actiivty");
        // Fullscreen, with the system UI visibility value set as it stands, and the action bar
        // hidden when there is one.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Every visit starts at the top of the tree with nothing loaded or selected.
        isSonyTvServer = false;
        vivaVodFiles = null;
        selectedVodFile = null;

        vodChannel = ChannelManager.getVodChannel();
        vodCategory = ChannelManager.getVodCat();

        // init must run before the setText calls below, which use the views it looks up.
        try {
            posterLayout = (LinearLayout) findViewById(R.id.poster_layout);
            mainLayout = (RelativeLayout) findViewById(R.id.panel4);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Picasso loads the poster asynchronously and shows the bundled placeholder until the
            // image arrives.
            Picasso.with(this)
                    .load(vodChannel.logoUrl())
                    .placeholder(R.drawable.movies_pholder)
                    .into(poster);
        } catch (Exception e) {
            e.printStackTrace();
        }

        movieName.setText(vodChannel.channelName());
        rating.setText(vodChannel.getRatingImdb());
        // The age follows a fixed prefix, so an age of 13 reads "PG - 13".
        age.setText("PG - "+vodChannel.getAge());
        ratingMpaa.setText(vodChannel.getRatingMpaa());
        genre.setText(vodChannel.channelCategory());
        year.setText(vodChannel.getYear());
        length.setText(vodChannel.getTime());
        director.setText(vodChannel.getDirector());
        actors.setText(vodChannel.getActors());
        description.setText(vodChannel.channelDescription());

        grid = (GridView) findViewById(R.id.episodes_gridview);

        // Each click acts on the list the grid currently shows, chosen by the kind of
        // selectedVodFile: null means the top list, a season means its children, an episode means
        // its files, and a played file means its siblings. A node whose children are loaded is
        // expanded in place; one without children is fetched or played.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // Top level: the position indexes vivaVodFiles, and position 2 records season
                    // index 3.
                    if (selectedVodFile == null) {
                        seasonIndexIs = position + 1;
                        Log.d(TAG, "onItemClick: selected vod file null " + seasonIndexIs);
                        selectedVodFile = vivaVodFiles.get(position);
                        // Children fetched earlier stay in vodFileList, so they are reused without
                        // another server call and the selection jumps back to the first entry.
                        if (selectedVodFile.vodFileList.size() > 0) {
                            /// non zero sized file list. expand it
                            seriesListIs.clear();
                            for (VodFile vodFile : selectedVodFile.vodFileList) {
                                seriesListIs.add(vodFile.name);
                            }
                            vivaDramaEpisodesAdapter.notifyDataSetChanged();
                            grid.invalidate();
                            grid.setSelection(0);
                        } else {
                            // The cancelled task posts no result, so a stale level can't overwrite
                            // the grid after this click.
                            if (tvSerialDownloaderTask != null) {
                                tvSerialDownloaderTask.Cancel();
                            }
                            // A top-level file is played directly; selectedVodFile stays on it, so
                            // a later click takes the file branch further down.
                            if (selectedVodFile.is_file) {
                                isSonyTvServer = true;
                                try {
                                    // String concatenation, not addition: season 3 with episode 5
                                    // gives "35", and with no episode chosen yet "30".
                                    MoviesActivity.childEpisodeNum = String.valueOf(seasonIndexIs) + String.valueOf(episodeIndexIs);
                                    MoviesActivity.ifChildEpisode = true;
                                    Log.d(TAG, "onItemClick: is file sony "+MoviesActivity.childEpisodeNum);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (vodChannel.useCustomProtocol()) {
                                    // Only the last space-separated token of the URL is handed on,
                                    // so a URL of "tok1 tok2" gives the runnable "tok2".
                                    String ls[] = selectedVodFile.url.split(" ");
                                    if (asyncTuneThread != null)
                                        asyncTuneThread.Cancel();

                                    asyncTuneThread = new AsyncTuneRunnable(MoviesVivaDramaDetailActivity.this, ls[ls.length - 1], vodChannel);
                                    (new Thread(asyncTuneThread)).start();
                                } else
                                    openPlayer(vodChannel.channelId(), vodChannel.isCensored(), selectedVodFile.cmd, vodChannel.getActors(), vodChannel.logoUrl(), vodChannel.channelName(), 0);
                            } else {
                                // No children yet: fetch this node's children; onVodFiles shows
                                // them when the task finishes.
                                tvSerialDownloaderTask = new TVSerialDownloader(MoviesVivaDramaDetailActivity.this, vodChannel, vodChannel.getCat(), selectedVodFile, 1);
                                tvSerialDownloaderTask.execute();
                            }
                        }
                        return;
                    }
                    // A season node: the position indexes its children, and position 0 records
                    // episode index 1.
                    if (selectedVodFile.is_season) {
                        episodeIndexIs = position + 1;
                        Log.d(TAG, "onItemClick: is season " + episodeIndexIs);
                        selectedVodFile = selectedVodFile.vodFileList.get(position);
                        // Loaded children show at once; otherwise a fetch for this node starts and
                        // its result arrives through onVodFiles.
                        if (selectedVodFile.vodFileList.size() > 0) {
                            /// non zero sized file list. expand it
                            seriesListIs.clear();
                            for (VodFile vodFile : selectedVodFile.vodFileList) {
                                seriesListIs.add(vodFile.name);
                            }
                            vivaDramaEpisodesAdapter.notifyDataSetChanged();
                            grid.invalidate();
                        } else {
                            if (tvSerialDownloaderTask != null) {
                                tvSerialDownloaderTask.Cancel();
                            }
                            tvSerialDownloaderTask = new TVSerialDownloader(MoviesVivaDramaDetailActivity.this, vodChannel, vodChannel.getCat(), selectedVodFile, 1);
                            tvSerialDownloaderTask.execute();
                        }
                        return;
                    }
                    // An episode node lists playable files; the chosen file becomes
                    // selectedVodFile, which AsyncTuneRunnable reads to build its media path.
                    if (selectedVodFile.is_episode) {
                        selectedVodFile = selectedVodFile.vodFileList.get(position);
                        try {
                            MoviesActivity.childEpisodeNum = String.valueOf(seasonIndexIs) + String.valueOf(episodeIndexIs);
                            MoviesActivity.ifChildEpisode = true;
                            Log.d(TAG, "onItemClick: is episode "+MoviesActivity.childEpisodeNum);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        /// this is an episode
                        if (selectedVodFile.protocol.equals("custom")) {
                            String ls[] = selectedVodFile.url.split(" ");
                            if (asyncTuneThread != null)
                                asyncTuneThread.Cancel();

                            asyncTuneThread = new AsyncTuneRunnable(MoviesVivaDramaDetailActivity.this, ls[ls.length - 1], vodChannel);
                            (new Thread(asyncTuneThread)).start();
                        } else
                            openPlayer(vodChannel.channelId(), vodChannel.isCensored(), selectedVodFile.cmd, vodChannel.getActors(), vodChannel.logoUrl(), vodChannel.channelName(), 0);
                    } else if (selectedVodFile.is_file) {
                        // A file was played before: the grid lists it and its siblings.
                        selectedVodFile = (selectedVodFile.parent != null ? selectedVodFile.parent.vodFileList : vivaVodFiles).get(position);
                        try {
                            MoviesActivity.childEpisodeNum = String.valueOf(seasonIndexIs) + String.valueOf(episodeIndexIs);
                            MoviesActivity.ifChildEpisode = true;
                            Log.d(TAG, "onItemClick: is file "+MoviesActivity.childEpisodeNum);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (selectedVodFile.protocol.equals("custom")) {
                            String ls[] = selectedVodFile.url.split(" ");
                            if (asyncTuneThread != null)
                                asyncTuneThread.Cancel();

                            asyncTuneThread = new AsyncTuneRunnable(MoviesVivaDramaDetailActivity.this, ls[ls.length - 1], vodChannel);
                            (new Thread(asyncTuneThread)).start();
                        } else
                            openPlayer(vodChannel.channelId(), vodChannel.isCensored(), selectedVodFile.cmd, vodChannel.getActors(), vodChannel.logoUrl(), vodChannel.channelName(), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (tvSerialDownloaderTask != null) {
            tvSerialDownloaderTask.Cancel();
        }
        // The first fetch passes no node, so the task stores the title's top-level list in
        // vivaVodFiles.
        tvSerialDownloaderTask = new TVSerialDownloader(MoviesVivaDramaDetailActivity.this, vodChannel, vodCategory, null, 1);
        tvSerialDownloaderTask.execute();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // On devices HomeActivity judges to be a TV, text is enlarged and the layout sized in dp:
        // at density 2.0 the 140 by 187 dp poster becomes 280 by 374 px, the 10 dp top margin 20
        // px and the 25 dp grid margin 50 px.
        if (HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)) {
            movieName.setTextSize(24);
            genre.setTextSize(15);
            age.setTextSize(15);
            year.setTextSize(15);
            length.setTextSize(15);
            rating.setTextSize(15);
            ratingMpaa.setTextSize(15);
            director.setTextSize(15);
            actors.setTextSize(15);
            description.setTextSize(15);
            ratingImdbTV.setTextSize(15);
            ratingMpaaTV.setTextSize(15);
            directorTV.setTextSize(15);
            castTv.setTextSize(15);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) poster.getLayoutParams();
            layoutParams.width = (int) (140*metrics.density);
            layoutParams.height = (int) (187*metrics.density);
            poster.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) posterLayout.getLayoutParams();
            layoutParams1.width = (int) (140*metrics.density);
            layoutParams1.topMargin = (int) (10*metrics.density);
            posterLayout.setLayoutParams(layoutParams1);

            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) grid.getLayoutParams();
            layoutParams2.bottomMargin = (int) (25*metrics.density);
            grid.setLayoutParams(layoutParams2);
        }
    }
    /**
     * Looks up every detail view; a field stays null for any id the inflated layout lacks.
     */
    private void init(){
        movieName = (TextView) findViewById(R.id.movie_name_is);
        poster = (ImageView) findViewById(R.id.poster);
        rating = (TextView) findViewById(R.id.rating);
        age = (TextView) findViewById(R.id.age);
        ratingMpaa = (TextView) findViewById(R.id.mpaa);
        genre = (TextView) findViewById(R.id.genre);
        year = (TextView) findViewById(R.id.year);
        length = (TextView) findViewById(R.id.length);
        director = (TextView) findViewById(R.id.director);
        actors = (TextView) findViewById(R.id.actors);
        description = (TextView) findViewById(R.id.description);
        ratingImdbTV = (TextView) findViewById(R.id.rating_imdb_text);
        ratingMpaaTV = (TextView) findViewById(R.id.rating_mpaa_text);
        directorTV = (TextView) findViewById(R.id.director_text);
        castTv = (TextView) findViewById(R.id.cast_text);
    }

    /**
     * Fetches one level of the title's tree in the background; vodFile is the node to expand, or
     * null for the top level, and start is passed on to the server request unchanged.
     */
    class TVSerialDownloader extends AsyncTask<String, String, String> {
        int start;
        Context context;
        VodChannel ch;
        VodCategory cat;
        VodFile vodFile;
        /**
         * Set by Cancel on the UI thread and checked between retries and before posting, so a
         * cancelled task never reaches onVodFiles.
         */
        boolean canceled;

        public void Cancel() {
            canceled = true;
        }

        public TVSerialDownloader(Context context, VodChannel ch, VodCategory cat, VodFile vodFile, int start) {
            this.context = context;
            this.ch = ch;
            this.cat = cat;
            this.vodFile = vodFile;
            this.start = start;
        }

        @Override
        protected String doInBackground(String... strings) {
            boolean doRetry = false;
            int retryCount = 0;
            // Host and MAC are read once per task, so a retry after a 403 reuses them with a fresh
            // bearer.
            final String URL = StalkerThread.getHost();
            final String MAC = StalkerThread.getMac();
            do {
                //Get Bearer on retry or when not yet authorized
                if (doRetry || StalkerThread.getAuth() == null) {
                    String bearer = StalkerProtocol.getBearer(MAC, URL);
                    StalkerThread.setAuth(bearer);
                    //Get Profile
                    int profileResult = StalkerProtocol.getProfiles(MAC, URL, bearer, context);
                    // A profile result of 2 leads to a login with the active server's stored
                    // username and password when it uses credentials, after which the profile
                    // request must return 0; any other non-zero result ends the loop. Leaving
                    // early this way still posts to onVodFiles unless cancelled.
                    if (profileResult == 2) {
                        if (StalkerThread.getActiveServer().isCredetialUsed()) {
                            boolean isSuccessfull = StalkerProtocol.doAuth(MAC, URL, bearer, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword());
                            if (!isSuccessfull) break;
                            profileResult = StalkerProtocol.getProfiles(MAC, URL, bearer, context);
                            if (profileResult != 0) break;
                        } else break;
                    } else if (profileResult != 0)
                        break;
                }

                // The top level sends "0" for both ids; an episode node sends its season id and
                // its own id, and any other node sends its own id as the series id.
                String seriesId = "0", episodeId = "0";

                if (vodFile != null) {
                    if (vodFile.is_episode) {
                        seriesId = vodFile.season_id;
                        episodeId = vodFile.id;
                    } else {
                        seriesId = vodFile.id;
                    }
                }
                //Get vod files
                Vector<VodFile> vodFileVector = StalkerProtocol.getVodFiles(MAC, URL, StalkerThread.getAuth(), cat, ch, vodFile, start, seriesId, episodeId, "");

                // The top-level result replaces vivaVodFiles outright, even when it is null.
                if (vodFile == null) {
                    Log.d(TAG, "doInBackground: vod file null");
                    vivaVodFiles = vodFileVector;
                } else {
                    // A cancelled fetch adds nothing, so reopening the node doesn't list its children twice.
                    if (vodFileVector != null && !canceled) {
                        Log.d(TAG, "doInBackground: vod file not null");
                        for (int i = 0; i < vodFileVector.size(); i++) {
                            vodFile.vodFileList.add(vodFileVector.get(i));
                        }
                    }
                }

                // A 403 forces a new bearer on the next pass; retryCount allows one retry, so at
                // most two attempts are made.
                int lastErrorCode = StalkerProtocol.getLastError();
                doRetry = false;
                if (lastErrorCode == 403) {
                    ++retryCount;
                    if (retryCount < 2) {
                        doRetry = true;
                    }
                }
            } while (doRetry && !canceled);
            if (canceled) return null;
            // The result is applied on the UI thread, since onVodFiles changes the grid.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onVodFiles(ch, vodFile);
                }
            });
            return null;
        }
    }

    /**
     * Rebuilds seriesListIs from the fetched node's children, or from the top list when no node
     * was given, and installs a fresh adapter over it. An empty result, including one from a
     * failed fetch, shows a toast over an empty grid. Focus moves to the grid so a remote can
     * navigate it at once.
     */
    void onVodFiles(VodChannel channel, VodFile vodFile) {
        seriesListIs.clear();
        if (vodFile != null) {
            for (VodFile v : vodFile.vodFileList) {
                seriesListIs.add(v.name);
            }
        } else if (vivaVodFiles != null) {
            for (VodFile v : vivaVodFiles) {
                seriesListIs.add(v.name);
            }
        }
        if (seriesListIs.isEmpty())
            Toast.makeText(MoviesVivaDramaDetailActivity.this, "No Result Found. \nPress back button from remote to go back.", Toast.LENGTH_LONG).show();
        vivaDramaEpisodesAdapter = new VivaDramaEpisodesAdapter(MoviesVivaDramaDetailActivity.this, seriesListIs);
        grid.setAdapter(vivaDramaEpisodesAdapter);
        grid.requestFocus();
    }

    /**
     * Asks the server for a temporary stream URL off the UI thread, then opens the player through
     * asyncTune. The path it requests comes from the channel and from selectedVodFile as read when
     * run executes.
     */
    class AsyncTuneRunnable implements Runnable {
        Context context;
        String cmd;
        String streamUrl;
        VodChannel ch;
        boolean canceled;

        public AsyncTuneRunnable(Context context, String cmd, VodChannel ch) {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }

        public void Cancel() {
            canceled = true;
        }

        @Override
        public void run() {
            // Starts empty so that, if the loop is left early, asyncTune falls back to the
            // channel's own URL unless an error is pending.
            streamUrl = "";
            int retryCount = 0;
            boolean doRetry = false;
            do {
                // Host and MAC are re-read on every pass.
                final String URL = StalkerThread.getHost();
                final String MAC = StalkerThread.getMac();

                if (doRetry || StalkerThread.getAuth() == null) {
                    String bearer = StalkerProtocol.getBearer(MAC, URL);
                    StalkerThread.setAuth(bearer);

                    int profileResult = StalkerProtocol.getProfiles(MAC, URL, bearer, context);
                    if (profileResult == 2) {
                        if (StalkerThread.getActiveServer().isCredetialUsed()) {
                            boolean isSuccessfull = StalkerProtocol.doAuth(MAC, URL, bearer, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword());
                            if (!isSuccessfull) break;

                            profileResult = StalkerProtocol.getProfiles(MAC, URL, bearer, context);
                            if (profileResult != 0) break;
                        } else break;
                    } else if (profileResult != 0) break;
                }

                // Default path from the channel number: channel 42 gives "/media/42.mpg"; the
                // series name defaults to the channel's selected series.
                String path = "/media/" + ch.channelNumber() + ".mpg";
                String serieName = ch.getSelectedSerie();

                // A channel stream URL without one of these four schemes is used as the path
                // itself.
                if (!ch.streamUrl().startsWith("http://") && !ch.streamUrl().startsWith("https://") && !ch.streamUrl().startsWith("rtmp://") && !ch.streamUrl().startsWith("rtsp://")) {
                    path = ch.streamUrl();
                }

                // For titles with files the selected file overrides both: with a series id and a
                // parent that has a series number, the path uses the series id and the parent's
                // series number becomes the series name; otherwise the file's id is used, so id 7
                // gives "/media/file_7.mpg".
                if (ch.getHasFiles() > 0 && selectedVodFile != null) {
                    if (selectedVodFile.series_id != null && selectedVodFile.parent != null && selectedVodFile.parent.series_number != null) {
                        path = "/media/file_" + selectedVodFile.series_id + ".mpg";
                        serieName = selectedVodFile.parent.series_number;
                    } else {
                        path = "/media/file_" + selectedVodFile.id + ".mpg";
                    }
                }

                streamUrl = StalkerProtocol.createVodTmpUrl(MAC, URL, StalkerThread.getAuth(), path, serieName, "");
                // The error code after the request drives the same single 403 retry as the
                // downloader.
                int lastErrorCode = StalkerProtocol.getLastError();
                doRetry = false;
                if (lastErrorCode == 403) {
                    ++retryCount;
                    if (retryCount < 2) {
                        doRetry = true;
                    }
                }

            } while (doRetry && !canceled);

            // A cancelled tune never opens the player.
            if (canceled) return;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTune(ch, streamUrl);
                }
            });

        }
    }

    /**
     * Runs on the UI thread after a tune. Any non-zero last error from StalkerProtocol shows an
     * error dialog instead of playing; dismissing it hides the action bar again through
     * HomeActivity.
     */
    public void asyncTune(VodChannel channel, String url) {
        int _last_error = StalkerProtocol.getLastError();
        AlertDialog alertDialog;
        if (_last_error != 0) {
            alertDialog = new AlertDialog.Builder(MoviesVivaDramaDetailActivity.this).create();
            alertDialog.setTitle("Error");
            alertDialog.setMessage("Cannot Play at this time. please try later.");
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    HomeActivity.hideActionBar(MoviesVivaDramaDetailActivity.this);
                    Log.d(TAG, "onDismiss: ");
                }
            });
            // A failure to show the dialog is ignored; the method returns either way.
            try {
                alertDialog.show();
            } catch (Exception ex) {

            }
            return;
        }
        String streamUrl;
        // A null or empty URL from the server falls back to the channel's own stream URL.
        if (url != null && !url.isEmpty())
            streamUrl = url;
        else
            streamUrl = channel.streamUrl();

        Log.d("Arlo", "go to player...");
        openPlayer(channel.channelId(), channel.isCensored(), streamUrl, channel.getActors(), channel.logoUrl(), channel.channelName(), 0);
    }

    /**
     * Results from PlayerActivity, started with request code 1002, are not acted on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Censored titles divert to the PIN dialog, which starts the player itself on success. Every
     * caller in this class passes the channel's actors as description.
     */
    protected void openPlayer(final int id, boolean censored, final String url, final String description, final String logo, final String name, final int index) {
        if (censored) {
            showLockDialog(id,url,description,logo,name);
            return;
        }
        Intent i = new Intent(this, PlayerActivity.class);
        Bundle extras = new Bundle();
        extras.putString("url", url);
        extras.putInt("vId", id);
        extras.putString("description", description);
        extras.putString("logo", logo);
        extras.putString("name", name);
        i.putExtras(extras);
        startActivityForResult(i, 1002);
    }

    /**
     * Shows a PIN prompt; the player starts with the same extras as openPlayer only when the entry
     * equals StalkerProtocol.getParentPassword(). An empty or wrong entry keeps the dialog open
     * and shows a toast.
     */
    public void showLockDialog(final int id, final String url, final String description, final String logo, final String name) {
        try{
            final Dialog lockDialog = new Dialog(this);
            View mView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText lockET = (EditText) mView.findViewById(R.id.lock_et);
            final Button okButton = (Button) mView.findViewById(R.id.lock_ok_button);
            final Button cancelButton = (Button) mView.findViewById(R.id.lock_cancel_button);
            lockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            lockDialog.setContentView(mView);

            try {
                // Transparent window background so only the inflated layout is visible.
                lockDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(lockET.getText().toString().equals("") || lockET.getText().toString().isEmpty())
                        Toast.makeText(MoviesVivaDramaDetailActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    else{
                        if(StalkerProtocol.getParentPassword().equals(lockET.getText().toString())) {
                            Intent i = new Intent(MoviesVivaDramaDetailActivity.this, PlayerActivity.class);
                            Bundle extras = new Bundle();
                            extras.putString("url", url);
                            extras.putInt("vId", id);
                            extras.putString("description", description);
                            extras.putString("logo", logo);
                            extras.putString("name", name);
                            i.putExtras(extras);
                            startActivityForResult(i, 1002);
                            if (lockDialog.isShowing())
                                lockDialog.dismiss();
                        }else
                            Toast.makeText(MoviesVivaDramaDetailActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();

                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(lockDialog.isShowing())
                        lockDialog.dismiss();
                }
            });
            lockDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back walks up the tree while a node is selected and consumes the key; otherwise it falls
        // through to the default handling, which leaves the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectedVodFile != null) {
                Log.d(TAG, "onKeyDown: selectedVodfile not null");
            } else if (vivaVodFiles != null) {
                Log.d(TAG, "onKeyDown: vodFiles not null");
            }
            // Both background jobs are cancelled and dropped first, so no fetch or tune started
            // before the move posts a result afterwards.
            if (asyncTuneThread != null) {
                asyncTuneThread.Cancel();
                asyncTuneThread = null;
            }
            if (tvSerialDownloaderTask != null) {
                tvSerialDownloaderTask.Cancel();
                tvSerialDownloaderTask = null;
            }

            // Once a top-level file has been played, back skips the tree walk: the top list is
            // dropped and the key goes to the default handling.
            if (isSonyTvServer) {
                Log.d(TAG, "onKeyDown: is sony tv server");
                vivaVodFiles = null;
                vivaDramaEpisodesAdapter.notifyDataSetChanged();

            } else {
                if (selectedVodFile != null) {

                    Log.d(TAG, "onKeyDown: " + selectedVodFile.parent);
                    /// go one level up and restore the previous list
                    int position = 0;
                    // A played file leaves the grid showing its siblings, so the file first steps
                    // up to its container and one more step shows the level above. Example: for
                    // file F in season S under top item T, the grid moves to T's children with S
                    // highlighted.
                    if (selectedVodFile.parent != null) {
                        if (selectedVodFile.is_file) {
                            selectedVodFile = selectedVodFile.parent;
                        }

                        if (selectedVodFile.parent != null)
                            position = selectedVodFile.parent.vodFileList.indexOf(selectedVodFile);

                        selectedVodFile = selectedVodFile.parent;

                        seriesListIs.clear();
                        // A parent at the top level has no parent of its own: the top list shows.
                        for (VodFile vodFile : selectedVodFile != null ? selectedVodFile.vodFileList : vivaVodFiles) {
                            seriesListIs.add(vodFile.name);
                        }

                    } else {
                        Log.d(TAG, "onKeyDown: parent null");
                        // A top-level node: the grid returns to vivaVodFiles with that node
                        // highlighted.
                        position = vivaVodFiles.indexOf(selectedVodFile);
                        selectedVodFile = null;
                        seriesListIs.clear();
                        for (VodFile vodFile : vivaVodFiles) {
                            seriesListIs.add(vodFile.name);
                        }

                    }

                    vivaDramaEpisodesAdapter.notifyDataSetChanged();
                    grid.invalidate();
                    grid.setSelection(position);
                    // Consuming the key keeps the activity open at the new level.
                    return true;
                } else if (vivaVodFiles != null) {
                    // At the top level the list is dropped and the key falls through, so the
                    // default back handling closes the activity.
                    vivaVodFiles = null;
                    vivaDramaEpisodesAdapter.notifyDataSetChanged();
                    expandedVodPos = -1;
                }

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only redraws the grid from the adapter's current data.
     */
    void expandVodFiles(int position, int expandFlag) {
        vivaDramaEpisodesAdapter.notifyDataSetChanged();
    }
}
