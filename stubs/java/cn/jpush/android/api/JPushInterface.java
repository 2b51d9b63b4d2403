// Stand-in for the JPush push SDK, which can't be had here. There is no push server: once init has
// started the service it keeps the alias and tags it is given and answers the callback with success
// (0) on the main looper; before that it keeps nothing and answers 6002, the SDK's code for a setting
// made before its start is done. It holds the intent action and extra names a push receiver reads.
// getAlias/getTags are not SDK calls; they let a test read what the app registered.
package cn.jpush.android.api;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static String alias;
	private static Set<String> tags = Collections.emptySet();
	private static boolean started;

	private JPushInterface() {
	}

	/** Starts the push service; the app calls it as it starts. */
	public static synchronized void init(Context context) {
		started = true;
	}

	/** Push is never stopped here, so there is nothing to resume. */
	public static void resumePush(Context context) {
	}

	public static void setAliasAndTags(Context context, final String aliasName, Set<String> tagSet,
			final TagAliasCallback callback) {
		final Set<String> kept = tagSet == null ? Collections.<String>emptySet()
				: Collections.unmodifiableSet(new HashSet<String>(tagSet));
		final int code;
		synchronized (JPushInterface.class) {
			code = started ? 0 : 6002;
			if (started) {
				alias = aliasName;
				tags = kept;
			}
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(code, aliasName, kept);
				}
			});
		}
	}

	public static synchronized String getAlias() {
		return alias;
	}

	public static synchronized Set<String> getTags() {
		return tags;
	}
}
