/*
 * Shows one news item. A background task looks for the title from the intent, whose spaces are
 * already underscores, in the entries returned by ContainerData.getFeeds. onPostExecute, on the
 * main thread, then fills the title, the date and the HTML-rendered description.
 */
package com.melnenix.android.cnr.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.melnenix.android.cnr.R;
import com.melnenix.android.cnr.rss.ContainerData;
import com.melnenix.android.cnr.rss.Entry;

import java.util.List;

/**
 * One news item of the RSS feed, found again in the feed by its title.
 */
public class InfosDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infos_details);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The title is the task's only parameter and arrives as newsTitle[0].
		new EntryLoader().execute(getIntent().getStringExtra("newsTitle"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Lecture du flux hors du thread principal
	 */
	private class EntryLoader extends AsyncTask<String, Void, Entry> {

		@Override
		protected Entry doInBackground(String... newsTitle) {
			List<Entry> entries = ContainerData.getFeeds();
			if (entries != null) {
				// The first entry whose title matches wins; a title "A B" is compared as "A_B".
				for (Entry entry : entries) {
					// Espaces remplacés comme dans InfosActivity pour la comparaison
					if (entry.getTitle().replace(" ", "_").equals(newsTitle[0])) {
						return entry;
					}
				}
			}
			// Returns null when the feed is null or no title matches; the views then keep the
			// content the layout gives them.
			return null;
		}

		@Override
		protected void onPostExecute(Entry entry) {
			if (entry != null) {
				((TextView) findViewById(R.id.textViewDetailsTitle)).setText(entry.getTitle());
				((TextView) findViewById(R.id.textViewDetailsDate)).setText(entry.getPubDate());
				((TextView) findViewById(R.id.textViewDetailsDescription)).setText(Html.fromHtml(entry.getDescription()));
			}
		}
	}
}
