/*
 * Tests the news screen and its detail screen, which load over the network. With a local server on
 * a copy of the data, the list shows the three newest titles and opens one item's details. With no
 * active network, only the alert shows and the list gets no adapter. AsyncTasks run on the calling
 * thread, and the main looper is idled after each open so that loaded results are on screen before
 * the asserts.
 */
package com.melnenix.android.cnr;

import static com.melnenix.android.cnr.TestSupport.nextStarted;
import static com.melnenix.android.cnr.TestSupport.open;
import static com.melnenix.android.cnr.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.melnenix.android.cnr.ui.AllIndicatorsActivity;
import com.melnenix.android.cnr.ui.IndexationActivity;
import com.melnenix.android.cnr.ui.InfosActivity;
import com.melnenix.android.cnr.ui.InfosDetailsActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class InfosTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void runTasksAtOnce() {
		// Runs each AsyncTask's background work inline on the calling thread, so loading finishes
		// without any worker thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void newsShowsTheThreeNewestItemsAndOpensOne() throws Exception {
		HttpServer server = TestSupport.startServer(folder.getRoot());
		try {
			InfosActivity infos = open(InfosActivity.class, new Intent());
			// Idling the main looper delivers the posted results; loading alone starts no other
			// activity.
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(nextStarted());
			ListView list = (ListView) infos.findViewById(R.id.listViewInfos);
			StringBuilder titles = new StringBuilder();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				titles.append(text(list.getAdapter().getView(i, null, list), R.id.textViewNewsTitle)).append(';');
			}
			// Only three titles are listed, newest first.
			assertEquals("Indices de septembre 2015;Prix du gazole en baisse;Enquête longue distance 2015;", titles.toString());

			list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
			Intent intent = nextStarted();
			// The detail intent carries the title with its spaces turned into underscores.
			assertEquals("Prix_du_gazole_en_baisse", intent.getStringExtra("newsTitle"));
			InfosDetailsActivity details = open(InfosDetailsActivity.class, intent);
			shadowOf(Looper.getMainLooper()).idle();
			View root = details.getWindow().getDecorView();
			assertEquals("Prix du gazole en baisse", text(root, R.id.textViewDetailsTitle));
			assertEquals("Mon, 05 Oct 2015 08:30:00 GMT", text(root, R.id.textViewDetailsDate));
			// The description is trimmed because the view's text may carry surrounding whitespace.
			assertEquals("Le gazole professionnel recule pour le troisième mois.", text(root, R.id.textViewDetailsDescription).trim());
			shadowOf(details).clickMenuItem(android.R.id.home);
			// Home finishes the detail screen instead of starting an activity.
			assertTrue(details.isFinishing());

			ActionBar actionBar = infos.getSupportActionBar();
			// The news screen's tabs 0 and 1 start the list and the indexation screens.
			actionBar.selectTab(actionBar.getTabAt(0));
			assertEquals(AllIndicatorsActivity.class.getName(), nextStarted().getComponent().getClassName());
			actionBar.selectTab(actionBar.getTabAt(1));
			assertEquals(IndexationActivity.class.getName(), nextStarted().getComponent().getClassName());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void withoutConnectionOnlyTheAlertShows() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network the shadow reports no connection; this test starts no server
		// at all.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		InfosActivity infos = open(InfosActivity.class, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, infos.findViewById(R.id.relativeLayoutNetworkAlert).getVisibility());
		// No adapter is set, not merely an empty one.
		assertNull(((ListView) infos.findViewById(R.id.listViewInfos)).getAdapter());
	}
}
