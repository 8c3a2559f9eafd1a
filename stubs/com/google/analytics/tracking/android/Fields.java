// Stand-in for Google Analytics' hit field names (a service not rebuilt here).
package com.google.analytics.tracking.android;

public class Fields {
	public static final String HIT_TYPE = "hitType";
	public static final String SCREEN_NAME = "screenName";
}
