/*
 * Robolectric tests drive SettingActivity by clicking positions in its settings grid, then check
 * the dialog, toast, started intent, preference or file that each entry produces. Before each
 * test, the portal server reloads its data file and a first login runs synchronously, which leaves
 * a bearer token in StalkerThread and Constants.parentPassword empty. Background work is awaited
 * with Portal.waitFor, which idles the main looper in 100 ms steps until a condition holds. Some
 * tests restart the portal with replaced data text to change its answers. Calling tv() and then
 * open() again switches to the TV layout, whose positions differ.
 */
package com.tortadex.indigotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    Context context;
    SettingActivity activity;
    GridView grid;

    /**
     * Runs before every test. Portal.start reloads the server data, clears the saved auth and
     * FileProvider's cached roots, and empties Constants.parentPassword. Portal.connect then runs
     * the login on this thread, so each test starts connected.
     */
    @Before
    public void connect() throws Exception {
        context = Portal.start();
        Portal.connect();
    }

    /**
     * Builds a new SettingActivity through its full lifecycle on each call. Tests call it again
     * after tv() or a portal restart, so the screen is built under the new conditions.
     */
    void open() {
        activity = Robolectric.setupActivity(SettingActivity.class);
        grid = activity.findViewById(R.id.setting_list);
    }

    /**
     * Switches the shadow UiModeManager to television mode. An activity that is already open keeps
     * its grid, so open() must follow to get the seven-entry TV list.
     */
    void tv() {
        shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    }

    /**
     * While this permission is missing, the update buttons request it instead of downloading, as
     * checkUpdateDownloadsTheNewVersion shows.
     */
    void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Clicks the item at position, passing no view and the position as its id, and returns
     * ShadowDialog's latest dialog. For entries that start an activity instead, this is null or a
     * dialog left from an earlier click, so callers that expect no dialog ignore it.
     */
    Dialog click(int position) {
        grid.performItemClick(null, position, position);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * An id that is not in the dialog's layout makes findViewById return null, and this then
     * throws.
     */
    String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aPhoneHasEightEntriesAndATvSeven() {
        open();
        // On a phone, position 1 is Display. On a TV, Display is absent, so every later entry
        // moves up one place: Check Update goes from 2 to 1 and Android Settings from 7 to 6.
        assertEquals(8, grid.getCount());
        assertEquals("Display", grid.getItemAtPosition(1));
        assertEquals("Android Settings", grid.getItemAtPosition(7));
        tv();
        open();
        assertEquals(7, grid.getCount());
        assertEquals("Check Update", grid.getItemAtPosition(1));
        assertEquals("Android Settings", grid.getItemAtPosition(6));
    }

    /** The tablet branch hides the navigation bar. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void aTabletHidesTheNavigation() {
        // The sw600dp qualifier builds the activity with a 600dp smallest width, which takes the
        // tablet branch.
        open();
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void shortcutsOpenTheSystemScreens() {
        open();
        click(0);
        // No dialog opens here. getNextStartedActivity removes each intent it returns, so every
        // assertion sees the intent of the click just before it.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        click(1);
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        click(7);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Update found, Update asks for storage, then the APK is downloaded and handed to the installer. */
    @Test
    public void checkUpdateDownloadsTheNewVersion() throws Exception {
        open();
        final Dialog dialog = click(2);
        // The installed version shows at once. The server's answer to the update check arrives
        // later, hence the wait: the portal data offers version 1.1, which is newer than 1.0.
        assertEquals("1.0", text(dialog, R.id.appversioninfo));
        Portal.waitFor(() -> text(dialog, R.id.update_checking_text).startsWith("Update Is Available"));
        Button update = dialog.findViewById(R.id.getupdate_button);
        // Without storage permission, this first click only requests WRITE_EXTERNAL_STORAGE.
        update.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        grantStorage();
        // With the permission granted, the same button starts MyForceUpdateActivity. Robolectric
        // does not launch started activities, so the test builds it from that intent.
        update.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyForceUpdateActivity.class.getName(), next.getComponent().getClassName());
        final MyForceUpdateActivity download = Robolectric.buildActivity(MyForceUpdateActivity.class, next).setup().get();
        // The wait ends when the download activity finishes. By then it has started the installer
        // intent checked below, with the app's FileProvider content URI, and has written all 40960
        // bytes to the files directory.
        Portal.waitFor(download::isFinishing);
        Intent installer = shadowOf(download).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content://com.tortadex.indigotv.provider/download/vodstudio.apk", installer.getData().toString());
        assertEquals(40960, new File(context.getFilesDir(), "vodstudio.apk").length());
    }

    /** The server's version is not newer. */
    @Test
    public void checkUpdateWithNoNewerVersion() throws Exception {
        // Replacing the text makes the server report version 1.0, the app's own version. The
        // reload also forgets the token from the @Before login, which is not needed here because
        // update.json is served without one.
        Portal.start("update | version=1.1", "update | version=1.0");
        open();
        final Dialog dialog = click(2);
        Portal.waitFor(() -> text(dialog, R.id.update_checking_text).startsWith("No Updates Available!"));
        assertEquals("Exit", text(dialog, R.id.getupdate_button));
        assertNull(activity.cut.get());
    }

    @Test
    public void showsTheAppVersion() {
        // Position 3 fills both fields synchronously, so no wait is needed. The double spaces are
        // part of the expected text.
        open();
        Dialog dialog = click(3);
        assertEquals("Application Version:  1.0", text(dialog, R.id.app_version));
        assertEquals("Application Version Code:  1", text(dialog, R.id.app_versioncode));
    }

    /** Empty and wrong passwords stay in the dialog; "0000" clears the data, the cache and the APKs. */
    @Test
    public void refreshAllDataNeedsItsPassword() throws Exception {
        // One file is planted in each of the external download folder, the files directory and the
        // cache directory, plus a key in the Preferences store. This lets the final assertions
        // show that each kind of data is cleared.
        grantStorage();
        File apk = new File(Environment.getExternalStorageDirectory(), "download/old.apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        File data = new File(context.getFilesDir(), "state");
        assertTrue(data.createNewFile());
        File cached = new File(context.getCacheDir(), "poster");
        assertTrue(cached.createNewFile());
        context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putString("ounce", "1").commit();
        open();
        click(4);
        Button ok = activity.refreshDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
        // The field starts empty, so the first click only sets this error and keeps the dialog
        // open.
        assertEquals("Password cannot be empty!", activity.inputRefresh.getError());
        activity.inputRefresh.setText("1234");
        ok.performClick();
        assertEquals("Please Enter the Correct Password", activity.inputRefresh.getError());
        // A wrong password must not delete anything.
        assertTrue(data.exists());

        activity.inputRefresh.setText("0000");
        ok.performClick();
        assertFalse(activity.refreshDialog.isShowing());
        // Only "0000" dismisses the dialog and removes all four planted items.
        assertFalse(apk.exists() || data.exists() || cached.exists());
        assertFalse(context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).contains("ounce"));
        // Two toasts follow. showedToast searches every toast shown so far, while the restart
        // advice must be the latest, so it comes second.
        Portal.waitFor(() -> ShadowToast.showedToast("All Data Refreshed"));
        assertEquals("Please Restart your box. Recommended", ShadowToast.getTextOfLatestToast());
    }

    /** The new parent password reaches the portal and opens the PIN dialog. */
    @Test
    public void parentalControlChangesThePassword() throws Exception {
        String bearer = StalkerThread.getAuth();
        // The bearer is kept for later. Without a token, position 5 only shows a toast instead of
        // its dialog.
        StalkerThread.setAuth(null);
        open();
        click(5);
        assertEquals("Please connect to the server first.", ShadowToast.getTextOfLatestToast());

        StalkerThread.setAuth(bearer);
        Dialog dialog = click(5);
        EditText current = dialog.findViewById(R.id.parent_pass_et), next = dialog.findViewById(R.id.new_pass_et);
        Button send = dialog.findViewById(R.id.req_send_button);
        // A filled current password with an empty new one is refused at once.
        current.setText("0000");
        send.performClick();
        assertEquals("Field cannot be empty", ShadowToast.getTextOfLatestToast());
        // 1111 does not match the current password 0000, so the change is refused.
        current.setText("1111");
        next.setText("4321");
        send.performClick();
        assertEquals("Please enter correct parent password", ShadowToast.getTextOfLatestToast());
        current.setText("0000");
        // The correct current password sends the change. The success toast appears only after the
        // server answers, hence the wait.
        send.performClick();
        Portal.waitFor(() -> "Password Successfully changed.".equals(ShadowToast.getTextOfLatestToast()));
        // getParentPassword asks the server again, so 4321 shows the change was stored there.
        assertEquals("4321", StalkerProtocol.getParentPassword());
        // Emptying the value first proves that getSettingsInfo writes the server's password into
        // Constants.parentPassword.
        Constants.parentPassword = "";
        StalkerProtocol.getSettingsInfo(StalkerThread.getMac(), StalkerThread.getHost(), bearer);
        assertEquals("4321", Constants.parentPassword);

        // The first VOD title opens in the detail activity. Clicking its single file brings up the
        // PIN dialog, where the new password 4321 must start the player.
        Vector<VodChannel> titles = StalkerProtocol.getVodChannels(StalkerThread.getMac(), StalkerThread.getHost(), bearer, 2);
        ChannelManager.setVodChannel(titles.get(0));
        final MoviesVivaDramaDetailActivity detail = Robolectric.setupActivity(MoviesVivaDramaDetailActivity.class);
        final GridView files = detail.findViewById(R.id.episodes_gridview);
        Portal.waitFor(() -> files.getCount() == 1);
        files.performItemClick(null, 0, 0);
        Dialog lock = ShadowDialog.getLatestDialog();
        ((EditText) lock.findViewById(R.id.lock_et)).setText("4321");
        lock.findViewById(R.id.lock_ok_button).performClick();
        assertEquals(PlayerActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** Phone and TV dialogs store the style; none ticked is refused. */
    @Test
    public void tvStyleIsStored() {
        open();
        Dialog dialog = click(6);
        dialog.findViewById(R.id.boot_dialogue_cancel_button).performClick();
        // With no box ticked, the button only shows a toast and stores nothing.
        assertEquals("Please choose an option.", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.p2_checkbox).performClick();
        dialog.findViewById(R.id.boot_dialogue_cancel_button).performClick();
        // Ticking p2 stores Tv_Style_grid under "tvstyleis" in the PreferencesTv store.
        assertEquals(SettingActivity.Tv_Style_grid, context.getSharedPreferences("PreferencesTv", Context.MODE_PRIVATE).getString("tvstyleis", ""));

        tv();
        open();
        // On a TV, the same entry sits at position 5, and its dialog starts with the stored choice
        // ticked.
        dialog = click(5);
        assertTrue(((CheckBox) dialog.findViewById(R.id.p2_checkbox)).isChecked());
        dialog.findViewById(R.id.p1_checkbox).performClick();
        // Ticking p1 unticks p2, so only one style is chosen, and the button then stores
        // Tv_Style_p2p.
        assertFalse(((CheckBox) dialog.findViewById(R.id.p2_checkbox)).isChecked());
        dialog.findViewById(R.id.boot_dialogue_cancel_button).performClick();
        assertEquals(SettingActivity.Tv_Style_p2p, context.getSharedPreferences("PreferencesTv", Context.MODE_PRIVATE).getString("tvstyleis", ""));
    }

    /** Presses menu four times on a new screen, once remote config holds that version. */
    Button menuFourTimes(final String remoteVersion) throws Exception {
        open();
        for (int i = 0; i < 4; i++) {
            activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        }
        // The wait ends once the fetched value is active under KEY_CURRENT_VERSION.
        Portal.waitFor(() -> FirebaseRemoteConfig.getInstance().getString(SettingActivity.KEY_CURRENT_VERSION).equals(remoteVersion));
        // A second, fresh screen is pressed four times so that its button is set from the
        // now-active value.
        open();
        for (int i = 0; i < 4; i++) {
            activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        }
        return activity.findViewById(R.id.firebase_update_button);
    }

    /** A newer remote version shows the update button, which downloads the APK; the account dates show. */
    @Test
    public void menuFourTimesOffersTheRemoteUpdateAndShowsTheAccount() throws Exception {
        // Granting storage first makes the button download instead of requesting the permission.
        grantStorage();
        Button update = menuFourTimes("1.1");
        // The account dialog is filled only after the server's account info arrives.
        Portal.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.reg_date) != null);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Expiry Date:              2027-12-31", text(info, R.id.expiry_date));
        assertEquals("Registration Date:   2026-01-15", text(info, R.id.reg_date));

        // The remote value 1.1 is newer than the app's 1.0, so the button is shown.
        assertEquals(View.VISIBLE, update.getVisibility());
        assertEquals("CLICK HERE TO UPDATE YOUR APPLICATION", update.getText().toString());
        update.performClick();
        // peekNextStartedActivity leaves the intent in place, so the next line can take it.
        Portal.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals("content://com.tortadex.indigotv.provider/download/vodstudio.apk", installer.getData().toString());
        assertEquals(40960, new File(context.getFilesDir(), "vodstudio.apk").length());
    }

    /** A remote version that is not newer shows no button. */
    @Test
    public void noUpdateButtonWhenTheRemoteVersionIsNotNewer() throws Exception {
        // Replacing the remote value with 1.0 makes it equal to the app's version. menuFourTimes
        // waits for that value before the visibility is checked.
        Portal.start("force_update_current_version=1.1", "force_update_current_version=1.0");
        assertEquals(View.GONE, menuFourTimes("1.0").getVisibility());
    }

    @Test
    public void openingFetchesTheParentPassword() throws Exception {
        Constants.parentPassword = "";
        open();
        // With the value emptied, only a fetch made on opening can set it. The wait ends when it
        // holds 0000, the current password in the portal data.
        Portal.waitFor(() -> "0000".equals(Constants.parentPassword));
    }
}
