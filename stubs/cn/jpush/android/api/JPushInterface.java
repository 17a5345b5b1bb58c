// Stand-in for the push SDK, written from the app's callers (MainActivity, WelcomeActivity,
// AliasHandle). It sends nothing; it keeps what it was told so tests can read it.
package cn.jpush.android.api;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

public class JPushInterface {

	public static boolean stopped = false;
	public static String alias = null;
	public static Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<Integer, BasicPushNotificationBuilder>();

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void setPushNotificationBuilder(int id, BasicPushNotificationBuilder builder) {
		builders.put(id, builder);
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		if (callback != null)
			callback.gotResult(0, alias, null);
	}
}
