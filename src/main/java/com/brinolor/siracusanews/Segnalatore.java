/*
 * Background service that uploads one stored report per start request, chosen by the "id" extra,
 * and shows its progress in a notification. onStart reads the row, posts an indeterminate
 * notification that opens Listasegnalazioni, and runs a FileUploadTask with the row cursor.
 * onprogress and onfinish update that notification, and onfinish writes stato 3 or 2 with the send
 * time, as the list screen does, then closes that row's cursor.
 */
package com.brinolor.siracusanews;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.WazaBe.HoloEverywhere.widget.Toast;

import java.util.HashMap;

@SuppressLint("NewApi")
public class Segnalatore extends Service implements EventUploadFile {
	/** Each upload's row cursor, by report id, so that a second report does not replace the first's. */
	private HashMap<String, Cursor> segnalazioni = new HashMap<String, Cursor>();
	/**
	 * Holds the id from the most recent start; callbacks use the id passed to them instead.
	 */
	private String id;
	private Db dati;
	private NotificationManager mNotifyManager;
	private NotificationCompat.Builder mBuilder;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void onCreate() {
		super.onCreate();
	}
	public void onStart(Intent intent, int startId) {
			dati=new Db(this);
            id=intent.getStringExtra("id");
            Cursor segnalazione=dati.query("Select * from segnalazioni where id="+DatabaseUtils.sqlEscapeString(id));
        	// An id with no matching row starts no upload and posts no notification.
        	if (segnalazione.getCount()>0) {
        		Intent resultIntent = new Intent(this,Listasegnalazioni.class);
        		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        		stackBuilder.addParentStack(Reporter.class);
        		stackBuilder.addNextIntent(resultIntent);
        		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
        		int icon;
        		// Devices up to Honeycomb get the app icon; later ones get the white upload icon.
        		if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.HONEYCOMB) icon=R.drawable.icona;
        		else icon=R.drawable.white_upload;
	        	mNotifyManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	        mBuilder = new NotificationCompat.Builder(
    			getApplicationContext());
    	        mBuilder.setContentTitle("Cronaca Cittadina")
    	        .setContentText("Invio segnalazione in corso")
    	        .setSmallIcon(icon)
    	        .setProgress(100, 0, true).setContentIntent(resultPendingIntent);
    	        // Every notify call here uses id 0, so each update replaces the single
    	        // notification shown.
    	        mNotifyManager.notify(0, mBuilder.build());
        		segnalazioni.put(id, segnalazione);
        		FileUploadTask upl=new FileUploadTask(this);
        		upl.execute(segnalazione);
        		Toast.makeText(this, "Invio segnalazione in corso...",Toast.LENGTH_LONG).show();
        	}
	}
	
	public void onDestroy() {
		super.onDestroy();
		Toast.makeText(this, "Service destroyed...", Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onprogress(int progress,String id) {
		// progress is a percentage, shown both on the bar out of 100 and in the text.
		mBuilder.setProgress(100, progress, false).setContentText
		("Invio segnalazione in corso ("+Integer.toString(progress)+"%)");
	    mNotifyManager.notify(0, mBuilder.build());
	}

	@Override
	public void onfinish(String res,String errore,String id) {
		String time=Long.toString(System.currentTimeMillis());
		try {
			// Setting max and progress to 0 removes the bar from the final notification.
			mBuilder.setProgress(0, 0, false);
			// Only a reply equal to "OK!!" counts as sent; a null reply throws and falls into the
			// catch, which records a failure.
			if (res.matches("OK!!")) {
				dati.querynoret("Update segnalazioni set stato=3,sended='"+time+"' where id="+DatabaseUtils.sqlEscapeString(id));//inviata ok
				mBuilder.setContentText("invio segnalazione completata");
	    	    Toast.makeText(this, "Segnalazione inviata con successo",Toast.LENGTH_LONG).show();
			}
			else {
				dati.querynoret("Update segnalazioni set stato=2,sended='"+time+"' where id="+DatabaseUtils.sqlEscapeString(id));
				mBuilder.setContentText("Impossible completare: "+errore);
				 Toast.makeText(this, "Segnalazione non inviata: "+errore, Toast.LENGTH_LONG).show();
			}
		}
	catch (Exception e) {
		dati.querynoret("Update segnalazioni set stato=2,sended='"+time+"' where id="+DatabaseUtils.sqlEscapeString(id));
		 Toast.makeText(this, "Segnalazione non inviata: "+errore, Toast.LENGTH_LONG).show();
	}
    mNotifyManager.notify(0, mBuilder.build());
    // remove returns the cursor stored in onStart for this id and drops the entry, so each
    // finished upload closes only its own row.
    segnalazioni.remove(id).close();
	}

}
