/*
 * Binds Post entries to row_big list rows: title, publication date, category, a relative "time
 * ago" label and a thumbnail fetched through ImageLoader. Rows are recycled with a ViewHolder
 * stored in each view's tag. Thumbnail height is fixed to a third of the screen width, which
 * relies on Globali.metrics being filled before construction.
 */
package com.brinolor.siracusanews;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lazylist.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

public class EfficientAdapter extends BaseAdapter {
	private Activity activity;
    /**
     * Static, like imageLoader below, so the inflater and image loader of the most recently built
     * adapter serve every instance.
     */
    private static LayoutInflater inflater=null; 
    private ArrayList<Post> data;
    public static ImageLoader imageLoader; 
    int altezzaimmagine;
    EfficientAdapter(Activity a,ArrayList<Post> d) {
        activity = a;
        data=d;
         inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
         // E.g. a 720-pixel-wide screen gives thumbnails 240 pixels tall.
         altezzaimmagine=Globali.metrics.widthPixels/3;
    }
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Post.
		return position;
	}
	 
	@Override
	public long getItemId(int position) {
		return position;
	}
	  public static class ViewHolder {
		    public TextView label;
		    public TextView data;
		    public TextView addr;
		    public TextView categoria;
	        public ImageView image;
	        public Boolean primo;
	       
	  }
	  ViewHolder holder;
	  
	  private String calcolaorario(Date datanotizia){
		   
		  if(datanotizia!=null){
			 
			  // Breaks the age in seconds into days, hours, minutes and seconds; 3725 s gives 0
			  // days, 1 hour, 2 minutes and 5 seconds, so the result is "1 ora fa".
			  long diff=(new Date().getTime()-datanotizia.getTime())/1000;
			  long[] dif=new long[4];
			  dif[3]=diff>=60?diff%60:diff;
			  diff/=60;
			  dif[2]=diff>=60?diff%60:diff;
			  diff/=60;
			  dif[1]=diff>=24?diff%24:diff;
			  diff/=24;
			  dif[0]=diff;
			  
			 // Only the largest nonzero unit is shown, singular or plural; anything under a
			 // minute, including a date in the future, reads "1 minuto fa".
			 return 
					 dif[0]>0?String.format("%d giorn%s fa",
			         dif[0], dif[0]>1?"i":"o")
			         :dif[1]>0?String.format("%d or%s fa",
			         dif[1], dif[1]>1?"e":"a")
			         :dif[2]>0?String.format("%d minut%s fa",
			         dif[2], dif[2]>1 ?"i":"o")
				      :"1 minuto fa";
				 
		  }
		  else
			  return "";
		  
		 
			 
		   
	  }
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
        if(convertView==null){
             vi = inflater.inflate(R.layout.row_big, null); 
             holder=new ViewHolder();
             holder.label = (TextView)vi.findViewById(R.id.titlelist);
             holder.addr = (TextView)vi.findViewById(R.id.address);
             holder.image = (ImageView)vi.findViewById(R.id.thumb);
             holder.categoria  = (TextView)vi.findViewById(R.id.categoria);
              // Text rescaling by screen diagonal applies only to screens wider than 600 pixels at
              // density 1 or less.
              if(Globali.metrics.widthPixels>600){
            	 if( Globali.metrics.density<=1){
            	     Globali.settamisuratesto(holder.label);
            	 }
            	
             }
             
             ViewGroup.LayoutParams params = holder.image.getLayoutParams();
             params.height=altezzaimmagine;
             holder.image.setLayoutParams(params);
             holder.data  = (TextView)vi.findViewById(R.id.temponotizia);
             vi.setTag(holder);
        } else {
        	// Recycled row: reuse its looked-up views instead of searching the layout again.
        	holder=(ViewHolder) vi.getTag();
        }
       holder.label.setText(data.get(position).getTitle());
       holder.addr.setText(data.get(position).getPubDate());
       holder.categoria.setText(data.get(position).getCategoria());
       holder.data.setText(calcolaorario(data.get(position).datanotizia));
       imageLoader.DisplayImage(data.get(position).getThumbnail(), holder.image); 
        return vi;
	}
	 
	 
}
