/*
 * Lists an indicator's monthly values, newest first, from the TreeMap passed in the intent. Each
 * row also shows the percentage change against the month before. The rows are built as string maps
 * and bound by SimpleAdapter to variation_item; formatChange also serves IndexationActivity.
 */
package com.melnenix.android.cnr.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.view.MenuItem;
import com.melnenix.android.cnr.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The whole series of one indicator, newest month first, with the change from the month before.
 */
public class IndicatorVariationActivity extends BaseActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indicator_variation);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getIntent().getStringExtra("indicator_name"));

		// Unchecked cast: the extra must be a TreeMap<Date, Float>, and its key order decides the
		// order of the rows.
		TreeMap<Date, Float> mapIndicatorValues = (TreeMap<Date, Float>) getIntent()
				.getSerializableExtra("mapIndicatorValues");
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		Calendar calendar = Calendar.getInstance();
		for (Map.Entry<Date, Float> entry : mapIndicatorValues.descendingMap().entrySet()) {
			calendar.setTime(entry.getKey());
			HashMap<String, String> map = new HashMap<String, String>();
			// Calendar months are 0-based, so they index Months.values() directly.
			map.put("month", ReferentielCNRActivity.Months.values()[calendar.get(Calendar.MONTH)] + " "
					+ calendar.get(Calendar.YEAR));
			map.put("value", String.valueOf(entry.getValue()).replace(".", ","));
			// Les clés sont au premier du mois, comme celles du mois précédent
			calendar.add(Calendar.MONTH, -1);
			// The lookup is exact, so a missing previous month gives null and "---". For example,
			// 102 in March against 100 in February gives (102 / 100 - 1) × 100 = 2, shown as "+
			// 2,00 %".
			Float previousValue = mapIndicatorValues.get(calendar.getTime());
			map.put("change", previousValue == null ? "---" : formatChange(((entry.getValue() / previousValue) - 1) * 100));
			listItem.add(map);
		}
		((ListView) findViewById(R.id.listViewVariation)).setAdapter(new SimpleAdapter(this, listItem,
				R.layout.variation_item, new String[] { "month", "value", "change" }, new int[] {
						R.id.textViewVariationMonth, R.id.textViewVariationValue, R.id.textViewVariationChange }));
	}

	/**
	 * @return a change in percent as display mode 2 shows it, e.g. "+ 2,00 %" or "-1,50 %"
	 */
	static String formatChange(float variation) {
		String change = String.format("%.2f", variation).replace(".", ",") + " %";
		// Only positive changes get the "+ " prefix; a change of 0 shows as "0,00 %".
		return variation > 0 ? "+ " + change : change;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
