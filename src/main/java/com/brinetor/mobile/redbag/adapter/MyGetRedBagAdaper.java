/*
 * Shows a list of GetRgl records as list rows, one row per element. getView reuses recycled rows
 * through a ViewHolder kept as the row's tag, so findViewById runs only when a row is first
 * inflated. Each call then writes all four text fields from the item at that position.
 */
package com.brinetor.mobile.redbag.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinetor.mobile.redbag.bean.GetRgl;
import com.brinetor.mobile.wom.sc.R;

import java.util.List;

public class MyGetRedBagAdaper extends BaseAdapter {

    private Context mContext;
    /**
     * Holds the caller's list by reference rather than a copy. It must be non-null, because
     * getCount calls size() on it.
     */
    private List<GetRgl> mGetRgls;

    public MyGetRedBagAdaper(Context context, List<GetRgl> getRgls) {
        mContext = context;
        mGetRgls = getRgls;
    }

    @Override
    public int getCount() {
        return mGetRgls.size();
    }

    @Override
    public GetRgl getItem(int position) {
        return mGetRgls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.my_get_red_bag_item, null);
            vh.getStateText = (TextView) convertView.findViewById(R.id.get_state_text);
            vh.redBagNameText = (TextView) convertView.findViewById(R.id.red_bag_name_text);
            vh.redBagNumberText = (TextView) convertView.findViewById(R.id.red_bag_number_text);
            vh.sendTimeText = (TextView) convertView.findViewById(R.id.send_time_text);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // All four views are set on every call, so a recycled row never keeps text from the item
        // it showed before. st goes to the time view and stel to the number view.
        GetRgl gr = getItem(position);
        vh.getStateText.setText(gr.sta);
        vh.redBagNameText.setText(gr.name);
        vh.redBagNumberText.setText(gr.stel);
        vh.sendTimeText.setText(gr.st);

        return convertView;
    }

    class ViewHolder {
        TextView redBagNameText;
        TextView redBagNumberText;
        TextView sendTimeText;
        TextView getStateText;
    }
}
