/*
 * Turns JSON text from server responses into the app's model objects: a single hike with its
 * points, and lists of languages, countries, cities, hikes and points. A hike's JSON is passed to
 * the constructor, and parseHike fills the instance's Hike (using parsePoint for the nested
 * points); getHike returns that same Hike. The list methods take their own string, expect a root
 * object whose "data" member holds an array, and map each element field by field. Localized text
 * comes from an i18n object, keyed by the language fixed at construction, with "en" as the
 * fallback. Failures are caught and logged, so each method returns whatever it had built when the
 * failure happened. Some list methods also write images or raw JSON to storage as they go.
 */
package ru.dalmevia.hike.controller.files;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dalmevia.hike.controller.http.StringRequests;
import ru.dalmevia.hike.model.City;
import ru.dalmevia.hike.model.Constants;
import ru.dalmevia.hike.model.Country;
import ru.dalmevia.hike.model.GalaryElement;
import ru.dalmevia.hike.model.Hike;
import ru.dalmevia.hike.model.LangForRespond;
import ru.dalmevia.hike.model.Language;
import ru.dalmevia.hike.model.Point;

/**
 * One instance can serve several calls. Only parseHike reads the constructor string, and every
 * list method parses the argument it is given. All methods share defLang.
 */
public class ParseJSON {
    private String strJson;
    private Hike hike;
    private static String LOG_TAG = "hikeLogs";
    private static String TAG = "hikeLogs";
    /**
     * Copied when the instance is constructed, so a later change to Constants.CURRENT_LANG does
     * not affect an existing parser.
     */
    private String defLang = Constants.CURRENT_LANG;

    /**
     * Only stores the text. Malformed JSON surfaces only when parseHike runs, and is logged there.
     */
    public ParseJSON(String strJson) {
        this.strJson = strJson;
        hike = new Hike();
    }

    /**
     * Fills and returns the instance's own Hike rather than a new one, so a second call overwrites
     * the same object's fields. If parsing fails partway, the hike keeps the fields set before the
     * failure and the rest stay at their defaults.
     */
    public Hike parseHike() {
        try {
            JSONObject jsonRootObject = new JSONObject(strJson);
            hike.setId(jsonRootObject.optString("id"));
            hike.setCityId(jsonRootObject.optString("cityId"));
            hike.setCountryId(jsonRootObject.optString("countryId"));

            // A missing "image" object makes toString throw NullPointerException. The general
            // catch below handles it, so the hike is returned with only id, cityId and countryId
            // set.
            JSONObject image = new JSONObject(jsonRootObject.optJSONObject("image").toString());
            hike.setImageFull(image.optString("full"));
            hike.setImagePreview(image.optString("preview"));

            hike.setLang(jsonRootObject.optString("lang"));

            // optString returns the points array as JSON text, and parsePoint parses it again. If
            // there is no "points" member, the empty string yields an empty list.
            hike.setPoints(parsePoint(jsonRootObject.optString("points")));

            try {
                // For example, "12" gives 12. A missing value reaches parseInt as "" and gives 0
                // via the catch, which also logs it; the rest of the parse continues.
                hike.setPointsCount(Integer.parseInt(jsonRootObject.optString("pointsCount")));
            } catch (NumberFormatException e) {
                hike.setPointsCount(0);
                Log.e(TAG, Log.getStackTraceString(e));
            }

            hike.setStatus(jsonRootObject.optString("status"));

            // Title and description
            try {
                JSONObject i18n = new JSONObject(jsonRootObject.optJSONObject(Constants.i18n).toString());
                if (i18n != null) {
                    Iterator<String> iter = i18n.keys();
                    // Keys are scanned in whatever order the object yields them. A key equal to
                    // defLang sets title and description and stops the scan. Every other key
                    // copies the "en" entry, if there is one, so without a defLang entry the "en"
                    // text is what remains.
                    while (iter.hasNext()) {
                        String key = iter.next();
                        if (key.equals(defLang)) {
                            // If the defLang entry is not an object, optJSONObject returns null
                            // and toString throws. The catch below then applies, so the title
                            // falls back to the root object.
                            JSONObject mElem = new JSONObject(i18n.optJSONObject(key).toString());
                            if (mElem != null) {
                                hike.setTitle(mElem.optString("title"));
                                hike.setDescription(mElem.optString("description"));
                                break;
                            }
                        } else if (i18n.optJSONObject("en") != null) {
                            JSONObject mElem = new JSONObject(i18n.optJSONObject("en").toString());
                            hike.setTitle(mElem.optString("title"));
                            hike.setDescription(mElem.optString("description"));
                        }
                    }
                }
            } catch (NullPointerException e) {
                // A missing i18n object makes the toString call above throw
                // NullPointerException. The hike then takes its title from the root object and
                // keeps no description.
                hike.setTitle(jsonRootObject.optString("title"));
            }
            // Logged at error level on every successful parse, not only on failure.
            Log.e(LOG_TAG, "parseHike " + hike.getTitle());
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            Log.e(LOG_TAG, "parseHike JSONException");
        } catch (Exception e) {
            Log.e(LOG_TAG, "---------------- Json  Exception");
            Log.e(TAG, Log.getStackTraceString(e));
        }
        // Same instance that getHike returns.
        return hike;
    }

