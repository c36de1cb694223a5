/*
 * Runs the settings screen: a grid of options that open system settings, check for an app update,
 * show version details, wipe local data behind a password, change the parent password on the
 * server and pick the channel-list style. onCreate chooses one of two grid adapters and a matching
 * position switch, depending on whether HomeActivity.isItSmartTv reports a TV. The update check is
 * split between the click handler, which builds the dialog and stores its views in fields, and the
 * updateTimerHandler runnable, which starts CheckIndivisualUpdateTask, polls it and fills those
 * views. Actions that need storage permission request it with their own request code, and
 * onRequestPermissionsResult resumes the matching action once it is granted. Pressing the menu key
 * four times compares the version with remote config, may offer an in-app APK download through
 * frontInstallApplication, and then shows the account dates.
 */
package com.tortadex.indigotv;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Dialogs, dialog widgets and flags are kept in fields because click handlers, the polling
 * runnable and the permission callback each reach the same objects, so each flow fills them again
 * before it reads them.
 */
public class SettingActivity extends AppCompatActivity {

    /**
     * All three are filled from the same input-method service in onCreate; inmanager is the one
     * that raises the keyboard for the refresh password field.
     */
    InputMethodManager imm, inmanager, immanger;
    private SharedPreferences prefs;
    public static final String MY_PREFS_NAME = "AppUrlFile";
    /**
     * Preference file and key for the chosen channel-list style; the stored value is one of the
     * two style constants below, and the key is absent until the user saves a choice in a style
     * dialog.
     */
    public static final String Tv_Style_Pref = "PreferencesTv";
    public static final String Tv_Style_Pref_name = "tvstyleis";
    public static final String Tv_Style_p2p = "liststyle";
    public static final String Tv_Style_grid = "gridstyle";
    private String appUrl = null;
    private String pinNo = null;
    /**
     * Holds the text last typed into the refresh dialog, and is read again on each press of its OK
     * button.
     */
    private String refreshAll = null;
    GridView grid;
    /**
     * Counts menu key presses in onKeyDown; it goes back to 0 on the fourth press, so the
     * remote-config check runs on presses 4, 8, 12 and so on.
     */
    int clickcount = 0;
    private ProgressDialog pDialog;
    /**
     * Download URL read from remote config; it is kept in a field so that
     * onRequestPermissionsResult can start the same download once storage permission is granted.
     */
    String fireBaseAppUrl = "";
    AlertDialog alertDialog, alertDialogIp, pinDialog, refreshDialog;
    Dialog indUpdateDialog, vdialog;
    Dialog dialog;
    Dialog infoDialog;
    Button okButton;
    /**
     * The two AlertDialogs and the Dialog fields here are not all filled by the code in this file;
     * refreshDialog and infoDialog are the ones its handlers read back.
     */
    String updateUrlIs;
    private static final String TAG = "SettingActivity";


    /**
     * The three request codes tell onRequestPermissionsResult which action to resume: the
     * remote-config download, the data refresh dialog or the update screen.
     */
    private static final int FIREBASE_UPDATE_REQUEST_CODE = 1219;
    private static final int CACHE_CLEAR_REQUEST_CODE = 1229;
    private static final int UPDATE_REQUEST_CODE = 4123;

    /**
     * Read from a resource boolean in onCreate; it chooses full-screen hidden-navigation mode,
     * gates hideActionBar and keeps the larger text size in the refresh dialog.
     */
    boolean tabletSize;
    RelativeLayout gridLayout;
    LinearLayout upperLayout;
    DataAdapter adapter;

