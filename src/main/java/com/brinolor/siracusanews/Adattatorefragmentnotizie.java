/*
 * Supplies the news pager with one Notizia fragment per entry of the shared Globali.listanotizie,
 * passing each fragment its page index in its arguments under "posizione".
 */
package com.brinolor.siracusanews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class Adattatorefragmentnotizie extends FragmentPagerAdapter {
 
	
	public Adattatorefragmentnotizie(FragmentManager fm) {
		super(fm);
	}
 
	@Override
	public Fragment getItem(int position) {
	  Bundle data = new Bundle();
	  Notizia not =new Notizia();
	  data.putInt("posizione", position); 
	  not.setArguments(data);
	  return not;
	}
 
	@Override
	public String getPageTitle(int position) {
	  // Positions are 0-based, so page 0 of 10 shows "1 di 10".
	  return (position+1)+" di "+getCount();
	}
	
	@Override
	public int getCount() {
		return Globali.listanotizie.size();
	}
	
	 
	
}
