/*
 * Stand-in for the spinnerwheel library (antistatic.spinnerwheel), which is not served: the wheel's item
 * adapter contract, as WheelVerticalView uses it.
 */
package antistatic.spinnerwheel.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	/** Number of items on the wheel. */
	int getItemsCount();

	/** The view showing item index; convertView is an earlier item view that may be reused, or null. */
	View getItem(int index, View convertView, ViewGroup parent);
}
