/*
 * Holds one static, process-wide list of download listeners. Each result code and hike id is
 * passed to every non-null listener in the order they were added.
 */
package ru.dalmevia.hike.controller.dowload_hike_listener;

import java.util.ArrayList;

public class DownloadHikeDispatcher {

    private static ArrayList<IDowloadStatusListener> listenerList = new ArrayList<IDowloadStatusListener>();

    public static void addListener(IDowloadStatusListener listener){
        listenerList.add(listener);
    }

    public static void removeListener(IDowloadStatusListener listener){
        // ArrayList.remove drops only the first equal entry, so a listener added twice is still
        // notified once.
        listenerList.remove(listener);
    }

    public static void notifyAll(int resCode, String hikeId){
        for (IDowloadStatusListener l : listenerList){
            if (l != null){
                l.onDowloadComplete(resCode, hikeId);
            }
        }
    }

}
