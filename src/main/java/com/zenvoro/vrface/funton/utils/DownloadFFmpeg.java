/*
 * Downloads a zip archive from a URL on a background thread, unpacks it, then unpacks a nested
 * sp68.zip, and marks the extracted sp68 file executable. doInBackground runs downloadFile and
 * then unpackZip twice. downloadFile fills the shared fields total, lengthOfFile and
 * zipFolderName, which the later steps read. Progress goes to a bar and a text view as a percent
 * string. Views, context and listener are held through weak references, so the UI callbacks catch
 * the exception raised when one has been cleared.
 */
package com.zenvoro.vrface.funton.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadFFmpeg extends AsyncTask<String, String, Boolean> {

    public WeakReference<CustomHorizontalProgresNoNum> mCustomProgressBar;

    public WeakReference<TextView> mTxtPer;
    public WeakReference<DownloadCompletionInterface> listener;
    public String fileUrl;
    public String folderPath;
    public String out;
    public WeakReference<Context> context;
    /**
     * Length the server reported, set by downloadFile; -1 when the server sends none.
     */
    public long lengthOfFile;
    /**
     * Byte count read so far, added to on every read and never reset, so one instance serves a
     * single download.
     */
    public long total = 0;
    /**
     * Last path segment of the URL; for a URL ending in /tools/pack.zip it is pack.zip, and it
     * names both the saved archive and, without its extension, the nested folder.
     */
    public String zipFolderName;

    public DownloadFFmpeg(CustomHorizontalProgresNoNum bar, TextView txt_download_per, String fileUrl, String folderPath, Context context, DownloadCompletionInterface listener) {
        mCustomProgressBar = new WeakReference<>(bar);
        this.fileUrl = fileUrl;
        this.folderPath = folderPath;
        mTxtPer = new WeakReference<>(txt_download_per);
        this.listener = new WeakReference<>(listener);
        this.context = new WeakReference<>(context);
    }

    /**
     * Picks the first unit the size falls below and divides in double by that unit, keeping at
     * most two fraction digits: 1536 is below SPACE_MB, so 1536 / 1024 = 1.5 gives "1.5 KB".
     */
    public static String bytes2String(long sizeInBytes) {

        NumberFormat nf = new DecimalFormat();
        nf.setMaximumFractionDigits(2);

        String size = "";
        try {
            if (sizeInBytes < SPACE_KB) {
                size = nf.format(sizeInBytes) + " Byte(s)";

            } else if (sizeInBytes < SPACE_MB) {

                size = nf.format(sizeInBytes / SPACE_KB) + " KB";

            } else if (sizeInBytes < SPACE_GB) {

                size = nf.format(sizeInBytes / SPACE_MB) + " MB";

            } else if (sizeInBytes < SPACE_TB) {

                size = nf.format(sizeInBytes / SPACE_GB) + " GB";

            } else {

                size = nf.format(sizeInBytes / SPACE_TB) + " TB";

            }

        } catch (Exception e) {

            size = sizeInBytes + " Byte(s)";

        }

        return size;
    }

    /**
     * Binary units, each 1024 times the one before, declared double so the divisions above keep
     * their fractions.
     */
    public final static double SPACE_KB = 1024;

    public final static double SPACE_MB = 1024 * SPACE_KB;

    public final static double SPACE_GB = 1024 * SPACE_MB;

    public final static double SPACE_TB = 1024 * SPACE_GB;


    private Boolean downloadFile(String urlStr, File folder) {

        try {

            URL url = new URL(urlStr);

            // Uses a connection separate from the stream opened below only to read the length.
            lengthOfFile = url.openConnection().getContentLength();

            DataInputStream in = new DataInputStream(url.openStream());

            zipFolderName = urlStr.substring(urlStr.lastIndexOf("/") + 1, urlStr.length());

            DataOutputStream fDos = new DataOutputStream(new FileOutputStream(folder + "/" + zipFolderName));

            byte buffer[] = new byte[1024];

            int read;
            while ((read = in.read(buffer)) != -1) {

                total += read;
                // -1 when the server sends no length; the progress then stays at 0.
                if (lengthOfFile > 0) {
                    // Integer percent of bytes read, e.g. 512 of 2048 gives "25"; onProgressUpdate
                    // parses this string back.
                    publishProgress((int) (total * 100 / lengthOfFile) + "");
                }

                fDos.write(buffer, 0, read);
                // Checked after the chunk is written, so a cancelled download still leaves a
                // partial file and returns true; doInBackground's length comparison then rejects
                // it.
                if (isCancelled()) {
                    break;
                }

            }

            fDos.flush();
            fDos.close();
            in.close();
            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {


            e.printStackTrace();

        }
        // Reached on any I/O failure, including a folder that does not exist.
        return false;
    }

    /**
     * Returns true unless some foreground process lists this app's package name.
     */
    private boolean isAppIsInBackground(Context context) {

        boolean isInBackground = true;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (RunningAppProcessInfo processInfo : runningProcesses) {

            if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                for (String activeProcess : processInfo.pkgList) {

                    if (activeProcess.equals(context.getPackageName())) {

                        isInBackground = false;

                    }

                }

            }

        }

        return isInBackground;

    }

    /**
     * Extracts every entry into the folder that holds the archive and returns false only on an I/O
     * error; a cancel stops the loop but still returns true.
     */
    private boolean unpackZip(String zipFileStr) {

        try {
            File file = new File(zipFileStr);
            String targetLocation = file.getParentFile().getPath();

            FileInputStream fin = new FileInputStream(zipFileStr);
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin));
            ZipEntry ze = null;
            byte[] buffer = new byte[1024];
            int count;
            while ((ze = zin.getNextEntry()) != null) {

                String zName = ze.getName();
                File fileToCheck = new File(targetLocation + "/" + zName);
                if (isCancelled()) {

                    break;

                }

                // skip entries that would land outside the target folder
                if (!fileToCheck.getCanonicalPath().startsWith(new File(targetLocation).getCanonicalPath() + File.separator)) {
                    continue;
                }

                if (ze.isDirectory()) {

                    File unzipFile = new File(targetLocation + "/" + zName);
                    unzipFile.mkdirs();

                } else {

                    // An entry whose parent folder has not been made by an earlier directory entry
                    // makes this throw, which fails the whole unpack.
                    FileOutputStream fout = new FileOutputStream(targetLocation + "/" + zName);
                    while ((count = zin.read(buffer)) != -1) {

                        fout.write(buffer, 0, count);
                        if (isCancelled()) {
                            break;
                        }

                    }

                    fout.close();
                    zin.closeEntry();
                    // Leaves the entry loop only after the current output file has been closed.
                    if (isCancelled()) {
                        break;
                    }

                }

            }

            zin.close();
            // Runs after every unpack, so the sp68 in each target folder is made executable
            // whether or not this archive held it; the result of setExecutable is not checked.
            File execFile = new File(targetLocation + "/sp68");

            if (!execFile.canExecute()) {

                execFile.setExecutable(true);

            }


            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public Boolean doInBackground(String... params) {

        try {
            String inputurl = params[0];
            File file = new File(params[1]);
            // Unpacked here, off the main thread, once the whole file is in; a length of -1 means
            // the server sent none.
            if (!downloadFile(inputurl, file) || total == 0 || (lengthOfFile != total && lengthOfFile >= 0)) {
                return false;
            }
            // Unpacks from folderPath, not from params[1], so the caller must pass the same folder
            // in both places.
            if (unpackZip(folderPath + "/" + zipFolderName)) {

                new File(folderPath + "/" + zipFolderName).delete();

                // For pack.zip this is folderPath/pack/sp68.zip, so the first archive must create
                // a folder named after itself; a name with no dot throws here and the catch below
                // returns false.
                String zipPath = folderPath + "/" + zipFolderName.substring(0, zipFolderName.lastIndexOf(".")) + "/sp68.zip";

                if (unpackZip(zipPath)) {
                    new File(zipPath).delete();
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onCancelled() {
        // Removes only an sp68 lying directly in folderPath, not the one inside the nested folder.
        File execFile = new File(folderPath, "sp68");
        if (execFile.exists()) {
            execFile.delete();
        }
        super.onCancelled();
    }

    @Override
    public void onPostExecute(Boolean result) {
        try {
            // A cleared listener makes get() return null, and the call's exception is caught, so
            // no callback is made.
            if (result) {

                listener.get().onDownloadComplete();

            } else {

                listener.get().onDownloadFailed();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreExecute() {

        try {
            // Resets the bar and text to zero only while the app is in the foreground.
            if (!isAppIsInBackground(context.get())) {

                mCustomProgressBar.get().setProgress(0);

                mTxtPer.get().setText("0" + "%");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressUpdate(String... values) {

        if (values != null) {

            try {

                // The bar takes the same integer percent that the text shows.
                mCustomProgressBar.get().setProgress(Integer.parseInt(values[0]));

                mTxtPer.get().setText(values[0] + "%");

            } catch (NumberFormatException e) {

                e.printStackTrace();

            }

        }

        super.onProgressUpdate(values);


    }

    /**
     * Receives the final outcome once, on the main thread, from onPostExecute.
     */
    public interface DownloadCompletionInterface {
        void onDownloadComplete();

        void onDownloadFailed();
    }

}
