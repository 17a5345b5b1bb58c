// Stand-in for the share SDK's one-key share panel, written from the app's callers. show() opens
// nothing; it keeps the last instance shown so tests can read its fields.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {

	public static OnekeyShare lastShown;

	public String title, titleUrl, text, imagePath, url, site, siteUrl;

	public void setTitle(String title) { this.title = title; }
	public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
	public void setText(String text) { this.text = text; }
	public void setImagePath(String imagePath) { this.imagePath = imagePath; }
	public void setUrl(String url) { this.url = url; }
	public void setSite(String site) { this.site = site; }
	public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }

	public void show(Context context) {
		lastShown = this;
	}
}
