// Stand-in for the share SDK, written from the app's callers (MainActivity, DetailsActivity,
// DetailsActivity_pd). It reaches no network; it keeps what it was asked so tests can read it.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static boolean inited = false;

	public static void initSDK(Context context) {
		inited = true;
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
