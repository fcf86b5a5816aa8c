/*
 * Downloads one hike when the view is clicked: an AsyncTask fetches the hike's zip archive,
 * unpacks it into a folder named after the hike, reads export.json from that folder for the hike's
 * points, and caches map tiles around each point. A notification shows progress, and its id comes
 * from a static counter at construction. Status goes out three ways: a broadcast intent,
 * DownloadHikeDispatcher.notifyAll, and a SharedPreferences file named after the city with the
 * hike id as key. The outer fields noExceptions, errorCode and simplePoints are shared with the
 * inner task, which sets them in doInBackground and reads them in onPostExecute.
 */
package ru.dalmevia.hike.controller.http;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ru.dalmevia.hike.R;
import ru.dalmevia.hike.controller.dowload_hike_listener.DownloadHikeDispatcher;
import ru.dalmevia.hike.controller.files.FileTools;
import ru.dalmevia.hike.controller.files.ParseJSON;
import ru.dalmevia.hike.controller.files.SaveInSharedPref;
import ru.dalmevia.hike.map.SynkCacheManager;
import ru.dalmevia.hike.model.Constants;
import ru.dalmevia.hike.model.Hike;
import ru.dalmevia.hike.model.Point;
import ru.dalmevia.hike.model.SimplePoint;
import ru.dalmevia.hike.musor.Main2;

public class DowloadHikeListener implements View.OnClickListener {
    static final String TAG = "hikeLogs";

    static final int ERROR_Connection = 1;
    static final int ERROR_SAVING = 2;

    /**
     * Set from the unzip result and cleared by any failure in doInBackground; onPostExecute reads
     * it to choose between the success and error paths.
     */
    private boolean noExceptions = true;
    /**
     * -1 means no error is recorded; otherwise it holds ERROR_Connection or ERROR_SAVING, which
     * picks the toast shown in onPostExecute.
     */
    int errorCode = -1;
    String hikeId;
    String hikeTitle;
    String hikeImg;
    String cityId;
    int callCode;

    /**
     * Holds only latitude and longitude. It is reset to an empty list in onPreExecute and replaced
     * by myPointToSimplePoint when the parsed hike has points.
     */
    private ArrayList<SimplePoint> simplePoints = null;
    // the fields above belong to one download at a time
    private DownloadHikeTask task;
    /**
     * Lowest and highest zoom levels passed to downloadAreaSync for each point.
     */
    static final int zoomMin = 13;
    static final int zoomMax = 18;
    Context ctx;
    private final int mId = 0;
    /**
     * Shared by all instances. Each constructor takes its current value as notificationId and then
     * increments it, so listeners get distinct notification ids and PendingIntent request codes.
     */
    static int counter = 0;
    int notificationId;
    NotificationManager notificationManager;
    Notification.Builder mBuilder;
    Activity runingUi;
    /**
     * Number of hike points; each counts as 1,048,576 bytes in the progress denominator.
     */
    int pointsCount;
    int backColor;
    int fuckCounter;

    public DowloadHikeListener(String hikeId, String hikeTitle, String hikeImg, String cityId,
                               Context ctx, Activity runingUi, int callCode, int pointsCount) {
        this.hikeId = hikeId;
        this.hikeTitle = hikeTitle;
        this.hikeImg = hikeImg;
        this.notificationId = counter;
        this.runingUi = runingUi;
        this.cityId = cityId;
        this.callCode = callCode;
        this.ctx = ctx;
        this.pointsCount = pointsCount;
        counter++;
    }

    @Override
    public void onClick(View view) {
        Log.e(TAG, "DowloadHikeListener onClick ");
        // A download starts only when the device is online and this listener's earlier task has
        // finished or never existed. Otherwise the click is ignored without feedback.
        if (StringRequests.isOnline() && (task == null || task.getStatus() == AsyncTask.Status.FINISHED)) {
            // Must run before the task starts, because onProgressUpdate uses mBuilder and
            // notificationManager.
            initNotification();
            task = new DownloadHikeTask();
            // The thread pool executor lets downloads from different listeners run side by side
            // instead of queueing on the serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hikeId);
        }
    }

