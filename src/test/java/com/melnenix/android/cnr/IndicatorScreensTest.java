/*
 * Checks the indicator list and the family screen against fixed data. It covers the rows each
 * screen shows in each display mode, month stepping with Previous and Next, and the intents that
 * rows, tabs and menu items start. Before each test, a local server starts on a copy of the data
 * and the app's start runs, and the intent that the start ends on is kept. The list is reopened
 * from that intent whenever the stored display mode changes. The default time zone is moved so
 * that the local hour is 14, and it is restored after each test along with stopping the server.
 */
package com.melnenix.android.cnr;

import static com.melnenix.android.cnr.TestSupport.nextStarted;
import static com.melnenix.android.cnr.TestSupport.open;
import static com.melnenix.android.cnr.TestSupport.shownRows;
import static com.melnenix.android.cnr.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.melnenix.android.cnr.ui.AllIndicatorsActivity;
import com.melnenix.android.cnr.ui.FamilyActivity;
import com.melnenix.android.cnr.ui.IndexationActivity;
import com.melnenix.android.cnr.ui.IndicatorPrefsActivity;
import com.melnenix.android.cnr.ui.IndicatorVariationActivity;
import com.melnenix.android.cnr.ui.InfosActivity;
import com.sun.net.httpserver.HttpServer;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The indicators list and the family screen, run in a time zone where it is the afternoon. */
@RunWith(RobolectricTestRunner.class)
public class IndicatorScreensTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;
	/**
	 * The default time zone from before the test; restore() puts it back because
	 * TimeZone.setDefault changes it for the whole JVM.
	 */
	private TimeZone timeZone;
	/**
	 * The intent the app's start ends on, reused to open the list in each test.
	 */
	private Intent listIntent;

	@Before
	public void startAppInTheAfternoon() throws Exception {
		timeZone = TimeZone.getDefault();
		// Hours to add to UTC so that the local clock reads 14: at 09:00 UTC the offset is 5, and
		// at 20:00 UTC it is floorMod(-6, 24) = 18.
		int offset = Math.floorMod(14 - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
		// Offsets above 12 become negative, so 18 turns into -6. This keeps every offset in
		// -11..12, and minutes are not adjusted.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 12 ? offset - 24 : offset)));
		server = TestSupport.startServer(folder.getRoot());
		listIntent = TestSupport.startApp();
	}

	@After
	public void restore() {
		server.stop(0);
		TimeZone.setDefault(timeZone);
	}

	/**
	 * Writes the display mode into the same preferences file that the preference screen stores it
	 * in. commit() writes synchronously, so the next screen opened reads the new mode.
	 */
	private static void setDisplayMode(int displayMode) {
		RuntimeEnvironment.getApplication().getSharedPreferences("PréférencesLesIndicateurs", 0).edit()
				.putInt("displayMode", displayMode).commit();
	}

	/**
	 * The month label as "Month Year", for example "Septembre 2015".
	 */
	private static String month(Activity activity) {
		return text(activity.getWindow().getDecorView(), R.id.textViewDateMonth) + " "
				+ text(activity.getWindow().getDecorView(), R.id.textViewDateYear);
	}

	private static void click(Activity activity, int id, int times) {
		for (int i = 0; i < times; i++) {
			activity.findViewById(id).performClick();
		}
	}

	@Test
	public void listShowsDisplayedFamiliesInPriorityOrderInEachDisplayMode() {
		AllIndicatorsActivity list = open(AllIndicatorsActivity.class, listIntent);
		// In the default mode each family shows two indicators with values, then a "Tous..." row
		// whose value view is hidden, so it gets no "=". The month shown is September 2015.
		assertEquals("Coûts de personnel: Salaire conducteur=152,00 Frais déplacement=205,00 Tous...\n"
				+ "Gazole: Gazole pro=165,00 Gazole pompe=1,57 €/l Tous...\n", shownRows(list));
		assertEquals("Valeur de l'indicateur", text(list.getWindow().getDecorView(), R.id.textViewlabelTop));
		assertEquals("Base 100 : Base CNR Décembre 2000", text(list.getWindow().getDecorView(), R.id.textViewlabelBottom));
		assertEquals("Septembre 2015", month(list));

		setDisplayMode(2);
		list = open(AllIndicatorsActivity.class, listIntent);
		assertEquals("Coûts de personnel: Salaire conducteur=+ 0,66 % Frais déplacement=-0,30 % Tous...\n"
				+ "Gazole: Gazole pro=+ 0,76 % Gazole pompe=+ 0,64 % Tous...\n", shownRows(list));
		assertEquals("Variation sur un mois", text(list.getWindow().getDecorView(), R.id.textViewlabelTop));

		setDisplayMode(3);
		list = open(AllIndicatorsActivity.class, listIntent);
		assertEquals("Coûts de personnel: Salaire conducteur=+ 8,57 % Frais déplacement=-3,53 % Tous...\n"
				+ "Gazole: Gazole pro=+ 10,00 % Gazole pompe=+ 8,28 % Tous...\n", shownRows(list));
		assertEquals("Variation sur un an", text(list.getWindow().getDecorView(), R.id.textViewlabelTop));
	}

	@Test
	public void listMovesAcrossYearsAndHidesNextAtTheLatestMonth() {
		AllIndicatorsActivity list = open(AllIndicatorsActivity.class, listIntent);
		// At the latest month Next is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, list.findViewById(R.id.imageButtonNext).getVisibility());

		// Fifteen steps back from September 2015 cross the year boundary to June 2014, and fifteen
		// steps forward return to the latest month and hide Next again.
		click(list, R.id.imageButtonPrevious, 15);
		assertEquals("Juin 2014", month(list));
		assertEquals(View.VISIBLE, list.findViewById(R.id.imageButtonNext).getVisibility());
		// Frais déplacement has no value for June 2014.
		assertEquals("Coûts de personnel: Salaire conducteur=137,00 Frais déplacement=--- Tous...\n"
				+ "Gazole: Gazole pro=146,25 Gazole pompe=1,42 €/l Tous...\n", shownRows(list));

		click(list, R.id.imageButtonNext, 15);
		assertEquals("Septembre 2015", month(list));
		assertEquals(View.INVISIBLE, list.findViewById(R.id.imageButtonNext).getVisibility());
	}

	@Test
	public void listOpensTabsPreferencesSeriesAndFamily() {
		AllIndicatorsActivity list = open(AllIndicatorsActivity.class, listIntent);
		ActionBar actionBar = list.getSupportActionBar();
		actionBar.selectTab(actionBar.getTabAt(1));
		assertEquals(IndexationActivity.class.getName(), nextStarted().getComponent().getClassName());
		actionBar.selectTab(actionBar.getTabAt(2));
		assertEquals(InfosActivity.class.getName(), nextStarted().getComponent().getClassName());
		shadowOf(list).clickMenuItem(R.id.pref_ind_button);
		assertEquals(IndicatorPrefsActivity.class.getName(), nextStarted().getComponent().getClassName());

		// The rows of the first family: row 0 is its first indicator, and the last row is
		// "Tous...", which opens the whole family.
		ViewGroup rows = (ViewGroup) ((ViewGroup) list.findViewById(R.id.linearLayoutAllIndicators)).getChildAt(0)
				.findViewById(R.id.container);
		rows.getChildAt(0).performClick();
		Intent series = nextStarted();
		assertEquals(IndicatorVariationActivity.class.getName(), series.getComponent().getClassName());
		// The extras carry the indicator id and its full name, which is longer than the short
		// label shown in the row.
		assertEquals(911, series.getIntExtra("indicator_id", 0));
		assertEquals("Salaire conducteur longue distance", series.getStringExtra("indicator_name"));

		rows.getChildAt(rows.getChildCount() - 1).performClick();
		Intent family = nextStarted();
		assertEquals(FamilyActivity.class.getName(), family.getComponent().getClassName());
		assertEquals(8673, family.getIntExtra("family_id", 0));
		assertEquals("Coûts de personnel", family.getStringExtra("family_name"));
	}

	@Test
	public void familyShowsEveryIndicatorWithValuesAndNavigates() {
		// Opens the family directly with the extras that the list's "Tous..." row sends.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyActivity.class)
				.putExtra("family_id", 8673).putExtra("family_name", "Coûts de personnel");
		FamilyActivity family = open(FamilyActivity.class, intent);
		assertEquals("Coûts de personnel", family.getSupportActionBar().getTitle());
		// Unlike the list, the family screen shows all three indicators with no "Tous..." row, and
		// its family label is empty, so the line starts with ":".
		assertEquals(": Salaire conducteur=152,00 Frais déplacement=205,00 Charges sociales=150,00\n", shownRows(family));

		// Nine steps back from September 2015 reach December 2014, and one step forward crosses
		// the year boundary to January 2015.
		click(family, R.id.imageButtonPrevious, 9);
		assertEquals("Décembre 2014", month(family));
		assertEquals(": Salaire conducteur=143,00 Frais déplacement=210,63 Charges sociales=150,00\n", shownRows(family));
		click(family, R.id.imageButtonNext, 1);
		assertEquals("Janvier 2015", month(family));

		shadowOf(family).clickMenuItem(R.id.pref_ind_button);
		Intent prefs = nextStarted();
		assertEquals(IndicatorPrefsActivity.class.getName(), prefs.getComponent().getClassName());
		// The preferences intent keeps the family extras, so that validating can return to this
		// same family.
		assertEquals(8673, prefs.getIntExtra("family_id", 0));
		assertEquals("Coûts de personnel", prefs.getStringExtra("family_name"));

		shadowOf(family).clickMenuItem(android.R.id.home);
		Intent home = nextStarted();
		assertEquals(AllIndicatorsActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}
