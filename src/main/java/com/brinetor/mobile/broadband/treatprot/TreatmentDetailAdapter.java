/*
 * Binds order detail steps to rows of content and time text, and marks only the first row,
 * position 0, with a green step image. Each row keeps its looked-up child views in a holder in its
 * tag, so recycled rows skip the lookup.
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

public class TreatmentDetailAdapter extends ArrayAdapter<Treatdetailbean> {
	/**
	 * This field initializer runs after the superclass constructor has stored the context, so
	 * getContext already returns it here.
	 */
	LayoutInflater inflater = LayoutInflater.from(getContext());

	public TreatmentDetailAdapter(Context context, int resource,
			List<Treatdetailbean> list) {
		super(context, resource, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder hoder = null;
		// Only fresh rows are inflated and searched. Recycled rows take the holder from the tag,
		// which is set on every row this adapter creates.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bb_treatpro_detail_item,
					null);
			hoder = new ViewHoder();
			hoder.con = (TextView) convertView
					.findViewById(R.id.bb_treatpro_detail_content_text);
			hoder.time = (TextView) convertView
					.findViewById(R.id.bb_treatpro_detail_time_text);
			hoder.imgcen = (ImageView) convertView
					.findViewById(R.id.bb_treatpro_detail_imgcen);
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHoder) convertView.getTag();
		}
		if (position == 0) {
			// imgup is never looked up from the layout
			if (hoder.imgup != null) {
				hoder.imgup.setVisibility(View.INVISIBLE);
			}
			Drawable drawable = getContext().getResources().getDrawable(
					R.drawable.treatpro_process_green);
			hoder.imgcen.setImageDrawable(drawable);
		} else {
			// a recycled first-step row still holds the green marker
			hoder.imgcen.setImageDrawable(null);
		}
		// Content and time are set on every call, so a reused row never keeps the previous step's
		// text.
		Treatdetailbean item = getItem(position);
		hoder.con.setText(item.getCon());
		hoder.time.setText(item.getDt());
		return convertView;
	}

	public void clearCache() {

	}

	class ViewHoder {
		TextView con;
		TextView time;
		ImageView imgup;
		ImageView imgcen;
	}
}
