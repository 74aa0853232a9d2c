/*
 * Parcelable holder for one guide entry: its name, its start and end time, and a description link.
 * The four strings are written and read back in one fixed order (name, start, end, link), and a
 * change on either side must be made on the other.
 */
package cn.ellelia.yboxclient.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One program guide entry; times are "yyyy-MM-dd HH:mm:ss".
 */
public class GuideBean implements Parcelable {
	private String guideName;
	/**
	 * Kept as text. ProgramBean.refreshGuideByNow compares it with the current time as plain
	 * strings, which orders correctly only because the fixed-width pattern sorts like the time it
	 * encodes.
	 */
	private String guideStartTime;
	private String guideEndTime;
	private String shortDescUrl;

	public GuideBean() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; a Parcel has no field names, so position is
	 * the only link between the two.
	 */
	protected GuideBean(Parcel in) {
		guideName = in.readString();
		guideStartTime = in.readString();
		guideEndTime = in.readString();
		shortDescUrl = in.readString();
	}

	public String getGuideName() {
		return guideName;
	}

	public void setGuideName(String guideName) {
		this.guideName = guideName;
	}

	public String getGuideStartTime() {
		return guideStartTime;
	}

	public void setGuideStartTime(String guideStartTime) {
		this.guideStartTime = guideStartTime;
	}

	/**
	 * Within this class, end time and link are filled by the Parcel constructor; neither has a
	 * setter.
	 */
	public String getGuideEndTime() {
		return guideEndTime;
	}

	public String getShortDescUrl() {
		return shortDescUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(guideName);
		dest.writeString(guideStartTime);
		dest.writeString(guideEndTime);
		dest.writeString(shortDescUrl);
	}

	public static final Creator<GuideBean> CREATOR = new Creator<GuideBean>() {
		@Override
		public GuideBean createFromParcel(Parcel source) {
			return new GuideBean(source);
		}

		@Override
		public GuideBean[] newArray(int size) {
			return new GuideBean[size];
		}
	};
}
