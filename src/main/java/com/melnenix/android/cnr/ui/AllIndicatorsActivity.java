/*
 * Shows, for one browsed month, the selected indicators of each displayed family, each with a
 * value or variation string built from its stored monthly series. displayListViewIndicators reads
 * the display mode, the base-100 month and year and the browsed month and year from the PREFS_NAME
 * preferences. It groups indicator ids by family from a cursor, sorts families and indicators with
 * comparators and inflates one row per indicator, text from getVariationOrValue. previousDate and
 * nextDate write a new month to the preferences, replace the content view and rebuild everything;
 * tabs 1 and 2 start other activities.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.melnenix.android.cnr.R;
import com.melnenix.android.cnr.database.CNRDatabase;
import com.melnenix.android.cnr.json.model.Family;
import com.melnenix.android.cnr.json.model.Indicator;
import com.melnenix.android.cnr.util.FamilyComparator;
import com.melnenix.android.cnr.util.IndicatorComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AllIndicatorsActivity extends BaseActivity {

	/**
	 * Preference file that displayListViewIndicators and initLabels read and that previousDate and
	 * nextDate write, so the browsed month survives a rebuild of the screen.
	 */
	public static final String PREFS_NAME = "PréférencesLesIndicateurs";

	/**
	 * Replaced with a new instance in onCreate, previousDate and nextDate before each rebuild of
	 * the list.
	 */
	private CNRDatabase cnrdatabase;
	private SimpleCursorAdapter adapter;

	/**
	 * Zero-based Calendar month of the browsed date, compared with Calendar.JANUARY and DECEMBER
	 * and used as an index into Months.values(); set by displayListViewIndicators before
	 * initLabels reads it.
	 */
	public int month;
	public int year;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hide Title
		getSupportActionBar().setTitle("");

		setContentView(R.layout.activity_allindicators);

		// The readable database is opened only for building the list and closed right after; the
		// click listeners use series already loaded into memory, not the database.
		cnrdatabase = new CNRDatabase(getApplicationContext());
		SQLiteDatabase db_readable = cnrdatabase.getReadableDatabase();

		displayListViewIndicators(db_readable);

		db_readable.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Tabs are added each time the menu is created; the first is added as selected, and
		// onTabSelected does nothing for position 0, so this screen stays shown.
		ActionBar actionBar = getSupportActionBar();
		actionBar.addTab(actionBar.newTab().setText("Les \nindicateurs")
				.setTabListener(this), true);
		actionBar.addTab(actionBar.newTab().setText("Indexation \ngazole")
				.setTabListener(this), false);
		actionBar.addTab(actionBar.newTab().setText("Les infos \ndu CNR")
				.setTabListener(this), false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Hide Title
		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.show();

		getSupportMenuInflater().inflate(R.menu.activity_allindicators, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/* Calls when goes back to activity */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns true only for the preferences button; any other item returns false without reaching
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean eventHandled = false;

		// Handles item selection
		switch (item.getItemId()) {
		case R.id.pref_ind_button:
			Intent intent = new Intent(this, IndicatorPrefsActivity.class);
			startActivity(intent);
			eventHandled = true;
			break;
		}
		return eventHandled;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Position 0 is this screen itself, so nothing is started.
		if (tab.getPosition() == 0) {

		} else if (tab.getPosition() == 1) {
			Intent intentIndexation = new Intent(this, IndexationActivity.class);
			startActivity(intentIndexation);
		} else if (tab.getPosition() == 2) {
			Intent intentInfos = new Intent(this, InfosActivity.class);
			startActivity(intentInfos);
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Display all indicators of the family in a list
	 * 
	 * @param db_readable
	 */
	private void displayListViewIndicators(SQLiteDatabase db_readable) {

        // We need an Inflater
        final LayoutInflater inflater = LayoutInflater.from(this);

        // Defaults when a key is absent: display mode 1, base 100 in December of 2000, and the
        // browsed month and year taken from cnrdatabase.maxDateChecked().
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		int displayMode = settings.getInt("displayMode", 1);
		int yearBase100 = settings.getInt("year100", 2000);
		int monthBase100 = settings.getInt("month100", Calendar.DECEMBER);
		year = settings.getInt("year", cnrdatabase.maxDateChecked()
				.get(Calendar.YEAR));
		month = settings.getInt("month", cnrdatabase.maxDateChecked()
				.get(Calendar.MONTH));
		// Must run after month and year are assigned above, because initLabels compares and
		// displays those fields.
		initLabels();

		// Get All families to which belong indicators
		final Cursor cursorFamilyIndicator = cnrdatabase
				.fetchFamilyIndicator(db_readable);
		// Get Family
		Map<Integer, List<Integer>> indicatorFamily = new HashMap<Integer, List<Integer>>();

		// Column 1 holds the family id and column 2 the indicator id; rows (f3,i7), (f3,i9),
		// (f5,i2) give the map {3:[7,9], 5:[2]}.
		if (cursorFamilyIndicator.moveToFirst()) {
			do {
				int familyId = cursorFamilyIndicator.getInt(1);
				int indid = cursorFamilyIndicator.getInt(2);

				/* Fill Nested List */
				List<Integer> listIndid = new ArrayList<Integer>();
				// The existing list is updated in place, so the put that follows stores the same
				// list again; a new list is only used for the first row of a family.
				if (indicatorFamily.get(familyId) != null) {
					List<Integer> listIndid1 = indicatorFamily.get(familyId);
					listIndid1.add(indid);
					indicatorFamily.put(familyId, listIndid1);
				} else {
					listIndid.add(indid);
					indicatorFamily.put(familyId, listIndid);
				}
			} while (cursorFamilyIndicator.moveToNext());
		}
		cursorFamilyIndicator.close();

		// The view that shows all data
		LinearLayout allIndicators = (LinearLayout) findViewById(R.id.linearLayoutAllIndicators);

		/*
		 * Order Families. Warning do not forget to only display
		 * selected families !!
		 */
		// Get All families by id
		Map<Integer, Family> familyList = new HashMap<Integer, Family>();

		// Loads each family once from the database so FamilyComparator can order the ids by the
		// Family objects.
		Iterator<Map.Entry<Integer, List<Integer>>> it = indicatorFamily
				.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, List<Integer>> pairs = it.next();
			Integer familyId = pairs.getKey();
			Family family = cnrdatabase.getFamilyById(familyId, db_readable);

			familyList.put(familyId, family);
		}
		List<Integer> cles = new ArrayList<Integer>(familyList.keySet());
		Collections.sort(cles, new FamilyComparator(familyList));

		/**** Main Loop ****/
		for (Integer id : cles) {
			final Family family = familyList.get(id);
			// Families whose displayed flag is not 1 are skipped entirely, including their
			// "Tous..." row.
			if (family.getDisplayed() == 1) {
				List<Integer> valeurs = indicatorFamily.get(id);

				/* Order Indicators */
				Iterator<Integer> itIndicator = valeurs.iterator();
				// Keyed by id, so an indicator id listed twice for a family ends up as a single
				// row.
				Map<Integer, Indicator> indicatorsById = new HashMap<Integer, Indicator>();
				while (itIndicator.hasNext()) {
					Integer idIndicator = itIndicator.next();
					Indicator ind = cnrdatabase.getIndicatorById(idIndicator,
							db_readable);

					indicatorsById.put(idIndicator, ind);
		
				}

				List<Integer> clesIndicator = new ArrayList<Integer>(
						indicatorsById.keySet());
				Collections.sort(clesIndicator, new IndicatorComparator(
						indicatorsById));

				//On rempli le LineaLayout qui contiendra les indicateurs et la famille 
				ViewGroup indicatorFamilyLayout = (ViewGroup) inflater.inflate(R.layout.indicator_list,
				        allIndicators, false);
				// Inflated with attachToRoot false so the parent's layout params apply, then added
				// explicitly so it is placed in family order.
				allIndicators.addView(indicatorFamilyLayout);
				
				// nom de la famille 
				TextView txtFamily =(TextView) indicatorFamilyLayout.findViewById(R.id.txtFamily);
				txtFamily.setText(family.getName());
							
				//Contient la liste des indic d'une famille 
				ViewGroup indicatorListLayout = (ViewGroup) indicatorFamilyLayout.findViewById(R.id.container);
				
				// Stays true until the first indicator row is added; it decides whether a
				// separator goes above a row and whether one goes above the "Tous..." row.
				boolean first_element=true;
				
				for (Integer idIndicator : clesIndicator) {
					// Fetched again from the database rather than from indicatorsById; only
					// indicators with selected equal to 1 get a row.
					final Indicator indicator= cnrdatabase.getIndicatorById(idIndicator, db_readable);
					if (indicator.getSelected() == 1) {
						ViewGroup indicatorLayout = (ViewGroup) inflater.inflate(R.layout.indicator_list_item,
				                indicatorListLayout, false);

					// Init date
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, month);
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);

					java.util.Date dateNavig = calendar.getTime();

					// Add indicator name to view
					TextView txtIndicatorName =(TextView) indicatorLayout.findViewById(R.id.txtIndicatorName);
					txtIndicatorName.setText(indicator.getShortdesc());
					
					
					// Add the value of today
					final TreeMap<Integer, TreeMap<Date, Float>> mapIndicatorValues = cnrdatabase
							.getIndicatorValues(db_readable,
									 indicator.get_id());
			
					// Set Value of row
					TextView txtIndicatorValue= (TextView) indicatorLayout.findViewById(R.id.txtIndicatorValue);
					txtIndicatorValue.setText(getVariationOrValue(mapIndicatorValues.get(indicator.get_id()),
									dateNavig, displayMode, yearBase100,
									monthBase100, indicator.getUnit(),
									indicator.getDecimales()));
					
					// Don't add a separator on top on first row
					if (!first_element) {
						View separator = new View(this);
						separator.setBackgroundColor(getResources().getColor(R.color.separator_gray));
						separator.setLayoutParams(new RelativeLayout.LayoutParams(
							    RelativeLayout.LayoutParams.MATCH_PARENT,
							    1));
						indicatorListLayout.addView(separator);
						
					}
					
					indicatorListLayout.addView(indicatorLayout);
					// Opens IndicatorVariationActivity with the id, the name and this indicator's
					// date-to-value series, passed as a Serializable TreeMap.
					indicatorLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									AllIndicatorsActivity.this,
									IndicatorVariationActivity.class);
							intent.putExtra(
									"indicator_id",
									indicator.get_id());
							intent.putExtra(
									"indicator_name",
									indicator.getName());
							intent.putExtra(
									"mapIndicatorValues",
									(Serializable) mapIndicatorValues
											.get(indicator.get_id()));

							startActivity(intent);
						}
					});		
					
					first_element = false;
					}
				}
				
				// On rajoute le tous (séparé par un trait) 
				if (!first_element) {
					View separator = new View(this);
					separator.setBackgroundColor(getResources().getColor(R.color.separator_gray));
					separator.setLayoutParams(new RelativeLayout.LayoutParams(
						    RelativeLayout.LayoutParams.MATCH_PARENT,
						    1));
					indicatorListLayout.addView(separator);
				}
				
			
				// Reuses the indicator item layout for a "Tous..." row that opens FamilyActivity
				// for the whole family; its value view is made INVISIBLE so the row keeps the same
				// height.
				ViewGroup familyAllLayout = (ViewGroup) inflater.inflate(R.layout.indicator_list_item,
		                indicatorListLayout, false);
				indicatorListLayout.addView(familyAllLayout);
				familyAllLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								AllIndicatorsActivity.this,
								FamilyActivity.class);
						intent.putExtra("family_id",
								family.get_id());
						intent.putExtra("family_name",
								family.getName());
						startActivity(intent);

					}
				});
				TextView txtAllName =(TextView) familyAllLayout.findViewById(R.id.txtIndicatorName);
				txtAllName.setText("Tous...");
				
				familyAllLayout.findViewById(R.id.txtIndicatorValue).setVisibility(View.INVISIBLE);
				
			}
		}
	}

	/**
	 * Calculate value or variation (month versus month of year before) against
	 * selected date
	 * 
	 * @param mapDateValue
	 * @param date
	 * @param displayMode
	 * @param yearBase100
	 * @param monthBase100
	 * @param unit
	 * @return String with value and unit
	 */
	private String getVariationOrValue(
			TreeMap<Date, Float> mapDateValue,
			Date date, int displayMode, int yearBase100, int monthBase100,
			String unit, int decimales) {
		// Returns "---" whenever a needed value is missing from the series or the display mode is
		// not 1, 2 or 3.
		float currentValue;
		String strResult = "---";

		switch (displayMode) {
		case 1:	//CNR value
			// Calculate CNR value and update value if it exists
			Calendar calendarBase100 = Calendar.getInstance();
			calendarBase100.setTime(date);
			calendarBase100.set(Calendar.MONTH, monthBase100);
			calendarBase100.set(Calendar.YEAR, yearBase100);
			Date base100Date = calendarBase100.getTime();
			Float base100Value = 0f;

			if (mapDateValue.get(base100Date)!=null) {
				base100Value = mapDateValue.get(base100Date);

				if (mapDateValue.get(date)!=null) {
					currentValue = mapDateValue.get(date);
					if (unit.length() > 0) {
						// When the indicator has a unit, the raw value is shown with its own decimals
						// and the base-100 value is not used. The base value must still exist for
						// any text to appear.
						strResult = String.format("%." + decimales + "f",
								currentValue);
						strResult = strResult.replace(".", ",");
						strResult += " " + unit;
					} else {
						// CNR value
						strResult = String.format("%.2f", currentValue
								/ base100Value * 100);
						strResult = strResult.replace(".", ",");
					}
				}
			}
			break;
		case 2:	//Month variation value
			// Calculate Month variation value and update value if it exists
			if (mapDateValue.get(date)!=null) {
				currentValue = mapDateValue.get(date);
				float month_variation = 0f;
				
				// Calculate month of previous date month
				Calendar previousMonthCalendar = Calendar.getInstance();
				previousMonthCalendar.setTime(date);
				
				// if date is January (0), the previous month is December of the year before
				if (previousMonthCalendar.get(Calendar.MONTH) == Calendar.JANUARY) {
					previousMonthCalendar.set(Calendar.MONTH, Calendar.DECEMBER);
					previousMonthCalendar.set(Calendar.YEAR, previousMonthCalendar.get(Calendar.YEAR)-1);
				} else {
					previousMonthCalendar.set(Calendar.MONTH, previousMonthCalendar.get(Calendar.MONTH)-1);
				}	
				Date previousMonthDate = previousMonthCalendar.getTime();
				Float previousMonthValue = 0f;
			
				if (mapDateValue.get(previousMonthDate)!=null) {
					previousMonthValue = mapDateValue.get(previousMonthDate);
					
					// Percent change from the previous month; current 102 against 100 gives 2.0,
					// shown as "+ 2,00 %", and 99 against 100 gives "-1,00 %".
					month_variation = ((currentValue / previousMonthValue) - 1) * 100;
					// Only strictly positive changes get the "+ " prefix; zero is shown as "0,00
					// %".
					if (month_variation > 0) {
						strResult = String.format("%.2f",
								month_variation);
						strResult = strResult.replace(".", ",");
						strResult = "+ " + strResult + " %";
					} else {
						strResult = String.format("%.2f",
								month_variation);
						strResult = strResult.replace(".", ",");
						strResult += " %";
					}
				}
			}
			break;
		case 3:
			// Calculate Year variation value and update value if it exists
			if (mapDateValue.get(date)!=null) {
				currentValue = mapDateValue.get(date);
				float year_variation = 0f;
				// Same month one year earlier, so the change compares like months across years.
				Calendar previousYearCalendar = Calendar.getInstance();
				previousYearCalendar.setTime(date);
				previousYearCalendar.set(Calendar.YEAR,
						previousYearCalendar.get(Calendar.YEAR)-1);
				Date previousYearDate = previousYearCalendar.getTime();
				Float previousYearValue = 0f;

				if (mapDateValue.get(previousYearDate)!=null) {
					previousYearValue = mapDateValue.get(previousYearDate);
					// Current 105 against 100 a year before gives 5.0, shown as "+ 5,00 %"; values
					// at or below zero get no plus sign.
					year_variation = ((currentValue / previousYearValue) - 1) * 100;

					if (year_variation > 0) {
						strResult = String.format("%.2f",
								year_variation).replace(".", ",");
						strResult = "+ " + strResult + " %";
					} else {
						strResult = String.format("%.2f",
								year_variation).replace(".", ",");
						strResult += " %";
					}
				}
			}
			break;
		default:
			break;
		}

		return strResult;
	}

	/**
	 * Reads the same preferences as displayListViewIndicators and depends on the month and year
	 * fields already holding the browsed date.
	 */
	public void initLabels() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		int displayMode = settings.getInt("displayMode", 1);
		int yearBase100 = settings.getInt("year100", 2000);
		int monthBase100 = settings.getInt("month100", Calendar.DECEMBER);
				
		// If CNR last date, we hide the button "next date"
		if ((year == cnrdatabase.maxDateChecked().get(Calendar.YEAR))
				&& (month == cnrdatabase.maxDateChecked().get(Calendar.MONTH))) {
			ImageView imageButtonNext = (ImageView) AllIndicatorsActivity.this
					.findViewById(R.id.imageButtonNext);
			imageButtonNext.setVisibility(View.INVISIBLE);
		}

		TextView textLabelTop = (TextView) findViewById(R.id.textViewlabelTop);
		TextView textLabelBottom = (TextView) findViewById(R.id.textViewlabelBottom);

		if (displayMode == 1) {
			textLabelTop.setText(R.string.label_indicator_value_display);
		} else if (displayMode == 2) {
			textLabelTop.setText(R.string.label_previous_month_variation_display);
		} else if (displayMode == 3) {
			textLabelTop.setText(R.string.label_previous_year_variation_display);
		}

		
		// The index is the Calendar month number, so the default Calendar.DECEMBER (11) selects
		// the twelfth constant of Months.
		ReferentielCNRActivity.Months months =  ReferentielCNRActivity.Months.values()[monthBase100];
		String monthLabel=months.toString();
		// Cas particulier de la base 100 à la base CNR
		if (monthLabel.equalsIgnoreCase("Décembre") && yearBase100==2000) {
			textLabelBottom.setText("Base 100 : " + "Base CNR" + " "
					+ monthLabel + " " + yearBase100);
		} else {
			textLabelBottom.setText("Base 100 : " + "Base personnalisée "
					+ " " + monthLabel + " " + yearBase100);
		}
		
		TextView textViewMonth = (TextView) findViewById(R.id.textViewDateMonth);
		TextView textViewYear = (TextView) findViewById(R.id.textViewDateYear);
		ReferentielCNRActivity.Months monthName =  ReferentielCNRActivity.Months.values()[month];
		textViewMonth.setText(monthName.toString());
		textViewYear.setText(String.valueOf(year));
	}

	/**
	 * Steps the browsed month back by one from the month and year fields; January of year Y
	 * becomes December of year Y-1, other months keep the year.
	 */
	public void previousDate(View view) {

		cnrdatabase = new CNRDatabase(getApplicationContext());
		SQLiteDatabase db_readable = cnrdatabase.getReadableDatabase();

		// we save data in "Preference"
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();

		// we change date of view
		if (month == Calendar.JANUARY) {
			editor.putInt("month", Calendar.DECEMBER);
			editor.putInt("year", year - 1);
		} else {
			editor.putInt("month", month - 1);
		}
		// commit writes synchronously, so displayListViewIndicators below reads the new month and
		// year back from the preferences.
		editor.commit();

		// we clear all
		setContentView(R.layout.activity_allindicators);
		displayListViewIndicators(db_readable);
		db_readable.close();
	}

	/**
	 * Steps the browsed month forward by one; December of year Y becomes January of year Y+1.
	 * Nothing in this method checks the new month against maxDateChecked.
	 */
	public void nextDate(View view) {

		cnrdatabase = new CNRDatabase(getApplicationContext());
		SQLiteDatabase db_readable = cnrdatabase.getReadableDatabase();

		// we save data in "Preference"
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();

		// we change date of view
		if (month == Calendar.DECEMBER) {
			editor.putInt("month", Calendar.JANUARY);
			editor.putInt("year", year + 1);
		} else {
			editor.putInt("month", month + 1);
		}
		editor.commit();

		// we clear all
		setContentView(R.layout.activity_allindicators);
		displayListViewIndicators(db_readable);
		db_readable.close();
	}

}
