/*
 * Downloads one URL into a local file on a background thread, reporting a percentage and the final
 * outcome through a DownloadListener. A partial wake lock is taken in onPreExecute and released in
 * onPostExecute or onCancelled. AsyncTask runs one of those two after the background work, so the
 * lock is held for the whole transfer. doInBackground returns null on success or cancellation and
 * an error message otherwise, and onPostExecute uses that to choose between complete and error.
 */
package com.obdetra.map.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载任务。
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {

    /**
     * Optional: every callback is null-checked, so a task without a listener still downloads, just
     * silently.
     */
    private DownloadListener mDownloadListener;

    private Context mContext;
    private PowerManager.WakeLock mWakeLock;
    private String mFilePath;

    public DownloadTask(Context context, String filePath, DownloadListener downloadListener) {
        mContext = context;
        mFilePath = filePath;
        mDownloadListener = downloadListener;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            // Only the first URL passed to execute is used; any others are ignored.
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // A 404, for example, yields a message like "Server returned HTTP 404 Not Found",
                // which reaches the listener's error callback. No file is written, because the
                // output stream is opened only after this check.
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            // Opened only after a 200 response, and it replaces any existing file at the path.
            output = new FileOutputStream(mFilePath);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            // Each pass reads up to 4096 bytes, and the loop ends when read returns -1 at end of
            // stream.
            while ((count = input.read(data)) != -1) {
                // stop when the task has been cancelled
                if (isCancelled()) {
                    input.close();
                    // After cancellation AsyncTask calls onCancelled instead of onPostExecute, so
                    // this null is not reported as success. The partly written file is left at the
                    // path.
                    return null;
                }
                // total is a long so that total * 100 cannot overflow for large files; 2,048,000
                // of 4,096,000 bytes gives 50. Progress is published before the chunk is written.
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Any exception, such as a malformed URL or a failed write, is turned into its
            // toString text and returned as the error message.
            return e.toString();
        } finally {
            // Streams are closed and the connection disconnected on every path, including the
            // early HTTP error return; close failures are ignored.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off, and it is tagged with
        // this class's name.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();

        if (mDownloadListener != null) {
            mDownloadListener.start();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (mDownloadListener != null) {
            mDownloadListener.progress(progress[0]);
        }
    }

    @Override
    protected void onCancelled() {
        // Runs instead of onPostExecute after cancel, so the lock is released here and no listener
        // callback is made.
        mWakeLock.release();
    }

    @Override
    protected void onPostExecute(String error) {
        mWakeLock.release();
        // A null result means the loop reached end of stream without an error.
        if (error == null) {
            if (mDownloadListener != null) {
                mDownloadListener.complete(mFilePath);
            }
        } else {
            if (mDownloadListener != null) {
                mDownloadListener.error(error);
            }
        }
    }

    /**
     * Callbacks run on the UI thread: start from onPreExecute, progress with a 0 to 100
     * percentage, and error or complete at most once at the end.
     */
    public interface DownloadListener {
        void start();

        void progress(int curProgress);

        void error(String error);

        void complete(String apkPath);
    }
}
