// Stand-in for Google Analytics (a service not rebuilt here): hands out trackers that log and send nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
	private static final GoogleAnalytics istanza = new GoogleAnalytics();

	public static GoogleAnalytics getInstance(Context context) {
		return istanza;
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
