/*
 * Screen that indexes a fuel price between two months. onCreate fills the fuel-indicator spinner
 * from the database and restores the saved indicator, months and years, plus any price or
 * weighting handed back in the intent. Both compute and openReferentiel call saveChoice before
 * anything else, so the shared preferences hold the on-screen choice before compute reads them
 * back or ReferentielCNRActivity opens. compute then looks up the indicator's values at the first
 * day of each chosen month and shows the percentage change and the weighted price.
 */
package com.melnenix.android.cnr.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.melnenix.android.cnr.R;
import com.melnenix.android.cnr.database.CNRDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * Activity for the "Indexation gazole" tab: the fuel price indexed on a fuel indicator between two
 * months, weighted by the fuel share.
 */
public class IndexationActivity extends BaseActivity {

	/**
	 * Same preferences as {@link ReferentielCNRActivity}, which reads the choice from them
	 */
	public static final String PREFS_NAME = ReferentielCNRActivity.PREFS_NAME;

	/**
	 * Opened in onCreate and reused by compute; each read takes a readable database and closes it
	 * right after.
	 */
	private CNRDatabase cnrdatabase;

	/** Ids of the fuel indicators, in the order of the spinner */
	private final List<Integer> indicatorIds = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indexation);

		cnrdatabase = new CNRDatabase(getApplicationContext());
		SQLiteDatabase db = cnrdatabase.getReadableDatabase();
		List<String> names = new ArrayList<String>();
		Cursor cursor = cnrdatabase.fetchIndicatorGazole(db);
		// Column 0 is the id and column 1 the name. They go into two parallel lists, so a spinner
		// position indexes both.
		while (cursor.moveToNext()) {
			indicatorIds.add(cursor.getInt(0));
			names.add(cursor.getString(1));
		}
		cursor.close();
		db.close();

		// Same defaults as ReferentielCNRActivity
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		Spinner spinnerIndicator = (Spinner) findViewById(R.id.spinnerIndicatorGazole);
		spinnerIndicator.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names));
		// indexOf gives -1 when the saved id is not among the fuel indicators, and the spinner
		// then keeps its first item.
		int position = indicatorIds.indexOf(settings.getInt("indicatorGazoleId", 900));
		if (position >= 0) {
			spinnerIndicator.setSelection(position);
		}
		// Months are stored as spinner positions and used by firstOfMonth as Calendar month
		// numbers, so position 11 is Calendar.DECEMBER.
		initMonth(R.id.spinnerMonthStart, settings.getInt("monthStart", Calendar.DECEMBER));
		initMonth(R.id.spinnerMonthEnd, settings.getInt("monthEnd", Calendar.DECEMBER));
		((EditText) findViewById(R.id.editTextYearStart)).setText(String.valueOf(settings.getInt("yearStart", 2005)));
		((EditText) findViewById(R.id.editTextYearEnd)).setText(String.valueOf(settings.getInt("yearEnd", 2010)));

		// Retour du référentiel CNR
		Intent intent = getIntent();
		// A start price of 0, or no extra at all, leaves the field as the layout has it. The
		// weighting, by contrast, is copied whenever its extra exists, even when it is 0.
		if (intent.getFloatExtra("startPrice", 0) != 0) {
			((EditText) findViewById(R.id.editTextStartPrice)).setText(String.valueOf(intent.getFloatExtra("startPrice", 0)));
		}
		if (intent.hasExtra("ponderation")) {
			((EditText) findViewById(R.id.editTextPonderation)).setText(String.valueOf(intent.getFloatExtra("ponderation", 0)));
		}
	}

	/**
	 * The spinner lists ReferentielCNRActivity.Months.values() in order, so the selection index is
	 * the month number itself.
	 */
	private void initMonth(int spinnerId, int month) {
		Spinner spinner = (Spinner) findViewById(spinnerId);
		spinner.setAdapter(new ArrayAdapter<ReferentielCNRActivity.Months>(this,
				android.R.layout.simple_spinner_dropdown_item, ReferentielCNRActivity.Months.values()));
		spinner.setSelection(month);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionBar = getSupportActionBar();
		// Only this activity's own tab is added as selected.
		actionBar.addTab(actionBar.newTab().setText("Les \nindicateurs").setTabListener(this), false);
		actionBar.addTab(actionBar.newTab().setText("Indexation \ngazole").setTabListener(this), true);
		actionBar.addTab(actionBar.newTab().setText("Les infos \ndu CNR").setTabListener(this), false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.show();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Position 1 is this screen and does nothing.
		if (tab.getPosition() == 0) {
			startActivity(new Intent(this, AllIndicatorsActivity.class));
		} else if (tab.getPosition() == 2) {
			startActivity(new Intent(this, InfosActivity.class));
		}
	}

	/**
	 * Saves the chosen indicator and dates for this screen and {@link ReferentielCNRActivity}.
	 * 
	 * @return false, with a message, when a year is not a number
	 */
	private boolean saveChoice() {
		// Both years are parsed before anything is written, so a bad year leaves every saved value
		// unchanged.
		int yearStart, yearEnd;
		try {
			yearStart = Integer.parseInt(((EditText) findViewById(R.id.editTextYearStart)).getText().toString().trim());
			yearEnd = Integer.parseInt(((EditText) findViewById(R.id.editTextYearEnd)).getText().toString().trim());
		} catch (NumberFormatException e) {
			Toast.makeText(this, R.string.invalid_year, Toast.LENGTH_LONG).show();
			return false;
		}
		SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, 0).edit();
		int position = ((Spinner) findViewById(R.id.spinnerIndicatorGazole)).getSelectedItemPosition();
		// getSelectedItemPosition gives -1 when the spinner is empty, for example when the
		// database has no fuel indicator; the previously saved id is then kept.
		if (position >= 0) {
			editor.putInt("indicatorGazoleId", indicatorIds.get(position));
		}
		// Days are always stored as 1, to match the first-of-month keys. commit writes
		// synchronously, so compute can read the values back right after.
		editor.putInt("yearStart", yearStart)
				.putInt("monthStart", ((Spinner) findViewById(R.id.spinnerMonthStart)).getSelectedItemPosition())
				.putInt("dayStart", 1).putInt("yearEnd", yearEnd)
				.putInt("monthEnd", ((Spinner) findViewById(R.id.spinnerMonthEnd)).getSelectedItemPosition())
				.putInt("dayEnd", 1).commit();
		return true;
	}

	/**
	 * @return the number typed in the field, a decimal comma accepted, or null
	 */
	private Float readNumber(int editTextId) {
		// Commas become dots before parsing, so "12,5" reads as 12.5; an empty or non-numeric
		// field throws, and the method returns null.
		try {
			return Float.parseFloat(((EditText) findViewById(editTextId)).getText().toString().trim().replace(",", "."));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Saves first so that ReferentielCNRActivity opens on the current indicator and dates; the
	 * start price goes along only when it parses.
	 */
	public void openReferentiel(View view) {
		if (saveChoice()) {
			Intent intent = new Intent(this, ReferentielCNRActivity.class);
			Float startPrice = readNumber(R.id.editTextStartPrice);
			if (startPrice != null) {
				intent.putExtra("startPrice", startPrice.floatValue());
			}
			startActivity(intent);
		}
	}

	public void compute(View view) {
		Float startPrice = readNumber(R.id.editTextStartPrice);
		Float ponderation = readNumber(R.id.editTextPonderation);
		// Both numbers are checked before saveChoice, so an invalid price or weighting saves
		// nothing.
		if (startPrice == null || ponderation == null) {
			Toast.makeText(this, R.string.invalid_number, Toast.LENGTH_LONG).show();
			return;
		}
		if (!saveChoice()) {
			return;
		}
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// Read back from the preferences just committed; 900 applies only when no id has ever been
		// saved.
		int indicatorId = settings.getInt("indicatorGazoleId", 900);
		SQLiteDatabase db = cnrdatabase.getReadableDatabase();
		// getIndicatorValues returns a map keyed by indicator id. get gives null when that id has
		// no entry, and both results then stay "---".
		TreeMap<Date, Float> values = cnrdatabase.getIndicatorValues(db, indicatorId).get(indicatorId);
		db.close();

		String variation = "---", indexedPrice = "---";
		if (values != null) {
			Float startValue = values.get(firstOfMonth(settings.getInt("yearStart", 2005), settings.getInt("monthStart", Calendar.DECEMBER)));
			Float endValue = values.get(firstOfMonth(settings.getInt("yearEnd", 2010), settings.getInt("monthEnd", Calendar.DECEMBER)));
			// A month missing from the series also leaves "---", because the lookup needs the
			// exact first-of-month key.
			if (startValue != null && endValue != null) {
				// For example, a start value of 100 and an end value of 110 give a change of 0.10,
				// shown as "+ 10,00 %". A price of 2.00 weighted at 25 becomes 2.00 × (1 + 0.25 ×
				// 0.10) = 2.05, shown as "2,05".
				float change = endValue / startValue - 1;
				variation = IndicatorVariationActivity.formatChange(change * 100);
				// The weighting is a percentage, so only that share of the price follows the
				// indicator.
				indexedPrice = String.format("%.2f", startPrice * (1 + ponderation / 100 * change)).replace(".", ",");
			}
		}
		((TextView) findViewById(R.id.textViewIndexVariation)).setText(variation);
		((TextView) findViewById(R.id.textViewIndexedPrice)).setText(indexedPrice);
	}

	/**
	 * @return the first day of the month at midnight, as the keys of getIndicatorValues
	 */
	private static Date firstOfMonth(int year, int month) {
		// Calendar.getInstance holds the current time down to the millisecond, and set(year,
		// month, 1, 0, 0, 0) leaves the milliseconds untouched. Clearing them makes the Date equal
		// a stored key, since the TreeMap compares exact times.
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, 1, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}
}
