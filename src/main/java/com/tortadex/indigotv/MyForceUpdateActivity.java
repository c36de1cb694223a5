/*
 * Shows a non-cancelable horizontal progress dialog and starts DownloadTask with the APK url of
 * CheckIndivisualUpdateTask.foundUpdate, so that task must have found an update first. The task
 * streams the response into vodstudio.apk under getFilesDir and publishes a percentage for the
 * dialog. onPostExecute closes the dialog and then either shows a toast or opens the package
 * installer on a FileProvider uri. The activity finishes in both cases.
 */
package com.tortadex.indigotv;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK of the update that CheckIndivisualUpdateTask found into the app's own folder,
 * with progress, and hands it to the package installer.
 */
public class MyForceUpdateActivity extends AppCompatActivity {

    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeActivity.hideActionBar(this);
        dialog = new ProgressDialog(this);
        dialog.setMessage("Downloading..");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.show();
        // foundUpdate is static and stays null until an update was found, so this screen must only
        // be opened after one was.
        new DownloadTask().execute(CheckIndivisualUpdateTask.foundUpdate.apkUrl);
    }

    class DownloadTask extends AsyncTask<String, Integer, File> {
        @Override
        protected File doInBackground(String... urls) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(urls[0]).openConnection();
                // getContentLength gives -1 when the server sends no length. Both that and 0
                // return null, which leads to the failure toast, so the server must send
                // Content-Length.
                long filesize = c.getContentLength();
                if (filesize <= 0) {
                    return null;
                }
                // The same file name is reused, so each download overwrites the previous APK.
                File apk = new File(getFilesDir(), "vodstudio.apk");
                InputStream is = c.getInputStream();
                FileOutputStream fos = new FileOutputStream(apk);
                byte[] buffer = new byte[1024];
                long total = 0;
                int len;
                while ((len = is.read(buffer)) != -1) {
                    total += len;
                    // total*100 is computed in long, so large files do not overflow int. For
                    // example, 512 of 2048 bytes gives 25.
                    publishProgress((int) (total * 100 / filesize));
                    fos.write(buffer, 0, len);
                }
                fos.close();
                is.close();
                return apk;
            } catch (Exception e) {
                // Any exception during connect, read or write gives null and the same toast as a
                // missing length.
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            dialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(File apk) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (apk == null) {
                Toast.makeText(MyForceUpdateActivity.this, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
            } else {
                // The installer runs in another process and cannot read the private files folder
                // directly. It gets a content uri whose authority must match the provider declared
                // for this app, plus the read grant added below.
                Uri apkURI = FileProvider.getUriForFile(MyForceUpdateActivity.this, "com.tortadex.indigotv.provider", apk);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(apkURI, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
            // finish runs after both the toast and the install intent, so the screen never stays
            // open.
            finish();
        }
    }
}
