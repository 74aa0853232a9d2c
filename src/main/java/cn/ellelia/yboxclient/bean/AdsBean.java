/*
 * Plain holder for an ad's titles, image, web and tv links, type, link type, nav id and start and
 * end times, all kept as unparsed strings.
 */
package cn.ellelia.yboxclient.bean;

import android.text.TextUtils;

/**
 * Banner or text ad. Two ads are the same when image url and nav id match, the key the ads table
 * uses.
 */
public class AdsBean {
	private String title;
	private String subTitle;
	private String imgUrl;
	private String url;
	private String tvUrl;
	private String type;
	private String linkType;
	private String navid;
	/**
	 * Kept as given; nothing here parses or compares the times.
	 */
	private String startTime;
	private String endTime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTvUrl() {
		return tvUrl;
	}

	public void setTvUrl(String tvUrl) {
		this.tvUrl = tvUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLinkType() {
		return linkType;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	public String getNavid() {
		return navid;
	}

	public void setNavid(String navid) {
		this.navid = navid;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AdsBean)) {
			return false;
		}
		AdsBean bean = (AdsBean) o;
		// TextUtils.equals treats two nulls as equal, so two ads with no image and no nav id
		// compare equal; the other fields never take part.
		return TextUtils.equals(imgUrl, bean.imgUrl) && TextUtils.equals(navid, bean.navid);
	}

	@Override
	public int hashCode() {
		// Hashes only the image url, so equal ads share a hash. String.valueOf turns a null url
		// into "null", and ads differing only in nav id land in the same bucket.
		return String.valueOf(imgUrl).hashCode();
	}
}
