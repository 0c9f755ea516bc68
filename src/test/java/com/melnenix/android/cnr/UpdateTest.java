/*
 * Runs the app's startup database update under Robolectric against a local HTTP server that serves
 * files from a temporary folder, then checks the resulting SQLite contents. A server is started
 * before each test and stopped after it, so every test gets its own folder. TestSupport.startApp
 * launches the app and returns an Intent that assertListStarted expects to target
 * AllIndicatorsActivity, and query reads one string from the database. The tests cover a first
 * full load, a later start that applies a dated delta file, and starts with no network or no
 * delta.
 */
package com.melnenix.android.cnr;

import static com.melnenix.android.cnr.TestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melnenix.android.cnr.ui.AllIndicatorsActivity;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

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
public class UpdateTest {

	private static final String DONE = "La mise à jour de la base est terminée";
	/**
	 * Joins the row counts of nine tables with spaces, in the order FAMILY, INDICATOR,
	 * INDICATOR_FAMILY, INDICATORVALUE, REFERENTIAL, LINK, REFERENTIALVALUE, SCALE, MESSAGE, so a
	 * single assertion checks every table.
	 */
	private static final String TABLES = "SELECT (SELECT COUNT(*) FROM FAMILY)||' '||(SELECT COUNT(*) FROM INDICATOR)||' '"
			+ "||(SELECT COUNT(*) FROM INDICATOR_FAMILY)||' '||(SELECT COUNT(*) FROM INDICATORVALUE)||' '"
			+ "||(SELECT COUNT(*) FROM REFERENTIAL)||' '||(SELECT COUNT(*) FROM LINK)||' '"
			+ "||(SELECT COUNT(*) FROM REFERENTIALVALUE)||' '||(SELECT COUNT(*) FROM SCALE)||' '||(SELECT COUNT(*) FROM MESSAGE)";

	/**
	 * Each test gets a fresh folder for the server's files, so a file that one test writes or
	 * deletes cannot reach another test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = TestSupport.startServer(folder.getRoot());
	}

	@After
	public void stopServer() {
		// A delay of 0 closes the server without waiting for open exchanges.
		server.stop(0);
	}

	private static void assertListStarted(Intent intent) {
		assertEquals(AllIndicatorsActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void firstStartFillsEveryTableAndOpensTheList() {
		assertListStarted(TestSupport.startApp());

		assertEquals("3 7 7 237 2 6 12 2 1", query(TABLES));
		// Calendar months count from zero, so 8 is September, and dates are compared as epoch
		// milliseconds of the month's first day.
		long september2015 = new GregorianCalendar(2015, 8, 1).getTimeInMillis();
		assertEquals("132", query("SELECT VALUE FROM INDICATORVALUE WHERE INDID = 900 AND DATE = ?",
				String.valueOf(september2015)));
		assertEquals("Longue distance 40T 27.0", query("SELECT NAME||' '||VAL FROM LINK JOIN REFERENTIALVALUE ON LINKID = LINK._ID"
				+ " JOIN REFERENTIAL ON LINK.REFERENTIAL = REFERENTIAL._ID WHERE TYPE = 'part' AND DATE = ?",
				String.valueOf(new GregorianCalendar(2014, 11, 1).getTimeInMillis())));
		// Locale.US keeps the digits ASCII, so this string can equal the stored last-update date
		// exactly.
		String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
		assertEquals(today, RuntimeEnvironment.getApplication().getSharedPreferences("UPDATE_PREFERENCE", Context.MODE_PRIVATE)
				.getString("LAST_UPDATE_DATE_STR", null));
		assertTrue(ShadowToast.showedToast(DONE));
	}

	@Test
	public void laterStartAppliesTheDeltaOfItsDate() throws Exception {
		TestSupport.startApp();
		String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
		// Names the delta file after today's date in dd-MM-yyyy, so the second start finds a delta
		// under DataIphone/data/delta.
		Path delta = folder.getRoot().toPath().resolve("DataIphone/data/delta/" + today);
		Files.write(delta, ("{\"data\":{\"deleted\":{\"families\":{\"fs\":[{\"-id\":8674}]},\"indicators\":{\"is\":[{\"-id\":912}]}},"
				+ "\"family\":[{\"-id\":8672,\"-name\":\"Gazole\",\"-displayed\":1,\"-priority\":2,\"indicator\":[{\"-id\":900,"
				+ "\"-indexationgazole\":1,\"-priority\":1,\"-selected\":1,\"-name\":\"Gazole professionnel\",\"-shortdesc\":\"Gazole pro\","
				+ "\"-unit\":\"\",\"value\":[{\"-date\":\"01-09-2015\",\"-value\":140},{\"-date\":\"01-10-2015\",\"-value\":141}],"
				+ "\"referential\":[{\"-type\":\"part\",\"-comment\":\"Nouveau\",\"link\":[{\"-name\":\"Régional 19T\","
				+ "\"value\":[{\"-date\":\"01-12-2014\",\"-val\":19.5}]}]}],\"scale\":[]}]}]}}").getBytes(StandardCharsets.UTF_8));

		assertListStarted(TestSupport.startApp());

		// Family 8674 and indicator 912 are gone with their family links; their values stay.
		assertEquals("2 6 5 238 2 7 13 2 1", query(TABLES));
		// Compared with the first load, families go from 3 to 2, indicators from 7 to 6, family
		// links from 7 to 5, values from 237 to 238 for the new October month, links from 6 to 7
		// and link values from 12 to 13.
		assertEquals("0", query("SELECT COUNT(*) FROM INDICATOR_FAMILY WHERE FAMILYID = 8674 OR INDID = 912"));
		assertEquals("34", query("SELECT COUNT(*) FROM INDICATORVALUE WHERE INDID = 912"));
		// The value of an existing month is updated, a new month is inserted.
		assertEquals("140", query("SELECT VALUE FROM INDICATORVALUE WHERE INDID = 900 AND DATE = ?",
				String.valueOf(new GregorianCalendar(2015, 8, 1).getTimeInMillis())));
		// Updating September adds no row, so only the October row raises this count.
		assertEquals("35", query("SELECT COUNT(*) FROM INDICATORVALUE WHERE INDID = 900"));
		// The new link belongs to the referential it was sent under.
		assertEquals("part Nouveau", query("SELECT TYPE||' '||COMMENT FROM REFERENTIAL JOIN LINK ON LINK.REFERENTIAL = REFERENTIAL._ID"
				+ " WHERE LINK.NAME = 'Régional 19T'"));
	}

	@Test
	public void withoutConnectionOrDeltaTheDatabaseStaysAndTheListOpens() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saves the current network so the connection can be restored for the second start.
		NetworkInfo connected = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertListStarted(TestSupport.startApp());
		// With no active network, nothing is loaded, but the list still opens.
		assertEquals("0 0 0 0 0 0 0 0 0", query(TABLES));

		shadowOf(connectivity).setActiveNetworkInfo(connected);
		// The server has no delta for 16-10-2015 any more.
		Files.delete(folder.getRoot().toPath().resolve("DataIphone/data/delta/16-10-2015"));
		assertListStarted(TestSupport.startApp());
		assertEquals("0 0 0 0 0 0 0 0 0", query(TABLES));
		// The update-finished toast appeared in neither start.
		assertFalse(ShadowToast.showedToast(DONE));
	}
}
