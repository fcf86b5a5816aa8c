/*
 * Shared static settings for the hike app: fixed server paths, JSON keys, broadcast actions,
 * status codes and file names, next to mutable fields that other classes read and change at
 * runtime. The mutable fields hold screen size, contexts, player flags and caches, and most are
 * null, zero or false until app code assigns them. The fixed keys and paths are only meaningful as
 * far as callers use the same strings; for example, CountryList saves and reads its cached
 * countries response under COUNTRIES_FILE_NAME. Because every field is static, a change made by
 * one screen is seen by all others.
 */
package ru.dalmevia.hike.model;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashSet;

public class Constants {

    /**
     * The two hike origins, 0 for a catalog hike and 1 for a downloaded one, are meant to be
     * passed under the HIKE_SOURCE key.
     */
    public static final int HIKE_FROM_CATALOG = 0;
    public static final int HIKE_DOWNLOADED = 1;

    public static final String HIKE_SOURCE = "HIKE_SOURCE";
    /**
     * Mutable language code, null until app code assigns it.
     */
    public static String CURRENT_LANG;

    /**
     * Receivers must register the exact same action string. Note the two prefixes, "ru.dalmevia.player"
     * and "ru.dalmevia.hike".
     */
    public static final String BROADCAST_NEXT_TRACK = "ru.dalmevia.player.next_track";
    /**
     * Player broadcast actions use the "ru.dalmevia.player" prefix, while the seek bar and
     * buffering ones below use "ru.dalmevia.hike", so a receiver must match the full string.
     */
    public static final String BROADCAST_PLAYER_STATUS = "ru.dalmevia.player.status";//for controllers
    public static final String BROADCAST_PLAYER_STOPPED = "ru.dalmevia.player.stopped";//for controllers
    public static final String BROADCAST_DOWNLOAD = "ru.dalmevia.player.download";
    public static final String BROADCAST_SEEKBAR = "ru.dalmevia.hike.broadcastseekbar";
    public static final String BROADCAST_BUFFERING = "ru.dalmevia.hike.broadcastbuffering";//for seekbar

    // 30 секунд ждем исчезнут ли виджеты
    public static final int WAIT_SECOND_TO_HIDE_WiDGETS         = 30;
    //одна секунда через которую будем проверять завершения запроса
    public static final int WAIT_SECOND_TO_RESPOND         = 1;

    /**
     * Equal to NEW_DOWNLOAD_RQUEST_BEGIN and DOWNLOAD_RQUEST_BEGIN, so all three produce the same
     * URL prefix.
     */
    public static final String KOSTIL_CONTENT_SIZE_REQ          = "/api/v2/hikes/";
    /**
     * Each query path ends in "=" so the value is appended directly, e.g.
     * "/api/v2/cities?country=" + "5" gives "/api/v2/cities?country=5".
     */
    public static final String NEW_SHORT_CITIES_REQUEST         = "/api/v2/cities?country=";
    public static final String NEW_SHORT_HIKES_REQUEST          = "/api/v2/hikes?city=";
    public static final String NEW_DOWNLOAD_RQUEST_BEGIN        = "/api/v2/hikes/";
    public static final String LANG_REQUEST                     = "/api/v2/langs";
    public static final String SHORT_COUNTRIES_REQUEST          = "/api/v2/countries?lang=";
    public static final String SHORT_POINTS_REQUEST             = "/api/v2/points/?hike=";
    /**
     * Joined around an id these give a full path: "/api/v2/hikes/" + "42" + "/download" is
     * "/api/v2/hikes/42/download".
     */
    public static final String DOWNLOAD_RQUEST_BEGIN            = "/api/v2/hikes/";
    public static final String DOWNLOAD_RQUEST_END              = "/download";
    /**
     * Null until assigned at runtime, like the prefs and tag names below.
     */
    public static       String DEFAULT_FOLDER;
    public static       String i18n                             = "i18n";

    public static String MAIN_PREFS;
    public static       String GENERAL;
    public static       String CATALOG_TAG;
    public static       String MYHIKES_TAG;
    public static       String MAP_TAG;
    /**
     * Shared player state read and written by several screens, so every change is seen app-wide.
     */
    public static       String playingHikeId                    = "";
    public static boolean playerPaused = false;
    public static boolean toPlay = false;//для включения плеера из других фрагментов
    public static int playIndex = 0;// индекс воспроизведения

    public static boolean toUpdateMyHikesFragment = false;// для обновления списка походов при добавлении сохраненных

