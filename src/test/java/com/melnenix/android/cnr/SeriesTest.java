/*
 * Checks the series screen opened from a row of the list or of a family screen. Its title is the
 * indicator's full name, and its list holds one map per month, newest first, with the month, the
 * value and the change. Before each test a local server starts on a copy of the data and the app's
 * start runs, so the series is already stored.
 */
package com.melnenix.android.cnr;

import static com.melnenix.android.cnr.TestSupport.nextStarted;
import static com.melnenix.android.cnr.TestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melnenix.android.cnr.ui.AllIndicatorsActivity;
import com.melnenix.android.cnr.ui.FamilyActivity;
import com.melnenix.android.cnr.ui.IndicatorVariationActivity;
import com.sun.net.httpserver.HttpServer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeriesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;
	private Intent listIntent;

	@Before
	public void startApp() throws Exception {
		server = TestSupport.startServer(folder.getRoot());
		listIntent = TestSupport.startApp();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Clicks a row of the first family shown and opens the series it starts. */
	private static IndicatorVariationActivity openSeries(Activity screen, int row) {
		((ViewGroup) ((ViewGroup) screen.findViewById(R.id.linearLayoutAllIndicators)).getChildAt(0)
				.findViewById(R.id.container)).getChildAt(row).performClick();
		// The click only records the intent, so the series screen is opened here from that intent.
		return open(IndicatorVariationActivity.class, nextStarted());
	}

	private static String row(ListAdapter adapter, int position) {
		// Each item is a map keyed month, value and change. Values appear with a dot, and changes
		// appear as the formatted text shown on screen.
		Map<?, ?> row = (Map<?, ?>) adapter.getItem(position);
		return row.get("month") + " " + row.get("value") + " " + row.get("change");
	}

	@Test
	public void seriesShowsEveryMonthNewestFirstWithItsChange() {
		// Row 2 of the list, after a separator: Frais déplacement, with no value for June 2014.
		IndicatorVariationActivity series = openSeries(open(AllIndicatorsActivity.class, listIntent), 2);
		assertEquals("Frais de déplacement des conducteurs", series.getSupportActionBar().getTitle());
		ListAdapter adapter = ((ListView) series.findViewById(R.id.listViewVariation)).getAdapter();
		// Thirty-three months: September 2015 back to January 2013 is 33 months, less June 2014,
		// which has no value, plus December 2000.
		assertEquals(33, adapter.getCount());
		assertEquals("Septembre 2015 82,0 -0,30 %", row(adapter, 0));
		assertEquals("Août 2015 82,25 -0,30 %", row(adapter, 1));
		// July 2014 shows "---" as its change because June 2014 is missing. May 2014 has a
		// previous month and gets a figure.
		assertEquals("Juillet 2014 85,5 ---", row(adapter, 14));
		assertEquals("Mai 2014 86,0 -0,29 %", row(adapter, 15));
		// January 2013 and December 2000 have no adjacent earlier month in the series, so their
		// change is dashes.
		assertEquals("Janvier 2013 90,0 ---", row(adapter, 31));
		assertEquals("Décembre 2000 40,0 ---", row(adapter, 32));

		shadowOf(series).clickMenuItem(android.R.id.home);
		// Home finishes the series screen rather than starting another activity.
		assertTrue(series.isFinishing());

		Intent family = new Intent(RuntimeEnvironment.getApplication(), FamilyActivity.class)
				.putExtra("family_id", 8672).putExtra("family_name", "Gazole");
		// Row 0 of the Gazole family opens a series with no gap, 34 months, one more than before
		// because June 2014 is present.
		series = openSeries(open(FamilyActivity.class, family), 0);
		adapter = ((ListView) series.findViewById(R.id.listViewVariation)).getAdapter();
		assertEquals(34, adapter.getCount());
		assertEquals("Septembre 2015 132,0 + 0,76 %", row(adapter, 0));
	}
}
