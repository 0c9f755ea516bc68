/*
 * Builds the rows of the news list. For each Entry it fills a news_item layout with the entry's
 * title and date, reusing a recycled row when the list hands one over.
 */
package com.melnenix.android.cnr.rss;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melnenix.android.cnr.R;

import java.util.List;

/**
 * A row per RSS entry: its title and its date.
 */
public class ListFeedAdapter extends ArrayAdapter<Entry> {

	public ListFeedAdapter(Context context, List<Entry> entries) {
		super(context, R.layout.news_item, entries);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// Inflates only when there is no recycled row. attachToRoot is false because the
			// ListView attaches the returned row itself.
			row = LayoutInflater.from(getContext()).inflate(R.layout.news_item, parent, false);
		}
		Entry entry = getItem(position);
		((TextView) row.findViewById(R.id.textViewNewsTitle)).setText(entry.getTitle());
		((TextView) row.findViewById(R.id.textViewNewsDate)).setText(entry.getPubDate());
		return row;
	}
}
