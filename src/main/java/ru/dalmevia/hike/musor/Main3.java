/*
 * Test screen with two buttons wired to the hike controller classes. The request button starts a
 * RequestsTask on the countries endpoint, waits for its reply through getResult, shows the raw
 * text and hands it to ParseJSON. The unzip button extracts a fixed archive from the app's file
 * folder. The running task is kept in the mt field so that getResult can read it after execute.
 */
package ru.dalmevia.hike.musor;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.dalmevia.hike.R;
import ru.dalmevia.hike.controller.files.FileTools;
import ru.dalmevia.hike.controller.files.ParseJSON;
import ru.dalmevia.hike.controller.files.Zip;
import ru.dalmevia.hike.controller.http.RequestsTask;

public class Main3 extends Activity {

    /**
     * Hike API endpoints; only COUNTRIES_REQUEST is sent from this screen.
     */
    private static String LANG_REQUEST = "http://files.example:5000/api/v1/langs";    
    private static String COUNTRIES_REQUEST = "http://files.example:5000/api/v1/countries?lang=ru";
    private static String CITIES_REQUEST = "http://files.example:5000/api/v1/countries/55a3afc9e6613d8417649e54/cities";
    private static String HIKES_REQUEST = "http://files.example:5000/api/v1/cities/55a3b004e6613d8417649e55/hikes";
    TextView tvReq ;
    Button btnGet, btnUnzip;
    private static String TAG = "hikeLogs";
    private static String ZIP_SAMPLE = "hike_sample";

    /**
     * Latest request task, replaced on every click and read by getResult.
     */
    RequestsTask mt;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main3);
		
		
		
		tvReq = (TextView) findViewById(R.id.tv_musor_http);
		btnGet= (Button) findViewById(R.id.btn_get_req);
		btnGet.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			// A fresh task is made per click, because an AsyncTask instance can be executed only
			// once.
			mt = new RequestsTask();
			mt.execute(COUNTRIES_REQUEST);
			// This runs on the UI thread and blocks it for up to one second; a slower reply leaves
			// the text as "no result".
			String result = getResult();
			tvReq.setText(result);
			// The parser is built with an empty string only so that getCountriesFromJson can be
			// called on the reply.
			ParseJSON pj = new ParseJSON("");
			pj.getCountriesFromJson(result, false);
		    }
		});
		
		btnUnzip = (Button) findViewById(R.id.btn_unzip);
		btnUnzip.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			unzip("55a3ce1831cac5d80f229100");
		    }
		});
	}

	private void unzip(String folderName) {
	    FileTools.getFolder();
	    try {
		// The archive path is the FileTools folder plus a fixed file name, passed to Zip.unZip
		// together with folderName.
		Zip.unZip(new File(FileTools.getFolder() + "/" + "hike_sample13.zip"), folderName);
	    } catch (IOException e) {
		Log.e(TAG, "ex");
		e.printStackTrace();
	    }
	}
	
	/**
	 * Parses the hike stored at folderName/fileName. The parsed data stays inside the local
	 * ParseJSON, and the method returns res, which never changes from the empty string.
	 */
	private String readJSON(String folderName, String fileName) throws Exception {
	    String res = "";
	    ParseJSON parseJSON = new ParseJSON(FileTools.getStringFromFile(folderName + "/" + fileName));
	    parseJSON.parseHike();
	    
	    return res;
	}

	/**
	 * Returns "no result" when no task exists, or when get is interrupted, fails or times out
	 * after one second; otherwise it returns the task's string.
	 */
	public String getResult(){
		String result = "no result";
		if (mt!=null) {


			try {
				Log.e(TAG, "Try to get result");
				result = mt.get(1, TimeUnit.SECONDS);
				Log.e(TAG, "get returns " + result);

			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				Log.e(TAG, "get timeout, result = " + result);
				e.printStackTrace();
			}
		}
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main3, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	
}
