// Stand-in for the push service's SDK (JPush), which is not served: it keeps the tags set for this phone
// and reports them to the callback; nothing reaches a push server.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static Set<String> sTags = Collections.emptySet();

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		sTags = Collections.unmodifiableSet(new TreeSet<String>(tags));
		Log.i("JPushStandIn", "tags " + sTags);
		if (callback != null) {
			callback.gotResult(0, null, sTags);
		}
	}

	public static Set<String> getTags() {
		return sTags;
	}
}
