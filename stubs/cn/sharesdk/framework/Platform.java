// Stand-in for the share SDK, written from the app's callers. share() keeps the last platform
// name and parameters (readable by tests) and reports completion to the listener at once.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	public static String lastName;
	public static ShareParams lastParams;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		lastName = name;
		lastParams = params;
		if (listener != null)
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
	}

	public static class ShareParams {
		public String title, text, imagePath, url, site, siteUrl, titleUrl, comment;
		public int shareType;

		public void setTitle(String title) { this.title = title; }
		public void setText(String text) { this.text = text; }
		public void setImagePath(String imagePath) { this.imagePath = imagePath; }
		public void setUrl(String url) { this.url = url; }
		public void setSite(String site) { this.site = site; }
		public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }
		public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
		public void setComment(String comment) { this.comment = comment; }
		public void setShareType(int shareType) { this.shareType = shareType; }
	}
}
