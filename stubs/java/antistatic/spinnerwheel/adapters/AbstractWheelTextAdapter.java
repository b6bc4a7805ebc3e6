/*
 * Stand-in for the spinnerwheel library (antistatic.spinnerwheel), which is not served: an adapter whose
 * items are inflated from a layout and show getItemText(index) in one of its TextViews.
 */
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	/**
	 * @param itemResource layout of one item
	 * @param itemTextResource id of the TextView inside it, or 0 when the item layout itself is the TextView
	 */
	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.inflater = LayoutInflater.from(context);
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/** Text of item index. */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = convertView != null ? convertView : inflater.inflate(itemResourceId, parent, false);
		TextView textView = getTextView(view);
		if (textView != null) {
			CharSequence text = getItemText(index);
			textView.setText(text == null ? "" : text);
		}
		return view;
	}

	private TextView getTextView(View view) {
		if (itemTextResourceId == 0) {
			return view instanceof TextView ? (TextView) view : null;
		}
		View v = view.findViewById(itemTextResourceId);
		return v instanceof TextView ? (TextView) v : null;
	}
}
