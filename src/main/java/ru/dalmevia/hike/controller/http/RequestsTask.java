package ru.dalmevia.hike.controller.http;

import android.os.AsyncTask;

import ru.dalmevia.hike.test.RequestHelper;

/**
 * Background GET of a URL; the result is the body, or null when the request failed.
 */
public class RequestsTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... strings) {
        // RequestHelper answers "" for a non-200 answer or an I/O error
        String respond = RequestHelper.doRequest(strings[0]);
        return respond.isEmpty() ? null : respond;
    }
}
