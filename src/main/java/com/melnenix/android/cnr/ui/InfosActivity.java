/*
 * Shows the three newest items of a news feed, or a no-connection alert when no network is up.
 * onCreate checks connectivity and, if connected, starts RssPlayer. RssPlayer's background step
 * parses each entry's publication date, orders the entries by it and keeps the newest three. Its
 * UI-thread step binds them to the list and opens a detail screen on tap. The action bar carries
 * three tabs, the last being this screen; choosing either of the other two starts that screen
 * without animation.
 */
package com.melnenix.android.cnr.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.melnenix.android.cnr.R;
import com.melnenix.android.cnr.rss.ContainerData;
import com.melnenix.android.cnr.rss.Entry;
import com.melnenix.android.cnr.rss.ListFeedAdapter;
import com.melnenix.android.cnr.util.TreeMapUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeMap;

@SuppressLint("NewApi")
public class InfosActivity extends BaseActivity{

	/** Système de vérification de l'état de la connexion. */
	ConnectivityManager connectivityManager;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infos);

        // Affichage des flux RSS s'il y a une connexion
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so the null check must come
		// before isConnected; only a connected state starts the feed task.
		if (networkInfo != null && networkInfo.isConnected()) {
			new RssPlayer().execute();
		} else {
			// Pas de connexion
			RelativeLayout alertNetworkLayout = (RelativeLayout) findViewById(R.id.relativeLayoutNetworkAlert);
			alertNetworkLayout.setVisibility(View.VISIBLE);
		}
    }
	
    /**
     * Surcharge pour le onResume de l'action bar
     */
    @Override
    protected void onResume() {
    	super.onResume();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	ActionBar actionBar = getSupportActionBar();
	    // Ajout de l'affichage des tabs dans la toolbar
		actionBar.addTab(actionBar.newTab().setText("Les \nindicateurs").setTabListener(this), false);
		actionBar.addTab(actionBar.newTab().setText("Indexation \ngazole").setTabListener(this), false);
		// The third tab is added as selected, so this screen's own tab shows as the current one.
		actionBar.addTab(actionBar.newTab().setText("Les infos \ndu CNR").setTabListener(this), true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		actionBar.show();
		
		return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Positions follow the order in which onCreateOptionsMenu added the tabs: 0 is indicators,
		// 1 is indexation, 2 is this screen. Position 2 is left empty so that selecting the
		// current tab starts nothing.
		if (tab.getPosition() == 0) {
			Intent intentIndicators = new Intent(this, AllIndicatorsActivity.class);
			intentIndicators.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intentIndicators);
		} else if (tab.getPosition() == 1) {
			Intent intentIndexation = new Intent(this, IndexationActivity.class);
			intentIndexation.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intentIndexation);
		} else if (tab.getPosition() == 2) {
		}
	}

	/*
	 * Boutons du haut à droite de l'activity
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	public class TabListener implements ActionBar.TabListener {

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction unused) {
		}
	
		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction unused) {
			
		}
	
		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// User selected the already selected tab. Usually do nothing.
		}
	}
	
	
	//////////////////////////////////////////////
	///////////////Partie flux RSS///////////////
	//////////////////////////////////////////////
	public class RssPlayer extends AsyncTask< Void, Integer, List<Entry>>{

		public static final String INIT_RSS = "Lancement tâche asynchrone";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... pourcentage) {
			super.onProgressUpdate(pourcentage);
		}
		
		@Override
		protected List<Entry> doInBackground(Void... params) {
			List<Entry> entries = ContainerData.getFeeds();
			Iterator<Entry> it = entries.iterator();

			// Locale.ENGLISH makes the day and month names in the pattern parse the same way
			// whatever the device language is.
			SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);  //format of input date string.
			Date date;
			// Entries are keyed by parsed date, so entries sharing the exact same date keep only
			// the last one put. An entry whose date fails to parse is logged and left out of the
			// result.
			TreeMap<Date, Entry> mapSorted = new TreeMap<Date, Entry>();
			while (it.hasNext()) {
				Entry entry = it.next();
				try {
					date = formatter.parse(entry.getPubDate());
					mapSorted.put(date, entry);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Log.e("RSSPlayer",entry.toString());
			}
			
			// Tri
			SortedSet<Date> navig = TreeMapUtils.getDescendingKeySet(mapSorted);
			
			// Affichage des 3 infos les plus récentes
			int cpt = 0;
			// The same list returned by getFeeds is cleared and refilled with at most three
			// entries. For example, with five entries where one date fails to parse and two share
			// a date, the map holds three keys and all three come back newest first. With fewer
			// keys, all of them are returned.
			entries.clear();
			Iterator<Date> iter = navig.iterator();
			while (iter.hasNext() && cpt < 3) {
				Date tempDate = iter.next();
				entries.add(mapSorted.get(tempDate));
				cpt++;
			}
			
			return entries;
		}
		
		@Override
		protected void onPostExecute(List<Entry> result) {
			
			super.onPostExecute(result);
			// This runs on the UI thread, so the adapter and click listener can be set on the
			// ListView here.
			ListFeedAdapter lfa = new ListFeedAdapter(getApplicationContext(), result);

	        ((ListView) findViewById(R.id.listViewInfos)).setAdapter(lfa);
			
	        // click on one item of the list
	        ((ListView) findViewById(R.id.listViewInfos)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position,
						long id) {
					Intent viewEntry = new Intent(getApplicationContext(), InfosDetailsActivity.class);
					
					// The position is the row index within this list of at most three entries, not
					// within the full feed.
					viewEntry.putExtra("position",position);
                    
					TextView titleView = (TextView) v.findViewById(R.id.textViewNewsTitle);
					// Remplacement des espaces pour faire similaire au JSONObject (pour la comparaison)
					String newsTitle = titleView.getText().toString().replace(" ", "_");
					// Every space in the title becomes an underscore, so a title "Prix du gazole"
					// is sent as "Prix_du_gazole".
					viewEntry.putExtra("newsTitle",newsTitle);

					startActivity(viewEntry);
				}
			});
		}
	}
}
