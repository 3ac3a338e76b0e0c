/*
 * Copies a folder under external storage into the app's internal files directory on a background
 * task, then notifies a callback. moveFiles starts the copy and posts updateChecker, which polls
 * the four step flags every 500 ms; MoveFilesTask sets them from onPostExecute. The Handler binds
 * to the Looper of the constructing thread, so this object must be built on a Looper thread such
 * as the main thread.
 */
package co.kr.eldalor.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileMigrator {
    private final Context context;
    private static final String dataDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/co.kr.eldalor.slink/";
    private static final String smartSearchDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/co.kr.eldalor.smartsearch/";
    private static final String deprecateDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/co.kr.eldalor.slink_BLE/";

    /**
     * Completion flags polled by updateChecker; the listener fires only when all four are true.
     */
    private boolean step1Done = false;
    private boolean step2Done = false;
    private boolean step3Done = false;
    private boolean step4Done = false;

    public interface UpdateCallback {
        void onUpdateReady();
    }

    private final Handler handler = new Handler();
    UpdateCallback listener = null;
    public FileMigrator(Context context, UpdateCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Each run either notifies the listener and stops rescheduling, or removes any queued copy of
     * itself and reposts with a 500 ms delay, so at most one check stays queued.
     */
    private final Runnable updateChecker = new Runnable() {
        @Override
        public void run() {
            try {
                if(step1Done && step2Done && step3Done && step4Done) {
                    if (listener != null) {
                        listener.onUpdateReady();
                    }
                }
                else {
                    handler.removeCallbacks(updateChecker);
                    handler.postDelayed(updateChecker, 500);
                    Log.d("devuser\"", "update check -> " + step1Done + ", " + step2Done + ", " + step3Done + ", " + step4Done );
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public class MoveFilesTask extends AsyncTask<Void, Void, Boolean> {
        File source, destination;
        int step;

        public MoveFilesTask(File source, File destination, int step) {
            this.source = source;
            this.destination = destination;
            this.step = step;
        }

        /**
         * Returns true in every case; copy failures are only printed inside copyDirectory and do
         * not change the result.
         */
        protected Boolean doInBackground(Void... params) {
            copyDirectory(source, destination);
            return true;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Step n marks flag n and every later flag as done, so step 1 completes all four and
            // releases updateChecker on its next run; a value outside 1 to 4 sets nothing.
            switch(step) {
                case 1:
                    step1Done = step2Done = step3Done = step4Done = true;
                    break;
                case 2:
                    step2Done = step3Done = step4Done = true;
                    break;
                case 3:
                    step3Done = step4Done = true;
                    break;
                case 4:
                    step4Done = true;
                    break;
            }
            Log.d("devuser", "completed move files");
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Recursively mirrors sourceLocation into targetLocation, creating subfolders with mkdir and
     * copying files in 4096-byte chunks; the sources stay in place, and a file that fails is
     * printed and skipped.
     */
    public static void copyDirectory(File sourceLocation, File targetLocation) {
        File[] listFiles = sourceLocation.listFiles();

        // listFiles returns null when the source is missing or is not a directory, which ends this
        // branch without copying anything.
        if (listFiles == null) return;

        for (int i = 0; i < listFiles.length; i++) {

            File fileName = new File(targetLocation.getAbsolutePath() + File.separator + listFiles[i].getName());
            Log.d("dev", "fileName : " + fileName.getAbsoluteFile());

            if (listFiles[i].isDirectory()) {
                fileName.mkdir();
                copyDirectory(listFiles[i], fileName);
            } else {
                FileInputStream in = null;
                FileOutputStream out = null;
                try {
                    in = new FileInputStream(listFiles[i]);
                    out = new FileOutputStream(fileName);

                    byte[] buf = new byte[4096];
                    int len = 0;

                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Appends path directly to the internal files directory, so path needs its own leading
     * separator: "/a.txt" yields "<filesDir>/a.txt".
     */
    public static String getFilePath(Context context, String path) {
        Log.d("devuser", context.getFilesDir().getPath() + " :::  " + path);
        return context.getFilesDir().getPath() + path;
    }

    public void moveFiles() {
        // Removing before posting keeps a single updateChecker in the queue if moveFiles is called
        // again.
        handler.removeCallbacks(updateChecker);
        handler.post(updateChecker);

        File source1 = new File(dataDir);
        File destination1 = new File(context.getFilesDir().getPath());
        new MoveFilesTask(source1, destination1, 1).execute();
    }
}
