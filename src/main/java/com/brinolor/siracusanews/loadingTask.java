/*
 * Downloads and parses an RSS feed off the main thread, then on the main thread fills lv1 with an
 * EfficientAdapter, publishes the posts in Globali.listanotizie for the detail screens and
 * dismisses the dialog. lv1, win and ShowProgress must be set before execute, as Main does.
 */
package com.brinolor.siracusanews;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.ListView;

import java.net.MalformedURLException;

class loadingTask extends AsyncTask<String, Void, String> {
	public ListView lv1;
	public RSSHandler rs;
	public ProgressDialog ShowProgress;
	public Activity win;
	
	@Override
	protected String doInBackground(String... urls) {    	
		SAXHelper sh=null;
		try {
			sh = new SAXHelper(urls[0]);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			}
		
		rs=sh.parseContent("");
		
		return "";
	}
	
	@Override
    protected  void onPostExecute(String result){
				lv1.setAdapter(new EfficientAdapter(win,rs.PostList));
				// The detail screens look up posts by position in this list, so it must match the
				// adapter's order.
				Globali.listanotizie=rs.PostList;
				ShowProgress.dismiss();
			}
	
}
