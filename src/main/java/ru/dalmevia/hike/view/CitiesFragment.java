/*
 * Shows the cities of one country and opens a hike list when a city is tapped. The country's name,
 * id and city count arrive as arguments. The name and count build the title in onCreateView. The
 * id drives a background fetch that starts in onActivityCreated, with the raw reply cached in a
 * file named after that id. Taps on a city that has hikes replace this fragment with a
 * HikesFragment through the parent container.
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
import android.widget.TextView;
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
import ru.dalmevia.hike.model.CitiesList;
import ru.dalmevia.hike.model.City;
import ru.dalmevia.hike.model.Constants;
import ru.dalmevia.hike.view.adapters.CityArrayAdapter;
import ru.dalmevia.hike.view.tabs.BaseContainerFragment;

public class CitiesFragment extends ListFragment {

    /**
     * Null until a load finishes. onActivityCreated starts a load only while it is null.
     */
    CityArrayAdapter adapter;
    /**
     * Country name taken from the arguments in onCreateView and passed on to HikesFragment.
     */
    String country;
    String tabTag;

    final String TAG = "hikeLogs";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setDivider(null);
        Bundle bundle = getArguments();
        if (adapter == null) {
            // The country id serves both as the request parameter and as the cache file name.
            // Without a "countryId" argument, the literal "no argument pass" is used for both.
            new GetDataAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle.getString("countryId","no argument pass"));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_cities,null);
        TextView tvCity = (TextView) view.findViewById(R.id.tv_cities_title);
        StringBuilder sb = new StringBuilder();
        Bundle bundle =  getArguments();
        if (bundle!=null){
            // The title is made of the country, then the big_point and cities strings and the
            // count, separated by spaces. Without a "CITY" argument the count shows 0.
            country = bundle.getString("COUNTRY", "no argument pass");
            int citiesNumber = bundle.getInt("CITY", 0);
            sb.append(country);
            sb.append(" ");
            sb.append(getResources().getText(R.string.big_point));
            sb.append(" "+getResources().getText(R.string.cities));
            sb.append(" ");
            sb.append(citiesNumber);
            tvCity.setText(sb.toString());
        }
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l,v,position,id);
        // Rows exist only after onPostExecute has set the adapter, so adapter is non-null here.
        City c = adapter.getCity(position);
        if (c.getHikesCount()>0) {
            // HikesFragment receives the city name, city id and country name. The parent must be a
            // BaseContainerFragment for the replace call to work.
            HikesFragment hikesFragment = new HikesFragment();
            Bundle bundle = new Bundle();
            bundle.putString("CITY", c.getName());
            bundle.putString("cityId", c.getId());
            bundle.putString("COUNTRY", country);
            hikesFragment.setTabTag(tabTag);
            hikesFragment.setArguments(bundle);

            ((BaseContainerFragment) getParentFragment()).replaceFragment(hikesFragment, true);
        } else {
            // A city whose hike count is zero opens nothing and only shows a toast.
            Toast.makeText(Constants.MAIN_ACTIVITY_CONTEXT, Constants.MAIN_ACTIVITY_CONTEXT.getString(R.string.no_hikes), Toast.LENGTH_SHORT).show();
        }
    }

    public String getTabTag() {
        return tabTag;
    }

    public void setTabTag(String tabTag) {
        this.tabTag = tabTag;
    }

    /**
     * Fetches one country's cities off the main thread and installs them in the list in
     * onPostExecute.
     */
    private class GetDataAsync extends AsyncTask<String,Void,CitiesList>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Handles each id it is given with the same online, fallback and offline routes. Because
         * each pass overwrites citiesLists, only the last id's result is returned. Here exactly
         * one id is passed.
         */
        @Override
        protected CitiesList doInBackground(String... params) {
            InputStream in = null;
            HttpURLConnection connection = null;
            BufferedReader r = null;
            String respond = "";
            ArrayList<City> citiesLists = null;
            ParseJSON j = new ParseJSON("");
            for(String p:params) {
                String link = StringRequests.citiesRequest(p);
                if(StringRequests.isOnline()) {
                    try {
                        Log.e(TAG, "===================== request url = " + link);
                        URL url = new URL(link);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setAllowUserInteraction(false);
                        connection.setInstanceFollowRedirects(true);
                        connection.setRequestMethod("GET");
                        connection.connect();

                        int responseCode = connection.getResponseCode();

                        // A non-200 status falls back to the cached list, as an I/O failure does.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            in = connection.getInputStream();
                            r = new BufferedReader(new InputStreamReader(in));
                            StringBuilder total = new StringBuilder();
                            while ((respond = r.readLine()) != null) {
                                total.append(respond);
                            }
                            respond = total.toString();
                        } else throw new IOException("The server answered " + responseCode);

                        // A fresh body is parsed with true, while both cache paths pass false.
                        citiesLists = j.getCitiesFromJson(respond, true);
                        // The cache for this id is written only after a full 200 reply has been
                        // read, so failures keep the last saved copy.
                        FileTools.saveRespond(respond, p);
                        // Sets the shared flag Constants.GetDataFromCashCity after a fresh city
                        // list has been parsed and saved.
                        Constants.GetDataFromCashCity = true;
                    } catch (MalformedURLException e) {
                        // A malformed link skips the cache, so citiesLists keeps its earlier
                        // value, which is null on the first pass.
                        Log.e(TAG, "===================== request MalformedURLException Cities");
                        e.printStackTrace();
                    } catch (IOException e) {
                        Log.e(TAG, "===================== request IOException Cities");
                        // Reading and parsing share one try block, so a missing cache leaves
                        // citiesLists unchanged, null on the first pass.
                        try {
                            respond = FileTools.readRespond(p);
                            citiesLists = j.getCitiesFromJson(respond, false);
                        } catch (IOException ex) {
                        }
                    } finally {
                        // Releases the stream, the connection and the reader on every route, each
                        // only if it was created.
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
                        if (r != null) {
                            try {
                                r.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }else {
                    // Offline, the cached reply for this id is used directly, with the same
                    // handling of a missing cache.
                    try {
                        respond = FileTools.readRespond(p);
                        citiesLists = j.getCitiesFromJson(respond, false);
                    } catch (IOException ex) {
                    }
                }
            }
            // Wrapped even when citiesLists is null, so onPostExecute always receives a CitiesList
            // object.
            return new CitiesList(citiesLists);
        }

        @Override
        protected void onPostExecute(CitiesList cl) {
            super.onPostExecute(cl);

            // If the fragment was detached while the task ran, there is no activity to build an
            // adapter with. adapter then stays null, and the next onActivityCreated fetches again.
            if (getActivity() == null) return;
            // Unlike the catalog, which hands its adapter the whole wrapper, this passes the
            // unwrapped city list.
            adapter = new CityArrayAdapter(getActivity(), cl.getCitiesList());
            setListAdapter(adapter);

        }
    }
}
