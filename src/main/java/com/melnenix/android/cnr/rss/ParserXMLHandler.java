package com.melnenix.android.cnr.rss;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that reads the items of an RSS feed into entries.
 */
public class ParserXMLHandler extends DefaultHandler {

	private final ArrayList<Entry> entries = new ArrayList<Entry>();
	// The item being read, null outside an item (the channel has a title too)
	private Entry currentEntry ;
	private final StringBuilder text = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		if ("item".equalsIgnoreCase(qName)) {
			currentEntry = new Entry();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (currentEntry == null) {
			return;
		}
		String value = text.toString().trim();
		if ("title".equalsIgnoreCase(qName)) {
			currentEntry.setTitle(value);
		} else if ("link".equalsIgnoreCase(qName)) {
			currentEntry.setLink(value);
		} else if ("pubDate".equalsIgnoreCase(qName)) {
			currentEntry.setPubDate(value);
		} else if ("description".equalsIgnoreCase(qName)) {
			currentEntry.setDescription(value);
		} else if ("item".equalsIgnoreCase(qName)) {
			entries.add(currentEntry);
			currentEntry = null;
		}
	}

	/**
	 * @return the items in feed order
	 */
	public ArrayList<Entry> getData() {
		return entries;
	}
}
