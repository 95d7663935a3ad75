/*
 * Downloads one receipt image per intent into the cache's receipts folder on an IntentService
 * worker thread, and uses a thumbnail when the server has one. Progress and completion go out
 * through LocalBroadcastManager with the file name, so UI code listens for those actions instead
 * of getting a return value.
 */
package com.daltara.app.utils.network;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.daltara.app.utils.AppLog;
import com.daltara.app.utils.StoragePaths;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class ReceiptService extends IntentService {

    public ReceiptService() {
        super("ReceiptService");
    }

    /**
     * This is the entry point: the service queues the intent and handles it on its worker thread.
     */
    public static void startDownload(Context app, String filename){
        app.startService(new Intent(app, ReceiptService.class)
                .setAction("com.ourcartapp.ACTION_DOWNLOAD")
                .putExtra("com.ourcartapp.EXTRA_FILENAME", filename));
    }

    /**
     * Sends a HEAD request, and any status other than 200, or any exception, counts as missing.
     */
    private boolean checkUrlExists(String url){
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("HEAD");
            return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!"com.ourcartapp.ACTION_DOWNLOAD".equals(intent.getAction()))
            return;
        try {
            long start = SystemClock.elapsedRealtime();
            AppLog.info("ReceiptService", "Start getting receipt");
            LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getApplicationContext());
            String filename = intent.getStringExtra("com.ourcartapp.EXTRA_FILENAME");
            // replace changes every ".jpg", so "r1.jpg" becomes "r1_thumbnail.jpg". The local file
            // keeps the original name in either case.
            String thumbnailUrl = StoragePaths.getSharedFilesPath() + filename.replace(".jpg", "_thumbnail.jpg");
            String originalUrl = StoragePaths.getSharedFilesPath() + filename;
            File folder = new File(this.getApplicationContext().getCacheDir()+"/receipts/");
            if (!folder.exists())
                folder.mkdirs();
            File localFile = new File(folder, filename);
            // Rejects names such as "../x.jpg" whose canonical path leaves the receipts folder,
            // and sends no broadcast then.
            if (!localFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                AppLog.debug("ReceiptService", "Receipt file name outside of receipts folder: " + filename);
                return;
            }
            URLConnection connection;
            if (checkUrlExists(thumbnailUrl))
                connection = new URL(thumbnailUrl).openConnection();
            else {
                AppLog.info("ReceiptService", "Thumbnail isn't exists, Using original image");
                connection = new URL(originalUrl).openConnection();
            }
            // The read timeout is 5 s and the connect timeout 30 s. Both are set before
            // getContentLength opens the connection.
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(30000);
            int fileLength = connection.getContentLength();
            // A local file that already has this byte count is reused. A missing file has length
            // 0, and an unknown length of -1 never matches, so that case downloads.
            if (fileLength != localFile.length()){
                AppLog.info("ReceiptService", "Start downloading receipt");
                InputStream inputStream = connection.getInputStream();
                InputStream input = new BufferedInputStream(inputStream);
                FileOutputStream stream = new FileOutputStream(localFile);
                byte[] buffer = new byte[5 * 1024];
                int progress = 0;
                int read, total = 0;
                while ((read = input.read(buffer)) != -1){
                    total += read;
                    // Percent of bytes read: 2560 of 10240 gives 25. A broadcast goes out only
                    // when the whole percent changes.
                    int updateProgress = (int) ((float) total / fileLength * 100);
                    if (progress != updateProgress) {
                        progress = updateProgress;
                        Intent result = new Intent("com.ourcartapp.ACTION_PROGRESS")
                                .putExtra("com.ourcartapp.EXTRA_PROGRESS", progress)
                                .putExtra("com.ourcartapp.EXTRA_FILENAME", filename);
                        bm.sendBroadcast(result);
                    }
                    stream.write(buffer, 0, read);
                }
                stream.flush();
                input.close();
                stream.close();
                AppLog.info("ReceiptService", "Done downloading receipt");
            }
            DecimalFormat df = new DecimalFormat("0.00");
            AppLog.info("ReceiptService",
                    "Done getting receipt" +
                    ", Elapsed time: " + df.format((SystemClock.elapsedRealtime() - start) / 1000f) + "sec" +
                    ", Size: " + df.format(fileLength / 1024f / 1024f) + " MB");
            // Sent both after a download and when the cached file was reused, and carries the
            // local path.
            Intent result = new Intent("com.ourcartapp.ACTION_COMPLETED")
                    .putExtra("com.ourcartapp.EXTRA_FILENAME", filename)
                    .putExtra("com.ourcartapp.EXTRA_LOCAL_FILE", localFile.toString());
            bm.sendBroadcast(result);
        } catch (Exception e) {
            // Failures are only logged, so listeners get no completion broadcast.
            AppLog.debug("ReceiptService", e.getMessage());
        }
    }
}
