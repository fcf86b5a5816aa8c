/*
 * Shows the top level of the catalog, a list of countries, and opens a city list when a country is
 * tapped. On its first onActivityCreated it loads the countries in a background AsyncTask. When
 * the device is online the list comes from the server, and the raw reply is cached under "cntr".
 * When offline, or when the request fails, the cached copy is used instead. Taps on a country that
 * has cities replace this fragment with a CitiesFragment through the parent BaseContainerFragment.
 */
package ru.dalmevia.hike.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ru.dalmevia.hike.R;
import ru.dalmevia.hike.controller.files.FileTools;
import ru.dalmevia.hike.controller.files.ParseJSON;
import ru.dalmevia.hike.controller.http.StringRequests;
import ru.dalmevia.hike.model.Constants;
import ru.dalmevia.hike.model.Country;
import ru.dalmevia.hike.model.CountryList;
import ru.dalmevia.hike.model.ServerItem;
import ru.dalmevia.hike.view.adapters.CountryArrayAdapter;
import ru.dalmevia.hike.view.tabs.BaseContainerFragment;

public class CatalogFragment extends ListFragment {

    /**
     * Null until the first load finishes. onActivityCreated checks it to decide whether to start a
     * load.
     */
    CountryArrayAdapter adapter;
    /**
     * Tab tag passed on to every CitiesFragment opened from this list.
     */
    private String tabTag;

    final String TAG = "hikeLogs";