    /**
     * Parses a JSON array of point objects into Points in array order. Each point gets its gallery
     * images, localized title/audio/description, review flag and coordinates. The first element
     * that fails ends the list; points already added are kept.
     */
    public ArrayList<Point> parsePoint(String strJsonPoint) {
        ArrayList<Point> mPoint = new ArrayList<>();
        // This check runs outside the try, so the argument must not be null. parseHike never
        // passes null, because optString returns "" when the key is missing.
        if (!strJsonPoint.isEmpty()) {
            try {
                JSONArray mJsonArray = new JSONArray(strJsonPoint);
                for (int i = 0; i < mJsonArray.length(); i++) {
                    Point mPointElem = new Point();

                    JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                    mPointElem.setId(mJsonObject.optString("id"));

                    // JSONArray of JSONObject for images
                    JSONArray mainJsonArray = new JSONArray(mJsonObject.optString("images", "[]"));
                    ArrayList<GalaryElement> galaryElements = new ArrayList<>();
                    for (int j = 0; j < mainJsonArray.length(); j++) {
                        JSONObject mImageElem = mainJsonArray.getJSONObject(j);
                        GalaryElement mGalaryElement = new GalaryElement();
                        mGalaryElement.setFullImagePath(mImageElem.optString("full"));
                        mGalaryElement.setPreviewImagePath(mImageElem.optString("preview"));
                        mGalaryElement.setImageName(mImageElem.optString("title"));
                        galaryElements.add(mGalaryElement);
                    }
                    mPointElem.setImages(galaryElements);

                    // Parse string for name and description
                    try {
                        // Same language choice as for the hike, but it also reads "audio".
                        JSONObject i18n = new JSONObject(mJsonObject.optJSONObject(Constants.i18n).toString());
                        if (i18n != null) {
                            Iterator<String> iter = i18n.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                if (key.equals(defLang)) {
                                    JSONObject mElem = new JSONObject(i18n.optJSONObject(key).toString());
                                    if (mElem != null) {
                                        mPointElem.setTitle(mElem.optString("title"));
                                        mPointElem.setAudio(mElem.optString("audio"));
                                        mPointElem.setDescription(mElem.optString("description"));
                                        break;
                                    }
                                } else if (i18n.optJSONObject("en") != null) {
                                    JSONObject mElem = new JSONObject(i18n.optJSONObject("en").toString());
                                    mPointElem.setTitle(mElem.optString("title"));
                                    mPointElem.setAudio(mElem.optString("audio"));
                                    mPointElem.setDescription(mElem.optString("description"));
                                }
                            }
                        }
                    } catch (NullPointerException e) {
                        // Reached when the point has no i18n object, or when its defLang entry is
                        // not an object. Title, audio and description then come straight from the
                        // point object, and any of them missing become "".
                        mPointElem.setTitle(mJsonObject.optString("title"));
                        mPointElem.setAudio(mJsonObject.optString("audio"));
                        mPointElem.setDescription(mJsonObject.optString("description"));
                    }

                    // Only the text "true", in any letter case, gives true; a missing flag gives
                    // false.
                    mPointElem.setReviewVersionFlag(Boolean.parseBoolean(mJsonObject.optString("reviewVersionFlag")));

                    // Latitude comes from "y" and longitude from "x". A missing or non-numeric
                    // value throws NumberFormatException, which the general catch turns into the
                    // end of the list.
                    mPointElem.setLatitude(Float.parseFloat(mJsonObject.optString("y")));
                    mPointElem.setLongitude(Float.parseFloat(mJsonObject.optString("x")));

                    // Added only after every field is set, so a point that fails partway is never
                    // in the result.
                    mPoint.add(mPointElem);
                }
            } catch (JSONException e) {
                // Any JSONException here, for example an element that is not an object, stops the
                // loop. The method still returns the points added before it.
                Log.e(LOG_TAG, "??????????????????????????????????????????? JSONException");
                Log.e(LOG_TAG, Log.getStackTraceString(e));
            } catch (Exception e) {
                Log.e(LOG_TAG, "---------------- Json  Exception");
                Log.e(TAG, Log.getStackTraceString(e));
            }
        } else {
            Log.e(LOG_TAG, "---------------- parsePoint str points is empty");
        }
        return mPoint;
    }

    /**
     * Reads the "data" array into LangForRespond items carrying id, code, name and countriesCount.
     * On any failure it returns the languages parsed so far.
     */
    public ArrayList<LangForRespond> getLanguages(String str) {
        ArrayList<LangForRespond> languages = new ArrayList<>();
        try {
            JSONObject jsonRootObject = new JSONObject(str);
            if (jsonRootObject.optString("error") != null) {
                // The array arrives as text through optString. A missing "data" gives "", which
                // throws JSONException and leaves the list empty.
                JSONArray mJsonArray = new JSONArray(jsonRootObject.optString("data"));

                for (int i = 0; i < mJsonArray.length(); i++) {
                    LangForRespond language = new LangForRespond();

                    JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                    language.setId(mJsonObject.optString("id"));
                    language.setCode(mJsonObject.optString("code"));
                    language.setName(mJsonObject.optString("name"));
                    // No local fallback here. A missing or non-numeric countriesCount reaches the
                    // general catch and drops this language and every later one.
                    language.setCountriesCount(Integer.parseInt(mJsonObject.optString("countriesCount")));
                    languages.add(language);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(LOG_TAG, "---------------- Json  Exception");
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return languages;
    }

    /**
     * Builds Country items from the "data" array. When saveImage is true, it downloads both images
     * of each country into the catalog store right after adding that country.
     */
    public ArrayList<Country> getCountriesFromJson(String str, boolean saveImage) {
        ArrayList<Country> countries = new ArrayList<>();

        try {
            JSONObject jsonRootObject = new JSONObject(str);
            if (jsonRootObject.optString("error") != null) {
                JSONArray mJsonArray = new JSONArray(jsonRootObject.optString("data"));

                for (int i = 0; i < mJsonArray.length(); i++) {
                    Country country = new Country();
                    JSONObject mJsonObject = mJsonArray.getJSONObject(i);

                    country.setId(mJsonObject.optString("id"));
                    try {
                        // A missing or non-numeric count becomes 0 and the loop goes on. For
                        // example, "" gives 0 and "5" gives 5.
                        country.setCitiesCount(Integer.parseInt(mJsonObject.optString("citiesCount")));
                    } catch (NumberFormatException e) {
                        country.setCitiesCount(0);
                        Log.e(TAG, Log.getStackTraceString(e));
                    }

                    //-------------- Parse JSON for image ------------------
                    JSONObject image = new JSONObject(mJsonObject.optJSONObject("image").toString());
                    country.setFullImage(image.optString("full"));
                    country.setPreviewImage(image.optString("preview"));

                    country.setLang(mJsonObject.optString("lang"));

                    //-------------- Parse JSON for Tittle names ------------------
                    JSONObject i18n = new JSONObject(mJsonObject.optJSONObject(Constants.i18n).toString());

                    if (i18n != null) {
                        Iterator<String> iter = i18n.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            if (key.equals(defLang)) {
                                JSONObject mElem = new JSONObject(i18n.optJSONObject(key).toString());
                                if (mElem != null) {
                                    // Countries take "name" from the chosen language entry, where
                                    // hikes take "title" and "description".
                                    country.setName(mElem.optString("name"));
                                    break;
                                }
                            } else if (i18n.optJSONObject("en") != null) {
                                JSONObject mElem = new JSONObject(i18n.optJSONObject("en").toString());
                                country.setName(mElem.optString("name"));
                            }
                        }
                    }
                    // Added before its images are saved, so a download or save failure keeps this
                    // country but stops the countries after it.
                    countries.add(country);

                    if (saveImage) {
                        // Full and preview images are stored under the id with an "f" or "p"
                        // prefix; for example, id "7" gives "f7" and "p7".
                        FileTools.saveCatalogImage(StringRequests.getImageHttpAsync(country.getFullImage()),
                                "f" + country.getId());
                        FileTools.saveCatalogImage(StringRequests.getImageHttpAsync(country.getPreviewImage()),
                                "p" + country.getId());
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (NumberFormatException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (Exception e) {
            Log.e(LOG_TAG, "---------------- Json  Exception");
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return countries;
    }

    /**
     * Builds City items from the "data" array. The name comes from the i18n object and the hike
     * count falls back to 0. Any other failure stops the list at that city.
     */
    public ArrayList<City> getCitiesFromJson(String str, boolean saveImage) {
        ArrayList<City> cities = new ArrayList<>();

        try {
            JSONObject jsonRootObject = new JSONObject(str);
            if (jsonRootObject.optString("error") != null) {
                JSONArray mJsonArray = new JSONArray(jsonRootObject.optString("data"));

                for (int i = 0; i < mJsonArray.length(); i++) {
                    City city = new City();
                    JSONObject mJsonObject = mJsonArray.getJSONObject(i);

                    city.setId(mJsonObject.optString("id"));
                    city.setCountryId(mJsonObject.optString("countryId"));

                    //-------------- Parse JSON for image ------------------
                    JSONObject image = new JSONObject(mJsonObject.optJSONObject("image").toString());
                    city.setFullImage(image.optString("full"));
                    city.setPreviewImage(image.optString("preview"));

                    //-------------- Parse JSON for Tittle names ------------------
                    JSONObject i18n = new JSONObject(mJsonObject.optJSONObject(Constants.i18n).toString());

                    if (i18n != null) {
                        Iterator<String> iter = i18n.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            if (key.equals(defLang)) {
                                JSONObject mElem = new JSONObject(i18n.optJSONObject(key).toString());
                                if (mElem != null) {
                                    city.setName(mElem.optString("name"));
                                    break;
                                }
                            } else if (i18n.optJSONObject("en") != null) {
                                JSONObject mElem = new JSONObject(i18n.optJSONObject("en").toString());
                                city.setName(mElem.optString("name"));
                            }
                        }
                    }

                    //------------ int HikesCount ----------------
                    try {
                        // Same 0 fallback as the country's citiesCount; for example, "" gives 0.
                        city.setHikesCount(Integer.parseInt(mJsonObject.optString("hikesCount")));
                    } catch (NumberFormatException e) {
                        city.setHikesCount(0);
                        Log.e(TAG, Log.getStackTraceString(e));
                    }

                    cities.add(city);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (Exception e) {
            Log.e(LOG_TAG, "---------------- Json  Exception");
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return cities;
    }

    /**
     * Builds summary Hike items from the "data" array without their points. When saveAll is true,
     * it also exports each hike's raw JSON object.
     */
    public ArrayList<Hike> getHikesFromJson(String str, boolean saveAll) {
        ArrayList<Hike> hikes = new ArrayList<>();
        try {
            JSONObject jsonRootObject = new JSONObject(str);
            if (jsonRootObject.optString("error") != null) {
                JSONArray mJsonArray = new JSONArray(jsonRootObject.optString("data"));

                for (int i = 0; i < mJsonArray.length(); i++) {
                    Hike hike = new Hike();
                    JSONObject mJsonObject = mJsonArray.getJSONObject(i);

                    hike.setId(mJsonObject.optString("id"));
                    hike.setCityId(mJsonObject.optString("cityId"));
                    hike.setCountryId(mJsonObject.optString("countryId"));

                    //------------------ JSON image ----------------------
                    JSONObject image = new JSONObject(mJsonObject.optJSONObject("image").toString());
                    hike.setImageFull(image.optString("full"));
                    hike.setImagePreview(image.optString("preview"));

                    hike.setLang(mJsonObject.optString("lang"));
                    // Unlike parseHike, there is no fallback to 0. A missing or non-numeric
                    // pointsCount drops this hike and all later ones through the general catch.
                    hike.setPointsCount(Integer.parseInt(mJsonObject.optString("pointsCount")));
                    hike.setStatus(mJsonObject.optString("status"));

                    //-------------- Parse JSON for Tittle names ------------------
                    JSONObject i18n = new JSONObject(mJsonObject.optJSONObject(Constants.i18n).toString());

                    if (i18n != null) {
                        Iterator<String> iter = i18n.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            if (key.equals(defLang)) {
                                JSONObject mElem = new JSONObject(i18n.optJSONObject(key).toString());
                                if (mElem != null) {
                                    hike.setTitle(mElem.optString("title"));
                                    hike.setDescription(mElem.optString("description"));
                                    break;
                                }
                            } else if (i18n.optJSONObject("en") != null) {
                                JSONObject mElem = new JSONObject(i18n.optJSONObject("en").toString());
                                hike.setTitle(mElem.optString("title"));
                                hike.setDescription(mElem.optString("description"));
                            }
                        }
                    }

                    // Runs before the hike is added to the list, so an IOException while saving
                    // drops this hike as well as the ones after it.
                    if (saveAll) {
                        // Save JSON file for hike
                        FileTools.saveExport(mJsonObject.toString(), hike.getId());
                    }

                    hikes.add(hike);
                }
            }
        } catch (JSONException e) {
            // Only a message is logged, without the stack trace, and the hikes gathered so far are
            // returned.
            Log.e(LOG_TAG, "---------------- getHikesFromJson  JSONException ");
        } catch (IOException e) {
            Log.e(LOG_TAG, "---------------- getHikesFromJson  IOException");
        } catch (Exception e) {
            Log.e(LOG_TAG, "---------------- Json  Exception");
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return hikes;
    }

    /**
     * Same per-point mapping as parsePoint, but it reads the array from the "data" member of a
     * response object. Coordinates and the review flag are parsed before the localized text, so a
     * failure in either stops the list before that point is added.
     */
    public ArrayList<Point> getPointsFromJson(String str, boolean saveAll) {
        ArrayList<Point> points = new ArrayList<>();

        try {
            JSONObject jsonRootObject = new JSONObject(str);
            if (jsonRootObject.optString("error") != null) {
                JSONArray mJsonArray = new JSONArray(jsonRootObject.optString("data"));

                for (int i = 0; i < mJsonArray.length(); i++) {
                    Point mPointElem = new Point();

                    JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                    mPointElem.setId(mJsonObject.optString("id"));

                    // JSONArray of JSONObject for images
                    JSONArray mainJsonArray = new JSONArray(mJsonObject.optString("images", "[]"));
                    ArrayList<GalaryElement> galaryElements = new ArrayList<>();
                    for (int j = 0; j < mainJsonArray.length(); j++) {
                        JSONObject mImageElem = mainJsonArray.getJSONObject(j);
                        GalaryElement mGalaryElement = new GalaryElement();
                        mGalaryElement.setFullImagePath(mImageElem.optString("full"));
                        mGalaryElement.setPreviewImagePath(mImageElem.optString("preview"));
                        mGalaryElement.setImageName(mImageElem.optString("title"));
                        galaryElements.add(mGalaryElement);
                    }
                    mPointElem.setImages(galaryElements);

                    mPointElem.setReviewVersionFlag(Boolean.parseBoolean(mJsonObject.optString("reviewVersionFlag")));

                    // Latitude from "y" and longitude from "x", as in parsePoint; a bad value ends
                    // the list.
                    mPointElem.setLatitude(Float.parseFloat(mJsonObject.optString("y")));
                    mPointElem.setLongitude(Float.parseFloat(mJsonObject.optString("x")));

                    //-------------- Parse JSON for Tittle names ------------------
                    JSONObject i18n = new JSONObject(mJsonObject.optJSONObject(Constants.i18n).toString());

                    // There is no NullPointerException fallback here. A point without i18n ends
                    // the list at that point.
                    if (i18n != null) {
                        Iterator<String> iter = i18n.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            if (key.equals(defLang)) {
                                JSONObject mElem = new JSONObject(i18n.optJSONObject(key).toString());
                                if (mElem != null) {
                                    mPointElem.setTitle(mElem.optString("title"));
                                    mPointElem.setAudio(mElem.optString("audio"));
                                    mPointElem.setDescription(mElem.optString("description"));
                                    break;
                                }
                            } else if (i18n.optJSONObject("en") != null) {
                                JSONObject mElem = new JSONObject(i18n.optJSONObject("en").toString());
                                mPointElem.setTitle(mElem.optString("title"));
                                mPointElem.setAudio(mElem.optString("audio"));
                                mPointElem.setDescription(mElem.optString("description"));
                            }
                        }
                    }

                    // Each point is appended only once complete. The result keeps the array order
                    // up to the first element that fails.
                    points.add(mPointElem);
                }


            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "---------------- getPointsFromJson  JSONException ");
        } catch (Exception e) {
            Log.e(LOG_TAG, "---------------- Json  Exception");
        }
        return points;
    }


    /**
     * Reads id, code and name for each element of "data" into Language items. Only JSONException
     * is caught here, and it leaves the list as built so far.
     */
    public ArrayList<Language> getLanguagesFromJson(String str) {
        ArrayList<Language> languages = new ArrayList<>();
        try {
            JSONObject mainJsonObject = new JSONObject(str);
            if (mainJsonObject.optString("error") != null) {

                JSONArray arrayLang = new JSONArray(mainJsonObject.optString("data"));

                for (int i = 0; i < arrayLang.length(); i++) {
                    Language language = new Language();
                    JSONObject mJsonObject = arrayLang.getJSONObject(i);

                    language.setId(mJsonObject.optString("id"));
                    language.setCode(mJsonObject.optString("code"));
                    language.setName(mJsonObject.optString("name"));

                    languages.add(language);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return languages;
    }

    // Parse for size of hike's file
    public static int parseKostilHikeSize(String str, int pointsCount) {
        // Returns 0 if the response cannot be parsed or totalSize is not an integer.
        int hikeSize = 0;
        try {
            // The whole raw response is logged before parsing.
            Log.e(TAG, " --------------------------- parseKostilHikeSize str = " + str);
            JSONObject jsonRootObject = new JSONObject(str);
            // "data" is read as text and parsed again as an object; "totalSize" sits inside it.
            JSONObject sizeObject = new JSONObject(jsonRootObject.optString("data"));
            hikeSize = Integer.parseInt(sizeObject.optString("totalSize"));
            // Below 1048576 (1024*1024), the size part counts as 1. For example, totalSize 500000
            // with pointsCount 10 gives 11.
            if (hikeSize < 1048576) {
                hikeSize = pointsCount + 1;
            } else {
                // Integer division drops the remainder. For example, totalSize 5767168 (5.5 ×
                // 1048576) with pointsCount 10 gives 5 + 10 = 15.
                hikeSize = hikeSize / (1024 * 1024) + pointsCount;
            }
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return hikeSize;
    }

    /**
     * Before parseHike runs, this is the empty Hike created by the constructor.
     */
    public Hike getHike() {
        return hike;
    }
}
