/*
 * Lists the locally stored reports, highest id first, and uploads a report when its row is tapped.
 * Each tap-started upload gets a Statoinviatore entry in elencoinvio, keyed by report id. The
 * upload task calls back through onprogress and onfinish, which update that entry, write the
 * outcome to the segnalazioni table and redraw the row if it is visible. getView prefers the
 * in-memory entry over the table's stato column, so a row scrolled back into view still shows the
 * live upload state.
 */
package com.brinolor.siracusanews;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.WazaBe.HoloEverywhere.sherlock.SActivity;
import com.WazaBe.HoloEverywhere.widget.ListView;
import com.WazaBe.HoloEverywhere.widget.ProgressBar;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.HashMap;

public class Listasegnalazioni extends SActivity implements EventUploadFile {
	private ActionBar mActionBar;
	private	Db dati;
	private SegnalazioniAdapter adapter;
	private TextView nosign;
	private ListView elenco;
	/**
	 * Cursor over every report, shared by the adapter and the click handler; it stays open for the
	 * activity's life and is closed in onDestroy.
	 */
	private Cursor cc;
	/**
	 * Upload state per report id, holding only reports tapped on this screen; other rows fall back
	 * to the database stato value in getView.
	 */
	private HashMap<String, Statoinviatore> elencoinvio = new HashMap<String, Statoinviatore>();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listasegnalazioni);
        
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setTitle("Le tue segnalazioni");
        
        dati=new Db(this);
        nosign=(TextView) findViewById(R.id.nosign);
        elenco=(ListView) findViewById(R.id.listasegnalazioni);
        elenco.setDividerHeight(0);
        
        // If the query returns no rows, no adapter or click listener is set and only the empty
        // message is shown.
        cc=dati.query("Select * from segnalazioni order by id desc");
        if (cc.getCount()>0)
         {
        	adapter=new SegnalazioniAdapter(this, cc);
            elenco.setAdapter(adapter);
        	nosign.setVisibility(View.GONE);
            
            elenco.setOnItemClickListener(new AdapterView.OnItemClickListener() {
   			 @Override
   			public void onItemClick(AdapterView _av, View _v, int _index, long id) {
   	        	// The adapter maps list position straight to cursor position, so _index selects
   	        	// the tapped report in cc.
   	        	cc.moveToPosition(_index);
   	        	String idt=cc.getString(cc.getColumnIndex("id"));
   	        	// A separate cursor for this one row is handed to the upload task. onfinish closes
   	        	// it through st.riga; a row that is not uploaded closes it here.
   	        	final Cursor ctemp=dati.query("Select * from segnalazioni where id="+DatabaseUtils.sqlEscapeString(idt));
   	        	// le segnalazioni già inviate (stato 3) non si reinviano
   	        	if (ctemp.getInt(ctemp.getColumnIndex("stato"))!=3) {
   		            // A new upload starts only when there is no entry yet or the last attempt
   		            // ended in error (-1); an entry still uploading (0) or done (1) ignores the
   		            // tap, so one report is never sent twice at once.
   		            if (elencoinvio.get(idt)!=null) {
   		            	if (elencoinvio.get(idt).stato==-1) {
   		            		// A fresh Statoinviatore and task are built for a retry, because an
   		            		// AsyncTask can be executed only once.
   		            		Statoinviatore st = new  Statoinviatore(Listasegnalazioni.this);
   				            st.position=_index;
   				            st.riga=ctemp;
   				            elencoinvio.put(idt, st);	
   				            // The row switches to an indeterminate bar before the task starts, so
   				            // it shows waiting until the first progress callback.
   				            settaattesa(_index);
   				            st.run(ctemp);
   		            	}
   		            	else ctemp.close();
   		            }
   		            else {
   		            	Statoinviatore st = new  Statoinviatore(Listasegnalazioni.this);
			            st.position=_index;
			            st.riga=ctemp;
			            elencoinvio.put(idt, st);	
			            settaattesa(_index);
			            st.run(ctemp);
   		            }
   	        		}
   	        	else ctemp.close();
   			  }
   			 });
         } 
        else
        {
        	elenco.setVisibility(View.GONE);

        	nosign.setVisibility(View.VISIBLE);
        }
		 
    }
    
    public void aggiornastatoinvio(int position,boolean inviato,long time) {
   	 	// getChildAt takes an index among the views on screen, so the adapter position is shifted
   	 	// by the first visible one: position 7 with row 5 at the top gives child 2. Off-screen
   	 	// positions give null and are skipped; getView redraws them later from elencoinvio.
   	 	View v=elenco.getChildAt(position-elenco.getFirstVisiblePosition());
   	 	if (v!=null) { //solo se la riga è visibile
   	 		((ProgressBar)v.findViewById(R.id.s_barraprogresso)).setVisibility(View.GONE);
	   	    TextView t=((TextView)v.findViewById(R.id.s_stato));
			t.setVisibility(View.VISIBLE);
			if (inviato) {
				t.setTextColor(Color.rgb(158,158,158));
	   	    	t.setText("Inviata il: "+ 
	   	    			DateFormat.format("dd/MM/yyyy k:mm",time));
			}
			else {
	   	    	t.setTextColor(Color.rgb(255,158,158));
				t.setText("Errore durante l'invio. Fai Tap per reinviare");				
			}
   	 	}
     }  
    
    public void aggiornaprogresso(int position,int progress) {
	 	View v=elenco.getChildAt(position-elenco.getFirstVisiblePosition());
	 	if (v!=null) { //solo se la riga è visibile
	 		ProgressBar p=(ProgressBar)v.findViewById(R.id.s_barraprogresso);
	 		// A progress of 0 leaves the bar indeterminate, as settaattesa set it.
	 		if (progress!=0) {
	 			p.setIndeterminate(false);
	 			p.setProgress(progress);
	 		}
	 	}
    }  
    
    public void settaattesa(int position) {
	 	View v=elenco.getChildAt(position-elenco.getFirstVisiblePosition());
	 	if (v!=null) { //solo se la riga è visibile
	 		((TextView)v.findViewById(R.id.s_stato)).setVisibility(View.GONE);
	 		ProgressBar p=((ProgressBar)v.findViewById(R.id.s_barraprogresso));
	 		p.setVisibility(View.VISIBLE);
	 		// The maximum of 100 makes progress values read as percentages.
	 		p.setMax(100);
	 		p.setIndeterminate(true);
	 	}
    }  
    
    @Override
	public void onprogress(int progress,String id) {
    	// Callbacks for an id with no entry are ignored.
    	Statoinviatore st=elencoinvio.get(id);
    	if (st!=null) {
    		st.progresso=progress;
	    	aggiornaprogresso(st.position,progress);
    	}
	}
    
    @Override
	public void onfinish(String res,String errore,String id) {
    	String time=Long.toString(System.currentTimeMillis());
    	
    	// The entry was stored by the click handler before the task ran, and the id comes back
    	// from the task, so the lookup finds it.
    	Statoinviatore st=elencoinvio.get(id);
    	
    	
    	st.time=System.currentTimeMillis();

    	// The single-row cursor handed to the task is closed here once the upload ends, whatever
    	// the result.
    	st.riga.close();
    	st.riga=null;
    	
    	try {
	    	// matches takes the whole string as a pattern, and '!' is not special, so only a reply
	    	// equal to "OK!!" counts as sent. A null reply throws and is handled by the catch as a
	    	// failure.
	    	if (res.matches("OK!!")) {
	    		// Stato 3 and the send time in milliseconds are what getView reads on a later
	    		// visit. cc is not re-queried, so on this screen the entry's stato is what keeps
	    		// the row right.
	    		dati.querynoret("Update segnalazioni set stato=3,sended='"+time+"' where id="+DatabaseUtils.sqlEscapeString(id));//inviata ok
	    		st.stato=1;
				aggiornastatoinvio(st.position,true,st.time);
	    	}
	    	else {
	    		dati.querynoret("Update segnalazioni set stato=2,sended='"+time+"' where id="+DatabaseUtils.sqlEscapeString(id));
	    		// Setting -1 lets a later tap start a new attempt.
	    		st.stato=-1;
				aggiornastatoinvio(st.position,false,0);
	    	}
    	}
	catch (Exception e) {
		dati.querynoret("Update segnalazioni set stato=2,sended='"+time+"' where id="+DatabaseUtils.sqlEscapeString(id));
		st.stato=-1;
		aggiornastatoinvio(st.position,false,0);
	}
    	
    }
    
    /**
     * Binds each cursor row to a riga_segnalazione view, reusing recycled views through a
     * ViewHolder kept in the view's tag.
     */
    public class SegnalazioniAdapter extends BaseAdapter {
    	ViewHolder holder;
        private Activity activity;
        private Cursor data;
        private LayoutInflater inflater=null;
        public boolean delete;
        public SegnalazioniAdapter(Activity context,Cursor d) {
        	activity=context;
            data=d;
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
     
        
        public int getCount() {
            return data.getCount();
        }

        /**
         * Item and item id are just the position; callers read the row from the cursor instead.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }
        

		public View getView(final int position, View convertView, ViewGroup parent) {
        	View vi=convertView;
            if(convertView==null) {
            	vi = inflater.inflate(R.layout.riga_segnalazione, null);
            	holder=new ViewHolder();
            	holder.foto=(ImageView) vi.findViewById(R.id.s_foto);
            	holder.data=(TextView) vi.findViewById(R.id.s_data);
            	holder.luogo=(TextView) vi.findViewById(R.id.s_luogo);
            	holder.stato=(TextView) vi.findViewById(R.id.s_stato);
            	holder.messaggio=(TextView) vi.findViewById(R.id.s_messaggio);
            	holder.progresso=(ProgressBar) vi.findViewById(R.id.s_barraprogresso);
            	vi.setTag(holder);
            }
            else
            {
            	holder=(ViewHolder)vi.getTag();
            }
            
            // The shared cursor is moved on every call, so each column read must follow this line.
            data.moveToPosition(position);
            holder.foto.setImageURI(Uri.parse(data.getString(data.getColumnIndex("file"))));
            holder.luogo.setText(data.getString(data.getColumnIndex("indirizzo")));
            holder.messaggio.setText(data.getString(data.getColumnIndex("testosegnalazione")));
            // The id column is parsed as epoch milliseconds and shown as the report's date.
            holder.data.setText(DateFormat.format("EEEE, dd MMMM , yyyy k:mm",Long.parseLong(data.getString(data.getColumnIndex("id")))));
            Statoinviatore st=elencoinvio.get(data.getString(data.getColumnIndex("id")));
            
            
            
            // A live entry overrides the stored stato, so an upload in progress or just finished
            // shows correctly even though cc still holds the old values.
            if (st!=null) {
            	switch (st.stato) {
	    		case -1://errore
	    			holder.progresso.setVisibility(View.GONE);
	    			holder.stato.setVisibility(View.VISIBLE);
					holder.stato.setTextColor(Color.rgb(255,158,158));
					holder.stato.setText("Errore durante l'invio. Fai Tap per reinviare");
					break;
	    		case 0://progress
	    			holder.stato.setVisibility(View.GONE);
	    			holder.progresso.setVisibility(View.VISIBLE);
	    			holder.progresso.setMax(100);
	    			// A progresso of 0 means no progress has been reported yet, so the bar stays
	    			// indeterminate.
	    			if (st.progresso==0) holder.progresso.setIndeterminate(true);
	    			else {
	    				holder.progresso.setIndeterminate(false);
	    				holder.progresso.setProgress(st.progresso);
	    			}
	    			break;
	    		case 1://OK
	    			holder.stato.setVisibility(View.VISIBLE);
	    			holder.progresso.setVisibility(View.GONE);
	    	    	holder.stato.setTextColor(Color.rgb(158,158,158));
	    	    	holder.stato.setText("Inviata il: "+
	    	    			DateFormat.format("dd/MM/yyyy k:mm",st.time) );
	    			break;
            	}
            }
            else {
            	holder.progresso.setVisibility(View.GONE);
            	holder.stato.setVisibility(View.VISIBLE);
	            	// Stored states are 0 not yet sent, 2 failed and 3 sent; any other value shows
	            	// empty text.
	            	switch (data.getInt(data.getColumnIndex("stato"))) {
		    		case 0://da inviare
		    	    	holder.stato.setTextColor(Color.rgb(158,158,158));
		    			holder.stato.setText("Da inviare");
		    			break;
		    		case 2://errore 
						holder.stato.setTextColor(Color.rgb(255,158,158));
						holder.stato.setText("Errore durante l'invio. Fai Tap per reinviare");
		    			break;
		    		case 3://inviata ok
		    	    	holder.stato.setTextColor(Color.rgb(158,158,158));
		    	    	holder.stato.setText("Inviata il: "+
		    	    			DateFormat.format("dd/MM/yyyy k:mm",Long.parseLong(data.getString(data.getColumnIndex("sended")))));
		    			break;
		    			default :
		        	    	holder.stato.setTextColor(Color.rgb(158,158,158));
		        			holder.stato.setText("");		    			    			 
	            	}
    	    	
            }	
            
            return vi;
        }
            
        public class ViewHolder {
        	public	TextView luogo;
        	public TextView data;
        	public TextView messaggio;
        	public TextView stato;
        	public ImageView foto;
        	public ProgressBar progresso;
        }
        
	}
    
    /**
     * One upload attempt for one report: its task, outcome (0 running, 1 ok, -1 error), the row
     * cursor handed to the task, finish time, list position and last progress.
     */
    private class Statoinviatore {
        FileUploadTask inviatore;
        int stato;
        public Cursor riga;
        long time;
        int position;
        int progresso;
        
        public Statoinviatore(EventUploadFile listener) {
     	   inviatore=new FileUploadTask(listener);
     	   stato=0;//0=processing;1=OK,-1=errore;
     	   riga=null;
     	   time=0;
     	   position=0;
        }
        
        public void run(Cursor cc) {
     	   inviatore.execute(cc);
        }
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// cc is always set in onCreate, so it can be closed here even when the list was empty.
    	cc.close();
    	dati.close();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated; only the action bar home button, handled below, is active.
		return true;
	}
    
    @Override
   	public boolean onOptionsItemSelected(MenuItem item) {
    		switch (item.getItemId()) {
    			case android.R.id.home:
    				finish();
    				return true;
    	}
    		return super.onOptionsItemSelected(item);
    }
    
    
}
