/*
 * Shows the news list for one category and opens a tapped item. The launching intent supplies a
 * URL suffix and a title; aggiornadati shows a progress dialog and runs a loadingTask that fetches
 * and parses the feed, fills lv1 and dismisses the dialog. The refresh menu item calls
 * aggiornadati again. An ad banner is loaded in onCreate and destroyed in onDestroy, and onStart
 * reports the screen name through Globali.trackingActivity.
 */
package com.brinolor.siracusanews;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class Main extends SherlockActivity {
	private ListView lv1;
	public loadingTask ld;
	public ProgressDialog ShowProgress;
	private String url;
	private String titolo;
	private AdView banner;
	
	public void aggiornadati() {
		// The dialog is handed to the task, which dismisses it in onPostExecute once the list is
		// filled.
		ShowProgress = ProgressDialog.show(Main.this, "", "Carico le notizie...", true);

		// A new task is built on each refresh because an AsyncTask can be executed only once.
		ld=new loadingTask();
		ld.win=this;
		ld.ShowProgress=ShowProgress;
		ld.lv1=lv1;
		ld.execute("http://www.cronacacittadina.example/"+url);
		
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {       
				@Override
				public void onItemClick(final AdapterView a, final View v, final int index, final long id) {   
	        	    // ld.rs is read at tap time, after the task has filled it. Contnews receives
	        	    // only the position and title; the list itself is shared through
	        	    // Globali.listanotizie, which loadingTask sets.
	        	    final RSSHandler rs=ld.rs;
		        	Post post = rs.PostList.get(index);
		        	Intent i = new Intent(Main.this, Contnews.class);
					i.putExtra("posizione",index);
					i.putExtra("titolo", titolo);
					startActivity(i);
		        }
        } );
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.maggiorna:
				aggiornadati();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        lv1=(ListView) findViewById(R.id.listView1);
        
        // The extra is appended to the base address in aggiornadati, so it must be a path relative
        // to that site.
        url=getIntent().getStringExtra("url");
        titolo=getIntent().getStringExtra("titolo");//Prendo il titolo della categoria scelta
        this.setTitle(titolo);
        
        banner=(AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest();
        banner.loadAd(adRequest);
        
        this.getSupportActionBar().setHomeButtonEnabled(true);
		
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
        
      aggiornadati();//Leggo le notizie
    }
    
	@Override
	 public boolean onCreateOptionsMenu(Menu menu) {
       com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
       inflater.inflate(R.menu.main, menu);
       return true;
	 }
	 
	  @Override
	  public void onDestroy() {
	    if (banner!=null) banner.destroy();
	    super.onDestroy();
	  }
	  
      @Override
    	public void onStart() {
      super.onStart();
      String schermata="Elenco notizie - "+titolo;
      Globali.trackingActivity(getApplicationContext(), schermata);
    	}
}