    /**
     * Remote config keys: the first gives the APK download URL, the second the version number that
     * the installed versionName is compared against.
     */
    public static final String KEY_UPDATE_URL = "force_update_store_url";
    public static final String KEY_CURRENT_VERSION = "force_update_current_version";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainsettings);
        // Must be read before the window flags below, since it chooses which set of flags is
        // applied.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        if(tabletSize){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            ActionBar actionBar = getActionBar();
            if(actionBar != null) {
                actionBar.hide();
            }
            // tabletSize is already true in this branch, so this passes straight on to
            // HomeActivity.hideActionBar.
            this.hideActionBar();
        }
        else {
            // Non-tablet screens keep the status bar hidden and also keep the screen on while
            // settings are open.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        gridLayout = (RelativeLayout)findViewById(R.id.grid_layout);
        upperLayout = (LinearLayout)findViewById(R.id.upper_app_layout);

        // The metrics serve twice: densityDpi goes into the smart TV check and density turns the
        // dp margins below into pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        immanger = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        inmanager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        TextView logoname = (TextView) findViewById(R.id.settings_text);
        // The title uses a font loaded from the app assets; if the asset is missing,
        // createFromAsset throws and onCreate fails.
        Typeface tf = Typeface.createFromAsset(getAssets(), "santor.otf");
        logoname.setTypeface(tf);

        fireBaseUpdateButton = (Button) findViewById(R.id.firebase_update_button);
        // Hidden until a fourth menu-key press finds a newer version in remote config.
        fireBaseUpdateButton.setVisibility(View.GONE);
        grid = (GridView)findViewById(R.id.setting_list);

        try {
            // Asks the server for settings in the background; this activity's onPostExecute
            // ignores the result, and any exception is only printed.
            new getParentPassInfoTask().execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Chooses between two grids whose item order differs: the TV list has seven entries
        // without display settings, the other has eight, so each switch below must match the order
        // of its own adapter.
        if (HomeActivity.isItSmartTv((UiModeManager) this.getSystemService(UI_MODE_SERVICE), metrics.densityDpi)) {

            RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) gridLayout.getLayoutParams();
            // 90 dp side margins in pixels; at density 2.0 this is (int)(90 * 2.0) = 180 px per
            // side.
            relParams.leftMargin = (int) (90 * metrics.density);
            relParams.rightMargin = (int) (90 * metrics.density);
            gridLayout.setLayoutParams(relParams);

            RelativeLayout.LayoutParams upperParams = (RelativeLayout.LayoutParams) upperLayout.getLayoutParams();

            upperParams.leftMargin = (int) (90 * metrics.density);
            upperParams.rightMargin = (int) (90 * metrics.density);
            // Header height of 70 dp, which is 140 px at density 2.0.
            upperParams.height = (int) (70 * metrics.density);

            upperLayout.setLayoutParams(upperParams);

            grid.setAdapter(new DataAdapterTv(this));

            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // TV positions: 0 Wi-Fi, 1 update check, 2 version, 3 data refresh, 4 parent
                    // password, 5 list style, 6 system settings.
                    switch (position) {
                        case 0:
                            try {
                                // Request code 0 brings control back to onActivityResult, which
                                // hides the bars again on return.
                                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        case 1:
                            try {
                                // The update dialog opens only with a connected network; offline,
                                // the click does nothing visible.
                                Boolean internetIsConnected = isConnectingToInternet(getApplication());
                                if (internetIsConnected.equals(true)) {
                                    // This local dialog hides the field of the same name; the
                                    // button listener below closes this instance.
                                    final Dialog dialog = new Dialog(SettingActivity.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.check_updatedialogue);
                                    dialog.show();
                                    final TextView versiontextLable = (TextView) dialog.findViewById(R.id.appversioninfo);
                                    // Stores the installed versionName globally so the dialog and
                                    // later version comparisons use the same value.
                                    Constants.softwareVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                                    versiontextLable.setText(Constants.softwareVersion);
                                    colorUpdateButton = (Button) dialog.findViewById(R.id.getupdate_button);
                                    updateCheckingText = (TextView) dialog.findViewById(R.id.update_checking_text);
                                    updateLoadinglayout = (RelativeLayout) dialog.findViewById(R.id.update_loadinglayout);
                                    updateSetInfo = (TextView) dialog.findViewById(R.id.update_setinfo);
                                    // Both flags are cleared so the runnable starts a fresh
                                    // CheckIndivisualUpdateTask and writes its result into this
                                    // dialog's views exactly once.
                                    isForceUdpate = false;
                                    isUpdateShown = false;
                                    Handler updateHandler = new Handler();
                                    // The first poll runs after one second; the runnable then
                                    // posts itself again until a result is shown.
                                    updateHandler.postDelayed(updateTimerHandler, 1000);
                                    colorUpdateButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            String text = colorUpdateButton.getText().toString();
                                            // The button reads "Update" only after the runnable
                                            // found an update (su not null); with any other label,
                                            // such as "Exit", the click only closes the dialog.
                                            if (text.trim().equalsIgnoreCase("Update")) {
                                                try {
                                                    // Without write permission the request is made with
                                                    // UPDATE_REQUEST_CODE and this dialog stays open;
                                                    // after a grant, onRequestPermissionsResult opens
                                                    // the update screen.
                                                    if (hasPermissions() != true) {
                                                        requestUpdatePerms();
                                                    } else {
                                                        // su is set only by the runnable, so the update
                                                        // screen opens only after a check that found an
                                                        // update.
                                                        if (su != null) {
                                                            dialog.dismiss();
                                                            Intent intent = new Intent(SettingActivity.this, MyForceUpdateActivity.class);
                                                            startActivity(intent);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            try {
                                showVersionDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 3:

                            try {
                                // Wiping data needs write access; without it the permission is
                                // requested, and a grant reopens the password dialog through
                                // onRequestPermissionsResult.
                                if (hasPermissions()) {
                                    refreshEveryThing();
                                } else {
                                    requestCacheClearPerms();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 4:

                            try {
                                // Changing the parent password needs a server session, shown here
                                // by a non-null auth value from StalkerThread.
                                if (StalkerThread.getAuth() != null) {
                                    parentalControl();
                                } else {
                                    Toast.makeText(SettingActivity.this, "Please connect to the server first.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 5:
                            try {
                                // Uses the TV layout of the style dialog; the saving logic matches
                                // changeTvStyle.
                                changeTvStyleTv();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        case 6:
                            try {
                                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                    }
                }
            });
        } else {
            grid.setAdapter(new DataAdapter(this));

            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Non-TV positions: 0 Wi-Fi, 1 display, 2 update check, 3 version, 4 data
                    // refresh, 5 parent password, 6 list style, 7 system settings.
                    switch (position) {
                        case 0:

                            try {
                                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        case 1:

                            try {
                                // Exists only in this grid, which shifts every later position up
                                // by one compared with the TV switch.
                                startActivityForResult(new Intent(Settings.ACTION_DISPLAY_SETTINGS), 0);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        case 2:
                            try {
                                // The same update dialog flow as in the TV grid, again started
                                // only when a network is connected.
                                Boolean internetIsConnected = isConnectingToInternet(getApplication());
                                if (internetIsConnected.equals(true)) {
                                    final Dialog dialog = new Dialog(SettingActivity.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.check_updatedialogue);
                                    dialog.show();
                                    final TextView versiontextLable = (TextView) dialog.findViewById(R.id.appversioninfo);
                                    Constants.softwareVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                                    versiontextLable.setText(Constants.softwareVersion);
                                    colorUpdateButton = (Button) dialog.findViewById(R.id.getupdate_button);
                                    updateCheckingText = (TextView) dialog.findViewById(R.id.update_checking_text);
                                    updateLoadinglayout = (RelativeLayout) dialog.findViewById(R.id.update_loadinglayout);
                                    updateSetInfo = (TextView) dialog.findViewById(R.id.update_setinfo);
                                    // The flags are cleared for each opening, so reopening the
                                    // dialog starts a new check instead of showing the previous
                                    // result.
                                    isForceUdpate = false;
                                    isUpdateShown = false;
                                    Handler updateHandler = new Handler();
                                    updateHandler.postDelayed(updateTimerHandler, 1000);
                                    colorUpdateButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            String text = colorUpdateButton.getText().toString();
                                            if (text.trim().equalsIgnoreCase("Update")) {
                                                try {
                                                    // The same permission gate as in the TV grid; a
                                                    // grant resumes through UPDATE_REQUEST_CODE.
                                                    if (hasPermissions() != true) {
                                                        requestUpdatePerms();
                                                    } else {
                                                        if (su != null) {
                                                            dialog.dismiss();
                                                            Intent intent = new Intent(SettingActivity.this, MyForceUpdateActivity.class);
                                                            startActivity(intent);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        case 3:

                            try {
                                showVersionDialog();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        case 4:

                            try {

                                // The same permission-gated refresh as in the TV grid.
                                if (hasPermissions()) {
                                    refreshEveryThing();
                                } else {
                                    requestCacheClearPerms();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        case 5:
                            try {
                                if (StalkerThread.getAuth() != null) {
                                    parentalControl();
                                } else {
                                    Toast.makeText(SettingActivity.this, "Please connect to the server first.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        case 6:
                            try {
                                // Uses the phone and tablet layout of the style dialog.
                                changeTvStyle();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 7:
                            try {
                                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                    }
                }
            });
        }

    }

    CheckIndivisualUpdateTask cut;
    Button colorUpdateButton;
    Button fireBaseUpdateButton;
    TextView updateSetInfo;
    RelativeLayout updateLoadinglayout;
    TextView updateCheckingText;
    boolean isUpdateShown;
    SoftwareUpdate su = null;

    // Polls every second until the update check has finished and its result is shown, or the screen is gone
    Runnable updateTimerHandler = new Runnable() {
        @Override
        public void run() {
            try {
                Log.d("Bala", "run Update Handler");
                // The network is checked on every poll; the task is only started, and its result
                // only applied, while a connection exists.
                Boolean internetIsConnected = isConnectingToInternet(getApplication());
                if (internetIsConnected.equals(true)) {
                    // isForceUdpate turns true after the first start, so later polls only wait for
                    // that one task and never start another.
                    if (isForceUdpate == false) {
                        try {
                            // Refreshes the global version string before the check; if the package
                            // lookup fails, the previous value stays.
                            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            String versionNumber = pinfo.versionName;
                            if (versionNumber != null) {
                                Constants.softwareVersion = versionNumber;
                            }
                        } catch (PackageManager.NameNotFoundException ex) {
                        }

                        cut = new CheckIndivisualUpdateTask();
                        cut.execute();
                        isForceUdpate = true;
                    }
                }
                try {
                    if (isUpdateShown == false) {
                        // Waits until the task reports FINISHED, so the get() below returns at
                        // once and does not block the UI thread.
                        if (cut != null && cut.getStatus() == AsyncTask.Status.FINISHED) {
                            // If the network drops after the task finished, the result is not
                            // applied this round and the next poll tries again.
                            if (internetIsConnected.equals(true)) {
                                su = cut.get();
                                // A non-null SoftwareUpdate means an update exists; it stays in su
                                // for the button and permission handlers.
                                if (su != null) {
                                    // Each view is checked for null because the fields are filled
                                    // only when the update dialog has been built.
                                    if (colorUpdateButton != null) {
                                        colorUpdateButton.setText("Update");
                                    }
                                    if (updateSetInfo != null) {
                                        updateSetInfo.setVisibility(View.VISIBLE);
                                        updateSetInfo.setText("\n\n\nPress OK button to Update");
                                    }
                                    if (updateLoadinglayout != null) {
                                        updateLoadinglayout.setVisibility(View.GONE);
                                    }
                                    if (updateCheckingText != null) {
                                        updateCheckingText.setText("Update Is Available\n\n\n");
                                    }
                                } else {
                                    // A null result is shown as no update, and the button becomes
                                    // "Exit" so the next click just closes the dialog.
                                    if (updateCheckingText != null) {
                                        updateCheckingText.setText("No Updates Available!\n\n\n");
                                    }
                                    if (updateLoadinglayout != null) {
                                        updateLoadinglayout.setVisibility(View.GONE);
                                    }
                                    if (updateSetInfo != null) {
                                        updateSetInfo.setVisibility(View.VISIBLE);
                                        updateSetInfo.setText("\n\n\nPress OK button to Exit");
                                    }
                                    if (colorUpdateButton != null) {
                                        colorUpdateButton.setText("Exit");
                                    }
                                }
                                // Setting this stops the polling loop below, so the result is
                                // written only once per opening of the dialog.
                                isUpdateShown = true;
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Reposts every second until a result is shown or the activity is destroyed; with no
            // network the loop keeps polling at one-second steps.
            if (isUpdateShown == false && !isDestroyed()) {
                Handler updateHandler = new Handler();
                updateHandler.postDelayed(updateTimerHandler, 1000);
            }
        }
    };


    /**
     * Shows two checkboxes that act as a single choice between list and grid style, marks the
     * saved style, and saves the choice when the button is pressed.
     */
    private void changeTvStyle() {
        try {
            infoDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            infoDialog.setContentView(R.layout.tv_style_option_dialog);
            WindowManager.LayoutParams wmlp = infoDialog.getWindow().getAttributes();
            wmlp.windowAnimations = R.style.DialogAnimation;

            final CheckBox p1Box = (CheckBox) infoDialog.findViewById(R.id.p1_checkbox);
            final CheckBox p2Box = (CheckBox) infoDialog.findViewById(R.id.p2_checkbox);

            final Button button = (Button) infoDialog.findViewById(R.id.boot_dialogue_cancel_button);

            SharedPreferences prefs = getSharedPreferences(Tv_Style_Pref, Context.MODE_PRIVATE);
            // The empty default matches neither constant, so on first use both boxes start
            // unchecked.
            String style = prefs.getString(Tv_Style_Pref_name, "");

            if (style.equals(Tv_Style_p2p)) {
                p1Box.setChecked(true);
            }
            if (style.equals(Tv_Style_grid)) {
                p2Box.setChecked(true);
            }

            // The click listener runs after the box has toggled, so checking one clears the other;
            // clicking a checked box unchecks it and leaves neither selected.
            p1Box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (p2Box.isChecked()) {
                        p2Box.setChecked(false);
                    }
                }
            });

            p2Box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (p1Box.isChecked()) {
                        p1Box.setChecked(false);
                    }
                }
            });
            infoDialog.setCancelable(true);
            infoDialog.show();
            // Closing the dialog in any way hides the bars again on Lollipop and later.
            infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        SettingActivity.this.hideActionBar();
                    }
                }
            });
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // With nothing checked a toast asks for a choice and the dialog stays
                        // open.
                        if (p1Box.isChecked() || p2Box.isChecked()) {
                            // If both boxes were checked, list style would be saved, since the
                            // first box is tested first.
                            if (p1Box.isChecked()) {
                                SharedPreferences.Editor edit = getSharedPreferences(Tv_Style_Pref, Context.MODE_PRIVATE).edit();
                                edit.putString(Tv_Style_Pref_name, Tv_Style_p2p);
                                // commit writes synchronously, so the new style is stored before
                                // the dialog closes.
                                edit.commit();
                            } else {
                                SharedPreferences.Editor edit = getSharedPreferences(Tv_Style_Pref, Context.MODE_PRIVATE).edit();
                                edit.putString(Tv_Style_Pref_name, Tv_Style_grid);
                                edit.commit();
                            }
                            if (infoDialog.isShowing()) {
                                infoDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(SettingActivity.this, "Please choose an option.", Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as changeTvStyle, using the TV layout of the dialog; both write the same
     * preference key.
     */
    private void changeTvStyleTv() {
        try {   infoDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
                infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                infoDialog.setContentView(R.layout.tv_style_option_tv_dialog);
                WindowManager.LayoutParams wmlp = infoDialog.getWindow().getAttributes();
                wmlp.windowAnimations = R.style.DialogAnimation;

                final CheckBox p1Box = (CheckBox) infoDialog.findViewById(R.id.p1_checkbox);
                final CheckBox p2Box = (CheckBox) infoDialog.findViewById(R.id.p2_checkbox);

                final Button button = (Button) infoDialog.findViewById(R.id.boot_dialogue_cancel_button);

                SharedPreferences prefs = getSharedPreferences(Tv_Style_Pref, Context.MODE_PRIVATE);
                String style = prefs.getString(Tv_Style_Pref_name, "");

                if (style.equals(Tv_Style_p2p)) {
                    p1Box.setChecked(true);
                }
                if (style.equals(Tv_Style_grid)) {
                    p2Box.setChecked(true);
                }

                p1Box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (p2Box.isChecked()) {
                            p2Box.setChecked(false);
                        }
                    }
                });

                p2Box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (p1Box.isChecked()) {
                            p1Box.setChecked(false);
                        }
                    }
                });
                infoDialog.setCancelable(true);
                infoDialog.show();
                infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            SettingActivity.this.hideActionBar();
                        }
                    }
                });
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // A choice is required before saving; otherwise only the toast is
                            // shown.
                            if (p1Box.isChecked() || p2Box.isChecked()) {
                                if (p1Box.isChecked()) {
                                    SharedPreferences.Editor edit = getSharedPreferences(Tv_Style_Pref, Context.MODE_PRIVATE).edit();
                                    edit.putString(Tv_Style_Pref_name, Tv_Style_p2p);
                                    edit.commit();
                                } else {
                                    SharedPreferences.Editor edit = getSharedPreferences(Tv_Style_Pref, Context.MODE_PRIVATE).edit();
                                    edit.putString(Tv_Style_Pref_name, Tv_Style_grid);
                                    edit.commit();
                                }
                                if (infoDialog.isShowing()) {
                                    infoDialog.dismiss();
                                }
                            } else {
                                Toast.makeText(SettingActivity.this, "Please choose an option.", Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Asks for the current parent password and a new one, checks the current one locally, then
     * sends the change to the server in the background.
     */
    private void parentalControl() {
        try {
            final Dialog passChangeDialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.custom_change_pass, null);
            final EditText parentPassET = (EditText) view.findViewById(R.id.parent_pass_et);
            final EditText newPassET = (EditText) view.findViewById(R.id.new_pass_et);

            Button button = (Button) view.findViewById(R.id.req_send_button);

            passChangeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            passChangeDialog.setContentView(view);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both fields must hold text; an empty field shows a toast and keeps the
                    // dialog open.
                    if(parentPassET.getText().toString().equals("") || parentPassET.getText().toString().isEmpty() ||
                                newPassET.getText().toString().equals("") || newPassET.getText().toString().isEmpty() ) {
                        Toast.makeText(SettingActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The check uses the untrimmed text while the values sent are trimmed; for
                    // example, " 1234" fails here even if the stored password is "1234".
                    if(!parentPassET.getText().toString().equals(Constants.parentPassword)){
                        Toast.makeText(SettingActivity.this, "Please enter correct parent password", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The new password is passed as both the second and third arguments; the
                    // dialog closes at once, and success is reported later by the task's toast.
                    new sendParentPassInfoTask().execute(parentPassET.getText().toString().trim(), newPassET.getText().toString().trim(), newPassET.getText().toString().trim());

                    if (passChangeDialog.isShowing()) {
                        passChangeDialog.dismiss();
                    }
                }
            });
            passChangeDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every fourth press of the menu key checks remote config for a forced update and shows the account info
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                // Presses 1 to 3 only increase the count; the fourth runs the block below and
                // resets it.
                clickcount++;

                if (clickcount == 4) {
                    clickcount = 0;
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        String versionNumber = pInfo.versionName;
                        if (versionNumber != null) {
                            Constants.softwareVersion = versionNumber;
                        }
                    } catch (PackageManager.NameNotFoundException ex) {
                    }

                    final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

                    // The fetch uses a one-hour cache expiry and runs asynchronously; fetched
                    // values are activated only in this callback and only on success.
                    firebaseRemoteConfig.fetch(3600).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "remote config is fetched.");
                                firebaseRemoteConfig.activateFetched();
                            }
                        }
                    });
                    // getString reads the values active at this moment, so values fetched by this
                    // press take effect on later presses.
                    String fireBaseForceUpdateVersion = firebaseRemoteConfig.getString(KEY_CURRENT_VERSION);
                    fireBaseAppUrl = firebaseRemoteConfig.getString(KEY_UPDATE_URL);
                    // An empty version string skips the comparison but still shows the account
                    // info.
                    if (!(fireBaseForceUpdateVersion == null) && !(fireBaseForceUpdateVersion.isEmpty())) {
                        // Versions are compared as floats, so "1.5" against "1.6" shows the
                        // button; a value like "1.2.3" throws here, and the outer catch then skips
                        // both the button and the account info.
                        float version = Float.parseFloat(Constants.softwareVersion);
                        float firebaseVersion = Float.parseFloat(fireBaseForceUpdateVersion);
                        if (version < firebaseVersion) {
                            fireBaseUpdateButton.setVisibility(View.VISIBLE);
                            fireBaseUpdateButton.setText("CLICK HERE TO UPDATE YOUR APPLICATION");
                            fireBaseUpdateButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The download starts at once when permission is held;
                                    // otherwise a grant under FIREBASE_UPDATE_REQUEST_CODE starts
                                    // it.
                                    if (hasPermissions() != true) {
                                        requestFireBaseUpdatePerms();
                                    } else {
                                        new frontInstallApplication(SettingActivity.this).execute(fireBaseAppUrl);
                                    }
                                }
                            });
                        }
                    }
                    // Shown on every fourth press whether or not a newer version was found.
                    showSubscriptionInfo();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The default key handling still runs for every key, the menu key included.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Turns a byte count into the largest unit below which the value falls, in steps of 1024 with
     * up to two decimals: 500 gives "500 Byte(s)", 1536 gives "1.5 KB", 5242880 gives "5 MB".
     */
    public static String bytes2String(long sizeInBytes) {
        NumberFormat nf = new DecimalFormat();
        nf.setMaximumFractionDigits(2);
        double dSizeInBytes = sizeInBytes;
        try {
            if (dSizeInBytes < SPACE_KB) {
                return nf.format(sizeInBytes) + " Byte(s)";
            } else if (dSizeInBytes < SPACE_MB) {
                return nf.format(dSizeInBytes / SPACE_KB) + " KB";
            } else if (dSizeInBytes < SPACE_GB) {
                return nf.format(dSizeInBytes / SPACE_MB) + " MB";
            } else if (dSizeInBytes < SPACE_TB) {
                return nf.format(dSizeInBytes / SPACE_GB) + " GB";
            } else {
                return nf.format(dSizeInBytes / SPACE_TB) + " TB";
            }
        } catch (Exception e) {
            // If formatting fails, the raw count is returned with the byte suffix.
            return sizeInBytes + " Byte(s)";
        }
    }

    /**
     * Has an effect only on screens marked as tablets; on others the bars are left as they are.
     */
    public void hideActionBar() {
        if (tabletSize) {
            HomeActivity.hideActionBar(this);
        }
    }
    /**
     * Below API 23 nothing is requested, so on those versions the refresh dialog is not reopened
     * through this path.
     */
    private void requestCacheClearPerms(){
        String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, CACHE_CLEAR_REQUEST_CODE);
        }
    }

    private void requestFireBaseUpdatePerms() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, FIREBASE_UPDATE_REQUEST_CODE);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestUpdatePerms() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, UPDATE_REQUEST_CODE);
        }
    }

    /**
     * Returns false on the first permission that is not granted; the list holds only external
     * storage write.
     */
    private boolean hasPermissions() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Denial shows a toast only when the system would show a rationale, that is, when the user
        // did not choose to stop being asked.
        if (requestCode == UPDATE_REQUEST_CODE) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (showRationale) {
                    Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                }
            }
            } else {
                // After a grant, the update screen opens only if a check has already found an
                // update.
                if (su != null) {
                    Intent intent = new Intent(SettingActivity.this, MyForceUpdateActivity.class);
                    startActivity(intent);
                }
            }
        }

        if (requestCode == FIREBASE_UPDATE_REQUEST_CODE) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (showRationale) {
                        Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // Starts the same download that the update button starts when permission is
                // already held.
                new frontInstallApplication(this).execute(fireBaseAppUrl);
            }
        }

        // A grant reopens the refresh password dialog; a denial does nothing.
        if (requestCode == CACHE_CLEAR_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            refreshEveryThing();
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED; with no ConnectivityManager or no
     * network info it returns false.
     */
    public static boolean isConnectingToInternet(Context icont) {
        ConnectivityManager cm = (ConnectivityManager) icont.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hideActionBar();
        }
    }

    /**
     * Downloads an APK from the URL given to execute into the app's files folder with a percentage
     * progress dialog, then starts the system installer on it.
     */
    class frontInstallApplication extends AsyncTask<String, String, String> {

        ProgressDialog dialog;
        Context icont;

        public frontInstallApplication(Context cont) {
            icont = cont;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(icont);
            dialog.setMessage("Downloading..");
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The maximum is 100 because the progress published from doInBackground is a
            // percentage.
            dialog.setMax(100);
            // Not cancelable, so the dialog stays until onPostExecute or onCancelled closes it.
            dialog.setCancelable(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                    Log.d(TAG, "onDismiss: called.");
                }
            });
            try {
                // A failure to show, such as after the activity has gone, is ignored and the
                // download still runs.
                dialog.show();
            } catch (Exception ex) {

            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                URL url = new URL(arg0[0]);

                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();
                //content length is used for calculating download progress
                filesize = c.getContentLength();
                // -1 means the server sent no length; the percentage below divides by this size,
                // so the task returns the "shut" marker and onPostExecute shows the failure toast.
                if (filesize == -1) {
                    return "shut";
                }
                // The app's own folder, where no other app can replace the APK before it is installed
                String PATH = getFilesDir() + "/";
                Log.d("app Path", PATH);
                File file = new File(PATH);
                file.mkdirs();
                // A fixed file name; any earlier download is deleted first so the new bytes are
                // not mixed with old ones.
                File outputFile = new File(file, "vodstudio.apk");
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(outputFile);

                InputStream is = c.getInputStream();

                byte[] buffer = new byte[1024];
                int len1 = 0;
                long total = 0;
                // Reset for each download because it is an outer-class field that the progress
                // text reads.
                downloadedsize = 0;
                while ((len1 = is.read(buffer)) != -1) {
                    // Cancellation stops before writing the current buffer, which leaves a partial
                    // file on disk.
                    if (isCancelled()) {
                        break;
                    }
                    total += len1;
                    downloadedsize += len1;

                    //progress percentage, passed as a string
                    String mProgress = "" + (int) ((total * 100) / filesize);

                    //passing value to publish progress
                    publishProgress(mProgress);
                    fos.write(buffer, 0, len1);
                }
                fos.close();
                is.close();
                // A cancelled download returns without starting the installer.
                if (isCancelled()) {
                    return PATH;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    // From Android 7 on, the file is passed through a FileProvider content URI
                    // with read permission granted to the installer; the authority string must
                    // match the provider declared for the app.
                    Uri apkURI = FileProvider.getUriForFile(SettingActivity.this, "com.tortadex.indigotv.provider", new File(PATH + "vodstudio.apk"));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(apkURI, "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                }
                else
                    {
                        // The installer reads it by its path
                        new File(PATH, "vodstudio.apk").setReadable(true, false);
                        Uri apkURI = Uri.fromFile(new File(PATH, "vodstudio.apk"));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(apkURI, "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                // The path counts as success in onPostExecute, which then only closes the progress
                // dialog.
                return PATH;
            } catch (Exception e) {
                // Any failure, such as a malformed URL or a network error, returns null, which
                // onPostExecute turns into the failure toast.
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
                Log.d("Bala", "exception in oncancelled of asynk " + ex.getLocalizedMessage());
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Shows sizes as downloaded/total, for example "1.5 MB/3 MB"; the bar takes the
            // percentage string published by doInBackground.
            dialog.setProgressNumberFormat(bytes2String(downloadedsize) + "/" + bytes2String(filesize));
            dialog.setProgress(Integer.parseInt(values[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
                Log.d("Bala", "Exception in on post execute . " + ex.getLocalizedMessage());
            }
            // Null, empty and the text "null" all count as failure.
            if (result == null || result.equalsIgnoreCase("null") || result.isEmpty()) {
                Toast.makeText(icont, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (result != null && result.equals("shut")) {
                Toast.makeText(icont, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
                return;
            }

        }
    }

    /**
     * inputRefresh is created by refreshEveryThing and read by passwordCustomListener, so that
     * dialog must be built before the listener runs.
     */
    EditText input, inputRefresh, inputIs;

    /**
     * Replaces the refresh dialog's OK action, so a wrong or empty password keeps the dialog open
     * with an error instead of closing it.
     */
    class passwordCustomListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                refreshAll = inputRefresh.getText().toString();
                if (refreshAll != null && (!refreshAll.isEmpty()) && refreshAll.length() != 0) {
                    // Only the exact fixed password starts the wipe; any other text clears the
                    // field, marks an error and raises the keyboard.
                    if (refreshAll == "0000" || refreshAll.equals("0000")) {
                        // Removes the "ounce" key from the "Preferences" file, then empties the
                        // cache folder.
                        SharedPreferences.Editor edit = getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
                        edit.remove("ounce");
                        edit.commit();
                        deleteCache(SettingActivity.this);
                        try {
                            // When the external download folder is missing it is only created;
                            // when it exists, only files ending in ".apk" are removed from it.
                            String PATH = Environment.getExternalStorageDirectory() + "/download/";
                            File file = new File(PATH);
                            if (!file.exists()) {
                                file.mkdirs();
                            } else {
                                File[] files = file.listFiles();
                                if (files != null) {
                                    for (int i = 0; i < files.length; i++) {
                                        File flist = files[i];
                                        if (flist.getName().endsWith(".apk")) {
                                            flist.delete();
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                        }

                        // Every entry directly in the app's files folder is deleted, the
                        // downloaded APK included; File.delete does not remove a folder that still
                        // holds files.
                        File appDir = new File(getFilesDir().getAbsolutePath());
                        if (appDir.exists()) {
                            File[] files = appDir.listFiles();
                            if (files != null) {
                                for (int i = 0; i < files.length; i++) {
                                    File flist = files[i];
                                    flist.delete();
                                }
                            }
                        }
                        // The wipe above runs synchronously, so the dialog closes only after the
                        // deletions finish.
                        refreshDialog.dismiss();
                        final ProgressDialog refreshProgress = new ProgressDialog(SettingActivity.this);
                        refreshProgress.setMessage("Refreshing. Please wait....");
                        refreshProgress.setIndeterminate(false);
                        refreshProgress.setCancelable(true);
                        refreshProgress.show();
                        final Handler refreshHandler = new Handler();
                        // The progress dialog is only timed; after 3000 ms it closes and two
                        // toasts follow, no matter what the deletions returned.
                        refreshHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (refreshProgress.isShowing() && refreshProgress != null) {
                                    refreshProgress.dismiss();
                                }
                                Toast.makeText(SettingActivity.this, "All Data Refreshed", Toast.LENGTH_LONG).show();
                                Toast.makeText(SettingActivity.this, "Please Restart your box. Recommended", Toast.LENGTH_LONG).show();
                            }
                        }, 3000);
                    } else {
                        inputRefresh.setText("");
                        inputRefresh.requestFocus();
                        inputRefresh.setError("Please Enter the Correct Password");
                        inmanager.showSoftInput(inputRefresh, InputMethodManager.SHOW_IMPLICIT);

                    }
                } else {
                    inputRefresh.setText("");
                    inputRefresh.requestFocus();
                    inputRefresh.setError("Password cannot be empty!");
                    inmanager.showSoftInput(inputRefresh, InputMethodManager.SHOW_IMPLICIT);
                }

            } catch (Exception e) {
            }
            return;
        }
    }

    /**
     * Binary unit sizes for bytes2String: 1024, 1048576, 1073741824 and 1099511627776 bytes.
     */
    private static double SPACE_KB = 1024;
    private static double SPACE_MB = 1024 * SPACE_KB;
    private static double SPACE_GB = 1024 * SPACE_MB;
    private static double SPACE_TB = 1024 * SPACE_GB;
    /**
     * Written by the download thread and read by onProgressUpdate on the UI thread.
     */
    long filesize, downloadedsize;
    /**
     * Set true once the update check task has started; each opening of the update dialog clears
     * it.
     */
    boolean isForceUdpate;

    /**
     * Asks the server for settings with the session's mac, host and auth; the result is dropped
     * and failures are only printed.
     */
    public class getParentPassInfoTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... parameter) {
            try {
                StalkerProtocol.getSettingsInfo(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
                return "";
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "";
        }

        protected void onPostExecute(String result) {
        }
    }

    /**
     * Sends the current password, the new one and its repeat to the server; on a usable answer it
     * stores the new password locally and confirms with a toast.
     */
    public class sendParentPassInfoTask extends AsyncTask<String, String, String> {

        String newPass = "";
        @Override
        protected String doInBackground(String... parameter) {
            try {
                // Kept so onPostExecute can store the new password on success.
                newPass = parameter[1];
                return StalkerProtocol.sendParentPassInfo(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(),
                        parameter[0], parameter[1], parameter[2]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "";
        }

        protected void onPostExecute(String result) {
            // Success means a non-empty answer other than "error"; an exception yields "" and no
            // message at all.
            if (result != null && !result.isEmpty() && !result.equals("error")) {
                StalkerProtocol.setParentPassword(newPass);
                Toast.makeText(SettingActivity.this, "Password Successfully changed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Requests account details from the server, then shows the device and subscription dates in a
     * dialog.
     */
    public class getAccountInfoTask extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... parameter) {
            try {
                StalkerProtocol.getAccountInfo(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The result is always "" and never null, so the dialog below opens even when the
            // request failed, showing whatever the Constants fields hold.
            return "";
        }

        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    infoDialog = new Dialog(SettingActivity.this, android.R.style.Theme_Holo_Dialog);
                    infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    infoDialog.setContentView(R.layout.info_dialog);
                    WindowManager.LayoutParams wmlp = infoDialog.getWindow().getAttributes();
                    wmlp.windowAnimations = R.style.DialogAnimation;

                    TextView regDateLabel = (TextView) infoDialog.findViewById(R.id.reg_date);
                    TextView expDateLabel = (TextView) infoDialog.findViewById(R.id.expiry_date);
                    expDateLabel.setText("Expiry Date:              " + Constants.deviceExpiryDate);
                    // A null or empty value shows "No Info Available!", the same as when the
                    // server sent that text itself.
                    if (Constants.subExpiryDate != null && !Constants.subExpiryDate.isEmpty() && Constants.subExpiryDate != "") {
                        try {
                            if(Constants.subExpiryDate.equals("No Info Available!")){
                                regDateLabel.setText("No Info Available!");
                            }
                            else {
                                regDateLabel.setText("Registration Date:   " + Constants.subExpiryDate);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    else{
                        regDateLabel.setText("No Info Available!");
                    }

                    final Button button = (Button) infoDialog.findViewById(R.id.version_dialogue_cancel_button);

                    infoDialog.setCancelable(true);
                    infoDialog.show();

                    infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // Calls HomeActivity.hideActionBar directly, so the bars are
                                // hidden again here whatever tabletSize is.
                                HomeActivity.hideActionBar(SettingActivity.this);
                            }
                        }
                    });
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (infoDialog.isShowing()) {
                                infoDialog.dismiss();
                            }
                        }
                    });
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Shows the installed versionName and versionCode in a dialog with a close button.
     */
    public void showVersionDialog() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String pkgVersion = pInfo.versionName;
            int pkgVersionCode = pInfo.versionCode;

            vdialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            vdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            vdialog.setContentView(R.layout.version_dialog);
            WindowManager.LayoutParams wmlp = vdialog.getWindow().getAttributes();
            wmlp.windowAnimations = R.style.DialogAnimation;

            TextView versionNameLabel = (TextView) vdialog.findViewById(R.id.app_version);
            TextView versionCodeLabel = (TextView) vdialog.findViewById(R.id.app_versioncode);

            versionNameLabel.setText("Application Version:  " + pkgVersion);

            versionCodeLabel.setText("Application Version Code:  " + pkgVersionCode);
            final Button button = (Button) vdialog.findViewById(R.id.version_dialogue_cancel_button);

            vdialog.setCancelable(true);
            vdialog.show();

            // Closing by the button or by back both hide the bars again on Lollipop and later.
            vdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        SettingActivity.this.hideActionBar();
                    }
                }
            });
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (vdialog.isShowing()) {
                        vdialog.dismiss();
                    }
                }
            });
        } catch (Exception e1) {
}
    }

    /**
     * Starts the account request; the dialog appears when that task finishes.
     */
    public void showSubscriptionInfo() {
        try {
            new getAccountInfoTask().execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the password dialog for wiping local data in code, with a masked single-line field.
     */
    private void refreshEveryThing() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Refresh All Data");
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in raw pixels: 30 on each side and 10 above the field.
            layoutParams.setMargins(30, 10, 30, 0);
            inputRefresh = new EditText(this);
            ll.addView(inputRefresh, layoutParams);
            inputRefresh.setHint("Please Enter Password to Refresh Data");
            inputRefresh.setTextColor(Color.BLACK);
            inputRefresh.setSingleLine();
            if (!tabletSize) {
                // Smaller text only on non-tablet screens; tablets keep the default size.
                inputRefresh.setTextSize(12);
            }
            inputRefresh.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            inputRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inmanager.showSoftInput(inputRefresh, InputMethodManager.SHOW_IMPLICIT);
                }
            });

            alertDialog.setView(ll);
            // The empty handler only makes the dialog create its OK button; the real handler is
            // attached after show.
            alertDialog.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            refreshDialog = alertDialog.create();
            refreshDialog.show();
            refreshDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        SettingActivity.this.hideActionBar();
                    }
                }
            });
            // replaces the default handler so a wrong password keeps the dialog open
            Button positiveButton = refreshDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // AlertDialog returns its buttons only after show(), which is why this follows
            // refreshDialog.show().
            positiveButton.setOnClickListener(new passwordCustomListener());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empties and removes the app's cache folder through deleteDir; any exception is dropped.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth first; for a folder holding file a and folder b with file c, it removes a,
     * then c, then b, then the folder itself. The first failure returns false and leaves the rest
     * in place, and a null or missing path returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

}
