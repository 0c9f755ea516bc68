/*
 * Shows one family's indicators for a single month held in shared preferences, with one row per
 * indicator giving its value, its base-100 index, or its percent change from the previous month or
 * year. onCreate opens a readable database and calls displayListViewIndicators. That method loads
 * the month and year into fields, then calls initLabels, which reads those fields, and then builds
 * one row per indicator in ascending priority order. previousDate and nextDate store a shifted
 * month, rebuild the layout and redraw. Tapping a row opens the variation screen and passes that
 * indicator's date-to-value map.
 */
package com.melnenix.android.cnr.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.melnenix.android.cnr.R;
import com.melnenix.android.cnr.database.CNRDatabase;
import com.melnenix.android.cnr.json.model.Indicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class FamilyActivity extends BaseActivity {

	private CNRDatabase cnrdatabase;
	/**
	 * Preferences file read here under the keys displayMode, year100, month100, year and month.
	 */
	public static final String PREFS_NAME = "PréférencesLesIndicateurs";

	private SimpleCursorAdapter adapter;

	/**
	 * Zero-based Calendar month and the year being shown. displayListViewIndicators sets both, and
	 * initLabels, previousDate and nextDate rely on their last values.
	 */
	public int month;
	public int year;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_allindicators);

		Intent myIntent = getIntent();
		String family_name = myIntent.getStringExtra("family_name");
		int family_id = myIntent.getIntExtra("family_id", 0);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(family_name);

		cnrdatabase = new CNRDatabase(getApplicationContext());
		SQLiteDatabase dbReadable = cnrdatabase.getReadableDatabase();
		displayListViewIndicators(dbReadable, family_id); 

        // Closed only after the display method has finished all its reads through this handle.
        dbReadable.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_family, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		// The family extras come from the intent that started this screen and are forwarded
		// unchanged to the preferences screen.
		Intent familyIntent = getIntent();
		
		switch (item.getItemId()) {
        case android.R.id.home:
            // app icon in action bar clicked; go home
            Intent intent = new Intent(this, AllIndicatorsActivity.class);
            // CLEAR_TOP brings back an existing AllIndicatorsActivity in the task instead of
            // stacking a new copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            result = true;
            break;
            
        case R.id.pref_ind_button:
			Intent i = new Intent(this, IndicatorPrefsActivity.class);
	        i.putExtra("family_id", familyIntent.getIntExtra("family_id", 0));
	        i.putExtra("family_name", familyIntent.getStringExtra("family_name"));
			startActivity(i);
            result = true;
            break;
    }
		
		// Any other item returns false without calling super.
		return result;
	}

	/**
	 * The tab callbacks do nothing on this screen.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	
	// Method displayListViewIndicators displays the indicators liste in this activity
	private void displayListViewIndicators(SQLiteDatabase dbReadable, int familyId) {
		
	    	// récupération des préférences utilisateur.
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			int displayMode = settings.getInt("displayMode", 1);			
			int yearBase100 = settings.getInt("year100", 2000);
			int monthBase100 = settings.getInt("month100", Calendar.DECEMBER);
			// With no stored month or year, the newest checked date in the database is used.
			year = settings.getInt("year", cnrdatabase.maxDateChecked().get(Calendar.YEAR));
			month = settings.getInt("month", cnrdatabase.maxDateChecked().get(Calendar.MONTH));
			
			// Must run after month and year are assigned, because initLabels reads those fields
			// for the date labels.
			initLabels();
			
			// Liste des indicateurs
			LinearLayout allIndicators = (LinearLayout) findViewById(R.id.linearLayoutAllIndicators);	
			cnrdatabase.getFamilyById(familyId, dbReadable);
			Cursor cursorFamilyIndicator = cnrdatabase.fetchFamilyIndicatorById(familyId);
			List<Indicator> indicators = new ArrayList<Indicator>(cursorFamilyIndicator.getCount());
			
			while (cursorFamilyIndicator.moveToNext()) {
				// Column 2 of the family-indicator row is taken as the indicator id.
				int indicatorId = cursorFamilyIndicator.getInt(2);
				Indicator indicator = cnrdatabase.getIndicatorById(indicatorId, dbReadable);
				indicators.add(indicator);
			}	
			
			cursorFamilyIndicator.close();
			
			Collections.sort(indicators, new Comparator<Indicator>() {

				@Override
				public int compare(Indicator lhs, Indicator rhs) {
					// Sorts ascending, so a lower priority number appears higher in the list.
					return lhs.getPriority()- rhs.getPriority();
				}
			});
			
			LayoutInflater inflater = this.getLayoutInflater();
			// Inflates the list shell into the page, so the container found next is the one that
			// receives the rows.
			inflater.inflate(R.layout.indicator_list, allIndicators);
			ViewGroup container = (ViewGroup) findViewById(R.id.container);
			boolean first_element = true;
			for (final Indicator indicator : indicators) {
				// attachToRoot is false, so the row is sized for the container but added to it
				// only later by addView.
				final View indicatorLayout = inflater.inflate(
						R.layout.indicator_list_item, container, false);

				// Premier jour du mois affiché, à minuit
				Calendar calendar=Calendar.getInstance();
		        calendar.set(Calendar.DAY_OF_MONTH,1);
		        calendar.set(Calendar.YEAR,year);
		        calendar.set(Calendar.MONTH, month);  
				calendar.set( Calendar.HOUR_OF_DAY, 0);
				calendar.set( Calendar.MINUTE, 0);
				calendar.set( Calendar.SECOND, 0);
				calendar.set( Calendar.MILLISECOND, 0);
				
				// First day of the shown month at midnight. The value maps are looked up by exact
				// Date, so the time fields must be zeroed to match the stored keys.
				Date dateNavig=calendar.getTime();
				
				// Nom de chaque indicateur
				TextView txtIndicatorName = (TextView)indicatorLayout.findViewById(R.id.txtIndicatorName);
				txtIndicatorName.setText(indicator.getShortdesc());	
				
				// The outer map is keyed by indicator id, and the inner map holds date-to-value
				// pairs for that indicator.
				final TreeMap<Integer,TreeMap<Date, Float>> mapIndicatorValues=cnrdatabase.getIndicatorValues(dbReadable,indicator.get_id());
			
				// Valeur de chaque indicateur
				TextView txtIndicatorValue = (TextView)indicatorLayout.findViewById(R.id.txtIndicatorValue);
				txtIndicatorValue.setText(getVariationOrValue(
						mapIndicatorValues.get(indicator.get_id()),
						dateNavig, displayMode, yearBase100,monthBase100,indicator.getUnit(),indicator.getDecimales()));
				
				// Add line separator
				if (!first_element) {
					 View separator = new View(this);
					 separator.setBackgroundColor(getResources().getColor(R.color.separator_gray));
					 // The height is given in raw pixels, not dp.
					 int heightPx = 1;       
					 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightPx);
				     separator.setLayoutParams(params);
				     container.addView(separator);
				}

				container.addView(indicatorLayout);

				indicatorLayout.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Afficher l'activité des variations de l'indicateur
						Intent intent = new Intent(FamilyActivity.this, IndicatorVariationActivity.class);
						intent.putExtra("indicator_id", indicator.get_id());
						intent.putExtra("indicator_name", indicator.getName());
						// indicator.get_id()-> iD de l'indicateur dans la base de données
						intent.putExtra("mapIndicatorValues", (Serializable) mapIndicatorValues.get(indicator.get_id()));
						startActivity(intent);
					}
				});
				
				first_element = false;
			}	
	  }

	/**
	 * Builds the text for one row. It returns "---" when a needed value is missing or the display
	 * mode is not 1, 2 or 3. Numbers get a comma as the decimal separator.
	 */
	private String getVariationOrValue(TreeMap<Date,Float> mapDateValue, Date date, int displayMode,int yearBase100,int monthBase100,String unit,int decimales) {
		String result = "---";
		  switch (displayMode) {
			  case 1: 
				// Val - Base 100
				// Only month and year are replaced; the day and midnight time come from date, so
				// the key matches the stored format.
				Calendar calendarBase100=Calendar.getInstance();
				calendarBase100.setTime(date);
				calendarBase100.set(Calendar.MONTH, monthBase100);  
				calendarBase100.set(Calendar.YEAR,yearBase100);
				Date base100Date=calendarBase100.getTime();
				
				Float value=0f;
				Float base100Value=0f;
				
				// The base-100 value must be present even when the indicator has a unit and its
				// raw value is shown.
				if(mapDateValue.get(base100Date)!=null) {
					base100Value=mapDateValue.get(base100Date);
				
					value=mapDateValue.get(date);
					if(value!=null){
						if(unit.length()>0)
							result=String.format("%." + decimales + "f", value).replace(".", ",")+" "+unit;
						else {
							// Without a unit, the value is shown as an index where the base month
							// equals 100. For example, 112.5 against a base of 90 gives "125,00".
							result = String.format("%.2f", (value/base100Value) * 100).replace(".", ",");
						}
					}
				}
				break;
			  case 2: 
				
				  if(mapDateValue.get(date)!=null){
					  value=mapDateValue.get(date);
					  Calendar calendar = Calendar.getInstance();
					  calendar.setTime(date);
					  
					  // January wraps back to December of the previous year, and every other month
					  // just steps back by one.
					  if (calendar.get(Calendar.MONTH) == Calendar.JANUARY) {
						  calendar.set(Calendar.MONTH, Calendar.DECEMBER);
						  calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-1);
					  } else {
						  calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-1);
					  }
					  
					  Date datePrecedent=calendar.getTime();
					  Float valuePrecedent=0f;
					  String res;
					  if(mapDateValue.get(datePrecedent)!=null){
						  valuePrecedent=mapDateValue.get(datePrecedent);
						  // Percent change from the previous month. For example, 103 after 100
						  // gives 3.0, shown as "+ 3,00 %".
						  value= ((value/valuePrecedent)-1)*100 ;
	
						  // Only a strictly positive change gets a "+ " prefix. A zero or negative
						  // change keeps its own sign, so 98 after 100 shows "-2,00 %".
						  if (value > 0) {
							  res = String.format("%.2f", value).replace(".", ",");
							  result = "+ " + res + " %";
						  } else {
							  res = String.format("%.2f", value).replace(".", ",");
							  result = res + " %";
						  }
					  }
				  }
				  
				break;
			  case 3: 
				  if(mapDateValue.get(date)!=null){
					  value=mapDateValue.get(date);
					  Calendar calendar = Calendar.getInstance();
					  calendar.setTime(date);
					 
					  // Same month one year earlier. Day and time come unchanged from date, so the
					  // key stays on a midnight first-of-month.
					  calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)-1);
					  Date datePrecedent=calendar.getTime();
					  
					  Float valuePrecedent=0f;
					  String res;
					  if(mapDateValue.get(datePrecedent)!=null){
						  valuePrecedent=mapDateValue.get(datePrecedent);
						  value= ((value/valuePrecedent)-1)*100 ;
	
						  if (value > 0) {
							  res = String.format("%.2f", value).replace(".", ",");
							  result = "+ " + res + " %";
						  } else {
							  res = String.format("%.2f", value).replace(".", ",");
							  result = res + " %";
						  }
					  }
				  }
				break;	  
			 
		  }
		  return result;
	}

	/**
	 * Fills the header labels from preferences and from the month and year fields, which must
	 * already be set.
	 */
	public void initLabels() {
		// récupération des préférences utilisateur.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
	
			int displayMode = settings.getInt("displayMode", 1);
			int yearBase100 = settings.getInt("year100", 2000);
			int monthBase100 = settings.getInt("month100", Calendar.DECEMBER);
			
			TextView textLabelTop = (TextView) findViewById(R.id.textViewlabelTop);
			TextView textLabelBottom = (TextView) findViewById(R.id.textViewlabelBottom);
			
			// Libellé du mode d'affichage
			if (displayMode == 1) {
				textLabelTop.setText(R.string.label_indicator_value_display);
			}
			else if(displayMode == 2){
				textLabelTop.setText(R.string.label_previous_month_variation_display);
			}
			else if(displayMode == 3){
				textLabelTop.setText(R.string.label_previous_year_variation_display);
			}
			
			// Affichage de la base 100
			ReferentielCNRActivity.Months months = ReferentielCNRActivity.Months.values()[monthBase100];
			String monthLabel = months.toString();
			// Only the default base, December 2000, is labelled as the CNR base. Any other month
			// and year is labelled as a custom base.
			if(monthLabel.equalsIgnoreCase("Décembre") && yearBase100==2000){
				textLabelBottom.setText("Base 100 : Base CNR "+monthLabel+" "+ yearBase100);
			   } else textLabelBottom.setText("Base 100 : Base personnalisée  "+monthLabel+" "+ yearBase100);
			
			TextView textViewMonth = (TextView) findViewById(R.id.textViewDateMonth);
			TextView textViewYear = (TextView) findViewById(R.id.textViewDateYear);
			
			// The month field also indexes Months, so it must stay between January and December.
			textViewMonth.setText(ReferentielCNRActivity.Months.values()[month].toString());
			textViewYear.setText(String.valueOf(year));
			
		
	}
	
	/**
	 * Moves the shown month back by one and redraws. The new month is written to preferences and
	 * read back inside displayListViewIndicators.
	 */
	public void previousDate(View view){
		
		// Initialisation
		cnrdatabase = new CNRDatabase(getApplicationContext());
		SQLiteDatabase dbReadable = cnrdatabase.getReadableDatabase();
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		
		// January becomes December of the previous year. Otherwise only the month is decreased and
		// the stored year stays as it is.
		if(month==Calendar.JANUARY) {
			editor.putInt("month",Calendar.DECEMBER);
			editor.putInt("year",year-1);
		} else editor.putInt("month",month-1);
		
		// commit writes synchronously, so the read that follows in displayListViewIndicators sees
		// the new month.
		editor.commit();
		
		// Resets the whole layout so the list shell and its rows are built from scratch rather
		// than added to the old list.
		setContentView(R.layout.activity_allindicators);
		int family_id = getIntent().getIntExtra("family_id", 0);
		
		displayListViewIndicators(dbReadable, family_id); 
        dbReadable.close();
	}

	/**
	 * Mirror of previousDate that moves the shown month forward by one.
	 */
	public void nextDate(View view){
		
		// Initialisation
		cnrdatabase = new CNRDatabase(getApplicationContext());
		SQLiteDatabase dbReadable = cnrdatabase.getReadableDatabase();
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
        
		// December becomes January of the next year. Any other month is increased by one.
		if(month==Calendar.DECEMBER){
			editor.putInt("month",Calendar.JANUARY);
			editor.putInt("year",year+1);
		} else editor.putInt("month", month+1);
		
		editor.commit();
		
		setContentView(R.layout.activity_allindicators);
		int family_id = getIntent().getIntExtra("family_id", 0);
		
		displayListViewIndicators(dbReadable, family_id); 
        dbReadable.close();
	}
}
