/*
 * Downloads a zip archive from a URL to a local file on a background thread, unpacks it into the
 * app's folder from Constant.getFolder, and reports the result to a listener on the main thread.
 * doInBackground calls downloadZipFile and then unzip; each returns null or true on success, and
 * the source URL on failure becomes the task result. The fields lengthOfFile and total, set while
 * downloading, decide whether unpacking runs at all. The static folder_sur1 is set while unpacking
 * and read in onPostExecute. Both onPostExecute and onCancelled clear the shared
 * MyFiltersListAdapter.isDownloading flag.
 */
package com.zenvoro.vrface.funton.loadfromapi;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.text.support.TextBuilder;

import com.zenvoro.vrface.funton.ui.MyFiltersListAdapter;
import com.zenvoro.vrface.funton.utils.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadFFMPEGZip extends AsyncTask<String, String, String> {

    /**
     * Static, so it outlives the task. It holds the top-level folder of the last zip entry whose
     * name contains a slash.
     */
    public static File folder_sur1;
    /**
     * Buffer size for unpacking entries, 10 KiB; the download loop uses its own 4096-byte buffer.
     */
    public static final int BUFFER_SIZE = 1024 * 10;
    /**
     * The views and listener are held weakly, so the running task does not keep them alive; get()
     * returns null once they are collected.
     */
    public WeakReference<ProgressBar> mCustomProgressBar;
    public WeakReference<DownloadCompletionInterface> listener;
    public WeakReference<Context> context;
    public WeakReference<TextView> mTxtPer;
    /**
     * Content-Length from the server, -1 when the header is missing. It is compared with total to
     * tell whether the whole file arrived.
     */
    public int lengthOfFile = 0;
    /**
     * Bytes read so far, reset to zero at the start of each download.
     */
    public long total = 0;
    public String filePath;
    /**
     * Strong reference, used to find the folder the archive is unpacked into.
     */
    public final Context mContext;

    public interface DownloadCompletionInterface {
        void onDownloadComplete(String fileName);

        void onDownloadFailed();
    }

    public DownloadFFMPEGZip(ProgressBar mCustomProgressBar, TextView mTxtPer, DownloadCompletionInterface listener, Context context) {
        this.mCustomProgressBar = new WeakReference<>(mCustomProgressBar);
        this.context = new WeakReference<>(context);
        this.mTxtPer = new WeakReference<>(mTxtPer);
        this.listener = new WeakReference<>(listener);
        this.mContext = context;
    }

    /**
     * Returns false only when a process with foreground importance lists this app's package; every
     * other case counts as background.
     */
    private boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }
        return isInBackground;
    }

    // Returns null once the archive is in and unpacked, off the main thread; else the source URL.
    @Override
    public String doInBackground(String... f_url) {
        // f_url[0] is the source URL and f_url[1] the local file path, which is kept so
        // onCancelled can delete a partial file.
        filePath = f_url[1];
        // A length of -1 means the server sent none, so the stream's end marks the whole file.
        if (downloadZipFile(f_url[0], f_url[1]) == null && !isCancelled() && total > 0 && (lengthOfFile == total || lengthOfFile < 0)) {
            try (InputStream zip = new FileInputStream(filePath)) {
                // If unzip returns false, control falls through to return the URL, so a broken
                // archive is reported as a failed download.
                if (unzip(zip, String.valueOf(Constant.getFolder(mContext)))) {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return f_url[0];
    }

    // Returns null on success, the source URL if the download failed.
    public String downloadZipFile(String sourceURL, String destinationFile) {
        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(sourceURL);

            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            lengthOfFile = connection.getContentLength();
            connection.getResponseCode();
            input = connection.getInputStream();
            File downloadFile = new File(destinationFile);
            // An existing file is kept here; the FileOutputStream below truncates it anyway.
            downloadFile.createNewFile();

            output = new FileOutputStream(destinationFile);
            byte data[] = new byte[4096];
            int count;
            total = 0;
            while ((count = input.read(data)) != -1) {
                total += count;
                // Percent done, e.g. 2500 of 5000 bytes gives 2500*100/5000 = 50. Because total is
                // a long, the product does not overflow int.
                mCustomProgressBar.get().setProgress((int) (total * 100 / lengthOfFile));
                output.write(data, 0, count);
                // Cancelling stops the loop but still returns null; the isCancelled check in
                // doInBackground keeps the partial file from being unpacked.
                if (isCancelled()) {
                    break;
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed and the connection is dropped on every path, whether the
            // download succeeded or threw.
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return sourceURL;
    }

    @Override
    public void onCancelled() {

        // Deletes the partly downloaded file at the path given to doInBackground.
        File in = new File(filePath);
        if (in.exists()) {
            in.delete();
        }
        // Clears the shared flag so that another download can start.
        MyFiltersListAdapter.isDownloading = false;
        super.onCancelled();
    }

    @Override
    public void onPostExecute(String file_url) {
        try {
            if (mCustomProgressBar != null)
                mCustomProgressBar.get().setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listener.get() != null) {
            // A null result means the download and unpacking both succeeded, and the listener
            // receives folder_sur1 as a string.
            if (file_url == null) {
                listener.get().onDownloadComplete(String.valueOf(folder_sur1));
            } else {
                listener.get().onDownloadFailed();
            }
        }
        MyFiltersListAdapter.isDownloading = false;
        super.onPostExecute(file_url);
    }

    @Override
    public void onPreExecute() {
        try {
            // Only an app in the foreground shows the bar and resets it to zero.
            if (!isAppIsInBackground(context.get())) {
                mCustomProgressBar.get().setVisibility(View.VISIBLE);
                mCustomProgressBar.get().setProgress(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPreExecute();
    }

    @Override
    public void onProgressUpdate(String... progress) {
        try {
            if (!isAppIsInBackground(context.get())) {
                // progress[0] must be a whole number of percent; other text is caught as
                // NumberFormatException.
                mCustomProgressBar.get().setProgress(Integer.parseInt(progress[0]));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        super.onProgressUpdate(progress);
    }

    // Returns false when the archive could not be read or an entry not written.
    public boolean unzip(InputStream inputS, String _location) {
        InputStream is;
        ZipInputStream zin;
        // Creates the target folder before any entry is written into it.
        dirChecker(_location, "");
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            is = inputS;
            zin = new ZipInputStream(is);
            ZipEntry ze = null;
            String fileName = null;
            while ((ze = zin.getNextEntry()) != null) {
                fileName = ze.getName();
                // For example, "filters/a.png" gives endIndex 7 and the folder name "filters".
                int endIndex = fileName.indexOf("/");
                // An entry at the top level names no folder.
                if (endIndex > 0) {
                    String folderNameSur = fileName.substring(0, endIndex);
                    folder_sur1 = new File(folderNameSur);
                }
                // Skips any entry whose canonical path falls outside _location, such as "../x".
                if (!isInsideFolder(_location, new File(_location + File.separator + ze.getName()))) {
                    zin.closeEntry();
                    continue;
                }
                if (ze.isDirectory()) {
                    dirChecker(_location, ze.getName());
                } else {
                    File file = new File(_location + File.separator + ze.getName());
                    // Existing files are kept, not overwritten; getNextEntry then skips the unread
                    // data of that entry.
                    if (!file.exists()) {
                        // Creates the parent folders, since a file entry may arrive before its
                        // directory entry or without one.
                        file.getParentFile().mkdirs();
                        FileOutputStream fout = new FileOutputStream(_location + File.separator + ze.getName());
                        int count;
                        while ((count = zin.read(buffer)) != -1) {
                            fout.write(buffer, 0, count);
                        }

                        zin.closeEntry();
                        fout.close();
                    }
                }
            }
            zin.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isInsideFolder(String _location, File target) throws IOException {
        String base = new File(_location + File.separator).getCanonicalPath();
        // Adding the separator stops "/data/f" from matching "/data/foo". A target under
        // "/data/f/" is accepted; "../evil" resolves to "/data/evil" and is rejected.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        String path = target.getCanonicalPath();
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Creates the folder formed by joining _location and dir unless it is already a directory; an
     * empty dir gives _location itself.
     */
    public static void dirChecker(String _location, String dir) {
        File f = new File(TextBuilder.join(TextBuilder.resolve(_location), File.separator, dir));
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
