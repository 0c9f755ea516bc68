package com.melnenix.android.cnr.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.melnenix.android.cnr.R;
import com.melnenix.android.cnr.database.CNRDatabase;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

public class SplashActivity extends Activity {

	/** Système de vérification de l'état de la connexion. */
	ConnectivityManager connectivityManager;
	
	private static final String TAG = SplashActivity.class.getSimpleName();
	
	/**
	 * Shared preference name to log update dates
	 */
	public static final String PREFS_NAME = "PréférencesLesIndicateurs";
	
	/**
	 * Constants for the shared preferences
	 */
	private static final String UPDATE_DATE_FORMAT = "dd-MM-yyyy";
	public static final String UPDATE_PREFERENCE = "UPDATE_PREFERENCE";
	public static final String LAST_UPDATE_DATE_STR = "LAST_UPDATE_DATE_STR";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		new CNRInit().execute();		
	}
	
	/**
	 * Tâche asynchrone permettant la mise à jour de la base de données
	 */
	public class CNRInit extends AsyncTask< Void, Void, Void >{
		
		/** Si la mise à jour est un succès : à True si une connexion est active et que l'initialisation de la base a abouti */
		private boolean success = false;

		@Override
		protected void onPreExecute() {
			Toast.makeText(getApplicationContext(), "Début de la mise à jour de la base", Toast.LENGTH_LONG).show();
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected Void doInBackground(Void... params) {
			CNRDatabase cnrDatabase = new CNRDatabase(getApplicationContext());
			try {
				// Récupération du manager de connexion au réseau
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				// Null when no network exists. Without a connection the database is left as is and
				// success stays false.
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				// Récupération des informations de réseau et tester si l'on est bien connecté
				if (networkInfo != null && networkInfo.isConnected()) {
					// Initialisation de la base de données
					cnrDatabase.initDatabase();
					
					// Mise à jour de l'historique de mise à jour
					SimpleDateFormat sdf = new SimpleDateFormat(UPDATE_DATE_FORMAT, Locale.US);
					SharedPreferences pref = getSharedPreferences(UPDATE_PREFERENCE, MODE_PRIVATE);
	                pref.edit().putString(LAST_UPDATE_DATE_STR, sdf.format(new Date())).commit();
					
					success = true;
				}
					
				
			} catch (IOException | JSONException e) {
				Log.e(TAG, "Erreur lors de la mise à jour de la base", e);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Objet Toast
			if (success) {
				CharSequence toastMsg = "La mise à jour de la base est terminée";
				Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_LONG).show();
			}
			
			// Mise à jour de la base de données
			CNRDatabase cnrDatabase = new CNRDatabase(getApplicationContext());
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			// Dernière date de mise à jour de l'application
			int year = cnrDatabase.maxDateChecked().get(Calendar.YEAR);
			int month = cnrDatabase.maxDateChecked().get(Calendar.MONTH);
			// commit() writes synchronously, after the update and before the list starts.
			settings.edit().putInt("year", year).putInt("month", month).commit();
			
			// On start AllIndicatorsActivity
			Intent intent = new Intent(SplashActivity.this, AllIndicatorsActivity.class);
			// NEW_TASK is required when starting an activity from the application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(intent);
			
	        // Finishing the splash keeps the back button from returning to it.
	        SplashActivity.this.finish();
		}
	}
}
