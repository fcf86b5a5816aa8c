/*
 * Loads the list of languages from the server's /api/v2/langs endpoint when online, or else from
 * the response last stored in the "settings" preferences, then parses it into Language objects
 * shown in a spinner. The raw response string in respond links onCreate and savePrefs: it is
 * written to preferences whenever instance state is saved, so a later offline start can reuse it.
 * A refresh button triggers a full data refresh and reports any failure in a short toast.
 */
package ru.dalmevia.hike.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import ru.dalmevia.hike.R;
import ru.dalmevia.hike.controller.files.ParseJSON;
import ru.dalmevia.hike.controller.http.StringRequests;
import ru.dalmevia.hike.model.Constants;
import ru.dalmevia.hike.model.Language;

public class SettingsActivity extends ActionBarActivity  {
	Spinner spLang;
	Button btnRefresh;
	ArrayList<Language> languages;
	
	String currentLang = "ru";
	/**
	 * Raw languages response; it stays null when offline or when the request throws, and that null
	 * is what selects the stored fallback below.
	 */
	String respond = null;
String[] data = {"ru", "en", };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		 SharedPreferences prefs = getSharedPreferences("settings",MODE_PRIVATE);
		
		if (StringRequests.isOnline()){
			try {
				respond = StringRequests.doRequestAsynck(Constants.GENERAL + "/api/v2/langs");
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			}	
		}	
		// Fall back to the last saved language list
		if (respond == null){
			// With nothing stored yet, the default "ru" is the string handed to the parser.
			respond = prefs.getString("lang", "ru");		
		}
		
		ParseJSON j = new ParseJSON("");
		languages = j.getLanguagesFromJson(respond);
		
		btnRefresh = (Button) findViewById(R.id.btn_refresh_hike_list);
		spLang = (Spinner) findViewById(R.id.sp_lang);
		// адаптер
		ArrayAdapter<Language> adapter = new ArrayAdapter<Language>(getApplicationContext(), android.R.layout.simple_spinner_item, languages);
		spLang.setAdapter(adapter);
		
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			String message = null;
			@Override
			public void onClick(View view) {
					// Reset on each click so that an error from an earlier click is not shown
					// again.
					message = null;
					try {
					StringRequests.refreshAll("ru");
				} catch (IOException e) {
					message = "IOException";
					e.printStackTrace();
				} catch (InterruptedException e) {
					message = "InterruptedException";
					e.printStackTrace();
				} catch (ExecutionException e) {
					message = "ExecutionException";
					e.printStackTrace();
				} catch (TimeoutException e) {
					message = "TimeoutException";
					e.printStackTrace();
				}
			
				// Only a failure shows a toast, carrying the caught exception's type name; a
				// successful refresh shows nothing.
				if (message != null) Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	 super.onSaveInstanceState(outState);
	 savePrefs();
	}
	
	private void savePrefs(){
	// Stores the language list response
	 SharedPreferences prefs = getSharedPreferences("settings",MODE_PRIVATE);
	 SharedPreferences.Editor ed = prefs.edit();
		// A null response leaves the stored list as it was; commit writes synchronously before
		// returning.
		if (respond != null) ed.putString("lang", respond);
	 ed.commit();
	}
	
	
	
}
