/*
 * Keeps the set of downloaded hike ids in private SharedPreferences and mirrors it in the shared
 * static Constants.downloadedHikes. Every public method is synchronized on the class. All of them
 * except removeAllHikes reload the set from preferences first, so the mirror is refreshed before
 * each read or change. Changes are written back at once with commit().
 */
package ru.dalmevia.hike.controller.files;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;

import ru.dalmevia.hike.model.Constants;

// The record of downloaded hikes: their ids in SharedPreferences Constants.MAIN_PREFS, mirrored in Constants.downloadedHikes.
public class SaveInSharedPref {

    private static SharedPreferences getPrefs() {
        return Constants.APP_CONTEXT.getSharedPreferences(Constants.MAIN_PREFS, Context.MODE_PRIVATE);
    }

    // Copies the stored set: the one getStringSet returns must not be changed.
    private static void load() {
        Constants.downloadedHikes = new HashSet<String>(
                getPrefs().getStringSet(Constants.DOWNLOADED_HIKES_ARRAY, new HashSet<String>()));
    }

    /**
     * Hands the editor a copy rather than the live mirror, so later changes to
     * Constants.downloadedHikes are not the set that was stored; commit() finishes writing before
     * it returns.
     */
    private static void store() {
        getPrefs().edit().putStringSet(Constants.DOWNLOADED_HIKES_ARRAY,
                new HashSet<String>(Constants.downloadedHikes)).commit();
    }

    public static synchronized void saveHikeId(String hikeId) {
        load();
        Constants.downloadedHikes.add(hikeId);
        store();
    }

    public static synchronized void removeHikeId(String hikeId) {
        load();
        Constants.downloadedHikes.remove(hikeId);
        store();
    }

    public static synchronized boolean isHikeDownloaded(String hikeId) {
        // A null id is answered false without reading preferences.
        if (hikeId == null) return false;
        load();
        return Constants.downloadedHikes.contains(hikeId);
    }

    public static synchronized ArrayList<String> loadHikeIds() {
        load();
        return new ArrayList<String>(Constants.downloadedHikes);
    }

    /**
     * Replaces the mirror with an empty set without reading the old one, then stores it, which
     * clears every saved id.
     */
    public static synchronized void removeAllHikes() {
        Constants.downloadedHikes = new HashSet<String>();
        store();
    }
}
