package com.brinolor.siracusanews;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

public class Notizia extends SherlockFragment {
	
	private TextView corpo;
	private ImageView img;
	private String html;
	private String link;
	private ProgressBar progress;
	private DisplayMetrics metrics = new DisplayMetrics();
	public String videourl;
	private Boolean isvideo;
	private Boolean visible;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v= inflater.inflate(R.layout.activity_notizia,container, false);
		
		Bundle b = getArguments();
		int pos=b.getInt("posizione");
		// pos indexes Globali.listanotizie, the list filled by loadingTask, so it must be in range
		// for it.
		Post dati = Globali.listanotizie.get(pos);
		TextView titolo=(TextView) v.findViewById(R.id.titolonotizia);
		corpo=(TextView) v.findViewById(R.id.corponotizia);
		img=(ImageView)v.findViewById(R.id.immagine);
		String notizia=dati.getDescription();
	    //Estraggo immagine e video dal testo della notizia
		
    	corpo.setLinksClickable(true);//Diventano clickabile i link del testo della notizia

    	// Back is hidden on the first item, forward on the last; a single item hides both.
    	if (pos==0){
    		ImageView indietro=(ImageView)v.findViewById(R.id.imageindietro);
    		indietro.setVisibility(View.GONE);
    	}
    	if (pos==Globali.listanotizie.size()-1)
    		{
    		ImageView avanti=(ImageView)v.findViewById(R.id.Imageavanti);
    		avanti.setVisibility(View.GONE);
    		}
    	
        // Takes the first img tag and keeps only the text after it. For example, in "<img
        // src="a.jpg" />text", ind2 is 18 (the first '>'), the tag is chars 0 to 18, and notizia is
        // "text". A tag closed by a plain '>' is cut the same way.
        int ind1 = notizia.indexOf("<img");
		if (ind1 !=-1)
		{
			int ind2 = notizia.indexOf(">", ind1);
			String imgurl=notizia.substring(ind1,ind2+1);
			notizia = notizia.substring(ind2+1);
			// +5 skips the five characters of src=" so the URL starts at its first character.
			ind1 = imgurl.indexOf("src=")+5;
			ind2 = imgurl.indexOf("\"",ind1);
			imgurl = imgurl.substring(ind1, ind2);
			EfficientAdapter.imageLoader.DisplayImage(imgurl,img);
		}
		
		ind1=notizia.indexOf("<iframe");
		isvideo=false;
		if (ind1 !=-1)
		{
			RelativeLayout bu=(RelativeLayout)v.findViewById(R.id.layoutvideo);
			ImageView bu1=(ImageView)v.findViewById(R.id.imageplaynotizia);
			int ind2=notizia.indexOf("/iframe>",ind1);
			// +8 is the length of "/iframe>", so the closing tag is included.
			videourl=notizia.substring(ind1,ind2+8);
			int ind3 = videourl.indexOf("src=")+5;
			ind2 = videourl.indexOf("\"",ind3);
			videourl=videourl.substring(ind3,ind2);
			bu.setVisibility(View.VISIBLE);
			bu1.setVisibility(View.VISIBLE);
			// Text from the iframe onward is dropped, and only the part before it is shown.
			notizia = notizia.substring(0, ind1);
			Globali.listanotizie.get(pos).videourl=videourl;
		}
		
   link=b.getString("link");
    
    	Globali.settamisuratesto(titolo);
    	Globali.settamisuratesto(corpo);
    	
    	titolo.setText(dati.getTitle());
    	corpo.setText(Html.fromHtml(notizia));
    	
    	return v;
	}
	
	public void aprivideo(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videourl));
		startActivity(browserIntent);
		
	}
	
	public void aprisito(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		startActivity(browserIntent);
		
	}
	
	 @Override
 	public void onStart() {
   super.onStart();
   
 	}
	

}
