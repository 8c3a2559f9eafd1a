/*
 * Downloads one image over HTTP off the main thread and puts it in the given ImageView, shrunk to
 * the view's width through Globali.ShrinkBitmap unless resize is false, then hides progresso if
 * one was set. progresso, resize and defaultimage are public and must be set before scarica. The
 * Download task is created in the constructor, so each instance can run scarica only once.
 */
package com.brinolor.siracusanews;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Scaricaimmagini {
	private ImageView img;
	private String url;
	public 	ProgressBar progresso;
	private Download downimg;
	public 	boolean resize;
	private Activity contesto;
	public int defaultimage;
	
	
	public Scaricaimmagini(Activity context,ImageView imgview, String imgurl) {
		img=imgview;
		url=imgurl;
		contesto=context;
		downimg=new Download();
		progresso=null;
		resize=true;
	}
	
	public void scarica() {
		downimg.execute(url);
	}
	
	private class Download extends AsyncTask<String, Void, Bitmap> {
		
		@Override
		protected Bitmap doInBackground(String... indirizzo) {
	        Bitmap bitmap = null;
	        URL url;
	        
			try {
				// Only spaces are percent-encoded; the rest of the address is used unchanged.
				url = new URL(indirizzo[0].replace(" ", "%20"));
		        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		        connection.setDoInput(true);
		        connection.connect();
		        InputStream input = connection.getInputStream();
		        bitmap = BitmapFactory.decodeStream(input);
		        input.close();
		        connection.disconnect();
		        Log.e("Bitmap", "returned");
	        } catch (IOException e) {
				e.printStackTrace();
				Log.e("Exception",e.getMessage());
			}
	        return bitmap;
		}
		
		 @Override
	       protected void onPostExecute(Bitmap image) {

	            if(image != null){
	            	Bitmap bittemp=image;
	            	if (resize) bittemp=Globali.ShrinkBitmap(image, img.getWidth());
	                img.setImageBitmap(bittemp);
	                if (progresso!=null) progresso.setVisibility(View.GONE);
	            }
	        }
	}

}
