package com.brinolor.siracusanews;

import java.util.Date;

/**
 * One feed item, filled by RSSHandler.
 */
public class Post {
	String title;
	String url;
	String description;
	String pubDate;
	String categoria;
	String thumbnail;
	/** The pubDate parsed as an RFC 822 date, or null when it doesn't parse. */
	public Date datanotizia;
	public String videourl;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}

	public String getPubDate() {
		return pubDate;
	}

	public String getCategoria() {
		return categoria;
	}

	public String getThumbnail() {
		return thumbnail;
	}
}
