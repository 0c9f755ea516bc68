/*
 * Checks that the preference screen's display-mode and base-month choices change what the
 * indicator list and a family screen show. It also checks that validating returns to the screen
 * named by the extras the preferences were opened with, and that an empty base year is refused.
 * Before each test the app's start runs against a local server on a copy of the data, so the
 * figures are stored before any screen opens.
 */
package com.melnenix.android.cnr;

import static com.melnenix.android.cnr.TestSupport.nextStarted;
import static com.melnenix.android.cnr.TestSupport.open;
import static com.melnenix.android.cnr.TestSupport.shownRows;
import static com.melnenix.android.cnr.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.melnenix.android.cnr.ui.AllIndicatorsActivity;
import com.melnenix.android.cnr.ui.FamilyActivity;
import com.melnenix.android.cnr.ui.IndicatorPrefsActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;

	@Before
	public void startApp() throws Exception {
		server = TestSupport.startServer(folder.getRoot());
		TestSupport.startApp();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Opens the preferences from the given intent's extras, chooses, validates, and opens the screen it returns to. */
	private static <T extends Activity> T choose(Intent extras, int radioId, int month100, String year100, Class<T> returnsTo) {
		// Copies the given extras into a new intent aimed at the preference screen, so a family's
		// id and name travel along.
		IndicatorPrefsActivity prefs = open(IndicatorPrefsActivity.class,
				new Intent(extras).setClass(RuntimeEnvironment.getApplication(), IndicatorPrefsActivity.class));
		((RadioGroup) prefs.findViewById(R.id.radioGroupDisplayMode)).check(radioId);
		((Spinner) prefs.findViewById(R.id.spinnerMonth100)).setSelection(month100);
		((EditText) prefs.findViewById(R.id.editTextYear100)).setText(year100);
		// Validation starts the returning screen with CLEAR_TOP; the test checks that intent and
		// opens it itself.
		prefs.validate(null);
		Intent back = nextStarted();
		assertEquals(returnsTo.getName(), back.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return open(returnsTo, back);
	}

	@Test
	public void choicesChangeWhatTheListShows() {
		Intent none = new Intent();
		// Mode 2 with base December 2000 makes the list show monthly variations.
		AllIndicatorsActivity list = choose(none, R.id.radioDisplayMode2, 11, "2000", AllIndicatorsActivity.class);
		assertEquals("Variation sur un mois", text(list.getWindow().getDecorView(), R.id.textViewlabelTop));
		assertTrue(shownRows(list).contains("Gazole pro=+ 0,76 %"));

		// Mode 3 switches the list to yearly variations.
		list = choose(none, R.id.radioDisplayMode3, 11, "2000", AllIndicatorsActivity.class);
		assertEquals("Variation sur un an", text(list.getWindow().getDecorView(), R.id.textViewlabelTop));
		assertTrue(shownRows(list).contains("Gazole pro=+ 10,00 %"));

		// Mode 1 with base January 2013 rebases the values, so the professional fuel indicator
		// reads 132,00, matching its +32 % from January 2013 on the indexation screen.
		list = choose(none, R.id.radioDisplayMode1, 0, "2013", AllIndicatorsActivity.class);
		assertEquals("Base 100 : Base personnalisée  Janvier 2013", text(list.getWindow().getDecorView(), R.id.textViewlabelBottom));
		assertTrue(shownRows(list).contains("Gazole pro=132,00"));
	}

	@Test
	public void familyGetsItsChoiceBackAndAnEmptyYearIsRefused() {
		// The extras name the Gazole family, and the family screen it returns to must keep them in
		// its intent.
		Intent family = new Intent().putExtra("family_id", 8672).putExtra("family_name", "Gazole");
		FamilyActivity screen = choose(family, R.id.radioDisplayMode2, 11, "2000", FamilyActivity.class);
		assertEquals(8672, screen.getIntent().getIntExtra("family_id", 0));
		assertEquals("Gazole", screen.getIntent().getStringExtra("family_name"));
		// The family screen shows the three indicators of this family as monthly variations, with
		// no "Tous..." row.
		assertEquals(": Gazole pro=+ 0,76 % Gazole pompe=+ 0,64 % Gazole HT=+ 0,99 %\n", shownRows(screen));

		IndicatorPrefsActivity prefs = open(IndicatorPrefsActivity.class, new Intent(family)
				.setClass(RuntimeEnvironment.getApplication(), IndicatorPrefsActivity.class));
		// It opens on the stored choice.
		assertEquals(R.id.radioDisplayMode2, ((RadioGroup) prefs.findViewById(R.id.radioGroupDisplayMode)).getCheckedRadioButtonId());
		((RadioGroup) prefs.findViewById(R.id.radioGroupDisplayMode)).check(R.id.radioDisplayMode3);
		((EditText) prefs.findViewById(R.id.editTextYear100)).setText("");
		// An empty year starts no screen and shows a toast. The stored mode stays 2 rather than
		// the newly checked 3, so nothing is saved when validation refuses.
		prefs.validate(null);
		assertNull(nextStarted());
		assertEquals("L'année saisie n'est pas valide", ShadowToast.getTextOfLatestToast());
		assertEquals(2, prefs.getSharedPreferences("PréférencesLesIndicateurs", 0).getInt("displayMode", 0));
	}
}