    /**
     * When the host app's package name equals this value, the fragment neither removes the
     * dividers nor loads any data.
     */
    public static final String COUNTRY_ON_THE_HAND_PACK_NAME = "ru.dalmevia.countryonhand";
    private static final String tempLang = "ru";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(!getActivity().getPackageName().equals(COUNTRY_ON_THE_HAND_PACK_NAME)) {
            getListView().setDivider(null);

            // Loads only while no adapter exists, so a later onActivityCreated on the same
            // instance after a successful load does not fetch again.
            if (adapter == null) {
                // The thread-pool executor lets this task run alongside other AsyncTasks instead
                // of waiting in the default serial queue.
                new GetDataAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // A custom ListFragment layout must contain a ListView with the id android.R.id.list, or
        // getListView() fails.
        View view = inflater.inflate(R.layout.fragment_ctalog_with_button,null);
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l,v,position,id);
        // Rows exist only after onPostExecute has set the adapter, so adapter is non-null whenever
        // this runs.
        Country c = adapter.getCountry(position);
        if (c.getCitiesCount()>0) {
            // The new fragment reads "COUNTRY" for its title, "countryId" for its request and
            // cache key, and "CITY" for the count shown in the title. The parent must be a
            // BaseContainerFragment, or the cast fails.
            CitiesFragment citiesFragment = new CitiesFragment();
            Bundle bundle = new Bundle();
            bundle.putString("COUNTRY", c.getName());
            bundle.putString("countryId", c.getId());
            bundle.putInt("CITY", c.getCitiesCount());
            citiesFragment.setTabTag(tabTag);
            citiesFragment.setArguments(bundle);

            ((BaseContainerFragment) getParentFragment()).replaceFragment(citiesFragment, true);
        } else {
            // A country whose city count is zero opens nothing. The toast uses the main activity
            // context held in Constants.
            Toast.makeText(Constants.MAIN_ACTIVITY_CONTEXT, Constants.MAIN_ACTIVITY_CONTEXT.getString(R.string.no_cyties), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public String getTabTag() {
        return tabTag;
    }

    public void setTabTag(String tabTag) {
        this.tabTag = tabTag;
    }

    private class GetServersListAsync extends AsyncTask<Void,Void,ArrayList<ServerItem>>{

        private static final String SERVERS_SERVER_ADDERSS = "http://files.example:5099";
        @Override
        protected ArrayList<ServerItem> doInBackground(Void... params) {
            return null;
        }
    }


    /**
     * Fetches the countries off the main thread and installs them in the list on the main thread
     * in onPostExecute.
     */
    private class GetDataAsync extends AsyncTask<Void,Void,CountryList> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Takes one of three routes. Online with a 200 reply, it parses the fresh body and caches
         * it. Online with any I/O error or any other status, it parses the cached "cntr" copy.
         * Offline, it parses that cache directly. A MalformedURLException skips the cache and
         * leaves countriesLists null.
         */
        @Override
        protected CountryList doInBackground(Void... params) {
            InputStream in = null;
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            String respond = "";
            ArrayList<Country> countriesLists = null;
            ParseJSON j = new ParseJSON("");
            String link = StringRequests.countriesRequest(Constants.CURRENT_LANG);
            Log.e(TAG,"doInBackground Constants.GENERAL = "+Constants.GENERAL);

            if(StringRequests.isOnline()) {
                try {
                    Log.e(TAG, "===================== request url = " + link);
                    URL url = new URL(link);
                    connection  = (HttpURLConnection)url.openConnection();
                    connection.setAllowUserInteraction(false);
                    connection.setInstanceFollowRedirects(true);
                    connection.setRequestMethod("GET");
                    connection.connect();

                    int responseCode=connection.getResponseCode();

                    if(!(connection instanceof HttpURLConnection)) {
                        throw new IOException ("URL is not an Http URL");
                    }

                    // A non-200 status falls back to the cached copy, as an I/O failure does.
                    if (responseCode==HttpURLConnection.HTTP_OK) {
                        in = connection.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder total = new StringBuilder();
                        while ((respond = reader.readLine()) != null) {
                            total.append(respond);
                        }
                        respond = total.toString();
                    } else throw new IOException("The server answered " + responseCode);

                    // The cache is written only after a 200 reply has been read in full, so a
                    // failed request never overwrites the last saved copy.
                    countriesLists = j.getCountriesFromJson(respond, false);
                    FileTools.saveRespond(respond,"cntr");
                    // Sets the shared flag Constants.GetDataFromCashCatalog after a fresh list has
                    // been parsed and saved.
                    Constants.GetDataFromCashCatalog = true;
                    Log.e(TAG,"--------------------------------- getting country list from http");

                } catch (MalformedURLException e) {
                    Log.e(TAG, "===================== request MalformedURLException Countries");
                } catch (IOException e) {
                    Log.e(TAG, "===================== request IOException Countries");
                    Log.e(TAG, Log.getStackTraceString(e));
                    // A missing or unreadable cache is ignored, and respond keeps its earlier
                    // value. That value is the empty string when the failure came before any line
                    // was read, and that string is what gets parsed.
                    try {
                        respond = FileTools.readRespond("cntr");
                    } catch (IOException ex) {
                    }
                    countriesLists = j.getCountriesFromJson(respond, false);
                    Log.e(TAG,"--------------------------------- reading country list from memory");
                } finally {
                    // Runs on every route, releasing the stream, the connection and the reader,
                    // each only if it was created.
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
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // With no network the request is never attempted, and a missing cache is handled
                // as in the I/O fallback above.
                try {
                    respond = FileTools.readRespond("cntr");
                } catch (IOException ex) {
                }
                countriesLists = j.getCountriesFromJson(respond, false);
                Log.e(TAG,"--------------------------------- reading country list from memory");
            }
            // Wrapped even when countriesLists is null, so onPostExecute always receives a
            // CountryList object.
            return new CountryList(countriesLists);

        }

        @Override
        protected void onPostExecute(CountryList list) {
            super.onPostExecute(list);

            // This runs on the main thread. getActivity() returns null if the fragment was
            // detached before the task finished; it fetches again when it is shown again.
            if (getActivity() == null) return;
            // Setting adapter here also stops later onActivityCreated calls on this instance from
            // loading again.
            adapter = new CountryArrayAdapter(getActivity(), list);
            setListAdapter(adapter);
        }
    }
}
