/*
 * Shows the shared news list as swipeable full articles, starting at the page given by the
 * "posizione" extra and titled by the "titolo" extra. A page-change listener keeps index on the
 * visible article and reports each view to analytics. Every button and menu action (previous,
 * next, open video, open site, share) reads Globali.listanotizie at that index, so index must stay
 * in step with the pager.
 */
package com.brinolor.siracusanews;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.WazaBe.HoloEverywhere.widget.Toast;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.viewpagerindicator.TitlePageIndicator;

public  class Contnews  extends SherlockFragmentActivity {
	/**
	 * Position of the article on screen; it is the only link between the pager and the button and
	 * menu handlers.
	 */
	int index;
 
	ViewPager mPager; 
	private ShareActionProvider mShareActionProvider;
	  
   ActionBar mActionBar; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contnews);	 
		
		mActionBar =getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar. setHomeButtonEnabled(true);
	
		final int pos;
		FragmentManager fm = getSupportFragmentManager();
		pos=getIntent().getIntExtra("posizione", 0);
		setTitle(getIntent().getStringExtra("titolo"));
		
		mPager = (ViewPager) findViewById(R.id.pagernews); 
		 
		 // Runs on every page change, so both index and the analytics hit follow swipes and button
		 // moves alike.
		 ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
			 public void onPageSelected(int position) {
				  super.onPageSelected(position);
				  index=position;
				  Post p=Globali.listanotizie.get(index);
				  Globali.trackingActivity(getApplicationContext(), "Notizia - "+p.getTitle()+" \n "+p.getUrl());
				  
			 }
		 };
		 mPager.setOnPageChangeListener(pageChangeListener);
		  //Adattatore per riempire il viewpager con fragment
		  Adattatorefragmentnotizie fragmentPagerAdapter = new Adattatorefragmentnotizie(fm);  
		 // Settare l adattatore
		  mPager.setAdapter(fragmentPagerAdapter);
		 // Indicatore
		 TitlePageIndicator titleIndicator = (TitlePageIndicator)findViewById( R.id.titles );
		 titleIndicator.setViewPager(mPager);
		 // The same listener is registered again on the indicator after binding it to the pager,
		 // so selections the indicator reports also update index.
		 titleIndicator.setOnPageChangeListener(pageChangeListener);
		

		 mPager.setCurrentItem(pos);
		 // Assigned here as well as in the listener, so index matches pos even if no page-selected
		 // callback fires for the initial page.
		 index=pos;
	
		
	}
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home: 
			finish();
			break;
			
			case R.id.menu_item_share:
				condividi();
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}
	public void aprivideo(View v){
		try {
			 
			// Any failure, including a null or unparsable video URL or no app to handle the
			// intent, ends in a toast with the exception message.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Globali.listanotizie.get(index).videourl));
			startActivity(browserIntent);
		} catch (Exception e) {
			Toast.makeText(this, "Non posso aprire il video:\n"+e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	}
	public void aprisito(View v){
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Globali.listanotizie.get(index).getUrl()));
			startActivity(browserIntent); 
		} catch (Exception e) {
			Toast.makeText(this, "Non posso aprire la notizia sul sito:\n"+e.getMessage(), Toast.LENGTH_LONG).show();
			
		}
	
		
	}
	public void avanti(View v){
		// Bounds check: with 5 articles, next works only while index is 0 to 3.
		if(index< Globali.listanotizie.size()-1)
		 	mPager.setCurrentItem(index+1, true);
	}
	public void indietro(View v){
		// At index 0 there is no previous article, so nothing happens.
		if(index>0 )
		   mPager.setCurrentItem(index-1, true);
	}
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        MenuInflater inflater = getSupportMenuInflater();
	        inflater.inflate(R.menu.contnews, menu);
	       
	        return super.onCreateOptionsMenu(menu);
	    }
	/**
	 * Shares the current article as plain text in the form "title - url", with a fixed subject
	 * line.
	 */
	private void condividi() {
		Post p=Globali.listanotizie.get(index);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT,	"Un articolo trovato su siracusa news");
		intent.putExtra(android.content.Intent.EXTRA_TEXT,p.getTitle()+" - "+p.getUrl());
		
		 
		startActivity(intent);

	}

}
