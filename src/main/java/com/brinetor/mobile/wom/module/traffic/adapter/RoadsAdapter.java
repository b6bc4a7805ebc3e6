/*
 * Feeds an expandable list with roads as groups and each road's cameras as children, reading
 * directly from the list given to the constructor. Counts, items and row views are all looked up
 * by position in that shared list. Each road's cameralist must therefore stay in step between a
 * count call and the matching view call. Group and child rows reuse recycled views through a
 * holder kept in the view's tag. Every bind refills the road name and expand arrow, or the
 * camera's cn text.
 */
package com.brinetor.mobile.wom.module.traffic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinetor.mobile.wom.module.traffic.bean.TrafficCamera;
import com.brinetor.mobile.wom.module.traffic.bean.TrafficRoad;
import com.brinetor.mobile.wom.sc.R;

import java.util.List;

public class RoadsAdapter extends BaseExpandableListAdapter {
	
	Context mContext;
	/**
	 * The list is kept as given, so the adapter sees any later change to it, and a null list fails
	 * in getGroupCount.
	 */
	List<TrafficRoad> roadlist;
	
	public RoadsAdapter (Context c, List<TrafficRoad> l) {
		mContext = c;
		roadlist = l;
	}
	
    @Override
    public int getGroupCount() {
        return roadlist.size();
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        // A road with an empty cameralist still shows as a group, with no children when it is
        // expanded.
        return roadlist.get(groupPosition).cameralist.size();
    }
    
    @Override
    public Object getGroup(int groupPosition) {
        return roadlist.get(groupPosition);
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return roadlist.get(groupPosition).cameralist.get(childPosition);
    }
    
    @Override
    public long getGroupId(int groupPosition) {
        // Ids are only positions, which is why hasStableIds returns false: once the list is
        // reordered, an id no longer names the same road.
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
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    	GroupViewHoder hoder = null;
        // A recycled view already carries its holder in the tag, so the findViewById lookups run
        // only when a row is first inflated.
        if (convertView == null) {
        	LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	convertView = inflater.inflate(R.layout.traffic_listview_item, null);
            hoder = new GroupViewHoder();
            hoder.road = (TextView) convertView.findViewById(R.id.traffic_listview_text);
            hoder.arrow = (ImageView) convertView.findViewById(R.id.traffic_listview_arrow);
            convertView.setTag(hoder);
        } else {
        	hoder = (GroupViewHoder) convertView.getTag();
        }
        TrafficRoad roadData = (TrafficRoad) getGroup(groupPosition);
        hoder.road.setText(roadData.road);
        // The arrow is set on every bind because a recycled view may come from a row in the
        // opposite expanded state.
        if (isExpanded) {
        	hoder.arrow.setImageResource(R.drawable.arrow_upup);
        } else {
        	hoder.arrow.setImageResource(R.drawable.arrow_downdown);
        }
        
        return convertView;
    }
    
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    	ChildViewHoder hoder = null;  
        if (convertView == null) {
        	LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	convertView = inflater.inflate(R.layout.traffic_recent_browse_item, null);
        	hoder = new ChildViewHoder();
        	hoder.camera = (TextView) convertView.findViewById(R.id.traffic_recent_browse_text);
            convertView.setTag(hoder);
        } else {
        	hoder = (ChildViewHoder) convertView.getTag();
        }
        // Reads the camera directly instead of through getChild, which avoids the cast; cn is the
        // text shown for each camera row.
        TrafficCamera cameraData = roadlist.get(groupPosition).cameralist.get(childPosition);
        hoder.camera.setText(cameraData.cn);
        return convertView;
    }
    
    class GroupViewHoder {
    	TextView road;
    	ImageView arrow;
    }
	
    class ChildViewHoder {
    	TextView camera;
    }
		
}
