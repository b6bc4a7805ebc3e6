/*
 * Stand-in for the JPush client (cn.jpush.android.api), which is not served: result of setting alias and tags.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/** code 0 = set. */
	void gotResult(int code, String alias, Set<String> tags);
}
