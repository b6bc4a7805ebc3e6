/*
 * Lets the user pick a county from a given list in a fixed-size, centered dialog. Tapping a row
 * dismisses it and passes that county's name and id to the caller's listener. The close button
 * only dismisses, and setLoadText changes a status line. The layout is the same one the city
 * picker uses, and the window size is given in dp and turned into pixels.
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

import com.brinetor.mobile.broadband.db.FCountyUnit;
import com.brinetor.mobile.wom.sc.R;

import java.util.List;

public class CountyDialog extends Dialog{
	Button btn_close;
	

	private Context mContext;
	private LayoutInflater mInflater;
	private TextView mLoadtext;
	private WindowManager.LayoutParams mLp;
	ListView listView;
	private List<FCountyUnit> conlist;
	private CountyAdapter adapter;
	private PriorityListener listener;
	/**
	 * Window width and height in dp. The constructor reads them once through dipToPx, so changing
	 * them afterwards does nothing.
	 */
	int width=250;
	int height=400;
	
	public CountyDialog(Context context, int theme,List<FCountyUnit> list,PriorityListener priorityListener) {
		super(context, R.style.AddressDialog);
		mContext = context;
		this.listener = priorityListener;
		// Outside touches do not close the dialog, so it closes by the close button, a row tap, or
		// the usual Back cancel.
		setCanceledOnTouchOutside(false);
		mInflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout=mInflater.inflate( R.layout.adda_dialog, null);
		setContentView(layout);
		btn_close = (Button) layout.findViewById(R.id.adda_pop_close);
		mLoadtext = (TextView) layout.findViewById(R.id.adda_load_text);
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CountyDialog.this.dismiss();
				
			}
		});

	    // The attributes are changed in place and apply only once written back with setAttributes.
	    mLp = getWindow().getAttributes();
	    mLp.width=dipToPx(context, width);
	    mLp.height=dipToPx(context, height);
		mLp.gravity=Gravity.CENTER;
		mLp.dimAmount = 0.5f; 
		mLp.alpha = 1.0f; 
		getWindow().setAttributes(mLp); 
		listView =(ListView) layout.findViewById(R.id.adda_list);
		conlist = list;

		adapter = new CountyAdapter(context, 0, conlist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Name and id are read from the item at the tapped position. Dismissal comes
				// first, so the callback sees the dialog already closed.
				String countyname = ((FCountyUnit) arg0.getItemAtPosition(arg2)).countyname;
				int id = ((FCountyUnit) arg0.getItemAtPosition(arg2)).countyid;
				CountyDialog.this.dismiss();
				// Uses the constructor argument rather than the field, so a null listener makes
				// each row tap fail here.
				priorityListener.refreshPriorityUI(countyname,id);

				
			}
		});
	}

	private class CountyAdapter extends ArrayAdapter<FCountyUnit>{
		private Context context;
		private LayoutInflater layoutinflater;

		public CountyAdapter(Context context, int resource,
				List<FCountyUnit> objects) {
			super(context, resource, objects);
			layoutinflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoder hoder;
			// Fresh rows are inflated and keep their text view in a holder in the tag. Recycled
			// rows skip the lookup and reuse that holder.
			if (convertView == null) {
				convertView = layoutinflater.inflate(R.layout.adda_listitem, null);
				hoder = new ViewHoder();
				hoder.choice = (TextView) convertView.findViewById(R.id.adda_listitem_choice);
				convertView.setTag(hoder);
			} else {
				hoder = (ViewHoder) convertView.getTag();
			}
			FCountyUnit item = getItem(position);
			hoder.choice.setText(item.getCountyname());
			return convertView;
		}
			class ViewHoder {
				TextView choice;
			}
	}
	
	 /**
	  * Rounds to the nearest pixel. At density 1.5, 250 dp gives 250*1.5+0.5 = 375.5, cast to 375,
	  * and 400 dp gives 600.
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
	 * Implemented by the caller to receive the chosen county's name and id once the dialog has
	 * closed.
	 */
	public interface PriorityListener {
		public void refreshPriorityUI(String name,int id);
	}
	
	
}