    /**
     * Key names used when reading and writing JSON and settings; a change here must match the data
     * already stored under the old key.
     */
    public final static String ID                           = "id";
    public final static String OID                          = "$oid";
    public final static String NAME                         = "name";
    public final static String DESCRIPTION                  = "description";
    public final static String STATUS                       = "status";
    public final static String CODE                         = "code";
    public final static String DATA                         = "data";
    public final static String ERROR                        = "error";
    public final static String X                            = "x";
    public final static String Y                            = "y";
    public final static String IMAGE                        = "image";
    /**
     * Aliases IMAGE, so the image folder and the JSON key are both "image".
     */
    public final static String IMAGE_FOLDER                 = IMAGE;
    public final static String LANG                         = "lang";
    public final static String SIZE                         = "size";
    public final static String TOTAL_SIZE                   = "totalSize";
    public final static String REVIEW_VERSION_FLAG          = "reviewVersionFlag";
    public final static String COUNTRY_ID                   = "countryId";
    public final static String CITY_ID                      = "cityId";
    public final static String HIKE_ID                      = "hikeId";
    public final static String INDEX                        = "index";
    public final static String PRICE                        = "price";
    public final static String TITLE                        = "title";
    public final static String PREVIEW                      = "preview";
    public final static String PLAY                         = "play";
    public final static String DOWNLOAD                     = "download";
    public final static String IMAGES                       = "images";
    public final static String POINTS                       = "points";

    public final static int ROUNDED_CORNER_BIG_IMAGE = 2;//радиус скругления для большого рисунка
    public final static int ROUNDED_CORNER_SMALL_IMAGE = 5;//радиус скругления для мелкого рисунка

    public static final int PAGE_FRAGMENT = 1;//нумерация фрагментов

    //LOAD DATA FROM CASH
    public static boolean GetDataFromCash = false;
    public static boolean GetDataFromCashCatalog = false;//на первый вход всегда false потом ставится в true
    public static boolean GetDataFromCashCity = false;//на первый вход всегда false потом ставится в true
    /**
     * Download status codes; DOWNLOAD_NO_CONNECTION, DOWNLOADING, DOWNLOAD_COMPLETE,
     * DOWNLOAD_START and DOWNLOAD_ERROR are 7, 11, 13, 15 and -1, all distinct from one another.
     */
    public final static int DOWNLOAD_NO_CONNECTION = 7;

    //версия полная или демо
    public final static String REVIEWS_COUNT                = "reviewsCount";
    public final static String POINTS_COUNT                 = "pointsCount";
    public final static String FULL                         = "full";
    public final static String COUNTRIES_COUNT              = "countriesCount";
    public final static String CITIES_COUNT                 = "citiesCount";
    public final static String HIKES_COUNT                 = "hikesCount";

    public static final String IS_DOWNLOADED                = "DOWNLOADED";


    /**
     * File extension for saved JSON.
     */
    public final static String JSON_EXT                     = ".wlk";
    public final static String SETTINGS                     = "settings";
    public final static String AUDIO                        = "audio";

    public static final int DOWNLOADING = 11;
    public static final int DOWNLOAD_ERROR = -1;
    public static final int DOWNLOAD_START = 15;
    public static final int DOWNLOAD_COMPLETE = 13;

    public static final String COUNTRY                      = "COUNTRY";
    public static final String CITY                         = "CITY";
    public static final String VISIBILITY                   = "VISIBILITY";

    /**
     * Zero until set; getCatalogItemImageHeight reads SCREEN_WIDTH, not screenWidth below, which
     * is a separate field.
     */
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    public static int getCatalogItemImageHeight() {
        // The height is 58% of the screen width, truncated: a width of 1080 gives 626.4, returned
        // as 626; it returns 0 while SCREEN_WIDTH is unset.
        return (int) (0.58*SCREEN_WIDTH);
    }

    public  static int screenHeight;
    public  static int screenWidth;


    /**
     * File name under which CountryList saves and reads the cached countries response.
     */
    public static final String COUNTRIES_FILE_NAME                   = "cntr";

    /**
     * Use "&lang=" when the URL already has a query string and "?lang=" when it has none.
     */
    public static final String DERMO_LANG = "&lang=";
    public static final String DERMO_LANG_QU = "?lang=";

    //CONTEXT
    public static Context APP_CONTEXT;

    //CONTEXT MAIN ACTIVITY
    public static Context MAIN_ACTIVITY_CONTEXT;

    /**
     * Sets, so adding a city or hike id twice keeps one copy.
     */
    public static HashSet<String> cityIdsForCache = new HashSet<String>();

    public static HashSet<String> downloadedHikes = new HashSet<String>();
    /**
     * Key under which the downloaded hike ids are stored.
     */
    public static final String DOWNLOADED_HIKES_ARRAY = "DOWNLOADED_HIKES_ARRAY";

    /**
     * Null until assigned at runtime.
     */
    public static Bitmap NO_IMAGE;

    //SHARED ELEMENTS
    public static final String MAP_START = "MAP_START";
    /**
     * Same value as DOWNLOAD_COMPLETE, so the two constants must not be compared with each other.
     */
    public static final int MAP_START_FROM_TAB = 13;
}
