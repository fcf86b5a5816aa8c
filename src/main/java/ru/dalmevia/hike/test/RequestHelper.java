/*
 * Performs blocking HTTP GET requests and turns their bodies into model objects. doRequest returns
 * a response body as one string. getCountries hands such a string to ParseJSON to get Country
 * objects. The two request constants are built on Constants.GENERAL and give the country and
 * Russian city endpoints used by callers such as CountriesTest.
 */
package ru.dalmevia.hike.test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ru.dalmevia.hike.controller.files.ParseJSON;
import ru.dalmevia.hike.model.Constants;
import ru.dalmevia.hike.model.Country;

public class RequestHelper {
    public static final String DEF_LANG = "ru";


    public static final String COUNTRIES_REQUEST = Constants.GENERAL + "/api/v1/countries?lang=ru";
    public static final String CITIES_RUSSIA_REQUEST = Constants.GENERAL + "/api/v1/cities?country=563b4171d0826dc00eb28bc0&lang=ru";


    /**
     * Returns the body of a 200 response with its lines joined without separators; for example,
     * the lines "[{" and "}]" give "[{}]". Any other status, or an error before the first line is
     * read, returns the empty string. Exceptions are printed, not thrown, so a caller cannot tell
     * a failure from an empty body.
     */
    public static String doRequest(String link){
        String respond =  "";
        InputStream in = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(link);
            connection  = (HttpURLConnection)url.openConnection();
            connection.setAllowUserInteraction(false);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod("GET");
            connection.connect();

            if(!(connection instanceof HttpURLConnection)) {
                throw new IOException ("URL is not an Http URL");
            }

            if (connection.getResponseCode()==HttpURLConnection.HTTP_OK) {
                in = connection.getInputStream();
                BufferedReader r = new BufferedReader(new InputStreamReader(in));
                StringBuilder total = new StringBuilder();
                while ((respond = r.readLine()) != null) {
                    total.append(respond);
                }
                respond = total.toString();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block runs on every path, so the stream is closed and the connection
            // released even after an exception.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return respond;
    }

    /**
     * Delegates to ParseJSON.getCountriesFromJson with saveImage passed through unchanged, and
     * returns the parser's list as it is.
     */
    public static ArrayList<Country> getCountries(String strJson, boolean saveImage){
        ArrayList<Country> countriesLists = new ArrayList<Country>();
        ParseJSON j = new ParseJSON("");
        countriesLists = j.getCountriesFromJson(strJson,saveImage);

        return countriesLists;
    }

}
