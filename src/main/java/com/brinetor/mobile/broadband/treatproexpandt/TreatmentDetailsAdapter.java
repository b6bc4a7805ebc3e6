/*
 * Feeds an ExpandableListView from two sources: the group list it was given and one child list of
 * processing steps that it owns. Every group reports the same children, so the expanded order's
 * steps have to be loaded with setChildData, and cleared when it closes, before the list redraws.
 * Group rows show content, update time and a finished mark. Child rows show content and time, with
 * a green marker on the first step.
 */
package com.brinetor.mobile.broadband.treatproexpandt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinetor.mobile.broadband.treatprot.Olsbean;
import com.brinetor.mobile.broadband.treatprot.Treatdetailbean;
import com.brinetor.mobile.wom.sc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders as groups; the steps of the one expanded order as its children. The group list is the
 * activity's own list (kept by reference); the child list belongs to whichever group is
 * expanded, since the activity keeps only one group open.
 */
public class TreatmentDetailsAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater mInflater;
	/**
	 * Not copied, so changes the owner makes to this list show here once the list view redraws.
	 */
	private final List<Olsbean> mGroups;
	/**
	 * Filled by copying elements in setChildData, so later changes to the caller's list do not
	 * show here.
	 */
	private final List<Treatdetailbean> mChildren = new ArrayList<Treatdetailbean>();

	public TreatmentDetailsAdapter(Context context, List<Olsbean> groups) {
		mInflater = LayoutInflater.from(context);
		mGroups = groups;
	}

	public void clearChildData() {
		mChildren.clear();
	}

	public void setChildData(List<Treatdetailbean> list) {
		mChildren.clear();
		// A null list leaves no children, the same result as clearChildData.
		if (list != null) {
			mChildren.addAll(list);
		}
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// groupPosition is ignored, so any group reports the step count last set.
		return mChildren.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildren.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds is false, so an id says nothing once rows move.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled row keeps its old content until every field below is set again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.treatment_order_item, parent, false);
		}
		TextView con = (TextView) convertView.findViewById(R.id.bb_treatpro_order_process_con_text);
		ImageView img = (ImageView) convertView.findViewById(R.id.bb_treatpro_order_process_img);
		TextView time = (TextView) convertView.findViewById(R.id.bb_treatpro_order_process_time_text);
		Olsbean item = mGroups.get(groupPosition);
		con.setText(item.getCon());
		time.setText("更新时间：" + item.getDt());
		// 订单结束 shows the finished mark; rows are recycled, so clear it otherwise.
		if ("1".equals(item.getOs())) {
			img.setImageResource(R.drawable.treatpro_process_finish_img);
		} else {
			img.setImageDrawable(null);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bb_treatpro_detail_item, parent, false);
		}
		TextView con = (TextView) convertView.findViewById(R.id.bb_treatpro_detail_content_text);
		TextView time = (TextView) convertView.findViewById(R.id.bb_treatpro_detail_time_text);
		ImageView img = (ImageView) convertView.findViewById(R.id.bb_treatpro_detail_imgcen);
		// Position 0 is the first element of the list passed to setChildData.
		Treatdetailbean item = mChildren.get(childPosition);
		con.setText(item.getCon());
		time.setText(item.getDt());
		// The newest step (first) gets the green marker.
		if (childPosition == 0) {
			img.setImageResource(R.drawable.treatpro_process_green);
		} else {
			img.setImageDrawable(null);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Steps are never selectable, so taps on them are not handled as item clicks.
		return false;
	}
}
