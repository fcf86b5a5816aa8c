/*
 * Fetches an image over HTTP on a background thread and decodes it into a Bitmap, which becomes
 * the task's result; the pre-execute and post-execute hooks only call the base class.
 */
package ru.dalmevia.hike.controller.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Асинхронная загрузка изображения по ссылке
 */
public class GetImageHttpTask extends AsyncTask<String, Void, Bitmap> {
    private static String TAG = "hikeLogs";
    /**
     * Holds the last decoded bitmap. It stays null if no link returns HTTP 200.
     */
    Bitmap image;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        InputStream is = null;
        HttpURLConnection connection = null;
        // Each link is tried in turn and its errors are only logged, so one bad link does not stop
        // the rest.
        for (String link : strings) {
            try {
                URL url = new URL(link);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                int resCode = connection.getResponseCode();
                if (connection instanceof HttpURLConnection) {
                    if (resCode == HttpURLConnection.HTTP_OK) {
                        is = connection.getInputStream();
                        // BitmapFactory gives null for data it cannot decode, and that null
                        // replaces any image from an earlier link.
                        image = BitmapFactory.decodeStream(is);
                    }
                } else {
                    throw new IOException("URL is not an Http URL");
                }
            } catch (MalformedURLException e){
                Log.e(TAG, "-------------------------------GetImageHttpTask  MalformedURLException =  " + link);
                e.printStackTrace();
            }catch (IOException e) {
                Log.e(TAG, "-------------------------------GetImageHttpTask  IOException =  " + link);
                e.printStackTrace();
            } finally {
                // Runs for every link, whether it succeeded or failed: the stream is closed first,
                // then the connection is dropped.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return image;
    }

    @Override
    protected void onPostExecute(Bitmap img) {
        super.onPostExecute(img);
    }
}
