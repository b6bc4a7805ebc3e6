// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library): the label proxy of the pull header.
package com.handmark.pulltorefresh.library;

/**
 * Text of the pull header that callers may change.
 */
public interface ILoadingLayout {

	/** Second line of the header, e.g. the time of the last refresh. */
	void setLastUpdatedLabel(CharSequence label);
}
