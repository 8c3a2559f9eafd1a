/*
 * Holds app-wide static state shared between screens (the news list, the video flag, display
 * metrics, screen diagonal and cache folder), plus helpers for loading and reshaping bitmaps,
 * copying and zipping files, scaling text and sending analytics screen views. Home fills metrics,
 * diagonale and cacheDir at startup; helpers such as settamisuratesto and loadPrescaledBitmap read
 * them, so they rely on that having run.
 */
package com.brinolor.siracusanews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.widget.TextView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Globali {
	 private static final int BUFFER = 2048;
	 public  static  File cacheDir;
	 /**
	  * Read by position by the article pager and screen, so its order sets the page order.
	  */
	 public static  ArrayList<Post> listanotizie;
	 public static Boolean video;
	 public static DisplayMetrics metrics =new DisplayMetrics();
	 public static double diagonale;
	/**
	 * Names the drawable after the last path segment, e.g. "a/b/c.jpg" gives "c.jpg"; on any error
	 * it prints the exception and returns null.
	 */
	public static Drawable LoadImageFromWebOperations(String url) {
			Drawable d = null;
		
			 
	        try { 
	             
	       	 
	       	
				String nome[]=url.split("/");
				InputStream is = new URL(url).openStream(); 
	            
	            d = Drawable.createFromStream(is, nome[nome.length-1]);
	            is.close();
	        } catch (Exception e) {
	        	System.out.println("Exc=" + e);
	        	System.out.println("Ex2c=" + e.getMessage());
	        }
	       return d;
	  }
	 /**
	  * Writes nomefile plus ".zip" holding a single entry named after the part after the last
	  * slash, so "dir/foto.jpg" becomes "dir/foto.jpg.zip" with entry "foto.jpg"; returns false on
	  * any exception.
	  */
	 public static  boolean zip(String nomefile) {
	    	 
	    	 try {
	    		 
	    	     FileOutputStream dest = new FileOutputStream(nomefile+".zip");
	    	     
	    	     ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
	    	       dest));
	    	     
	    	     byte data[] = new byte[BUFFER];
	    	     Log.v("Compress", "Adding: " + nomefile);
	    	     FileInputStream fi = new FileInputStream(nomefile);
	    	     BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
	    	     
	    	     ZipEntry entry = new ZipEntry(nomefile.substring(nomefile.lastIndexOf("/") + 1));
	    	     out.putNextEntry(entry);
	    	     int count;
	    	    
	    	     while ((count = origin.read(data, 0, BUFFER)) != -1) {
	    	      out.write(data, 0, count);
	    	     }
	    	     origin.close();
	    	 
	    	     out.close();
				 return true;
	    	    } catch (Exception e) {
	    	     e.printStackTrace();
	    
	    	    }
	    	    return false;
		}
	public static void  settadircache(Activity context){
	   	    // Prefers a "srNews" folder on mounted external storage, otherwise the app's private
	   	    // cache; loadPrescaledBitmap compares against this folder to decide whether it may
	   	    // overwrite a file.
	   	    if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
	   	        cacheDir=new File(android.os.Environment.getExternalStorageDirectory(),"srNews");
	   	    else
	   	        cacheDir=context.getCacheDir();  
	    	  if(!cacheDir.exists())
	    	    cacheDir.mkdirs();
	         
		 
	 }
	 public static Bitmap loadPrescaledBitmap(String filename) throws IOException{
	       // Get the dimensions of the bitmap
		 ExifInterface exif = new ExifInterface(filename);
         
         File file=new File(filename);
	       BitmapFactory.Options opts = new BitmapFactory.Options();
	       // First pass reads only the dimensions, so no pixel memory is used.
	       opts.inJustDecodeBounds = true;
	       FileInputStream fis = new FileInputStream(file);
	       BitmapFactory.decodeStream(fis, null, opts);
	       fis.close();

	       // Find the scale value: a power of 2 that brings the larger side close to 1024.
	       int resizeScale = 1;

	    if (opts.outHeight > 1024 || opts.outWidth > 1024) {
	           // For a 3000-pixel side: 1024/3000 is about 0.341, its log base 0.5 is about 1.55,
	           // rounded to 2, so the scale is 4 and the decode is 750 pixels; a 2048 side gives
	           // exactly 1, scale 2.
	           resizeScale = (int) Math.pow(2, (int) Math.round(Math.log(1024 / (double) Math.max(opts.outHeight,opts.outWidth)) / Math.log(0.5)));
	       }

	       // Load pre-scaled bitmap
	       opts = new BitmapFactory.Options();
	       opts.inSampleSize = resizeScale;
	    
	       fis = new FileInputStream(file);
	       Bitmap  bmp= BitmapFactory.decodeStream(fis, null, opts);
	       fis.close();
          
           // Applies the EXIF orientation so the bitmap is upright: value 6 turns 90 degrees, 8
           // turns 270 and 3 turns 180; any other value leaves it as decoded.
           if("6".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))){
            bmp =rotate(bmp, 90);
           } else if("8".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))){
            bmp =rotate(bmp, 270);
           } else if("3".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))){
            bmp =rotate(bmp, 180);
           }
          
        
	
           // Overwrites the source file with the downscaled, rotated JPEG at quality 100, when it is
           // the app's own copy in cacheDir; a gallery original used directly stays as it is.
           if (file.getParentFile().equals(cacheDir)) {
               FileOutputStream out = new FileOutputStream(filename);
               bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
               out.close();
           }
             return bmp;

	}
	
     public static Bitmap rotate(Bitmap bitmap, int degree) {
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();

                    Matrix mtx = new Matrix();
                    mtx.postRotate(degree);

                    // Returns a new, filtered bitmap; at 90 or 270 degrees its width and height
                    // are swapped.
                    return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
            }
    public static Bitmap ShrinkBitmap(Bitmap b, int width) {
        Bitmap bitmap = b;
 
        try {
            // Keeps the aspect ratio: 800x600 shrunk to width 400 gives 0.75 and a 400x300 result;
            // on failure the original is returned.
            float ar =( float)b.getHeight()/(float)b.getWidth();
            
        	 bitmap = Bitmap.createScaledBitmap(b, width, Math.round(width*ar), false);
            
          
        } catch (Exception e) {
            Log.e("shbitmap", e.getMessage());
            return b;
            
        }
        return bitmap;
 
    
}
  	public static Bitmap getBitmapFromURL(String src) {
 	    try {
 	        Log.e("src",src);
 	        URL url = new URL(src);
 	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
 	        connection.setDoInput(true);
 	        connection.connect();
 	        InputStream input = connection.getInputStream();
 	        // decodeStream gives null for data it cannot decode, so callers get null both then and
 	        // on I/O errors.
 	        Bitmap b = BitmapFactory.decodeStream(input);
 	        input.close();
 	        connection.disconnect();
 	        return b;
 	    } catch (IOException e) {
 	      
 	        e.printStackTrace();
 	        Log.e("Exception", e.getMessage());
 	        
 	        return null;
			
 	    }
 	  }
	
	 public static void settamisuratesto(int id,Activity context){
		 
		  
		    
		        // Looks the view up in the activity's current layout, so setContentView must have
		        // been called.
		        TextView t=(TextView)context.findViewById(id);
		        settamisuratesto(t);
		    	  
	 }
	
	    public static void copyfile(String in,String out) throws IOException{
	         InputStream myinput = new FileInputStream(in);
	         OutputStream myoutput = new FileOutputStream(out);
	         byte[] buffer = new byte[1024];
	         
	         int length;
	             // Copies in 1 KB chunks until read reports end of stream.
	             while ((length = myinput.read(buffer)) > 0) {
	                 myoutput.write(buffer, 0, length);
	             }
	             

	         myoutput.flush();
	         myoutput.close();
	         myinput.close();
	         
	     }
	    
	    public static void settamisuratesto(TextView t){

		   	 // New pixel size is diagonale times the current size over 3.4: 34 px on a 4.59-inch
		   	 // screen becomes 10 times 4.59, about 45.9 px; each call scales the already-scaled
		   	 // size again.
		   	 float fattore=(float) ( t.getTextSize()/3.4);
		 	 t.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(Globali.diagonale)*fattore);
		}
	    public static double diagonalScreen(Activity activity){
	    	Display   displays = activity.getWindowManager().getDefaultDisplay();

	    	DisplayMetrics dm = new DisplayMetrics();
	    	 displays.getMetrics(dm);
	    	 // Each side in inches: 720/320 = 2.25 and 1280/320 = 4, so the diagonal is
	    	 // sqrt(21.0625), about 4.59.
	    	 double x = Math.pow((double)dm.widthPixels/dm.densityDpi,2);
	    	 double y = Math.pow((double)dm.heightPixels/dm.densityDpi,2);
	    	 double screenDiagonal = Math.sqrt(x+y);
	    	 return screenDiagonal;
	    }
	    public static void trackingActivity(Context context, String nameActivity){
				Tracker tracker=GoogleAnalytics.getInstance(context).getTracker("UA-00000000-0");
				 
				HashMap<String, String> hitParameters = new HashMap<String, String>();
				// Sends one "appview" hit whose screen name is the given text.
				hitParameters.put(Fields.HIT_TYPE, "appview");
				hitParameters.put(Fields.SCREEN_NAME, nameActivity);
				tracker.send(hitParameters);
	}

}
