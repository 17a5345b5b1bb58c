// Stand-in for the share SDK, written from the app's callers: only the platform name is used.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
