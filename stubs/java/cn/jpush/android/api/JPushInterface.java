/*
 * Stand-in for the JPush client (cn.jpush.android.api), which is not served: no push connection; init and the
 * alias/tags registration are kept in local preferences, and the callback answers on the main thread.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class JPushInterface {
	public static final int CODE_OK = 0;
	public static final int CODE_NOT_INIT = 6001;
	public static final int CODE_INVALID_ALIAS = 6003;
	public static final int CODE_INVALID_TAGS = 6004;

	private static final String PREFS = "jpush_standin";
	/** Letters, digits, '_' and Chinese characters, as the push service accepts. */
	private static final Pattern VALID = Pattern.compile("^[\\u4E00-\\u9FA5\\w]{0,40}$");
	private static boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	public static void init(Context context) {
		prefs(context).edit().putBoolean("inited", true).apply();
	}

	/** alias null = leave unchanged; tags null = leave unchanged. */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		SharedPreferences sp = prefs(context);
		final int code;
		if (!sp.getBoolean("inited", false)) {
			code = CODE_NOT_INIT;
		} else if (alias != null && !VALID.matcher(alias).matches()) {
			code = CODE_INVALID_ALIAS;
		} else if (tags != null && !validTags(tags)) {
			code = CODE_INVALID_TAGS;
		} else {
			SharedPreferences.Editor ed = sp.edit();
			if (alias != null) {
				ed.putString("alias", alias);
			}
			if (tags != null) {
				ed.putStringSet("tags", new HashSet<String>(tags));
			}
			ed.apply();
			code = CODE_OK;
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(code, alias, tags);
				}
			});
		}
	}

	/** The alias last set, or null. */
	public static String getAlias(Context context) {
		return prefs(context).getString("alias", null);
	}

	private static boolean validTags(Set<String> tags) {
		for (String t : tags) {
			if (TextUtils.isEmpty(t) || !VALID.matcher(t).matches()) {
				return false;
			}
		}
		return true;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
