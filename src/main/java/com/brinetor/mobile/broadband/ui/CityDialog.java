/*
 * Lets the user pick a city from a given list in a fixed-size, centered dialog. Tapping a row
 * closes the dialog and passes that city's name and id to the caller's listener. The close button
 * only dismisses. setLoadText updates a status line in the same layout. The sizes are given in dp
 * and converted to pixels for the window.
 */
package com.brinetor.mobile.broadband.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brinetor.mobile.broadband.db.FCityUnit;
import com.brinetor.mobile.wom.sc.R;

import java.util.List;

public class CityDialog extends Dialog{
	Button btn_close;
	
	private Context mContext;
	private LayoutInflater mInflater;
	private TextView mLoadtext;
	private WindowManager.LayoutParams mLp;
	ListView listView;
	private List<FCityUnit> adlist;
	private CityAdapter adapter;
	private PriorityListener listener;
	/**
	 * Window size in dp. It is read only once, when the constructor converts it with dipToPx, so a
	 * later change has no effect.
	 */
	int width=250;
	int height=400;
	
	public CityDialog(Context context, int theme,List<FCityUnit> list,PriorityListener priorityListener) {
		super(context, R.style.AddressDialog);
		mContext = context;
		this.listener = priorityListener;
		// Touching outside does not close it, so it closes by the close button, a row tap, or the
		// usual Back cancel.
		setCanceledOnTouchOutside(false);
		mInflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout=mInflater.inflate( R.layout.adda_dialog, null);
		setContentView(layout);
		btn_close = (Button) layout.findViewById(R.id.adda_pop_close);
		mLoadtext = (TextView) layout.findViewById(R.id.adda_load_text);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CityDialog.this.dismiss();
			}
		});
	    // The attributes are edited in place and take effect only once written back with
	    // setAttributes below.
	    mLp = getWindow().getAttributes();
	    mLp.width=dipToPx(context, width);
	    mLp.height=dipToPx(context, height);
		mLp.gravity=Gravity.CENTER;
		mLp.dimAmount = 0.5f; 
		mLp.alpha = 1.0f; 
		getWindow().setAttributes(mLp); 
		listView =(ListView) layout.findViewById(R.id.adda_list);
		adlist = list;
		adapter = new CityAdapter(context, 0, adlist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row's item is read by its position. The dialog is dismissed before the
				// callback, so the listener runs with it already closed.
				String cityname = ((FCityUnit) arg0.getItemAtPosition(arg2)).cityname;
				int id = ((FCityUnit) arg0.getItemAtPosition(arg2)).cityid;
				CityDialog.this.dismiss();
				// The listener comes from the constructor argument, so it must not be null or
				// every row tap fails here.
				priorityListener.refreshPriorityUI(cityname,id);
				
			}
		});
	}
	private class CityAdapter extends ArrayAdapter<FCityUnit>{
		private Context context;
		private LayoutInflater layoutinflater;

		public CityAdapter(Context context, int resource,
				List<FCityUnit> objects) {
			super(context, resource, objects);
			layoutinflater = LayoutInflater.from(context);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoder hoder;
			// A row is inflated only when no recycled view is offered. The holder with its single
			// text view then lives in the tag for reuse.
			if (convertView == null) {
				convertView = layoutinflater.inflate(R.layout.adda_listitem, null);
				hoder = new ViewHoder();
				hoder.choice = (TextView) convertView.findViewById(R.id.adda_listitem_choice);
				convertView.setTag(hoder);
			} else {
				hoder = (ViewHoder) convertView.getTag();
			}
			FCityUnit aditem = getItem(position);
			hoder.choice.setText(aditem.getCityname());
			return convertView;
		}
		
		class ViewHoder {
			TextView choice;
		}
	}
	
	 /**
	  * Rounds to the nearest pixel. At density 2.0, 250 dp gives 250*2+0.5 = 500.5, cast to 500,
	  * and 400 dp gives 800.
	  */
	 private int dipToPx(Context context, float dpValue) {
	        final float scale = context.getResources().getDisplayMetrics().density;
	        return (int) (dpValue * scale + 0.5f);
	    }
	/**
	 * Writes straight to the status text view found in the constructor.
	 */
	public void setLoadText(String content) {
		mLoadtext.setText(content);
	}

	/**
	 * Implemented by the caller to receive the chosen city's name and id after the dialog has
	 * closed.
	 */
	public interface PriorityListener {
		public void refreshPriorityUI(String name,int id);
	}
	
	
}
