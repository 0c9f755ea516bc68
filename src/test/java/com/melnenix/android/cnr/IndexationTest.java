/*
 * Drives the indexation screen and the referential screen under Robolectric. The app's start runs
 * against a local HTTP server serving a temporary copy of the data, and the server is stopped once
 * the start is done, so every later step works from what was stored in the database. Results are
 * read back as view text. Navigation is followed by taking each started intent from nextStarted
 * and opening it by hand, because Robolectric records started activities without launching them.
 */
package com.melnenix.android.cnr;

import static com.melnenix.android.cnr.TestSupport.nextStarted;
import static com.melnenix.android.cnr.TestSupport.open;
import static com.melnenix.android.cnr.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.melnenix.android.cnr.database.CNRDatabase;
import com.melnenix.android.cnr.ui.AllIndicatorsActivity;
import com.melnenix.android.cnr.ui.IndexationActivity;
import com.melnenix.android.cnr.ui.InfosActivity;
import com.melnenix.android.cnr.ui.ReferentielCNRActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IndexationTest {

	/**
	 * Gives each test a fresh folder for the data copy, so every run starts from identical files,
	 * which are deleted afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Fills the form. Months are spinner positions: position 8 shows as September and 11 as
	 * December in the asserted texts. Years and amounts are typed as text, and an empty string
	 * leaves a field empty.
	 */
	private static void choose(IndexationActivity screen, int monthStart, String yearStart, int monthEnd, String yearEnd,
			String price, String weighting) {
		((Spinner) screen.findViewById(R.id.spinnerMonthStart)).setSelection(monthStart);
		((EditText) screen.findViewById(R.id.editTextYearStart)).setText(yearStart);
		((Spinner) screen.findViewById(R.id.spinnerMonthEnd)).setSelection(monthEnd);
		((EditText) screen.findViewById(R.id.editTextYearEnd)).setText(yearEnd);
		((EditText) screen.findViewById(R.id.editTextStartPrice)).setText(price);
		((EditText) screen.findViewById(R.id.editTextPonderation)).setText(weighting);
	}

	/**
	 * Joins the variation and the indexed price as "variation / price" so that one assert checks
	 * both; "--- / ---" is what shows when no result is computed.
	 */
	private static String result(IndexationActivity screen) {
		View root = screen.getWindow().getDecorView();
		return text(root, R.id.textViewIndexVariation) + " / " + text(root, R.id.textViewIndexedPrice);
	}

	/** The rows of a referential list, "name value" each. */
	private static String rows(ReferentielCNRActivity screen, int listId) {
		ListView list = (ListView) screen.findViewById(listId);
		StringBuilder rows = new StringBuilder();
		// Asks the adapter to build each row with no recycled view, so rows that are off screen
		// are read as well.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.append(text(row, R.id.LinkName)).append(' ').append(text(row, R.id.Value)).append(';');
		}
		return rows.toString();
	}

	@Test
	public void tabComputesTheIndexedPriceOfTheChosenFuelIndicator() throws Exception {
		// The server is needed only while the app starts; stopping it right after means the rest
		// of the test cannot reach it.
		HttpServer server = TestSupport.startServer(folder.getRoot());
		AllIndicatorsActivity list = open(AllIndicatorsActivity.class, TestSupport.startApp());
		server.stop(0);
		// Tab 1 of the list's action bar starts the indexation screen; its intent is taken and
		// opened here.
		list.getSupportActionBar().selectTab(list.getSupportActionBar().getTabAt(1));
		IndexationActivity screen = open(IndexationActivity.class, nextStarted());

		Spinner indicators = (Spinner) screen.findViewById(R.id.spinnerIndicatorGazole);
		// The fuel indicator spinner holds exactly two entries, in this order.
		assertEquals(2, indicators.getAdapter().getCount());
		assertEquals("Gazole professionnel", indicators.getAdapter().getItem(0));
		assertEquals("Prix du gazole à la pompe", indicators.getAdapter().getItem(1));

		// September 2014 to September 2015, with price 100 and weighting 25, gives +10,00 % and
		// 102,50, consistent with 100 × (1 + 0.25 × 0.10).
		choose(screen, 8, "2014", 8, "2015", "100", "25");
		screen.compute(null);
		assertEquals("+ 10,00 % / 102,50", result(screen));
		// January 2013 to September 2015 at weighting 50 gives +32,00 % and 100 × (1 + 0.50 ×
		// 0.32) = 116,00.
		choose(screen, 0, "2013", 8, "2015", "100", "50");
		screen.compute(null);
		assertEquals("+ 32,00 % / 116,00", result(screen));
		// A start in January 2010 yields dashes for both results.
		choose(screen, 0, "2010", 8, "2015", "100", "50");
		screen.compute(null);
		assertEquals("--- / ---", result(screen));
		// An empty start price brings the validation toast, and both results stay as dashes.
		choose(screen, 0, "2013", 8, "2015", "", "50");
		screen.compute(null);
		assertEquals("Veuillez saisir des nombres valides", ShadowToast.getTextOfLatestToast());
		assertEquals("--- / ---", result(screen));

		ActionBar actionBar = screen.getSupportActionBar();
		// Tabs 0 and 2 of the same bar start the list screen and the information screen.
		actionBar.selectTab(actionBar.getTabAt(0));
		assertEquals(AllIndicatorsActivity.class.getName(), nextStarted().getComponent().getClassName());
		actionBar.selectTab(actionBar.getTabAt(2));
		assertEquals(InfosActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void referentialGivesItsWeightingBackToTheIndexation() throws Exception {
		HttpServer server = TestSupport.startServer(folder.getRoot());
		TestSupport.startApp();
		server.stop(0);
		// Opened with an empty intent, so the screen starts from its own defaults rather than from
		// the list tab.
		IndexationActivity screen = open(IndexationActivity.class, new Intent());
		// The weighting is left empty because it is expected to come back from the referential
		// screen.
		choose(screen, 11, "2014", 8, "2015", "100", "");
		screen.openReferentiel(null);
		Intent intent = nextStarted();
		// The typed start price travels to the referential as a float extra named startPrice.
		assertEquals(100f, intent.getFloatExtra("startPrice", 0), 0);

		ReferentielCNRActivity referential = open(ReferentielCNRActivity.class, intent);
		// Start month position 11 with year 2014 shows as the referential's date, December 2014.
		assertEquals("Etablies en Décembre 2014", text(referential.getWindow().getDecorView(), R.id.textViewSubTitleTwo));
		// Each row reads "name value;" as built by rows(). The part list and the referential list
		// carry different figures for the same three rows.
		assertEquals("Longue distance 40T 27;Régional 40T 21,5;Régional porteurs 17,5;", rows(referential, R.id.listViewPart));
		assertEquals("Longue distance 40T 25,5;Régional 40T 20,5;Régional porteurs 16,5;",
				rows(referential, R.id.listViewReferentiel));
		referential.openPartComment(null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Part du gazole\n"));
		referential.openRefComment(null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Référentiel CNR\n"));
		// Comments that are only their title.
		SQLiteDatabase db = new CNRDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Rewrites every comment to just its TYPE wrapped in strong tags, through a second
		// database handle, while the referential screen stays open.
		db.execSQL("UPDATE REFERENTIAL SET COMMENT = '<strong>' || TYPE || '</strong>'");
		db.close();
		// The new text shows without reopening the screen, and the dialog message, trimmed, is the
		// bare type with the markup gone.
		referential.openPartComment(null);
		assertEquals("part", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim());
		referential.openRefComment(null);
		assertEquals("referentiel", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim());

		ListView list = (ListView) referential.findViewById(R.id.listViewReferentiel);
		// Position 1 of the referential list is "Régional 40T" at 20,5, the value that the
		// validate item sends back.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		shadowOf(referential).clickMenuItem(R.id.button_pref_ind_valid_ref_cnr);
		Intent back = nextStarted();
		// CLEAR_TOP makes the system return to the existing indexation screen rather than stack a
		// new one.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		screen = open(IndexationActivity.class, back);
		// The weighting comes back as 20.5 and the price as 100.0, both written as floats with a
		// dot.
		assertEquals("20.5", ((EditText) screen.findViewById(R.id.editTextPonderation)).getText().toString());
		assertEquals("100.0", ((EditText) screen.findViewById(R.id.editTextStartPrice)).getText().toString());
		// The indicator and dates were kept for this screen too.
		assertEquals(11, ((Spinner) screen.findViewById(R.id.spinnerMonthStart)).getSelectedItemPosition());

		// Home on the referential goes back to the indexation screen without a weighting extra, so
		// no choice is returned.
		shadowOf(referential).clickMenuItem(android.R.id.home);
		back = nextStarted();
		assertEquals(IndexationActivity.class.getName(), back.getComponent().getClassName());
		assertFalse(back.hasExtra("ponderation"));
	}

	@Test
	public void referentialWithoutDataShowsItsFixedRows() {
		// Opened without the app's start, so no figures are stored. The date reads December 2005
		// and every value shows dashes.
		ReferentielCNRActivity referential = open(ReferentielCNRActivity.class, new Intent());
		assertEquals("Etablies en Décembre 2005", text(referential.getWindow().getDecorView(), R.id.textViewSubTitleTwo));
		assertEquals("Longue distance 40T ---;Régional 40T ---;Régional porteurs ---;", rows(referential, R.id.listViewPart));
	}
}
