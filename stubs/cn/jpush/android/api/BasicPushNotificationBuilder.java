// Stand-in for the push SDK, written from the app's callers (MainActivity.setBuilder).
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

	public int notificationDefaults;
	public int statusBarDrawable;

	public BasicPushNotificationBuilder(Context context) {
	}
}
