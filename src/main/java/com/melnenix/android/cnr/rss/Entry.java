package com.melnenix.android.cnr.rss;

/**
 * One item of the RSS feed.
 */
public class Entry {

	private String title ;
	private String link ;
	private String pubDate ;
	private String description ;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * @return the date as the feed gives it, e.g. "Tue, 10 Jun 2003 04:00:00 GMT"
	 */
	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	/**
	 * @return the description, in HTML
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return pubDate + " - " + title;
	}
}
