/*
 * Callback that receives a download's result code and the hike id sent by DownloadHikeDispatcher.
 */
package ru.dalmevia.hike.controller.dowload_hike_listener;

public interface IDowloadStatusListener {
    public void onDowloadComplete(int resCode, String hikeName);
}
