package com.melnenix.android.cnr.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.melnenix.android.cnr.R;
import com.melnenix.android.cnr.database.CNRDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ReferentielCNRActivity extends BaseActivity {
	// Partie code pour la création du menu de référentiel depuis la BDD

	/**
	 * Liste des noms des mois
	 */
	public enum Months {
		/**
		 * The ordinal is used as the month index: 0 is Janvier and 11 is Décembre. monthStart must
		 * stay within 0..11.
		 */
		Janvier,  Février,  Mars,  Avril,  Mai,  Juin,  Juillet,  Août,  Septembre, Octobre,  Novembre,  Décembre 
	}

	/**
	 * Adapter des données du référentiel
	 */
	private SimpleCursorAdapter dataAdapter;
	  
	/**
	 * The name of the preferences store for the variation calculation dates
	 */
	public static final String PREFS_NAME = "Dates calcul variation";
	
	public int indicatorGazoleId;
	public int yearStart;
	public int monthStart;
	public int dayStart;
	
	public int monthEnd;
	public int yearEnd;
	public int dayEnd;
	
	public int displayMode;
	
	public float refPonderation;
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_referentiel_cnr);

		// Force l'affichage de back button dans la toolbar (ActionbarSherlock)
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Restore preferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// These defaults apply when the preference store has no value yet. A monthStart of 11
		// gives the label "Décembre 2005".
		indicatorGazoleId = settings.getInt("indicatorGazoleId", 900);
		yearStart = settings.getInt("yearStart", 2005);
		monthStart = settings.getInt("monthStart", Calendar.DECEMBER);
		dayStart = settings.getInt("dayStart", 1);
		yearEnd = settings.getInt("yearEnd", 2010);
		monthEnd = settings.getInt("monthEnd", Calendar.DECEMBER);
		dayEnd = settings.getInt("dayEnd", 1);
		
		initLabels();
		
		String part = "part", referential = "referentiel";
		displayRefPart(part);
		displayRefPart(referential);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_referentiel_cnr, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/*
	 * Boutons du haut à droite de l'activity
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.button_pref_ind_valid_ref_cnr:
				Intent intentPriceValid = getIntent();
				Intent intentValid = new Intent(this, IndexationActivity.class);
				// startPrice is passed through from the incoming intent, or 0 when it is absent.
				// refPonderation stays 0 unless a row of a database-backed list was clicked.
				// CLEAR_TOP closes any activities above an existing IndexationActivity.
				intentValid.putExtra("startPrice", intentPriceValid.getFloatExtra("startPrice", 0));
				intentValid.putExtra("ponderation", refPonderation);
				intentValid.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentValid);
				return true;
				
			case android.R.id.home:
				// On ne fait qu'un retour en arrière quand on appuie sur la flèche du haut
				// => retour vers l'{@link IndexationActivity} 
				Intent intentPrice = getIntent();
				// Same return as the validate button, but no "ponderation" extra is sent.
				Intent intent = new Intent(this, IndexationActivity.class);
				intent.putExtra("startPrice", intentPrice.getFloatExtra("startPrice", 0));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
	            return true;
				
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	public void displayRefPart(String refPartType) {
		ListView listView=null;
		
		CNRDatabase cnrdatabase = new CNRDatabase(this.getApplicationContext());
		SQLiteDatabase db = cnrdatabase.getReadableDatabase();
		
		// Interrogation BDD
		Cursor cursorPart = cnrdatabase.getRefPart(db, indicatorGazoleId, yearStart, monthStart, refPartType);
		// Only "part" and "referentiel" select a list. Any other value leaves listView null.
		if ("part".equals(refPartType)) {
			listView = (ListView) findViewById(R.id.listViewPart);
		} else if ("referentiel".equals(refPartType)) {
			listView = (ListView) findViewById(R.id.listViewReferentiel);
		}
		
		final ListView finalListView = listView;
		
		// moveToFirst() is false on an empty cursor. In that case the fixed three-row fallback
		// below is shown instead.
		if(cursorPart.moveToFirst()) {
			// SimpleCursorAdapter also needs an _id column in the cursor.
			String[] columns = new String[] {"NAME", "VAL"};
			int[] to = new int[] { R.id.LinkName, R.id.Value};
			dataAdapter = new SimpleCursorAdapter(this,
				R.layout.referentiel_item, cursorPart, columns,to,0);
			
			// Affichage des valeurs avec une virgule décimale
			dataAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
				@Override
				public boolean setViewValue(View aView, Cursor aCursor, int aColumnIndex) {
					// Column 2 is taken to be VAL and shown with a decimal comma, e.g. "12.5"
					// becomes "12,5". Returning false lets the adapter bind other columns itself.
					if (aColumnIndex == 2) {
						TextView aTextView = (TextView) aView;
						aTextView.setText(aCursor.getString(aColumnIndex).replace(".", ","));
						return true;
					} else {
						return false;
					}
				}
			});
			listView.setAdapter(dataAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 	@Override
			 	public void onItemClick(AdapterView<?> myAdapter, View myView, 
		 		 int myItemInt, long mylng) 
			 	{	
			 		// Equivalent du RadioGroup
			 		if (finalListView.getId() == R.id.listViewPart) {
			 			// Unchecks every row of the other list, so a choice in one list clears the
			 			// other.
			 			ListView referentielListView = (ListView) findViewById(R.id.listViewReferentiel);
			        	for (int i=0; i< referentielListView.getCount(); i++)
			        	{
			        		referentielListView.setItemChecked(i, false);
			        	}
				 	} else if (finalListView.getId() == R.id.listViewReferentiel) {
				 		ListView partListView = (ListView) findViewById(R.id.listViewPart);
			        	for (int i=0; i< partListView.getCount(); i++)
			        	{
			        		partListView.setItemChecked(i, false);
			        	}	
				 	} 
			     	// With a cursor adapter the item is the cursor moved to the clicked row. Its
			     	// column 2 becomes the weighting sent as "ponderation".
			     	Cursor selectedFromList =(Cursor) (finalListView.getItemAtPosition(myItemInt));
			     	refPonderation = selectedFromList.getFloat(2);
			 	}  
			});
		} else {
			// Rows are shown in this fixed order with "---" as value. Clicks here only clear the
			// other list and leave refPonderation unchanged.
			ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
	    	HashMap<String, String> map;
	    	
	    	// Remplissage de la liste dans l'ordre souhaité
	    	map = new HashMap<String, String>();
	    	map.put("LinkName", "Longue distance 40T");
	    	map.put("EmptyValue", "---");
	    	listItem.add(map);
	    	
	    	map = new HashMap<String, String>();
	    	map.put("LinkName", "Régional 40T");
	    	map.put("EmptyValue", "---");
	    	listItem.add(map);
	    	
	    	map = new HashMap<String, String>();
	    	map.put("LinkName", "Régional porteurs");
	    	map.put("EmptyValue", "---");
	    	listItem.add(map);
	    	
	    	SimpleAdapter fallbackAdapter = new SimpleAdapter(getBaseContext(), listItem, R.layout.referentiel_item,
	    	new String[] {"LinkName", "EmptyValue"}, new int[] {R.id.LinkName, R.id.Value});
	    	
	    	listView.setAdapter(fallbackAdapter);
	    	cursorPart.close();
	    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 	@Override
			 	public void onItemClick(AdapterView<?> myAdapter, View myView, 
		 		 int myItemInt, long mylng) 
			 	{
			 		// Equivalent du RadioGroup
			 		if (finalListView.getId() == R.id.listViewPart) {
			 			ListView referentielListView = (ListView) findViewById(R.id.listViewReferentiel);
			        	for (int i=0; i< referentielListView.getCount(); i++)
			        	{
			        		referentielListView.setItemChecked(i, false);
			        	}
				 	} else if (finalListView.getId() == R.id.listViewReferentiel) {
				 		ListView partListView = (ListView) findViewById(R.id.listViewPart);
			        	for (int i=0; i< partListView.getCount(); i++)
			        	{
			        		partListView.setItemChecked(i, false);
			        	}
				 	} 	
			 	}  
			});
		}
		
		db.close();
	}
	
    /**
	 * Init bottom label
	 */
    public void initLabels() {
    	TextView tvSubTitle2 = (TextView) findViewById(R.id.textViewSubTitleTwo);
    	// monthStart indexes Months, so a value outside 0..11 throws.
    	tvSubTitle2.setText("Etablies en " + Months.values()[monthStart] + " " + yearStart);
	}

	
	/**
	 * Open a modal for the comment
	 */
	public void openPartComment (View view) {
		String refType = "part";
		
		String comment = "";
		
		CNRDatabase cnrdatabase = new CNRDatabase(this.getApplicationContext());
		SQLiteDatabase db = cnrdatabase.getReadableDatabase();
		
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		
		// Setting Dialog Title
		alertDialog.setTitle("Informations");
		
		// Retrieve comment from local DB
		Cursor commentCursor = cnrdatabase.getRefComment(db, indicatorGazoleId, refType);
		if(commentCursor.getCount() != 0){
			commentCursor.moveToFirst();
			// Column 1 holds the comment as HTML. With no row the dialog shows an empty message.
			comment = commentCursor.getString(1);
			
			// Ajout d'un saut de ligne pour tous les commentaires
			if (comment.contains("/strong")) {
				// split() removes the tag, which is then put back followed by a line break. For
				// example "<strong>A</strong>B" becomes "<strong>A</strong><br />B". Only the
				// first two pieces are kept; the limit -1 keeps an empty piece after the tag.
				String[] strComment = comment.split("</strong>", -1);
				strComment[1] = "<br />"+strComment[1];
				comment = strComment[0] + "</strong>" + strComment[1];
			}
		}
		commentCursor.close();
		db.close();

		// Setting Dialog Message
		alertDialog.setMessage(Html.fromHtml(comment));
		
		// Setting Icon to Dialog
		alertDialog.setIcon(R.drawable.logo_cnr);
		
		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The button only closes the dialog.
				return;
			}
		});
		
		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Open a modal for the comment
	 */
	public void openRefComment (View view) {
		String refType = "referentiel";
		
		String comment = "";
		
		CNRDatabase cnrdatabase = new CNRDatabase(this.getApplicationContext());
		SQLiteDatabase db = cnrdatabase.getReadableDatabase();
		
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		
		// Setting Dialog Title
		alertDialog.setTitle("Informations");
		
		// Retrieve comment from local DB
		Cursor commentCursor = cnrdatabase.getRefComment(db, indicatorGazoleId, refType);
		if(commentCursor.getCount() != 0){
			commentCursor.moveToFirst();
			comment = commentCursor.getString(1);
			
			// Ajout d'un saut de ligne pour tous les commentaires
			if (comment.contains("/strong")) {
				String[] strComment = comment.split("</strong>", -1);
				// Unlike openPartComment, a space follows the line break here.
				strComment[1] = "<br /> "+strComment[1];
				comment = strComment[0] + "</strong>" + strComment[1];
			}
		}
		commentCursor.close();
		db.close();

		// Setting Dialog Message
		alertDialog.setMessage(Html.fromHtml(comment));
		
		// Setting Icon to Dialog
		alertDialog.setIcon(R.drawable.logo_cnr);
		
		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		
		// Showing Alert Message
		alertDialog.show();
	}
}