    private void initNotification() {
        notificationManager = (NotificationManager) runingUi.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(runingUi, Main2.class);
        String dowloading = runingUi.getString(R.string.dowloading);
        // Loaded synchronously on the calling thread, which for onClick is the UI thread.
        // Constants.NO_IMAGE is used when loading gives null.
        Bitmap img = ImageLoader.getInstance().loadImageSync(Constants.GENERAL + hikeImg);
        if (img == null) img = Constants.NO_IMAGE;
        mBuilder = new Notification.Builder(runingUi);// build the notification
        // Progress starts at 0 out of 100, matching the percentages the task publishes.
        Notification n = mBuilder.setContentTitle(this.hikeTitle)
                .setContentText(dowloading + this.hikeTitle)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setLargeIcon(img)
                .setProgress(100, 0, false)
                .build();

        n.flags |= Notification.FLAG_AUTO_CANCEL;
        // Using notificationId as the request code keeps each listener's PendingIntent separate.
        n.contentIntent = PendingIntent.getActivity(runingUi, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Also stored on the builder, so notifications rebuilt in onProgressUpdate keep the tap
        // action.
        mBuilder.setContentIntent(n.contentIntent);
        notificationManager.notify(notificationId, n); // notify the notification manager
    }

    private void cancelNotification() {
        // Looks the manager up again instead of relying on the field set in initNotification.
        notificationManager = (NotificationManager) runingUi.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(this.notificationId);
    }

    /**
     * Sends the status code together with the hike id, so receivers can tell which hike changed.
     */
    private void sendBroacastDownloadStatus(int processId) {
        Intent intent = new Intent("ru.dalmevia.player.download");
        intent.putExtra("download", processId);
        intent.putExtra("hikeId", this.hikeId);
        ctx.sendBroadcast(intent);
    }

    /**
     * Stores the status under the hike id in a preferences file named after the city, and commit
     * writes it synchronously. Only DOWNLOAD_COMPLETE is also recorded through SaveInSharedPref.
     */
    private void saveHikeIdAsDowloaded(String hikeId, int resCode) {
        SharedPreferences prefs = Constants.APP_CONTEXT.getSharedPreferences(this.cityId,
                Constants.APP_CONTEXT.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt(hikeId, resCode);
        ed.commit();
        if (resCode == Constants.DOWNLOAD_COMPLETE) SaveInSharedPref.saveHikeId(hikeId);
    }

    /**
     * Called on failure. It drops the hike from the city's preferences file and from
     * SaveInSharedPref, so neither keeps a status for it.
     */
    private void removeHikeIdAsDowloaded(String hikeId) {
        SharedPreferences prefs = Constants.APP_CONTEXT.getSharedPreferences(this.cityId,
                Constants.APP_CONTEXT.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.remove(hikeId);
        ed.commit();
        SaveInSharedPref.removeHikeId(hikeId);
    }

    /**
     * Reads export.json from the unpacked hike folder, parses it into a Hike and converts its
     * points. The list returned is the shared simplePoints field, which stays the empty list from
     * onPreExecute when the hike has no points.
     */
    private ArrayList<SimplePoint> getPointArray(String hike) {
        String strJson = null;
        Hike h = null;
        try {
            strJson = readExportJsonFile(hike);
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        if (strJson != null) {
            ParseJSON json = new ParseJSON(strJson);
            h = json.parseHike();
        }
        myPointToSimplePoint(h.getPoints());
        return simplePoints;
    }

    /**
     * Returns the file's lines, each followed by a newline. Unmounted storage or a missing or
     * unreadable file gives an empty string, because those errors are only logged; only a failure
     * to close the reader is thrown.
     */
    private static String readExportJsonFile(String hikeId) throws IOException {
        String result = "";
        StringBuilder sb = new StringBuilder();
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.e(TAG, "SD-карта не доступна: " + Environment.getExternalStorageState());
        } else {
            // получаем путь к SD
            final File sdFile = new File(FileTools.getFolder() + "/" + hikeId, "export.json");
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(sdFile));
                while ((result = br.readLine()) != null) {
                    sb.append(result).append("\n");
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "readExportFile FileNotFoundException" + hikeId);
            } catch (IOException e) {
                Log.e(TAG, "readExportFile IOException " + hikeId);
            } finally {
                if (br != null) br.close();
            }
        }
        return sb.toString();
    }

    /**
     * Builds a new list instead of appending, so repeated calls do not duplicate points. A null
     * input leaves simplePoints as it was.
     */
    private void myPointToSimplePoint(ArrayList<Point> points) {

        if (points != null) {
            simplePoints = new ArrayList<>();
            for (Point point : points) {
                simplePoints.add(new SimplePoint(point.getLatitude(), point.getLongitude()));
            }
        } else {
            Log.e(TAG, "myPointToSimplePoint points array = null");
        }
    }

    /**
     * onPreExecute marks the hike as downloading on the UI thread, doInBackground fetches, unpacks
     * and caches tiles, and onPostExecute publishes the outcome.
     */
    class DownloadHikeTask extends AsyncTask<String, Integer, Void> {

        /**
         * Sum of the values returned by downloadAreaSync, shown in a toast when it is above zero.
         */
        int tileErrors = 0;
        /**
         * Progress denominator in bytes: the archive's content length plus 1,048,576 per point.
         */
        long fullHikeLength = 0;
        /**
         * Progress numerator: bytes unpacked, then 1,048,576 added for each point whose tiles were
         * requested.
         */
        long totalLength = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sendBroacastDownloadStatus(Constants.DOWNLOADING);
            DownloadHikeDispatcher.notifyAll(Constants.DOWNLOADING, hikeId);
            saveHikeIdAsDowloaded(hikeId, Constants.DOWNLOADING);
            simplePoints = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(String... strings) {
            HttpURLConnection connection = null;
            OutputStream output = null;
            InputStream input = null;
            String link = null;
            // onClick passes only hikeId, so this loop runs once per task.
            for (String hike : strings) {
                try {
                    link = StringRequests.downloadRequest(hike);
                    URL url = new URL(link);
                    Log.e(TAG, "------------------------------- DownloadHikeTask link =  " + link);

                    int resCode;
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    resCode = connection.getResponseCode();
                    if (connection instanceof HttpURLConnection) {
                        // Any status other than 200 fails the download as a connection error,
                        // without reading the body or fetching tiles.
                        if (resCode == HttpURLConnection.HTTP_OK) {
                            input = new BufferedInputStream(connection.getInputStream());
                            noExceptions = downloadHike(input, hike, connection.getContentLength());
                            // A failed unpack becomes an IOException, so it ends in the
                            // ERROR_SAVING branch below.
                            if (!noExceptions) throw new IOException("The archive was not unpacked");
                            // Tiles are fetched only after unpacking, because the points come from
                            // the export.json inside the archive.
                            tileErrors = startDowloadMap(getPointArray(hike));
                        } else {
                            noExceptions = false;
                            errorCode = ERROR_Connection;
                        }
                    } else {
                        throw new IOException("URL is not an Http URL");
                    }
                } catch (MalformedURLException e) {
                    Log.e(TAG, Log.getStackTraceString(e) + "????????????????????????????????? link = " + link);
                    noExceptions = false;
                    errorCode = ERROR_Connection;

                } catch (IOException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    noExceptions = false;
                    // Keeps an earlier connection error instead of overwriting it with a saving
                    // error.
                    if (errorCode == -1) errorCode = ERROR_SAVING;
                } finally {
                    if (connection != null)
                        connection.disconnect();
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread. Rebuilding with the same notificationId replaces the
            // notification already shown.
            mBuilder.setProgress(100, progress[0], false);
            mBuilder.setContentText(progress[0] + " %");
            notificationManager.notify(notificationId, mBuilder.build());
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The progress notification is removed on both outcomes before any status is sent.
            cancelNotification();
            if (noExceptions) {
                saveHikeIdAsDowloaded(hikeId, Constants.DOWNLOAD_COMPLETE);
                DownloadHikeDispatcher.notifyAll(Constants.DOWNLOAD_COMPLETE, hikeId);
                sendBroacastDownloadStatus(Constants.DOWNLOAD_COMPLETE);
                if (tileErrors > 0) {
                    String txt = Constants.APP_CONTEXT.getString(R.string.tile_errors);
                    Toast.makeText(Constants.APP_CONTEXT, txt + " " + tileErrors, Toast.LENGTH_SHORT).show();
                }
            } else {
                // DownloadHikeDispatcher listeners receive DOWNLOAD_START, while the broadcast
                // carries DOWNLOAD_ERROR.
                DownloadHikeDispatcher.notifyAll(Constants.DOWNLOAD_START, hikeId);
                removeHikeIdAsDowloaded(hikeId);
                sendBroacastDownloadStatus(Constants.DOWNLOAD_ERROR);
                // When errorCode is still -1, no toast is shown.
                switch (errorCode) {
                    case ERROR_Connection:
                        Toast.makeText(Constants.APP_CONTEXT,
                                Constants.APP_CONTEXT.getString(R.string.connection_exception),
                                Toast.LENGTH_LONG).show();
                        break;
                    case ERROR_SAVING:
                        Toast.makeText(Constants.APP_CONTEXT,
                                Constants.APP_CONTEXT.getString(R.string.save_exception),
                                Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }

        private boolean downloadHike(InputStream input, String hikeid, int contentLength) throws IOException {
            // Example: a 2 MiB archive and 3 points give a denominator of 5 MiB. Unpacking the 2
            // MiB then publishes 40 percent.
            fullHikeLength = contentLength + pointsCount * 1024 * 1024;
            ZipInputStream zis = new ZipInputStream(input);
            boolean res = false;
            long total = 0;
            try {
                byte[] buffer = new byte[8192];
                if (zis != null) {
                    while (true) {
                        ZipEntry ze = zis.getNextEntry();
                        if (ze == null) {
                            res = true;
                            break;
                        } else {
                            // Every entry goes under the hike's own folder. The result of mkdir is
                            // not checked here because the parent directory is checked below.
                            File targetDirectory = new File(FileTools.getFolder(), hikeid);
                            targetDirectory.mkdir();

                            File file = new File(targetDirectory, ze.getName());
                            String targetPath = targetDirectory.getCanonicalPath();
                            String filePath = file.getCanonicalPath();
                            // Compares canonical paths, so an entry name such as ../x that
                            // resolves outside the hike folder throws. The catch below turns that
                            // into a false result for the whole archive.
                            if (!filePath.equals(targetPath)
                                    && !filePath.startsWith(targetPath + File.separator))
                                throw new IOException("Entry is outside of the target dir: " + ze.getName());
                            // create the parent directory structure
                            File dir = ze.isDirectory() ? file : file.getParentFile();

                            // A directory entry creates itself and a file entry creates its
                            // parent; directory entries are then skipped.
                            if (!dir.isDirectory() && !dir.mkdirs())
                                throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                            if (ze.isDirectory())
                                continue;
                            FileOutputStream fout = new FileOutputStream(file);
                            try {
                                while (true) {
                                    // read returns -1 at the end of the current entry, not at the
                                    // end of the archive.
                                    int count = zis.read(buffer);
                                    if (count == -1) {
                                        break;
                                    } else {
                                        fout.write(buffer, 0, count);
                                        total += count;
                                    }
                                }
                                // Published once per unpacked file, as a percentage of
                                // fullHikeLength.
                                publishProgress((int) (total * 100 / fullHikeLength));
                                totalLength = total;
                            } finally {
                                fout.close();
                            }
                        }
                    }
                } else {
                    throw new MalformedURLException();
                }
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            } finally {
                try {
                    if (zis != null) zis.close();
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
            return res;
        }

        private int startDowloadMap(ArrayList<SimplePoint> pointArray) {
            int res = 0;
            int counter = 0;
            if (pointArray != null) {
                for (SimplePoint spoint : pointArray) {
                    // A new cache manager is created for each point, and the values
                    // downloadAreaSync returns are summed into the tile error count.
                    SynkCacheManager cacheManager = new SynkCacheManager();
                    res = res + cacheManager.downloadAreaSync(ctx, spoint, zoomMin, zoomMax);
                    totalLength += 1024 * 1024;
                    // This check keeps the last point from publishing 100. With 3 points and a 2
                    // MiB archive, totalLength reaches 3, 4 and 5 MiB; the last equals
                    // fullHikeLength, so only 60 and 80 are shown.
                    if(totalLength < fullHikeLength)
                    publishProgress((int) (totalLength * 100 / fullHikeLength));
                    counter++;
                }
            } else {
                Log.e(TAG, "startDowloadMap array = null");
            }
            return res;
        }


    }

}
