/*
 * Loads a saved hike in the background. The export text from FileTools is parsed by ParseJSON into
 * a Hike. For hikes not marked downloaded, points are first requested through StringRequests when
 * online and saved to points.wlk, then read back from that file either way.
 */
package ru.dalmevia.hike.controller.files;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import ru.dalmevia.hike.controller.http.StringRequests;
import ru.dalmevia.hike.model.Hike;

public class OpenHikeTask extends AsyncTask<String, Void, Hike> {

    final String TAG = "hikeLogs";


    /**
     * Фоновая загрузка маршрута из сохранённых файлов
     */
    @Override
    protected Hike doInBackground(String... strings) {
        // With no ids an empty Hike is returned. With several ids, each parsed hike replaces the
        // previous one, so only the last is kept.
        Hike hikeResult = new Hike();
        for(String hikeId : strings){

            try {
                ParseJSON jsonParser = new ParseJSON(FileTools.readExportFile(hikeId));
                jsonParser.parseHike();
                hikeResult = jsonParser.getHike();

                if(!SaveInSharedPref.isHikeDownloaded(hikeId)){
                    // точки берутся с сервера в points.wlk; без связи - сохранённые
                    if (StringRequests.isOnline()) {
                        try {
                            // A failed fetch or save is only logged, and the points.wlk already on
                            // disk is read below.
                            FileTools.savePoints(StringRequests.doRequestAsynck(StringRequests.pointsRequest(hikeId)), hikeId);
                        } catch (Exception e) {
                            Log.e(TAG, Log.getStackTraceString(e));
                        }
                    }
                    hikeResult.setPoints(jsonParser.getPointsFromJson(FileTools.readPoints(hikeId), false));
                }

            } catch (IOException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }

        }
        return hikeResult;
    }

    @Override
    protected void onPostExecute(Hike h) {
        super.onPostExecute(h);
        Log.e(TAG, "OpenHikeTask onPostExecute");


    }

}
