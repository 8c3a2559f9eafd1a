/*
 * Start screen: it records screen size, the chosen cache folder and display metrics in Globali,
 * then scales the menu labels. Each tile opens the Main list with a feed path and title, or the
 * Reporter screen. The diagonal is computed before settaframe because text scaling multiplies by
 * it.
 */
package com.brinolor.siracusanews;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.analytics.tracking.android.EasyTracker;

public class Home extends SherlockActivity {
	 
	private void settaframe(){
		 
		Globali.settamisuratesto(R.id.textprimap,this);
		Globali.settamisuratesto(R.id.textnewshome,this);
		Globali.settamisuratesto(R.id.textsporthome,this);
		Globali.settamisuratesto(R.id.textvideohome,this);
		Globali.settamisuratesto(R.id.textreportehome,this);
		
		FrameLayout ll=(FrameLayout)findViewById(R.id.frameprimapagina);
		ll .setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// Each feed tile passes a relative feed path and page title; only the video tile
		    	// sets the video flag to true.
		    	apriprimapagina( v,"rss.xml",false,"Prima pagina");
		    }
		});
		
		 ll=(FrameLayout)findViewById(R.id.framesport);
		ll .setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	apriprimapagina( v,"sport/feed",false,"Sport");
		    }
		});
		 ll=(FrameLayout)findViewById(R.id.framenews);
		 ll .setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	apriprimapagina( v,"news/feed",false,"News");
		    }
		});
		 ll=(FrameLayout)findViewById(R.id.framevideo);
		 ll .setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	
		    	apriprimapagina( v,"video/feed",true,"Video");
		    }
		});
		 ll=(FrameLayout)findViewById(R.id.framereporter);
		 ll .setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	Intent dr=new Intent(Home.this, Reporter.class);
		   		startActivity(dr);
		    }
		});

		  
	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		   
		
		super.onCreate(savedInstanceState);
		Globali.diagonale=Globali.diagonalScreen(this);
		setContentView(R.layout.activity_home);
		Globali.settadircache(this);
	 
		// Fills the shared metrics that list adapters later use for thumbnail height and text
		// scaling.
		getWindowManager().getDefaultDisplay().getMetrics(Globali.metrics);

		settaframe();
	}
	private void  apriprimapagina(View v,String url,Boolean video,String titolo){
		 
		// Passed through shared static state rather than as an intent extra, so it holds until
		// another tile overwrites it.
		Globali.video=video;
	
		Intent intent = new Intent(Home.this,Main.class);
		 
		
		intent.putExtra("titolo", titolo);
		intent.putExtra("url",url);
		startActivity(intent);
	};

	@Override 
	public void onStart() 
	{ 
	super.onStart();
	 // Paired with activityStop in onStop so analytics sees the span while the screen is visible.
	 EasyTracker.getInstance(this).activityStart(this);
	 
	}
	
	@Override
	public void onStop() {
	 super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	
	}
}
