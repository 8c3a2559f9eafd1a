/*
 * Runs the screen where a user builds a report by attaching one photo (from the camera or the
 * gallery) or one video, writing a description and optionally adding an address and a signature,
 * then saves it as a row in the local segnalazioni table. The int stato decides which panel is
 * visible, what controllacampi requires and the tipo column written. It is saved with the media
 * files across recreation. Location is read in setup from the last known GPS and network fixes,
 * and the better fix goes through getBetterLocation and ReverseGeocodingTask. That task posts the
 * address string to mHandler, which updates the address field on the UI thread. The signature
 * lives in the firma table: checkfirma reads it at start and settafirma writes it from two
 * dialogs.
 */
package com.brinolor.siracusanews;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.WazaBe.HoloEverywhere.app.AlertDialog;
import com.WazaBe.HoloEverywhere.app.DialogFragment;
import com.WazaBe.HoloEverywhere.sherlock.SActivity;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Reporter extends SActivity {


	/**
	 * Request codes only need to differ from each other and from GALLERY_REQUEST so
	 * onActivityResult can tell the three results apart.
	 */
	private static final int CAMERA_REQUEST = 1888;
	private static final int VIDEO_REQUEST = 1889;
	private EditText edindirizzo,messaggio;
	private EditText firmatemp;
	private RelativeLayout scelta;
	private FrameLayout vfoto;
	/**
	 * Destination in Globali.cacheDir for a camera capture or a gallery copy; after a failed
	 * gallery copy it can point at the gallery original instead.
	 */
	private File filefoto;
	private File filevideo;
	/**
	 * Uri of the file handed to the camera or video app as EXTRA_OUTPUT.
	 */
	private Uri ur;
	private FrameLayout vvideo;
	private VideoView video;
	private ImageView foto;
	/**
	 * 0 means nothing is attached, which controllacampi refuses; segnala writes the value as the
	 * tipo column.
	 */
	private int stato=0; // 1 immagine  -- 2 video -- 3 immagine da galleria
	private Dialog dialogfoto;
	private ImageButton refreshpos;
	private CheckBox firma;
	/**
	 * True while a refresh started from the address button runs; it gates the spinner, the error
	 * toasts and repeated taps, and is set in onCreate before any message can arrive.
	 */
	private Boolean inrefraddr;
	private static final int GALLERY_REQUEST = 1887;
	private Db dati;
	private Button btsegnala;
	/**
	 * Takes focus at start and after a send so no text field grabs focus on its own.
	 */
	private Button btnofocus;
	/**
	 * True once the firma table has a row (checkfirma) or a first non-empty name was inserted
	 * (settafirma); clickcheckfirma uses it to decide whether to ask for a name.
	 */
	private boolean giafirmato;
	private static final int UPDATE_ADDRESS=1;
	private static final int UPDATE_LATLNG=2;
	private MediaController mc;
	private Handler mHandler;
	/**
	 * Empty string when no signature is stored; never null after checkfirma.
	 */
	private String nomefirma;
	private String indirizzo;
	private ActionBar mActionBar;
	
	//GPS
	private Location posizione;
	/**
	 * Set by the GPS dialog's negative button and kept in the saved state, so controllagps stops
	 * prompting.
	 */
	private boolean ignoragps=false;
	private LocationManager mLocationManager;
	/**
	 * Minimum time in milliseconds and distance in metres between updates passed to
	 * requestLocationUpdates.
	 */
	private static final int TEN_SECONDS = 10000;
	private static final int TEN_METERS = 10;
	/**
	 * 120000 ms, the window inside which getBetterLocation compares accuracy instead of age.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	/**
	 * Computed once in onCreate; false sends the failure marker instead of geocoding.
	 */
	private boolean mGeocoderAvailable;
	@SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database helper must exist before checkfirma runs further down.
        dati=new Db(this);
        setContentView(R.layout.reporter_phone);
    	scelta=(RelativeLayout)findViewById(R.id.sceltasorgente);
    	vfoto=(FrameLayout)findViewById(R.id.lfotoc);
    	vvideo=(FrameLayout)findViewById(R.id.lvideoc);
    	firma=(CheckBox)findViewById(R.id.checkfirma);
    	video=(VideoView)findViewById(R.id.video);
    	messaggio=(EditText)findViewById(R.id.corpodellasegnalazione);
    	edindirizzo=(EditText)findViewById(R.id.indirizzo);
    	refreshpos=(ImageButton)findViewById(R.id.ib_aggiornaindirizzo);
    	btnofocus=(Button)findViewById(R.id.buttonnofocus);
    	inrefraddr=false;
    	mc=new MediaController(this);
    	video.setMediaController(mc);
    	mc.setEnabled(true);
    	// File is Serializable, so the two media files come back from the bundle under the same
    	// keys onSaveInstanceState uses.
    	if(savedInstanceState!=null){
    		stato=savedInstanceState.getInt("stato",0);
    		ignoragps=savedInstanceState.getBoolean("ignoragps");
    		filefoto=(File)savedInstanceState.getSerializable("filefoto");
    		filevideo=(File)savedInstanceState.getSerializable("filevideo");
    	}
    	else
    		stato=0;
    	// 0 shows the source chooser, 1 and 3 the photo panel, 2 the video panel.
    	switch(stato){
    	case 0:
    		vfoto.setVisibility(View.GONE);
    		scelta.setVisibility(View.VISIBLE);
    		vvideo.setVisibility(View.GONE);
    		break;
    	case 1:
    	case 3:
    		vfoto.setVisibility(View.VISIBLE);
    		scelta.setVisibility(View.GONE);
    		vvideo.setVisibility(View.GONE);
    		break;
    	case 2:
    		vfoto.setVisibility(View.GONE);
    		scelta.setVisibility(View.GONE);
    		vvideo.setVisibility(View.VISIBLE);
    		break;
    }
    	btsegnala=(Button)findViewById(R.id.buttonsegnala2);
    	btsegnala.setFocusableInTouchMode(true);
        View.OnClickListener handlersegnala = new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
				segnala();
				
			}
    	};
    	
        
    	btsegnala.setOnClickListener(handlersegnala);
    	
    	mActionBar=getSupportActionBar();
    	
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
    	foto=(ImageView)findViewById(R.id.foto);
    	// Devices where Globali.diagonale exceeds 7.0 get a 400 pixel tall photo view.
    	if(Globali.diagonale>7.0){
	    	ViewGroup.LayoutParams params = foto.getLayoutParams();
	        params.height=400;
	        foto.setLayoutParams(params);
    	}
    	
    	// Geocoder.isPresent exists only from Gingerbread on; the short-circuit keeps older
    	// versions from calling it.
    	mGeocoderAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Geocoder.isPresent();
    	
		mLocationManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
    	// May show EnableGpsDialogFragment; ignoragps has already been restored from the bundle by
    	// now.
    	controllagps();
    	checkfirma();
    	btnofocus.setFocusableInTouchMode(true);
    	// Taking focus here keeps the soft keyboard from opening on the first text field.
    	btnofocus.requestFocus();
    	// Created on the UI thread, so messages posted from the geocoding task run on the UI
    	// thread too.
    	mHandler = new Handler() {
        	@Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                	case UPDATE_ADDRESS:
                	// Only a user refresh started the animation, so only then is it cleared.
                	if(inrefraddr)
                		refreshpos.setAnimation(null);
                	// The literal "Errore" is the failure marker sent by ReverseGeocodingTask, or by
                	// aggiornalocation when there is no geocoder.
                	// matches is a whole-string regex, so only that exact text counts as an error.
                	// An error is shown only for a refresh the user started.
                	if(!((String)msg.obj).matches("Errore")){
                		indirizzo=(String)msg.obj;
                		edindirizzo.setText(indirizzo);
                		
                	}
                	else{
                		if(inrefraddr){
                			Toast.makeText(Reporter.this, "Si Ã¨ verificato un errore durante il recupero dell'indirizzo", Toast.LENGTH_SHORT).show();
                		}
                	}
                	// Cleared on success and failure alike so the next tap on the refresh button
                	// is accepted.
                	inrefraddr=false;
                		break;
                }
        	}
    	};
    }
	
	/**
	 * Takes a View so it can be bound as a click handler; taps while a refresh is running are
	 * ignored until mHandler or setup clears inrefraddr.
	 */
	public void aggiornaindirizzo(View v){
		if(!inrefraddr){
			inrefraddr=true;
			refreshpos.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
			setup();
		}
	}
	

	/**
	 * Reads the first firma row. With no row nothing is signed. With usa equal to 1 the box is
	 * checked only for a non-empty name. Any other usa leaves it unchecked but keeps the name to
	 * prefill the signature dialog. Any exception while reading leaves it unchecked with an empty
	 * name.
	 */
	private void checkfirma(){
		Cursor crs=dati.query("Select * from firma");
		if(crs.getCount()==0){
			giafirmato=false;
			firma.setChecked(false);
			nomefirma="";
		}
		else{
			giafirmato=true;
			try{
				crs.moveToFirst();
				if(crs.getInt(crs.getColumnIndex("usa"))==1){
					nomefirma=crs.getString(crs.getColumnIndex("firma"));
					if(nomefirma.matches(""))
						firma.setChecked(false);
					else
						firma.setChecked(true);
				}
			else{
				firma.setChecked(false);
				nomefirma=crs.getString(crs.getColumnIndex("firma"));
			}}
			catch (Exception ex){
				firma.setChecked(false);
				nomefirma="";
			}
		}
		crs.close();
	}

	/**
	 * The fix is stored before geocoding so segnala has coordinates even when the address lookup
	 * fails.
	 */
	private void aggiornalocation(Location lc){
		posizione=lc;
		if (mGeocoderAvailable)
			doReverseGeocoding(lc);
		else
			Message.obtain(mHandler, UPDATE_ADDRESS, "Errore").sendToTarget();
	}
	
	/**
	 * A new task is built for each call, since an AsyncTask instance runs only once.
	 */
	private void doReverseGeocoding(Location location) {
	    // Since the geocoding API is synchronous and may take a while.  You don't want to lock
	    // up the UI thread.  Invoking reverse geocoding in an AsyncTask.
	    (new ReverseGeocodingTask(this)).execute(new Location[] {location});
	}
	
	
	/**
	 * Inner class so it can reach mHandler; it returns nothing, and every outcome, success or
	 * failure, travels as an UPDATE_ADDRESS message.
	 */
	private class ReverseGeocodingTask extends AsyncTask<Location, Void, Void> {
	    Context mContext;
	    
	    public ReverseGeocodingTask(Context context) {
	        super();
	        mContext = context;
	    }

	    @Override
	    protected Void doInBackground(Location... params) {
	        // Uses the device's default locale for the returned address text.
	        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
	        Location loc = params[0];
	        List<Address> addresses = null;
	        try {
	            // Call the synchronous getFromLocation() method by passing in the lat/long values.
	            addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
	        } catch (IOException e) {
	            e.printStackTrace();
	            // Notify the handler of the failure.
	            Message.obtain(mHandler, UPDATE_ADDRESS, "Errore").sendToTarget();
	        }
	        // After an IOException, addresses stays null, so the failure message is the only one
	        // sent. An empty result sends the failure message too.
	        if (addresses != null && addresses.size() == 0)
	            Message.obtain(mHandler, UPDATE_ADDRESS, "Errore").sendToTarget();
	        if (addresses != null && addresses.size() > 0) {
	            Address address = addresses.get(0);
	            // Format the first line of address.
	            String addressText = String.format("%s, %s, %s",
	                    // If there's a street address, add it.
	                    address.getMaxAddressLineIndex() > 0 ?
	                            address.getAddressLine(0) : "",
	                    // Locality is usually a city.
	                    address.getLocality(),
	                    // The country of the address.
	                    address.getCountryName());

	            // Update address field on UI.
	            Message.obtain(mHandler, UPDATE_ADDRESS, addressText).sendToTarget();
	        }
	        return null;
	    }
	}
	
	/**
	 * Earlier registrations of listener are removed before each provider is registered again. The
	 * listener's callbacks do nothing, so the address comes only from the last known fixes
	 * returned here.
	 */
	private void setup(){
		mLocationManager.removeUpdates(listener);
		Location gpsLocation = requestUpdatesFromProvider(LocationManager.GPS_PROVIDER, R.string.not_sup_gps);
		Location networkLocation = requestUpdatesFromProvider(LocationManager.NETWORK_PROVIDER,	R.string.not_sup_network);
		if ((gpsLocation!=null) && (networkLocation!=null)) {
			// GPS is passed as the new fix and network as the current best when both exist.
			aggiornalocation( getBetterLocation(gpsLocation, networkLocation) );
		}
		else if (gpsLocation!=null) {
			aggiornalocation(gpsLocation);
		}
		else if(networkLocation!=null){
			aggiornalocation(networkLocation);
		}
		else{
			// With no fix at all, feedback is given only for a user refresh; a lookup started
			// after a photo ends silently.
			if(inrefraddr){
				refreshpos.setAnimation(null);
				inrefraddr=false;
				Toast.makeText(this, "Non Ã¨ stato possibile recuperare la tua posizione", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Returns null when the provider is disabled or has no cached fix.
	 */
	private Location requestUpdatesFromProvider(final String provider,
			final int errorResId) {
		Location location = null;
		if (mLocationManager.isProviderEnabled(provider)) {
			mLocationManager.requestLocationUpdates(provider, TEN_SECONDS,
					TEN_METERS, listener);
			location = mLocationManager.getLastKnownLocation(provider);
		}
		
		return location;
	}
	/**
	 * Example: a GPS fix 180000 ms newer than the network fix wins on age alone. Within two
	 * minutes, a new fix 30 m accurate beats a current one 50 m accurate (delta -20). A newer fix
	 * 250 m against 40 m (delta 210) loses even from the same provider.
	 */
	protected Location getBetterLocation(Location newLocation, Location currentBestLocation) {
		if (currentBestLocation == null) {
		        return newLocation;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean isNewer = timeDelta > 0;

		if (isSignificantlyNewer) {
		        return newLocation;
		} else if (isSignificantlyOlder) {
		        return currentBestLocation;
		} else{
			
			// Check whether the new location fix is more or less accurate
			int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
			boolean isLessAccurate = accuracyDelta > 0;
			boolean isMoreAccurate = accuracyDelta < 0;
			boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		
			// Check if the old and new location are from the same provider
			boolean isFromSameProvider = isSameProvider(newLocation.getProvider(),currentBestLocation.getProvider());
			// Determine location quality using a combination of timeliness and accuracy
			if (isMoreAccurate) {
			    return newLocation;
			} else if (isNewer && !isLessAccurate) {
			    return newLocation;
			} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			    return newLocation;
			}
			return currentBestLocation;
		}
	}
	/**
	 * Null-safe comparison; two null providers count as the same.
	 */
	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
		    return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * Callbacks are empty; the object serves as the handle for requestLocationUpdates and
	 * removeUpdates.
	 */
	private final LocationListener listener = new LocationListener(){
		@Override
		public void onLocationChanged(Location location) {
		}
		@Override
		public void onProviderDisabled(String provider) {
		}
		@Override
		public void onProviderEnabled(String provider){
		}
		@Override
		public void onStatusChanged(String status, int a, Bundle b){
		}
	};
	@Override
	public void onConfigurationChanged(Configuration conf){
		super.onConfigurationChanged(conf);
	}
	@Override
	protected void onStop(){
		super.onStop();
		// Unregisters so location providers are not kept active after the screen stops.
		mLocationManager.removeUpdates(listener);
	}
	/**
	 * Checks run in order and only the first failure is shown. An address is required only for
	 * gallery photos (stato 3), and matches("") is true only for an empty string.
	 */
	private boolean controllacampi(){
		boolean ok=false;
		nasconditastiera();
		if(stato==0)
			Toast.makeText(Reporter.this, "Devi scattare una foto o prenderne una  dalla galleria", Toast.LENGTH_LONG).show();
		else if(messaggio.getText().toString().matches(""))
			Toast.makeText(Reporter.this, "Manca la descrizione della segnalazione", Toast.LENGTH_LONG).show();
		else if(stato==3 && edindirizzo.getText().toString().matches(""))
			Toast.makeText(Reporter.this, "Manca l'indirizzo della segnlazione", Toast.LENGTH_LONG).show();
		else
			ok=true;
		return ok;
	}
	/**
	 * Uses the current time in milliseconds as both the id and data columns and writes 0 as the
	 * row's stato. Single quotes are doubled in text values, so "l'auto" becomes "l''auto". On
	 * success the Segnalatore service receives the id and the form is cleared.
	 */
	public void segnala(){
			if(controllacampi()){
				indirizzo=edindirizzo.getText().toString();
				String query="Insert into segnalazioni (id,data,file,testosegnalazione,stato,firma,lat,long,indirizzo,tipo) values (";
				String id=Long.toString(System.currentTimeMillis());
				// A video report stores the video path; photo reports (stato 1 or 3) store
				// filefoto.
				query+=String.format("'%s','%s','%s',", id,id,(stato==2?filevideo:filefoto).getAbsoluteFile());
				String frm;
				if(firma.isChecked())
					frm=nomefirma.replace("'", "''");
				else
					frm="";
				query+=String.format("'%s',0,'%s',", messaggio.getText().toString().replace("'", "''"),frm);
				// Coordinates fall back to 0.0 without a fix, and the tipo column receives stato.
				query+=String.format("'%s','%s','%s','%d')", posizione!=null?posizione.getLatitude():0.0,posizione!=null?posizione.getLongitude():0.0,indirizzo.replace("'", "''"),stato);
				if(!dati.querynoret(query))
					Toast.makeText(Reporter.this, "Si Ã¨ verificato un problema, riprova", Toast.LENGTH_SHORT).show();
					else{
						Intent iservice=new Intent(this,Segnalatore.class);
						iservice.putExtra("id",id);
						startService(iservice);
						svuotasegnalazione();
					}
			}
	}

	/**
	 * The window token of edindirizzo identifies this window, so the keyboard is hidden whichever
	 * field opened it.
	 */
	private void nasconditastiera(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edindirizzo.getWindowToken(), 0);
	}
	
	/**
	 * The photo file is left on disk, because the saved row refers to its path.
	 */
	private void svuotasegnalazione(){
		nasconditastiera();
		btnofocus.requestFocus();
		stato=0;
		vfoto.setVisibility(View.GONE);
		vvideo.setVisibility(View.GONE);
		scelta.setVisibility(View.VISIBLE);
		foto.setImageBitmap(null);
		filefoto=null;
		edindirizzo.setText("");
		messaggio.setText("");
	}
	/**
	 * Asks for confirmation before dropping the attached photo.
	 */
	public void rimuovifoto(View v){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		    		stato=0;
		    		vfoto.setVisibility(View.GONE);
		    		scelta.setVisibility(View.VISIBLE);
		    		foto.setImageBitmap(null);
		        	// stato 0 makes controllacampi reject sending until a new photo is chosen. Only
		        	// the app's own copy is deleted, never a gallery original used directly.
		        	if(filefoto.getParentFile().equals(Globali.cacheDir))
		        		filefoto.delete();
		        	filefoto=null;
		            break;
		        case DialogInterface.BUTTON_NEGATIVE:
		        	break;
		        }
		    }
		};
		new AlertDialog.Builder(this).setMessage("Sei sicuro di rimuovere la foto?").setPositiveButton("Si", dialogClickListener)
	    	    .setNegativeButton("No", dialogClickListener).show();
	}
	
	
	/**
	 * After confirmation, clears the address and position and deletes the video file from disk.
	 */
	public void rimuovivideo(View v){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	indirizzo=null;
		        	posizione=null;
		    		stato=0;
		    		vvideo.setVisibility(View.GONE);
		    		scelta.setVisibility(View.VISIBLE);
		    		foto.setImageBitmap(null);
		    		filevideo.delete();
		    		filevideo=null;
		            break;
		        case DialogInterface.BUTTON_NEGATIVE:
		        	break;
		        }
		    }
		};
		new AlertDialog.Builder(this).setMessage("Sei sicuro di rimuovere il video?").setPositiveButton("Si", dialogClickListener)
	    	    .setNegativeButton("No", dialogClickListener).show();
	}
	/**
	 * Kept in dialogfoto so both source handlers can dismiss it before starting their activity.
	 */
	public void selfoto(View v){
		dialogfoto=new Dialog(this);
		dialogfoto.setContentView(R.layout.popup_foto_reporter);
		dialogfoto.setTitle("Prendi foto da:");
		ImageButton camera=(ImageButton)dialogfoto.findViewById(R.id.ib_camera);
		camera.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				selfotocamera(v);
			}
		});
		ImageButton galleria=(ImageButton)dialogfoto.findViewById(R.id.ib_galleria);
		galleria.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				 selfotogalleria(v);
			}
		});
		dialogfoto.show();	
	}
	public void selfotocamera(View v) {
		dialogfoto.dismiss();
		dialogfoto=null;
		// File names follow "srnews-" plus yyyyMMdd-HHmmss plus ".jpg", so two captures within the
		// same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
		String fileName="srnews-"+dateFormat.format(new Date())+".jpg";		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		filefoto=new File(Globali.cacheDir,fileName);
		ur=Uri.fromFile(filefoto);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,ur);
		startActivityForResult(intent, CAMERA_REQUEST); 
	}
	/**
	 * filefoto is only prepared here as the destination for the copy made in onActivityResult.
	 */
	public void selfotogalleria(View v){
		dialogfoto.dismiss();
		dialogfoto=null;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
		String fileName="srnews-"+dateFormat.format(new Date())+".jpg";
		filefoto=new File(Globali.cacheDir,fileName);
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, GALLERY_REQUEST);
	}
	public void selvideo(View v){
		Intent intent=new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
		String fileName="srnews-"+dateFormat.format(new Date())+".mp4";
		filevideo=new File(Globali.cacheDir,fileName);
		ur=Uri.fromFile(filevideo);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,ur);
		// EXTRA_DURATION_LIMIT is in seconds, capping the recording at one minute.
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
		startActivityForResult(intent, VIDEO_REQUEST);
	}
	
	/**
	 * Any result other than RESULT_OK is ignored and stato keeps its value.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if (resultCode == RESULT_OK) {
	        switch(requestCode){
	        case CAMERA_REQUEST:
	        	try{
	        		// Starts a location lookup for the new photo so the address field can be
	        		// filled.
	        		setup();
		            // If the camera returned a thumbnail under "data" it is shown; otherwise the
		            // full file the camera wrote to filefoto is loaded. Any exception leaves stato
		            // unchanged.
		            if(data!=null && data.hasExtra("data")){
		            	foto.setImageBitmap((Bitmap)data.getExtras().get("data"));
		            }
		            else
		            	foto.setImageBitmap(Globali.loadPrescaledBitmap(filefoto.getAbsolutePath()));
		            scelta.setVisibility(View.GONE);
		        	vfoto.setVisibility(View.VISIBLE);
		        	stato=1;
		        	messaggio.requestFocus();
	        	}
	            catch(Exception ex){
	            	
	            }
	            break;
	        case VIDEO_REQUEST:
	            // A content Uri is resolved to a file path through its data column and copied into
	            // filevideo; without a cursor or after an error, filevideo points at the Uri's own
	            // path. With no Intent at all, the file the recorder wrote is used.
	            if(data!=null){
	            	try{
	            		ContentResolver cr = getContentResolver();
	            		String[] projection = {MediaStore.Audio.Media.DATA};
	            		Cursor cur = cr.query(data.getData(), projection, null, null, null);
	            		if (cur != null) {
	            			cur.moveToFirst();
	            			String filePath = cur.getString(0);
	            			cur.close();
	            			Globali.copyfile(filePath, filevideo.getAbsolutePath());
	            		}
	            		else
	            			filevideo=new File(data.getData().getPath());
	            	}
	            	catch(Exception ex){
	            		filevideo=new File(data.getData().getPath());
	            	}
	            }
	            video.setVideoPath(filevideo.getAbsolutePath());
	            // Moves playback to 1 ms without starting it.
	            video.seekTo(1);
	            scelta.setVisibility(View.GONE);
	            
	            vvideo.setVisibility(View.VISIBLE);
	            Globali.zip(filevideo.getAbsolutePath());
	            stato=2;
	            messaggio.requestFocus();
	        	break;
	        // The picked image is copied into filefoto in the cache.
	        case GALLERY_REQUEST:
	            String filePath=null;
	        	try{
	        		ContentResolver cr = getContentResolver();
	        		String[] projection = {MediaStore.Audio.Media.DATA};
	        		Cursor cur = cr.query(data.getData(), projection, null, null, null);
	        		if (cur != null) {
	        			cur.moveToFirst();
	        			filePath = cur.getString(0);
	        			cur.close();
	        			Globali.copyfile(filePath, filefoto.getAbsolutePath());
	        		}
	        	}
	        	catch(Exception ex){
	        		// After a failed copy the original path is used when known, which is why
	        		// rimuovifoto checks the parent folder before deleting.
	        		if(filePath!=null)
	        			filefoto=new File(filePath);
	        	}
	        	// stato becomes 3 only if the bitmap loads; a failure leaves the chooser visible.
	        	try{
		        	foto.setImageBitmap(Globali.loadPrescaledBitmap(filefoto.getAbsolutePath()));
		            scelta.setVisibility(View.GONE);
		        	vfoto.setVisibility(View.VISIBLE);
		        	stato=3;
		        	messaggio.requestFocus();
	        	}catch(Exception ex){}
	            break;
	        }
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
	    super.onSaveInstanceState(savedInstanceState);
	    savedInstanceState.putBoolean("ignoragps", ignoragps);
	    savedInstanceState.putInt("stato", stato);
	    savedInstanceState.putSerializable("filefoto", filefoto);
	    savedInstanceState.putSerializable("filevideo", filevideo);
	}
	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.reporter_phone, menu);
        return true;
    }
	
	
	/**
	 * Prefills the current name and hides testofirma; saving passes -1 so the usa flag stays as it
	 * was.
	 */
	private void dialog_setta_firma(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.dialog_firma, (ViewGroup)findViewById(R.id.contfirmadialog));
		firmatemp=(EditText)view.findViewById(R.id.firmadialog);
		firmatemp.setText(nomefirma);
		TextView t=(TextView)view.findViewById(R.id.testofirma);
		t.setVisibility(View.GONE);
		builder.setTitle("Siracusa News");
		builder.setView(view);
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		     		settafirma(firmatemp.getText().toString(), -1);
		            break;
		        case DialogInterface.BUTTON_NEGATIVE:
		        	break;
		        }
		    }
		};

		builder.setPositiveButton("Salva", dialogClickListener).setNegativeButton("Annulla", dialogClickListener);
		AlertDialog alert= builder.create();
		alert.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean ritorno;
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	finish();
	    	 ritorno=true;
	    	 break;
	    case R.id.menu_upload:
	    case R.id.menu_upload2:
	    	Intent inte=new Intent(Reporter.this,Listasegnalazioni.class);
	    	startActivity(inte);
	    	ritorno=true;
	    	break;
	    case R.id.menu_firma:
	    	dialog_setta_firma();
	    	ritorno=true;
	    	break;
	    default:
	       ritorno = super.onOptionsItemSelected(item);	    	
	    }
	    return ritorno;
	}
	
	@Override
	protected void onStart(){
		super.onStart();
	}
	
	/**
	 * A null provider means the device has no GPS hardware.
	 */
	private boolean hasgps(){
		LocationManager lm=(LocationManager)getSystemService(LOCATION_SERVICE);
		LocationProvider provider=lm.getProvider(LocationManager.GPS_PROVIDER);
		if(provider==null)
			return false;
		else return true;
	}
	/**
	 * Prompts only when the user has not declined, the device has GPS and GPS is switched off.
	 */
	private void controllagps(){
		if(!ignoragps)
			if(hasgps()){
				LocationManager locationManager=(LocationManager)getSystemService(LOCATION_SERVICE);
				boolean enabled=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				if(!enabled){
					EnableGpsDialogFragment ed=new EnableGpsDialogFragment();
					ed.replace(getSupportFragmentManager());
				}
			}
	}
	/**
	 * Static nested so the fragment can be recreated by the framework; its buttons cast
	 * getActivity to Reporter, so it must be hosted by this activity.
	 */
	public static class EnableGpsDialogFragment extends DialogFragment{
		@Override
	    public com.WazaBe.HoloEverywhere.app.Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity())
        	.setTitle("Siracusa News")
        	.setMessage(R.string.stringa_gps)
        	.setPositiveButton("Abilita Gps", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton){
        			((Reporter)getActivity()).enableLocationSettings();
        			((Reporter)getActivity()).ignoragps=false;
            	}
             })
        	 .setNegativeButton("Non importa", new DialogInterface.OnClickListener() {
        		 public void onClick(DialogInterface dialog, int whichButton){
        			 // Stops controllagps from asking again, also once the screen is recreated.
        			 ((Reporter)getActivity()).ignoragps=true;
        		 }
        	 }
        	 ).create();
		}
	}
	
	private void enableLocationSettings(){
		  Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		  startActivity(settingsIntent);
	}
	
	/**
	 * Asks for a name only when the box has just been checked and no usable name is stored;
	 * unchecking changes nothing in the database.
	 */
	public void clickcheckfirma(View v){
		if(!giafirmato||nomefirma.matches(""))
			if(firma.isChecked()){
				EditFirmaDialog ed=new EditFirmaDialog();
				ed.replace(getSupportFragmentManager());
			}	
	}
	

	/**
	 * usa is the flag of the usa column: 1 or 0 is written to the row, and -1 leaves the column
	 * untouched and changes just the name. The update has no WHERE clause and rewrites every row;
	 * checkfirma reads only the first. giafirmato is set only when a row is first inserted with a
	 * non-empty name.
	 */
	private void settafirma(String nfirma,int usa){
		// The row count picks between inserting the first row and updating the existing ones.
		Cursor cs=dati.query("Select * from firma");
		if(cs.getCount()==0){
			if(usa!=-1)
				dati.query("insert into firma values ('"+nfirma.replace("'", "''")+"',"+usa+")").close();
			else
				dati.querynoret("insert into firma (firma) values ('"+nfirma.replace("'", "''")+"')");
			if(!nfirma.equals(""))
				giafirmato=true;
			nomefirma=nfirma;
		}
		else{
			if(usa!=-1)
				dati.query("Update firma set firma='"+nfirma.replace("'", "''")+"',usa="+usa).close();
			else
				dati.query("Update firma set firma='"+nfirma.replace("'", "''")+"'").close();
			nomefirma=nfirma;
		}
		// The box is unchecked whenever the signature is turned off or the name is empty.
		if(usa==0||nomefirma.equals(""))
			firma.setChecked(false);
		cs.close();
	}
	
	/**
	 * Agreeing stores the typed name with usa 1; choosing to stay anonymous stores an empty name
	 * with usa 0, which also unchecks the box. The empty constructor lets the framework recreate
	 * the fragment.
	 */
	public static class EditFirmaDialog extends DialogFragment {
		private EditText mEditText;
		private String messaggio;
		
		public EditFirmaDialog(){
			
		}
		public EditFirmaDialog(String messaggio){
			this.messaggio=messaggio;
		}
		@Override
	    public com.WazaBe.HoloEverywhere.app.Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			final View view = inflater.inflate(R.layout.dialog_firma, (ViewGroup)getActivity().findViewById(R.id.contfirmadialog));
			// The field starts empty, unlike the menu's signature dialog, which prefills the
			// stored name.
			mEditText=(EditText)view.findViewById(R.id.firmadialog);
			builder.setTitle("Siracusa News");
			builder.setView(view);
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			     		((Reporter)getActivity()).settafirma(mEditText.getText().toString(), 1);
			            break;
			        case DialogInterface.BUTTON_NEGATIVE:
			        	((Reporter)getActivity()).settafirma("", 0);
			        	break;
			        }
			    }
			};

			builder.setPositiveButton("Sono d'accordo", dialogClickListener).setNegativeButton("Rimango anonimo", dialogClickListener);
			AlertDialog alert= builder.create();
			return alert;
		}
	}
	
	
}
