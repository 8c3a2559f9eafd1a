package com.brinolor.siracusanews;

import android.util.Log;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads a feed from its address with an RSSHandler.
 */
public class SAXHelper {
	private final URL url;

	public SAXHelper(String url) throws MalformedURLException {
		this.url = new URL(url);
	}

	/**
	 * When the feed can't be read or parsed, the error is logged and the handler keeps what it
	 * had parsed, so the list shows empty instead of crashing.
	 */
	public RSSHandler parseContent(String parseContent) {
		RSSHandler handler = new RSSHandler();
		try {
			InputStream in = url.openStream();
			try {
				SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("SAXHelper", url.toString(), e);
		}
		return handler;
	}
}
