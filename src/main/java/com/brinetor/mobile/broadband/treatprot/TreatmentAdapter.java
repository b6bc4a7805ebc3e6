/*
 * Binds order records to list rows. Each row shows the update content, the update time after a
 * fixed label, and a finished image only when the order status is "1". Rows are reused, with their
 * child views kept in a holder stored in each view's tag.
 */
package com.brinetor.mobile.broadband.treatprot;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinetor.mobile.wom.sc.R;

import java.util.List;

public class TreatmentAdapter extends ArrayAdapter<Olsbean>{
	LayoutInflater inflater;

	public TreatmentAdapter(Context context, int resource,
			List<Olsbean> objects) {
		super(context, resource, objects);
		inflater=LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder hoder;
		// A row is inflated only when no recycled view is offered, and its three child views are
		// looked up once here; recycled rows take the holder back from the tag instead.
		if(convertView==null){
			hoder=new ViewHoder();
			convertView=inflater.inflate(R.layout.treatment_order_item, null);
			hoder.cont=(TextView) convertView.findViewById(R.id.bb_treatpro_order_process_con_text);
			hoder.img=(ImageView) convertView.findViewById(R.id.bb_treatpro_order_process_img);
			hoder.time=(TextView) convertView.findViewById(R.id.bb_treatpro_order_process_time_text);
			convertView.setTag(hoder);
		}else{
			hoder=(ViewHoder) convertView.getTag();
		}
		// getItem reads the list given to the constructor, so position must lie within its current
		// size.
		Olsbean olsitem=getItem(position);
		
		// Both texts are set on every call, so a reused row never keeps the previous order's text.
		hoder.cont.setText(olsitem.getCon());
		hoder.time.setText("更新时间："+olsitem.getDt());
		// os comes from optString, so it is "" rather than null when the key is absent. Only "1"
		// sets the image; any other value clears what a recycled row still shows.
		if(olsitem.getOs().equals("1")){
			Drawable drawable=getContext().getResources().getDrawable(R.drawable.treatpro_process_finish_img);
			hoder.img.setImageDrawable(drawable);
		}else{
			hoder.img.setImageDrawable(null);
		}
		return convertView;
	}
	public void clearCache() {
		
	}
	
	class ViewHoder{
		TextView cont;
		TextView time;
		ImageView img;
	}
}
