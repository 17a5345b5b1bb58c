/*
 * Carries one home-page banner: the picture address and the link it opens.
 */
package com.ex.satinfo.model;

/**
 * 首页广告图，由 JsonUtils 从 top[] 赋值
 */
public class TopImage {

	/**
	 * Both start as "" so a banner whose JSON lacks a key still returns a non-null string.
	 */
	private String image_url = "";
	private String url = "";

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
