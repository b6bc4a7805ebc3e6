/*
 * Binds PointData entries to list rows, reusing recycled rows through a ViewHoder kept in the
 * view's tag. Each row gets an alternating background and is styled as income when type is 2, and
 * as expenditure for any other type.
 */
package com.brinetor.mobile.points.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinetor.mobile.points.bean.PointData;
import com.brinetor.mobile.wom.sc.R;

import java.util.List;

public class MyPointsListViewAdapter extends ArrayAdapter<PointData> {
    public MyPointsListViewAdapter(Context context, int resource,
                                   List<PointData> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoder mHoder;
        if (convertView == null) {
            mHoder = new ViewHoder();
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.cell_my_points_listview_item, null);
            mHoder.myPointsItemLayer = (RelativeLayout) convertView.findViewById(R.id.my_points_item);
            mHoder.colorBarView = (ImageView) convertView
                    .findViewById(R.id.color_bar);
            mHoder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            mHoder.dateTv = (TextView) convertView.findViewById(R.id.date_tv);
            mHoder.typeNameTv = (TextView) convertView.findViewById(R.id.type_name_tv);
            mHoder.numberTv = (TextView) convertView.findViewById(R.id.my_points_number);
            convertView.setTag(mHoder);
        } else {
            mHoder = (ViewHoder) convertView.getTag();
        }

        PointData data = getItem(position);
        Resources resources = getContext().getResources();
        // The background alternates by position parity. Even positions (0, 2, 4…) use bg1 and odd
        // ones use bg2, whatever the item holds.
        mHoder.myPointsItemLayer.setBackgroundColor(resources.getColor(position % 2 == 0 ? R.color.my_points_item_bg1 : R.color.my_points_item_bg2));
        // Type 2 picks the blue bar, the income label and blue text. Any other value, including 0
        // or an unknown code, picks the red bar, the expenditure label and the expenditure colour.
        // All three are set on every bind, so a recycled row never keeps the previous item's
        // style.
        mHoder.colorBarView.setImageResource(data.type == 2 ? R.drawable.my_points_blue_vertical : R.drawable.my_points_red_vertical);
        mHoder.nameTv.setText(data.content);
        mHoder.dateTv.setText(data.time);
        mHoder.typeNameTv.setText(data.type == 2 ? R.string.income : R.string.expenditure);
        int color = data.type == 2 ? R.color.blue_color : R.color.my_points_item_expenditure;
        mHoder.typeNameTv.setTextColor(resources.getColor(color));
        mHoder.numberTv.setText(data.count);
        return convertView;
    }

    /**
     * Caches the row's child views so that findViewById runs only when a row is first inflated.
     */
    static class ViewHoder {
        RelativeLayout myPointsItemLayer;
        ImageView colorBarView;
        TextView nameTv;
        TextView dateTv;
        TextView typeNameTv;
        TextView numberTv;
    }
}
