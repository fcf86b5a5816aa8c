/*
 * Handles each link in turn on the task's worker thread, and one link failing does not stop the
 * others. For each link a connection is opened and the body is streamed in 8 KB chunks to the
 * file. The streams and the connection are released in finally whatever happened.
 */
package ru.dalmevia.hike.controller.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.dalmevia.hike.controller.files.FileTools;

/**
 * Background download of each URL into the app folder (FileTools.getFolder()) under the URL's file
 * name. Non-200 answers and I/O errors are only logged.
 */
public class GetAnyFileTask extends AsyncTask<String, Void, Void> {
    private static String TAG = "hikeLogs";

    @Override
    protected Void doInBackground(String... strings) {
        for (String link : strings) {
            HttpURLConnection connection = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                URL url = new URL(link);
                connection = (HttpURLConnection) url.openConnection();
                // The request is sent here; calling getResponseCode again in the log line reuses
                // the code already received.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    in = connection.getInputStream();
                    // Only the last path segment names the file, so a query string is dropped and
                    // links ending in the same name overwrite each other; e.g. a path
                    // /media/a/tour.mp3 is saved as tour.mp3 directly in the app folder.
                    out = new FileOutputStream(new File(FileTools.getFolder(), new File(url.getPath()).getName()));
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } else {
                    Log.e(TAG, "GetAnyFileTask response " + connection.getResponseCode() + " " + link);
                }
            } catch (IOException e) {
                Log.e(TAG, "GetAnyFileTask IOException " + link);
            } finally {
                // Output is closed before input; if a close fails, the trace is printed and the
                // connection is still disconnected below.
                try {
                    if (out != null) out.close();
                    if (in != null) in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return null;
    }
}
