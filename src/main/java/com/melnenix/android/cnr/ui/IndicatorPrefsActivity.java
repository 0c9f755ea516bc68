/*
 * Shows and saves the indicator display settings in the "PréférencesLesIndicateurs" preferences: a
 * display mode from 1 to 3 chosen by radio button, and a base 100 month and year. onCreate loads
 * the saved values with their defaults. validate parses the year, writes all three keys, then
 * reopens the calling screen.
 */
package com.melnenix.android.cnr.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.melnenix.android.cnr.R;

import java.util.Calendar;

/**
 * Display preferences of the indicator screens: the display mode and the base 100 month.
 */
public class IndicatorPrefsActivity extends BaseActivity {

	public static final String PREFS_NAME = "PréférencesLesIndicateurs";

	/** Radio buttons of display modes 1, 2 and 3 */
	private static final int[] DISPLAY_MODE_IDS = { R.id.radioDisplayMode1, R.id.radioDisplayMode2,
			R.id.radioDisplayMode3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indicator_prefs);

		// Les valeurs par défaut sont celles des écrans d'indicateurs
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		((RadioGroup) findViewById(R.id.radioGroupDisplayMode))
				.check(DISPLAY_MODE_IDS[settings.getInt("displayMode", 1) - 1]);
		Spinner spinnerMonth = (Spinner) findViewById(R.id.spinnerMonth100);
		spinnerMonth.setAdapter(new ArrayAdapter<ReferentielCNRActivity.Months>(this,
				android.R.layout.simple_spinner_dropdown_item, ReferentielCNRActivity.Months.values()));
		// The spinner position is the Calendar month number, as in IndexationActivity; the default
		// is December 2000.
		spinnerMonth.setSelection(settings.getInt("month100", Calendar.DECEMBER));
		((EditText) findViewById(R.id.editTextYear100)).setText(String.valueOf(settings.getInt("year100", 2000)));
	}

	public void validate(View view) {
		int year100;
		try {
			// A non-numeric year shows a message and saves nothing, so the screen stays open.
			year100 = Integer.parseInt(((EditText) findViewById(R.id.editTextYear100)).getText().toString().trim());
		} catch (NumberFormatException e) {
			Toast.makeText(this, R.string.invalid_year, Toast.LENGTH_LONG).show();
			return;
		}
		int checkedId = ((RadioGroup) findViewById(R.id.radioGroupDisplayMode)).getCheckedRadioButtonId();
		// The mode falls back to 1 when the checked id matches none of the three buttons, for
		// example -1 when nothing is checked; otherwise the index i of the matching button gives
		// mode i + 1.
		int displayMode = 1;
		for (int i = 0; i < DISPLAY_MODE_IDS.length; i++) {
			if (DISPLAY_MODE_IDS[i] == checkedId) {
				displayMode = i + 1;
			}
		}
		getSharedPreferences(PREFS_NAME, 0).edit().putInt("displayMode", displayMode)
				.putInt("month100", ((Spinner) findViewById(R.id.spinnerMonth100)).getSelectedItemPosition())
				.putInt("year100", year100).commit();

		// Retour vers l'écran appelant, qui se reconstruit avec les nouvelles préférences
		Intent caller = getIntent();
		Intent intent;
		// A caller that passed family_id gets FamilyActivity back with the same id and name; any
		// other caller gets AllIndicatorsActivity.
		if (caller.hasExtra("family_id")) {
			intent = new Intent(this, FamilyActivity.class);
			intent.putExtra("family_id", caller.getIntExtra("family_id", 0));
			intent.putExtra("family_name", caller.getStringExtra("family_name"));
		} else {
			intent = new Intent(this, AllIndicatorsActivity.class);
		}
		// With FLAG_ACTIVITY_CLEAR_TOP, an instance already in the task has the screens above it
		// cleared and, in the standard launch mode, is itself recreated, so it reads the new
		// preferences.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
