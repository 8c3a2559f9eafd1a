/*
 * Builds PostList from SAX events: startElement opens a Post at each item and clears the text
 * buffer, characters collects text, and endElement stores the trimmed text in the field named by
 * the closing tag, adding the Post when its item closes. Tags outside an item, such as the channel
 * title, are ignored because post is null there.
 */
package com.brinolor.siracusanews;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Fills PostList with one Post per item of an RSS feed.
 */
public class RSSHandler extends DefaultHandler {
	public ArrayList<Post> PostList = new ArrayList<Post>();
	private Post post;
	/**
	 * Cleared at every start tag, so it holds only the text since the last element opened.
	 */
	private final StringBuilder testo = new StringBuilder();
	private final SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		testo.setLength(0);
		if (qName.equals("item"))
			post = new Post();
		// The thumbnail is the url of the item's first element that has one (enclosure, media:content...).
		else if (post != null && post.thumbnail == null)
			post.thumbnail = attributes.getValue("url");
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		testo.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (post == null)
			return;
		String valore = testo.toString().trim();
		// Only the first category is kept: Cat1 followed by Altra leaves Cat1.
		if (qName.equals("item")) {
			PostList.add(post);
			post = null;
		} else if (qName.equals("title"))
			post.title = valore;
		else if (qName.equals("link"))
			post.url = valore;
		else if (qName.equals("description"))
			post.description = valore;
		else if (qName.equals("category") && post.categoria == null)
			post.categoria = valore;
		else if (qName.equals("pubDate")) {
			post.pubDate = valore;
			try {
				post.datanotizia = rfc822.parse(valore);
			} catch (ParseException e) {
				post.datanotizia = null;
			}
		}
	}
}
